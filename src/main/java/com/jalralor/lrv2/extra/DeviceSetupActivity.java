/*
 * Lets the user rename the current device from a single text field. On creation it reads the
 * stored name from the exhibitor preferences and shows it. It wires a text watcher that keeps the
 * submit button enabled only while the field holds text. A submit hands the typed name to an
 * UpdateDeviceNameAsync task, which saves the name and closes this screen when the server accepts
 * it. The keyboard is raised shortly after the views are set up.
 */
package com.jalralor.lrv2.extra;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class DeviceSetupActivity extends BaseActivity
{
	Button deviceNameButton;
	TextView deviceNameLabelTextView;

	EditText editDeviceNameEditText;
	Activity activity;
	Configurator configurator;
	AccessCode accessCode;
	ExhibitorPref exhibitorPref;
	String deviceName;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setup);
		activity = this;
		configurator = Configurator.getInstance(getApplicationContext());
		// The same access code is kept in a field so the click handler can pass it to the update
		// task later.
		accessCode = getAccessCode();
		exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
		// Read once here, so the label shows the name from when the screen opened; it does not
		// refresh while the screen is open.
		deviceName = exhibitorPref.getDeviceName();
		initialViews();
	}
	private void initialViews()
	{
		deviceNameLabelTextView = findViewById(R.id.device_name_tv);
		editDeviceNameEditText = findViewById(R.id.device_name_et);
		deviceNameButton = findViewById(R.id.edit_device_name_submit_btn);

		deviceNameLabelTextView.setText("Current Device Name:\n" + deviceName);

		editDeviceNameEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Every edit first disables the button, and onTextChanged turns it back on only
				// when the new text is non-empty, so deleting the last character leaves it
				// disabled.
				deviceNameButton.setEnabled(false);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s != null && s.length() > 0)
				{
					deviceNameButton.setEnabled(true);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Set after the listener is attached, so this also runs through the watcher; with zero
		// length the button stays disabled.
		editDeviceNameEditText.setText("");
		// Delayed by 350 ms so focus and the keyboard request come after the view has been laid
		// out.
		editDeviceNameEditText.postDelayed(new ShowKeyboard(), 350);

		// Disabled explicitly as well, in case setText did not fire the watcher because the field
		// was already empty.
		deviceNameButton.setEnabled(false);

		deviceNameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The activity is passed in so the task can finish this screen on success; the
				// name is sent exactly as typed, with no trimming.
				new UpdateDeviceNameAsync(activity, accessCode, editDeviceNameEditText.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Device Setup");
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation simply closes this screen, and true marks the event as handled.
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private class ShowKeyboard implements Runnable
	{
		@Override public void run()
		{
			// Focus must be obtainable in touch mode before requestFocus, or the request can fail
			// and showSoftInput would have no focused target.
			editDeviceNameEditText.setFocusableInTouchMode(true);
			editDeviceNameEditText.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(editDeviceNameEditText, 0);
		}
	}
}
