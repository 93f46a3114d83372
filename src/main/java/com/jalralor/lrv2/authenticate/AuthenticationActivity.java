/*
 * Runs the access-code sign-in screen: a code typed into the field or read from a scanned QR
 * payload is wrapped with device details into a JSON string and handed to authenticateAccessCode.
 * A code not yet stored starts DownloadActivity for a result, and a stored code is made current
 * either through DownloadActivity or directly before opening MainActivity. The download result
 * arrives in onActivityResult, which sets the shared error flag before onResume reads it to decide
 * between staying here, redirecting to MainActivity or running the Firestore update check. The
 * update check drives its own panel through checkForUpdate, updateUIProblem, updateUI and
 * hideUpdateCheck.
 */
package com.jalralor.lrv2.authenticate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.jalralor.lrv2.AppObject;
import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.EasyCaptureActivity;
import com.jalralor.lrv2.MainActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.downloading.DownloadActivity;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.utils.CameraPermissionUtils;
import com.jalralor.lrv2.utils.DownloadUtils;
import com.jalralor.lrv2.utils.InternetConnection;
import com.jalralor.lrv2.webservices.WebServiceURL;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements TextWatcher{

    /**
     * Request code for DownloadActivity; onActivityResult acts only on results carrying this code.
     */
    public static final int DOWNLOAD_ACTIVITY_REQUEST_CODE = 9000;
    /**
     * Extra flag telling DownloadActivity whether the access code is new (true) or already stored
     * on the device (false).
     */
    public static final String FIRST_TIME_ACCESS_CODE_SCAN = "FIRST_TIME_ACCESS_CODE_SCAN";
    /**
     * Boolean intent extra; when true the login fields are shown and onResume skips the redirect
     * even if a current access code exists.
     */
    public static final String JOIN_ADD_EVENT_OPTION = "JOIN_ADD_EVENT_OPTION";
    //User Input
    EditText editTextEmail;
    EditText editTextPhone;
    EditText editTextAccessCode;
    /**
     * Fields that must all be non-empty before the login button is enabled; initViews adds only
     * the access-code field, so in practice the button follows that one field.
     */
    ArrayList<EditText> editTextArrayList = new ArrayList<>();
    Button loginButton;
    Button laterButton;
    Button updateButton;

    LinearLayout updateButtonsLayout;
    RelativeLayout updateCheckRelativeLayout;
    TextView updateMessageTextView;

    //Displays camera for QR code
    private RxPermissions rxPermissions;

    private Button scanQRButton;
    private TextView scanQRTextView;
    TextView textViewOpenWifiSettings;
    ProgressBar progressBar;
    TextView textViewErrorMessage;
    /**
     * Read once in onCreate from JOIN_ADD_EVENT_OPTION and kept for the activity's lifetime.
     */
    private boolean joinAddEventOption = false;
    /**
     * Set by onActivityResult and by the returning-device branch of authenticateAccessCode; while
     * true, onResume returns before the redirect, the update check and the cursor move.
     */
    boolean error = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Login widgets are looked up inside this included layout, while the update panel widgets
        // are looked up on the whole activity.
        View includeView = findViewById(R.id.view_login);
        initViews(includeView);

        if(getIntent().hasExtra(JOIN_ADD_EVENT_OPTION))
        {
            joinAddEventOption = getIntent().getBooleanExtra(JOIN_ADD_EVENT_OPTION, false);
        }

        Configurator configurator = Configurator.getInstance(this);

        // With no stored current code, or when adding an event, the entry fields and a disabled
        // login button are shown; otherwise the login button stays hidden as initViews left it and
        // onResume redirects.
        if(joinAddEventOption || configurator.getCurrentAccessCode() == null)
        {
            displayLoginViews();
        }
        // Hidden in both branches below, so this view is never shown by this activity.
        textViewOpenWifiSettings = findViewById(R.id.tv_open_wifi_setting);

        rxPermissions = new RxPermissions(this);

        //QR code listener, when scan button is pressed, launch EasyCaptureActivity
        if (ScannerUtils.iseShowPhone()) {

                textViewOpenWifiSettings.setVisibility(View.GONE);
                scanQRTextView.setVisibility(View.VISIBLE);
                scanQRButton.setVisibility(View.GONE);

            } else {

                textViewOpenWifiSettings.setVisibility(View.GONE);
                scanQRTextView.setVisibility(View.GONE);
                scanQRButton.setVisibility(View.VISIBLE);

                // The listener is attached only in this branch; in the other branch the button is
                // gone and the text view is shown instead.
                scanQRButton.setOnClickListener(v->{
                    //check camera permission of user then pass to scan QR Code activity
                rxPermissions.requestEachCombined(Manifest.permission.CAMERA).subscribe(permission -> {
                    // A plain denial that may still be asked again does nothing, so the user can
                    // tap the button again to be re-prompted.
                    if (permission.granted) {
                        // All permissions are granted !
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeCustomAnimation(AuthenticationActivity.this, R.anim.in, R.anim.out);
                        final Intent intentGoScanActivity = new Intent(AuthenticationActivity.this, EasyCaptureActivity.class);
                        ActivityCompat.startActivityForResult(AuthenticationActivity.this, intentGoScanActivity, CAMERA_REQUEST_CODE, options.toBundle());
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        // At least one denied permission with ” Never ask again “
                        CameraPermissionUtils.showPermissionDeniedNeverAskMessage(AuthenticationActivity.this);
                    }
                });

            });

        }

        //Build the access code request from the typed code
        loginButton.setOnClickListener(view -> {
            // Writing the uppercased text back triggers onTextChanged, which re-checks the button
            // state and hides any error message.
            editTextAccessCode.setText(editTextAccessCode.getText().toString().toUpperCase());
            String serialNumber;
            String deviceOwner;

            // Serial number and owner are chosen the same way as in decodeBarcodeData, so typed
            // and scanned codes produce requests with the same fields.
            if(ScannerUtils.iseShowDevice()){
                //on an eShow unit the Android ID is used as the serial number of the unit
                serialNumber =  Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceOwner = "eshow";
            }
            else {
                serialNumber = "";
                deviceOwner = "user";
            }


            String deviceType;
            if(ScannerUtils.isSunmiTablet())
            {
                deviceType = "tablet";

            }
            else
            {
                deviceType = "mobile";
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("serial_number", serialNumber);
                jsonObject.put("order_number", editTextAccessCode.getText().toString().toUpperCase());
                jsonObject.put("device_type", deviceType);
                jsonObject.put("device_owner", deviceOwner);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The field was already uppercased above, so the code passed here matches the
            // order_number in the JSON; for example a typed "ab12" is sent as "AB12" in both.
            authenticateAccessCode(editTextAccessCode.getText().toString(), jsonObject.toString());
        });

        //ShowKeyboard
        editTextAccessCode.postDelayed(new ShowKeyboard(), 350);
    }

    /**
     * Called only from onCreate; the button starts disabled because the field may be empty until
     * onTextChanged runs.
     */
    private void displayLoginViews() {
        for(EditText editText : editTextArrayList)
        {
            editText.setVisibility(View.VISIBLE);
        }
        loginButton.setVisibility(View.VISIBLE);
        disableButton();
    }

    //Update the Views
    private void initViews(View includeView) {

        scanQRTextView = includeView.findViewById(R.id.scan_qr_text_view);
        scanQRButton = includeView.findViewById(R.id.scan_qr_button);
        editTextEmail = includeView.findViewById(R.id.editText_email);
        editTextPhone = includeView.findViewById(R.id.editText_phone);
        editTextAccessCode = includeView.findViewById(R.id.editText_access_code);
        loginButton = includeView.findViewById(R.id.button_access_code_next);

        // The update panel and progress bar belong to the activity layout, not to the included
        // login view, hence findViewById on the activity.
        updateCheckRelativeLayout = findViewById(R.id.update_check_relative_layout);
        updateMessageTextView = findViewById(R.id.update_message);
        updateButtonsLayout = findViewById(R.id.update_buttons_layout);
        laterButton = findViewById(R.id.later_button);
        updateButton = findViewById(R.id.update_button);

        progressBar = findViewById(R.id.progress_bar);

        //Text Listener on the editText
        editTextAccessCode.addTextChangedListener(this);
        textViewErrorMessage = includeView.findViewById(R.id.textView_error_message);
        editTextArrayList.add(editTextAccessCode);
        //Also set the log in button to be hidden
        loginButton.setVisibility(View.GONE);

        textViewErrorMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == DOWNLOAD_ACTIVITY_REQUEST_CODE)
        {
            // A canceled download drops the current access code, so a later onResume will not
            // redirect to MainActivity; with a null intent or empty extra the text shown is
            // "Error\nThere is an error with the access code ".
            if(resultCode == RESULT_CANCELED)
            {
                error = true;

                Configurator configurator = Configurator.getInstance(this);
                configurator.clearCurrentAccessCode();
                String errorMessage = intent != null ? intent.getStringExtra("ERROR_MESSAGE") : null;
                errorMessage = TextUtils.isEmpty(errorMessage) ? "There is an error with the access code " : errorMessage;
                displayErrorMessage("Error\n" + errorMessage);
            }
            else{
                // Any other result code clears the flag; onActivityResult runs before onResume on
                // return, so onResume sees this value.
                error = false;
            }
        }
    }

    private void displayErrorMessage(String s) {
        textViewErrorMessage.setVisibility(View.VISIBLE);
        textViewErrorMessage.setText(s);
    }

    public void navigateToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        //after a failed download stay on this screen and skip the redirect and update check
        if(error)
        {
            return;
        }

        // Redirects only when a current code is stored and the add-event option is off; a code
        // cleared by a canceled download keeps the user here.
        if(!joinAddEventOption && Configurator.getInstance(this).getCurrentAccessCode() != null){
            navigateToMainActivity();
        }
        else if(ScannerUtils.iseShowDevice()){
            checkForUpdate();
        }
        // Puts the cursor after any existing text.
        editTextAccessCode.setSelection(editTextAccessCode.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty means TextUtils.isEmpty, so a field holding only spaces still counts as complete.
        boolean complete = true;
        for (EditText editText : editTextArrayList) {
            if (TextUtils.isEmpty(editText.getText())) {
                complete = false;
                break;
            }
        }
        if (complete) {
            enableButton();
        } else {
            disableButton();
        }

        // Any edit hides a previous error so it does not linger while the user corrects the code.
        if(textViewErrorMessage.getVisibility() == View.VISIBLE)
            textViewErrorMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Clickable, enabled and alpha are changed together so the button both ignores taps and looks
     * inactive; enableButton reverses all three.
     */
    private void disableButton() {
        loginButton.setClickable(false);
        loginButton.setEnabled(false);
        loginButton.setAlpha(0.5f);
    }

    private void enableButton() {
        loginButton.setClickable(true);
        loginButton.setEnabled(true);
        loginButton.setAlpha(1.0f);
    }

    /**
     * Receive the QR code, parse the string into JSON, add the device
     * details and send it off to verify the access code.
     */
    public void decodeBarcodeData(String data) {
        if (TextUtils.isEmpty(data)) {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText("No data found");

        } else {
            try {
                JSONObject qrcodeJSON = new JSONObject(data);
                if (!qrcodeJSON.has("commando")) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText("Invalid QR code");
                    return;
                }

                String commando = qrcodeJSON.getString("commando");
                if (!commando.equalsIgnoreCase("checkout")) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText("Not a checkout QR code");
                    return;
                }

                if (!qrcodeJSON.has("order_number")) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText("No access code found");
                    return;
                }
                String orderNumber = qrcodeJSON.getString("order_number");
                String serialNumber = qrcodeJSON.optString("serial_number");

                // The domain is set globally before any network check, so it stays changed even if
                // authenticateAccessCode later stops on a missing connection; without "url" in the
                // payload the default literal is used.
                WebServiceURL.setAccessCodeDomain(qrcodeJSON.optString("url", "S2.JALRALOR.COM"));

                // The serial_number read from the payload above is overwritten in both branches,
                // so the request always carries the device-derived value or an empty string.
                if (ScannerUtils.iseShowDevice()) {
                    //use the device's Android ID as the serial number
                    serialNumber =  Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    qrcodeJSON.put("serial_number", serialNumber);
                    qrcodeJSON.put("device_owner", "eshow");
                } else {
                    //also send empty string
                    qrcodeJSON.put("serial_number", "");
                    qrcodeJSON.put("device_owner", "user");
                }

                String deviceType;

                if(ScannerUtils.isSunmiTablet())
                {
                    deviceType = "tablet";
                }
                else
                    {
                        deviceType = "mobile";
                }

                qrcodeJSON.put("device_type", deviceType);

                authenticateAccessCode(orderNumber, qrcodeJSON.toString());
            } catch (Exception e) {
                e.printStackTrace();
                textViewErrorMessage.setVisibility(View.VISIBLE);
                textViewErrorMessage.setText("Invalid QR code");
            }
        }
    }

    /**
     * The access code carries both the plain code and the full JSON request; email and phone come
     * from their fields whether or not those fields are shown.
     */
    private void authenticateAccessCode(String accessCodeString, String data) {

        // Nothing is stored or launched while offline; the user must retry by tapping or scanning
        // again.
        if (!InternetConnection.isOnline(this)) {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText("Network Error\nPlease check your network connection and try again");
            return;
        }

        Configurator configurator = Configurator.getInstance(this);

        AccessCode accessCode = new AccessCode();
        accessCode.setCode(accessCodeString);
        accessCode.setEmail(editTextEmail.getText().toString());
        accessCode.setPhone(editTextPhone.getText().toString());
        accessCode.setQrCode(data);

        textViewErrorMessage.setVisibility(View.INVISIBLE);

        Log.d("Access Code Size","[" + configurator.getAccessCodes().size() + "]");
        // A null result means the code is not stored on the device and must go through a
        // first-time download.
        AccessCode codeFound = configurator.findAccessCode(accessCode);

        if(codeFound == null)
        {
            Intent downloadActivityIntent = new Intent(AuthenticationActivity.this, DownloadActivity.class);
            downloadActivityIntent.putExtra("ACCESS_CODE", accessCode.toJsonString());
            downloadActivityIntent.putExtra(FIRST_TIME_ACCESS_CODE_SCAN, true);

            //eShow devices start the download right away, others must accept the warning first

            if(ScannerUtils.iseShowDevice()) {
                startActivityForResult(downloadActivityIntent, DOWNLOAD_ACTIVITY_REQUEST_CODE);
            }

            else
            {
                // The dialog cannot be dismissed by back or outside taps and offers only "Agree",
                // so the download starts only once the user accepts.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Warning!");
                alertDialogBuilder.setMessage("If you uninstall this App, we will not be able to restore the leads you've captured to your device. Furthermore, any un-synced data will be lost permanently.");
                alertDialogBuilder.setPositiveButton("Agree", (dialog, which) -> {
                    startActivityForResult(downloadActivityIntent, DOWNLOAD_ACTIVITY_REQUEST_CODE);
                });
                alertDialogBuilder.create().show();
            }

        }

        //if returning user check for new qr code
        else{
            if(ScannerUtils.iseShowDevice())
            {
                // Set before the download starts; onActivityResult replaces it from the download's
                // result code, so it stays true only for a canceled download, which also clears
                // the current code set just below.
                error = true;
                codeFound.setQrCode(data);
                configurator.setCurrentAccessCode(codeFound);
                Intent downloadActivityIntent = new Intent(AuthenticationActivity.this, DownloadActivity.class);
                downloadActivityIntent.putExtra("ACCESS_CODE", codeFound.toJsonString());
                downloadActivityIntent.putExtra(FIRST_TIME_ACCESS_CODE_SCAN, false);
                startActivityForResult(downloadActivityIntent, DOWNLOAD_ACTIVITY_REQUEST_CODE);
            }
            else
            {
                // Without a download, agreeing makes the stored code current with the new QR data
                // and opens MainActivity directly, bypassing onActivityResult and the error flag.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Warning!");
                alertDialogBuilder.setMessage("If you uninstall this App, we will not be able to restore the leads you've captured to your device. Furthermore, any un-synced data will be lost permanently.");
                alertDialogBuilder.setPositiveButton("Agree", (dialog, which) -> {
                    codeFound.setQrCode(data);
                    configurator.setCurrentAccessCode(codeFound);
                    startActivity(new Intent(this, MainActivity.class));
                });
                alertDialogBuilder.create().show();
            }
        }
    }


    /**
     * Shows the panel with the progress bar and hides the buttons first, so a "Try again" from
     * updateUIProblem restarts in the same loading state.
     */
    private void checkForUpdate(){
        updateCheckRelativeLayout.setVisibility(View.VISIBLE);
        updateButtonsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        if(!isNetworkAvailable()) {
            //Problem if can't check
            updateUIProblem();
        } else{
            //Internet connection available, so connect to Firestore
            FirebaseFirestore.getInstance()
                    .collection("app-manager")
                    .document("LR")
                    .get()
                    .addOnCompleteListener(task -> {
                        progressBar.setVisibility(View.GONE);
                        // Every failing branch below ends in updateUIProblem: a failed task, a
                        // missing document, empty data or data that cannot be mapped to AppObject.
                        if (task.isSuccessful() && task.getResult() != null) {
                            if(task.getResult().getData() != null){
                                //This means we successfully fetched data
                                AppObject appObject = task.getResult().toObject(AppObject.class);
                                if(appObject != null) {
                                    //Data Object, check if we have to update the app
                                    int appVersionFromServer = appObject.getVersionCode();
                                    int version = getVersionCode();
                                    // Compares the installed versionCode with the server's; for
                                    // example installed 12 against server 13 offers the update, 12
                                    // against 12 hides the panel.
                                    updateUI(this, version, appVersionFromServer, appObject);
                                } else {
                                    //Data Object, problem with Parsing/validating data
                                    updateUIProblem();
                                }
                            } else {
                                //No data in the document
                                updateUIProblem();
                            }
                        } else {
                            //Problem with retrieving data
                            updateUIProblem();
                        }
                    });
        }


    }

    /**
     * Replaces the button listeners each time, so repeated failures do not stack handlers; "Try
     * again" re-enters checkForUpdate.
     */
    private void updateUIProblem() {
        progressBar.setVisibility(View.GONE);
        updateMessageTextView.setText("Check failed. Try again later.");
        updateButtonsLayout.setVisibility(View.VISIBLE);
        laterButton.setText("Later");
        laterButton.setOnClickListener( v-> {
            hideUpdateCheck();
        });
        updateButton.setText("Try again");
        updateButton.setOnClickListener(v->{
            checkForUpdate();
        });
    }

    /**
     * Three outcomes: server newer offers a download, equal hides the panel, and server older (for
     * example server 11 against installed 12) shows an error toast and hides the panel.
     */
    private void updateUI(final Activity activity, int version, int appVersionFromServer, final AppObject appObject) {
        //New version available
        if(appVersionFromServer > version){
            updateMessageTextView.setText("New version available");
            updateButtonsLayout.setVisibility(View.VISIBLE);
            laterButton.setText("Later");
            laterButton.setOnClickListener( v-> {
                hideUpdateCheck();
            });
            updateButton.setText("Update");
            updateButton.setOnClickListener(v->{
                // An empty download link only shows a toast and leaves the panel open with its
                // buttons.
                if(!TextUtils.isEmpty(appObject.getDownloadLink())) {
                    //Start Downloading
                    DownloadUtils.downloadSelectedApp(activity, appObject);
                }
                else {
                    Toast.makeText(activity, "Problem with the download link, try again later", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            if(appVersionFromServer == version){
                //App is up to date
                updateMessageTextView.setText("App is up to date");
                // Hiding the panel right after setting the text means the "up to date" message is
                // not visible.
                hideUpdateCheck();
            }else{
                //Error found
                updateMessageTextView.setText("Error");
                Toast.makeText(this, "Error checking for updates", Toast.LENGTH_LONG).show();
                hideUpdateCheck();
            }
        }
    }

    private void hideUpdateCheck() {
        updateCheckRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * A missing ConnectivityManager or no active network both count as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Falls back to 0 when the package lookup fails, which makes any positive server version look
     * newer in updateUI.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * This class is used to show the keyboard after the editText is focused,
     * as autofocus alone does not bring it up.
     */
    private class ShowKeyboard implements Runnable {
        @Override
        public void run() {
            // Focusable-in-touch-mode is required before requestFocus can succeed on a touch
            // screen.
            editTextAccessCode.setFocusableInTouchMode(true);
            editTextAccessCode.requestFocus();

            // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to keep the keyboard shown when it
            // gains focus, and showSoftInput opens it now; the 350 ms delay set in onCreate gives
            // the field time to be laid out first.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(editTextAccessCode, 0);
        }
    }

}
