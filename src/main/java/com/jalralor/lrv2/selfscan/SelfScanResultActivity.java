/*
 * Shows a green success or red failure screen for a self-scan, chosen by the RESULT_SUCCESS
 * boolean extra. The screen closes itself when OK is tapped or after three seconds, whichever
 * comes first.
 */
package com.jalralor.lrv2.selfscan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;

public class SelfScanResultActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate; an absent or false value shows the failure screen.
     */
    public static final String RESULT_SUCCESS = "RESULT_SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_scan_result);

        RelativeLayout relativeLayout = findViewById(R.id.result_layout);
        TextView resultTextView = findViewById(R.id.result_text);
        ImageView resultImageView = findViewById(R.id.result_image_view);
        Button okButton = findViewById(R.id.result_button);

        boolean result = false;
        if (getIntent().hasExtra(RESULT_SUCCESS)) {
            result = getIntent().getBooleanExtra(RESULT_SUCCESS, false);
        }
        if (result) {
            relativeLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPositiveResult, null));
            resultTextView.setText("Badge has been scanned");
            resultImageView.setImageDrawable(getDrawable(R.drawable.good_result));
        } else {
            relativeLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorNegativeResult, null));
            resultTextView.setText("Error. Please try again");
            resultImageView.setImageDrawable(getDrawable(R.drawable.bad_result));
        }
        okButton.setOnClickListener(v -> finish());

        // Posted to the main looper, so the screen finishes after 3000 ms even if OK is never
        // tapped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::finish, 3000);
    }

    /**
     * Hands scanData back to the caller under the "BARCODE_DATA" extra with RESULT_OK, then closes
     * this screen.
     */
    public void decodeBarcodeData(String scanData) {
        Intent intent = new Intent();
        intent.putExtra("BARCODE_DATA", scanData);
        setResult(RESULT_OK, intent);
        finish();
    }

}
