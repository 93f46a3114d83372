/*
 * Sends a new device name to the web service off the main thread and reports the outcome. The
 * reply is parsed as JSON, and its "success" field is treated as the result. A value of "true", in
 * any letter case, counts as success. On success the name is also written to the local exhibitor
 * preferences, and the calling screen is finished if it still exists. Any other result, including
 * a network or parse failure, only shows a failure toast.
 */
package com.jalralor.lrv2.extra;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceNameAsync extends AsyncTask<Void, Void, String>
{
	/**
	 * Weak, so a pending request does not keep a closed activity alive; it may be null by the time
	 * the reply arrives.
	 */
	private WeakReference<Activity> activityWeakReference;
	// The application context outlives the screen, so the reply is still saved and shown after it
	// is gone.
	private Context context;
	private AccessCode accessCode;
	private String newDeviceName;

	public UpdateDeviceNameAsync(Activity activity, AccessCode accessCode, String newDeviceName)
	{
		this.activityWeakReference = new WeakReference<>(activity);
		this.context = activity.getApplicationContext();
		this.newDeviceName = newDeviceName;
		this.accessCode = accessCode;
	}

	@Override protected String doInBackground(Void... voids)
	{
		try
		{

			String result = WebServiceRequest.getUpdateDeviceName(context, accessCode, newDeviceName);
			JSONObject jsonObject = new JSONObject(result);
			// JSONObject.getString coerces a boolean true into the string "true", so either form
			// of the field passes the check in onPostExecute.
			return jsonObject.getString("success");
		}
		catch (IOException | JSONException e)
		{
			e.printStackTrace();
		}
		// Reached only after an IO or JSON error; null then takes the failure branch below.
		return null;
	}
	@Override protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override protected void onPostExecute(String returnMessage)
	{
		super.onPostExecute(returnMessage);

		if (!TextUtils.isEmpty(returnMessage) && returnMessage.equalsIgnoreCase("true"))
		{
			Toast.makeText(context, "device name has been updated to " + newDeviceName, Toast.LENGTH_SHORT).show();

			// Stored only after the server confirms, so the local name never runs ahead of the
			// server copy.
			ExhibitorPref.getInstance(context, accessCode).updateDeviceName(newDeviceName);
			Activity activity = activityWeakReference.get();
			if (activity != null) activity.finish();
		}
		else
		{
			Toast.makeText(context, "Failed updating device name to " + newDeviceName, Toast.LENGTH_SHORT).show();
		}
	}
}
