/*
 * Logs the device out when created by clearing the current access code, then restarts the app from
 * its launcher entry and closes itself.
 */
package com.jalralor.lrv2.sideloader.wipe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.utils.SystemUtils;

import java.util.Objects;

public class LogoutActivity  extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout_side_function);
		SystemUtils.hideSystemUI(this);
		SystemUtils.keepScreenOn(this);

		//Log out and reset the app
        Configurator configurator = Configurator.getInstance(this);
        configurator.clearCurrentAccessCode();

		Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// Throws if the package declares no launcher activity, so no restart is attempted.
		Objects.requireNonNull(launchIntent);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK plus CLEAR_TOP bring up the launch activity with the screens above it removed.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launchIntent);
		finish();
	}
}
