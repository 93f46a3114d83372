/*
 * Runs a self-scan screen that turns barcode data into a stored lead and shows the outcome on
 * SelfScanResultActivity. Barcode text arrives in the BARCODE_DATA extra of an OK result for
 * SELF_SCAN_RESULT_CODE; onActivityResult passes it to decodeBarcodeData, which cleans it, tries
 * to decode a badge locally, and otherwise looks the badge id up through LookUpBadgeAsyncTask,
 * with onLoad and hideProgressBar showing and removing a progress dialog around the lookup. Each
 * outcome launches the result screen again with the same request code, so its next OK result
 * starts the next decode. Back press does nothing; the exit shown here is a long press followed by
 * the configured PIN.
 */
package com.jalralor.lrv2.selfscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.LookUpBadgeAsyncTask;
import com.jalralor.lrv2.MainActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.model.Barcode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.squareup.picasso.Picasso;

public class SelfScanActivity extends BaseActivity {

    public static final String BARCODE_DATA = "BARCODE_DATA";

    /**
     * Request code for SelfScanResultActivity; onActivityResult decodes data only for results with
     * this code and RESULT_OK.
     */
    private static final int SELF_SCAN_RESULT_CODE = 1;

    /**
     * Set by onLoad and read by hideProgressBar; it stays null until the first lookup starts.
     */
    private ProgressDialog badgeCheckDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_scan);

        RelativeLayout selfScanLayout = findViewById(R.id.self_scan_layout);

        ImageView imageView = findViewById(R.id.self_scan_exhibitor_logo);

        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());

        // Long press asks for the PIN that leaves self scan mode
        selfScanLayout.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelfScanActivity.this);
            builder.setTitle("Enter PIN");

            final EditText input = new EditText(SelfScanActivity.this);

            // Numeric keypad with the typed digits masked.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            builder.setView(input);
            builder.setPositiveButton("OK", (dialog, which) -> {
                String pin = input.getText().toString();
                Configurator configurator = Configurator.getInstance(SelfScanActivity.this);
                // The typed PIN is compared with the one stored in Configurator; on a match the
                // caller receives RESULT_OK and the stored PIN is cleared before the screen
                // closes.
                if(pin.equals(configurator.getSelfScanPin())){
                    setResult(Activity.RESULT_OK, new Intent());
                    configurator.setSelfScanPin("");
                    finish();
                } else {
                    new AlertDialog.Builder(SelfScanActivity.this)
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
            return true;
        });

        // The logo is loaded for the show id saved in ExhibitorPref; the bundled drawable is shown
        // while it loads.
        String logoUrl = WebServiceRequest.PhotoUrlBuilder.getShowLogo(getApplicationContext(), getAccessCode(), exhibitorPref.getShowId());

        Picasso.get().load(logoUrl).placeholder(R.drawable.eshow).into(imageView);
    }

    public void decodeBarcodeData(String barcodeData){


        // Control characters are turned into the pipe separator or dropped, and line breaks are
        // stripped, so the Barcode, Badge and length check below all see only the payload.
        barcodeData = barcodeData.replaceAll("\\x03", "|");
        barcodeData = barcodeData.replaceAll("\\x1A", "");
        barcodeData = barcodeData.replaceAll("\\n","");
        barcodeData = barcodeData.replaceAll("\\r","");

        Barcode barcode = new Barcode(barcodeData);

        // Set only when no lookup is started and the data is not 6 characters long; the failure
        // screen for that case is launched after the try block.
        boolean reportInvalidBadge = false;


        Intent intent = new Intent(SelfScanActivity.this, SelfScanResultActivity.class);

        // Empty data reports failure at once without building a Badge.
        if(barcode.isEmpty()){
            intent.putExtra("RESULT_SUCCESS", false);
            startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
            return;
        }

        try {

            Badge badge = new Badge(getApplicationContext(), getAccessCode(), barcodeData);

            // A badge validated locally is stored as a lead straight away, with no network lookup.
            if(badge.isBadgeIdValidated()){

                MainActivity.insertLead(getApplicationContext(), getAccessCode(), badge);

                intent.putExtra("RESULT_SUCCESS", true);
                startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
            } else {
                // When local decoding failed but still yielded a badge id, that id is looked up
                // remotely; the callback hides the dialog, calls addStamp on a found badge, stores
                // it and reports success, or reports failure when nothing is found.
                if(!TextUtils.isEmpty(badge.getFailedDecryptionBadgeId())){
                    // Running on THREAD_POOL_EXECUTOR keeps this lookup from queuing behind other
                    // AsyncTasks on the default serial executor.
                    new LookUpBadgeAsyncTask(
                            SelfScanActivity.this,
                            getAccessCode(),
                            badge.getFailedDecryptionBadgeId(),
                            this::onLoad,
                            response -> {
                                hideProgressBar();
                                if(response.isFound()){
                                    Badge scannedBadge = response.getBadge().addStamp();
                                    MainActivity.insertLead(getApplicationContext(), getAccessCode(), scannedBadge);
                                    intent.putExtra("RESULT_SUCCESS", true);
                                    startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
                                } else {
                                    intent.putExtra("RESULT_SUCCESS", false);
                                    startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
                                }
                            }
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // With no such id, only data exactly 6 characters long is sent as the raw
                    // badge id; e.g. "A1B2C3" is looked up, while a 7-character string is reported
                    // as invalid.
                    if(barcodeData.length() != 6){
                        reportInvalidBadge = true;
                    } else {
                        new LookUpBadgeAsyncTask(
                                SelfScanActivity.this,
                                getAccessCode(),
                                barcodeData,
                                this::onLoad,
                                response -> {
                                    hideProgressBar();
                                    if(response.isFound()){
                                        Badge scannedBadge = response.getBadge().addStamp();
                                        MainActivity.insertLead(getApplicationContext(), getAccessCode(), scannedBadge);
                                        intent.putExtra("RESULT_SUCCESS", true);
                                        startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
                                    } else {
                                        intent.putExtra("RESULT_SUCCESS", false);
                                        startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception e){
            // Any exception, for example while building the Badge, reports failure; the shared
            // intent's extra is simply overwritten.
            intent.putExtra("RESULT_SUCCESS", false);
            startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
            e.printStackTrace();
        }

        if(reportInvalidBadge){
            intent.putExtra("RESULT_SUCCESS", false);
            startActivityForResult(intent, SELF_SCAN_RESULT_CODE);
        }
    }
    private void onLoad() {
        // An indeterminate dialog that cannot be dismissed by the user, so the screen stays
        // blocked until the lookup callback calls hideProgressBar; each call replaces the stored
        // dialog.
        badgeCheckDialog = ProgressDialog.show(SelfScanActivity.this, "", "Loading...", true);
        badgeCheckDialog.setCancelable(false);
    }

    private void hideProgressBar(){
        // The null check covers calls made before any lookup has shown a dialog.
        if(badgeCheckDialog != null && badgeCheckDialog.isShowing()){
            badgeCheckDialog.dismiss();
        }
    }

    // Back press is disabled for self scan.
    @Override
    public void onBackPressed() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the result screen carries new barcode data; any other result
        // leaves the screen waiting for a scan.
        if (requestCode == SELF_SCAN_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            decodeBarcodeData(data.getStringExtra(BARCODE_DATA));
        }
    }
}
