/*
 * Runs a full-brightness kiosk screen that turns hardware-scanner keystrokes or a camera scan
 * result into a badge and opens the self-scan lead detail screen for it. Accepted key-down events
 * are filtered through safeChar and appended to physicalScannerText. Each accepted key restarts a
 * one-second CountDownTimer, and when that timer finishes the buffer goes to handleScanData and is
 * then replaced. handleScanData normalises the text and tries to build a validated Badge. When it
 * cannot, it falls back to an online lookup, provided a badge id was exposed or the text is six
 * characters long. A long press on the background, while nothing is buffered, asks for the stored
 * PIN and finishes the activity with RESULT_OK when it matches.
 */
package com.jalralor.lrv2.selfscan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.LookUpBadgeAsyncTask;
import com.jalralor.lrv2.NavSupport;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.model.Barcode;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.utils.InternetConnection;
import com.jalralor.lrv2.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SelfScanLogoActivity extends AppCompatActivity {

    /**
     * Characters collected from the hardware scanner since the last hand-off;
     * resetPhysicalScannerText swaps in a new builder after each scan is processed.
     */
    private StringBuilder physicalScannerText;
    /**
     * Time of the last appended character; onFinish treats the buffer as a complete scan only when
     * more than 300 ms have passed since this.
     */
    private long lastCharacterTimeStamp;
    /**
     * Static, so it is shared by every instance of this activity; set to true in onCreate and back
     * to false only after a correct PIN.
     */
    private static boolean tabletSelfScan = false;
    private ProgressBar progressBar;

    public SelfScanLogoActivity() {
        physicalScannerText = new StringBuilder();
        lastCharacterTimeStamp = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_scan_logo);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Overrides the brightness of this window only, to full, for as long as it is shown; the
        // device's own brightness setting is left as it is.
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);

        tabletSelfScan = true;

        ImageView imageView= findViewById(R.id.self_scan_background);
        progressBar = findViewById(R.id.scan_progress_bar);

        String imagePath = MultimediaSupport.getKioskBackground(getApplicationContext());
        File file = new File(imagePath);
        // A background is loaded only when the configured kiosk image file exists, resized to
        // 1920x950; otherwise the layout's own image stays.
        if (file.exists()) {
            //display background for the tablet itself
            Picasso
                    .get()
                    .load(file)
                    .resize(1920, 950)
                    .into(imageView);
        }

        // The PIN prompt opens only while the scan buffer is empty, so a press during an
        // in-progress scan does nothing; the press is consumed either way.
        imageView.setOnLongClickListener(v -> {
            /** enter pin if no barcode is detected **/
            if (physicalScannerText.length() == 0) {
                longClick();
                return true;
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //to prevent from adding actionbar into view
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);
    }


    /**
     * Normalises the raw text with regex replacements, for example "AB//C\r\n" becomes "AB/C", and
     * a 0x03 byte becomes "|". It then chooses one outcome: show the invalid toast, open the
     * detail screen directly, or run an online lookup.
     */
    private void handleScanData(String badgeString) {
        // intercept scan data and mutate format
        badgeString = badgeString.replaceAll("//", "/");
        //parse pipe separator in badge data
        badgeString = badgeString.replaceAll("\\x03", "|");
        badgeString = badgeString.replaceAll("\\x1A", "");
        badgeString = badgeString.replaceAll("\\n", "");
        badgeString = badgeString.replaceAll("\\r", "");

        // An empty barcode stops here with the invalid-badge toast, before any access code or
        // Badge is created.
        Barcode barcode = new Barcode(badgeString);
        if (barcode.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            displayInvalidatedBarcodeMessage();
            return;
        }
        AccessCode accessCode = Configurator.getInstance(getApplicationContext()).getCurrentAccessCode();
        // Set only by the last else branch, so the toast for an unrecognised badge is shown after
        // the try block; exceptions show it from the catch instead.
        boolean invalidBadge = false;
        try {
            Badge badge = new Badge(getApplicationContext(), accessCode, badgeString);
            // A badge that validates locally opens the detail screen at once, with no network
            // call.
            if (badge.isBadgeIdValidated()) {
                progressBar.setVisibility(View.GONE);
                NavSupport.launchSelfScanLeadDetailActivity(this, badge);
            } else if (!TextUtils.isEmpty(badge.getFailedDecryptionBadgeId())) {
                //Failed to Decrypt but we have badgeId exposed so do lookup back
                if (!InternetConnection.isOnline(this)) {
                    progressBar.setVisibility(View.GONE);
                    displayNoInternetDialog();
                    return;
                }

                // onLoad shows the progress bar when the task starts, and the result callback
                // hides it. The callback then opens the detail screen with a stamped badge on a
                // hit, or shows the invalid toast on a miss. THREAD_POOL_EXECUTOR lets this run
                // without queueing behind other AsyncTasks.
                LookUpBadgeAsyncTask lookUpBadgeTask = new LookUpBadgeAsyncTask(this, accessCode, badge.getFailedDecryptionBadgeId(),
                        this::onLoad,
                        lookUpBadgeResult -> {
                            progressBar.setVisibility(View.GONE);
                            if (lookUpBadgeResult.isFound()) {
                                NavSupport.launchSelfScanLeadDetailActivity(this, lookUpBadgeResult.getBadge().addStamp());
                            } else {
                                displayInvalidatedBarcodeMessage();
                            }
                        });
                lookUpBadgeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (badgeString.length() == 6) {
                if (!InternetConnection.isOnline(this)) {
                    progressBar.setVisibility(View.GONE);
                    displayNoInternetDialog();
                    return;
                }
                //Failed to Decrypt and its a 6 char badgeID so we can do lookup back
                LookUpBadgeAsyncTask lookUpBadgeTask = new LookUpBadgeAsyncTask(this, accessCode, badgeString,
                        this::onLoad,
                        lookUpBadgeResult -> {
                            progressBar.setVisibility(View.GONE);
                            if (lookUpBadgeResult.isFound()) {
                                NavSupport.launchSelfScanLeadDetailActivity(this, lookUpBadgeResult.getBadge().addStamp());
                            } else {
                                displayInvalidatedBarcodeMessage();
                            }
                        });
                lookUpBadgeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                invalidBadge = true;
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            displayInvalidatedBarcodeMessage();
            e.printStackTrace();
        }
        if (invalidBadge) {
            progressBar.setVisibility(View.GONE);
            displayInvalidatedBarcodeMessage();
        }
    }

    /**
     * Shown in place of a lookup when the device is offline; the button only dismisses it.
     */
    private void displayNoInternetDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Unable to scan badge")
                .setMessage("Your device is not connected to WiFi or Cellular Service")
                .setPositiveButton("Ok", null);
        AlertDialog alert = dialog.create();
        alert.show();
    }


    /**
     * Passed to LookUpBadgeAsyncTask as its load callback, so the spinner covers the network
     * lookup.
     */
    private void onLoad() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void displayInvalidatedBarcodeMessage() {
        String message = "This is not a valid badge";
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The numeric password field is compared with the configurator's self-scan PIN. On a match,
     * the activity returns RESULT_OK, clears tabletSelfScan, stores an empty PIN and finishes. On
     * a mismatch it shows an error dialog; the PIN dialog closes either way, so another long press
     * is needed to retry.
     */
    private void longClick() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Enter PIN");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("OK", (dialog, which) -> {
            String pin = input.getText().toString();

            Configurator configurator = Configurator.getInstance(this);
            if (pin.equals(configurator.getSelfScanPin())) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                tabletSelfScan = false;
                configurator.setSelfScanPin("");
                finish();
            } else {
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Wrong PIN. Please try again")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Replaces the builder rather than clearing it, so the old contents are dropped before the
     * next scan starts filling.
     */
    private void resetPhysicalScannerText() {
        physicalScannerText = null;
        physicalScannerText = new StringBuilder();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        String letter;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//Get the all details of the barcode

            int keycode = event.getKeyCode();

            if(!isAcceptableKeyCode(keycode)){
                return false;
            }

            // Delete passes the range check in isAcceptableKeyCode but is neither appended nor
            // allowed to restart the timer.
            if (keycode != KeyEvent.KEYCODE_DEL) {
                if (!isCounterRunning) {
                    isCounterRunning = true;
                    countDownTimer.start();
                } else { //Reset Time
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
                progressBar.setVisibility(View.VISIBLE);
                letter = Character.toString((char) event.getUnicodeChar(event.getMetaState()));
                letter = safeChar(letter);
                physicalScannerText.append(letter);
                lastCharacterTimeStamp = System.currentTimeMillis();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs for 1000 ms and ignores ticks. Because each accepted key restarts it, onFinish runs one
     * second after the last key, which clears the 300 ms quiet-gap check. If the buffer is empty
     * then, nothing is processed and isCounterRunning stays true, so the next key takes the
     * cancel-and-restart path.
     */
    final CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (physicalScannerText.length() > 0 && (System.currentTimeMillis() - lastCharacterTimeStamp) > 300) {
                isCounterRunning = false;
                handleScanData(physicalScannerText.toString());
                resetPhysicalScannerText();
            }
        }
    };

    /**
     * True from the first accepted key until onFinish hands a non-empty buffer to handleScanData.
     */
    boolean isCounterRunning = false;

    //to remove any invalid formatted character
    public String safeChar(String in) {
        char[] whiteList = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!-:.,/][\\{}=+~_'@/#$%^&*()? \"".toCharArray();
        char[] inData = in.toCharArray();
        StringBuilder out = new StringBuilder();
        for (char inCh : inData) {
            for (char ok : whiteList) {
                if (inCh == ok) {
                    out.append(ok);
                }
            }
        }
        return out.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CAMERA_REQUEST_CODE with RESULT_OK is expected to carry SCAN_RESULT in a non-null intent.
        if (requestCode == BaseActivity.CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            String barCode = data.getStringExtra("SCAN_RESULT");
            handleScanData(barCode);
        }
    }

    /**
     * In KeyEvent numbering, the comma-to-slash range also covers Enter, Tab, Space, Shift, Alt
     * and Delete. Keys that map to no whitelisted character still restart the timer but add
     * nothing to the buffer.
     */
    private boolean isAcceptableKeyCode(int keyCode){
        // digits 0 - 9
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return true;
        }
        // a - z
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return true;
        }
        // special keys from comma to slash
        if (keyCode >= KeyEvent.KEYCODE_COMMA && keyCode <= KeyEvent.KEYCODE_SLASH) {
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_CAPS_LOCK;
    }

}
