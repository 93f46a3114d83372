package com.jalralor.lrv2.extra;

import android.app.Activity;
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

/**
 * Sends the new device name to the server. Only a "success" value of "true" (any case) saves the
 * name locally and closes the calling activity.
 */
public class UpdateDeviceNameAsync extends AsyncTask<Void, Void, String>
{
	private WeakReference<Activity> activityWeakReference;
	private AccessCode accessCode;
	private String newDeviceName;

	public UpdateDeviceNameAsync(Activity activityWeakReference, AccessCode accessCode, String newDeviceName)
	{
		this.activityWeakReference = new WeakReference<>(activityWeakReference);
		this.newDeviceName = newDeviceName;
		this.accessCode = accessCode;
	}

	@Override protected String doInBackground(Void... voids)
	{
		try
		{

			String result = WebServiceRequest.getUpdateDeviceName(activityWeakReference.get(), accessCode, newDeviceName);
			JSONObject jsonObject = new JSONObject(result);
			// A missing "success" key, unparsable JSON or an IO error all end in null, which
			// onPostExecute treats as failure.
			return jsonObject.getString("success");
		}
		catch (IOException | JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	@Override protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override protected void onPostExecute(String returnMessage)
	{
		super.onPostExecute(returnMessage);

		// The local name changes only after the server accepts it. A null or empty result leaves
		// the stored name unchanged.
		if (!TextUtils.isEmpty(returnMessage) && returnMessage.equalsIgnoreCase("true"))
		{
			Toast.makeText(activityWeakReference.get(), "device name has been updated to " + newDeviceName, Toast.LENGTH_SHORT).show();

			ExhibitorPref.getInstance(activityWeakReference.get(), accessCode).updateDeviceName(newDeviceName);
			activityWeakReference.get().finish();
		}
		else
		{
			Toast.makeText(activityWeakReference.get(), "Failed updating device name to " + newDeviceName, Toast.LENGTH_SHORT).show();
		}
	}
}
