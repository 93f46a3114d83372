package com.jalralor.lrv2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The kiosk's HOME screen (enabled and made the preferred HOME by BaseActivity). It brings the app
 * back by starting its launcher activity, then closes.
 */
public class LockedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
