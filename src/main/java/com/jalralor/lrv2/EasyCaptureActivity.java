/*
 * Shows a full-brightness, screen-on camera scanner that hands a decoded code's text back to the
 * caller as a RESULT_OK extra and closes. When launched with TABLET_SELF_SCAN set to true, it also
 * closes itself after 30 seconds without a tap on the scanner view. In that mode a long press
 * opens a PIN dialog, and the correct PIN turns self-scan mode off and clears the stored PIN. The
 * self-scan flag is static, so it outlives one instance and is exposed through isTabletSelfScan.
 * onResume starts the camera preview and onPause releases it.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.utils.SystemUtils;
import com.google.zxing.Result;

public class EasyCaptureActivity extends AppCompatActivity {

    private CodeScanner mCodeScanner;
    // the self-scan auto close, cancelled when the screen goes
    private CountDownTimer timer;
    public static final String TABLET_SELF_SCAN = "TABLET_SELF_SCAN";
    /**
     * Static, so a true value set by one launch stays for later launches; it is cleared here only
     * by a correct PIN or by an intent that passes false.
     */
    private static boolean tabletSelfScan = false;

    public static boolean isTabletSelfScan() { return tabletSelfScan; }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);

        // get intent extra
        Intent intent = getIntent();
        // Only an intent that carries the extra changes the flag; without it the previous value is
        // kept.
        if( intent.hasExtra(TABLET_SELF_SCAN) )
            tabletSelfScan = intent.getBooleanExtra(TABLET_SELF_SCAN, false);

        setContentView(R.layout.easy_capture_activity);
        Button close = findViewById(R.id.btn_close);
        final CodeScannerView scannerView = findViewById(R.id.scanner_view);

        // auto close the activity after 30s
        if( tabletSelfScan ) {
            // Counts 30000 ms in 1000 ms ticks, and the ticks do nothing. onFinish finishes
            // without setting a result, so the caller gets Android's default RESULT_CANCELED.
            timer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() { finish(); }
            };
            timer.start();

            // every click on the scanner view resets the timer
            scannerView.setOnClickListener(v -> {
                // Cancel then start restarts the countdown from the full 30 seconds rather than
                // adding time.
                timer.cancel();
                timer.start();
            });

            // a long press asks for the PIN that leaves self scan
            scannerView.setOnLongClickListener(v -> {
                longClick();
                return true;
            });
        }

        close.setVisibility(Button.VISIBLE);
        close.setOnClickListener(v -> finish());

        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Moves to the UI thread before setting the result and finishing the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent newIntent = new Intent();
                        // The caller reads the decoded text under the key "SCAN_RESULT".
                        newIntent.putExtra("SCAN_RESULT", result.getText());
                        setResult(Activity.RESULT_OK, newIntent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // show fullscreen
        if( tabletSelfScan ) {
            // Repeated on each resume so the system bars stay hidden after the activity comes back
            // to the front.
            SystemUtils.hideSystemUI(this);
            SystemUtils.keepScreenOn(this);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Started on every resume because onPause releases the scanner's resources.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Frees the camera before the activity leaves the foreground; onResume starts the preview
        // again.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is null unless self-scan mode was on at creation. Cancelling stops a later
        // onFinish from calling finish on a destroyed activity.
        if (timer != null) timer.cancel();
    }

    private void longClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter PIN");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(input);
        // yes button
        builder.setPositiveButton("OK", (dialog, which) -> {
            String enteredPin = input.getText().toString();
            Configurator configurator = Configurator.getInstance(this);
            // The typed text must equal the PIN stored by Configurator exactly.
            if (enteredPin.equals(configurator.getSelfScanPin())) {
                Intent newIntent = new Intent();
                // RESULT_OK without a SCAN_RESULT extra tells the caller that self scan was left,
                // not that a code was scanned.
                setResult(Activity.RESULT_OK, newIntent);
                tabletSelfScan = false;
                configurator.setSelfScanPin("");
                finish();
            }
            else {
                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Wrong PIN. Please try again")

                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
            }
        });
        // no button
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

}
