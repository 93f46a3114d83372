/*
 * Runs either a full download or a validation for one access code passed in as JSON. It then
 * finishes with RESULT_OK, or with RESULT_CANCELED and an ERROR_MESSAGE extra. When the
 * FIRST_TIME_ACCESS_CODE_SCAN extra is true or absent, it starts DownloadAsyncTask and maps the
 * BackgroundResult onto the activity result. Otherwise it checks connectivity and calls
 * validateAccessCode on a plain thread; an empty return string from that method means success.
 */
package com.jalralor.lrv2.downloading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.authenticate.AuthenticateResponse;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorKeys;
import com.jalralor.lrv2.utils.InternetConnection;
import com.jalralor.lrv2.utils.SystemUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is AccessCode JSON, decoded with AccessCode.fromJson.
     */
    public static final String ACCESS_CODE = "ACCESS_CODE";

    /**
     * Result extra key carrying the failure text that goes with RESULT_CANCELED.
     */
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, alongside the
        // full-screen setup done by SystemUtils.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Intent intent = getIntent();

        AccessCode accessCode = AccessCode.fromJson(intent.getStringExtra(ACCESS_CODE));

        boolean isFirstTimeAccessCodeScan = getIntent().getBooleanExtra("FIRST_TIME_ACCESS_CODE_SCAN", true);

        if(isFirstTimeAccessCodeScan) {
            // The task gets this activity so it can find the progress TextView in
            // activity_download, and false so no progress dialog is shown. The callback runs once
            // the background work ends.
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask( this, accessCode, false, result -> {
                Log.d("Return Result", new Gson().toJson(result));
                if (result != null && result.isSuccessful()) {
                    Intent returnIntent = new Intent();

                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                }
                else {
                    // A null result and a missing message both fall back to the text Failed.
                    String error = result == null || TextUtils.isEmpty(result.getErrorMessage()) ? "Failed" : result.getErrorMessage();

                    Intent returnIntent = new Intent();

                    returnIntent.putExtra(ERROR_MESSAGE, error);

                    setResult(Activity.RESULT_CANCELED, returnIntent);

                    finish();
                }
            });

            downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // When offline, the activity finishes right away with an error instead of attempting
            // the web request.
            if(!InternetConnection.isOnline(getApplicationContext())) {
                Intent returnIntent = new Intent();

                returnIntent.putExtra(ERROR_MESSAGE, "Not Connected to Internet");

                setResult(Activity.RESULT_CANCELED, returnIntent);

                finish();

                return;
            }

            // validateAccessCode makes blocking network calls, so it runs off the main thread.
            // setResult and finish are then called from that worker thread.
            Thread thread = new Thread(() -> {
                String requestError = validateAccessCode(accessCode);

                if(TextUtils.isEmpty(requestError)) {
                    Intent returnIntent = new Intent();

                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                }
                else {
                    Intent returnIntent = new Intent();

                    returnIntent.putExtra(ERROR_MESSAGE, requestError);

                    setResult(Activity.RESULT_CANCELED, returnIntent);

                    finish();
                }
            });
            thread.start();
        }

    }

    /**
     * Sends one blocking GET to the probe URL. Any reply other than HTTP 204, or any IO failure,
     * counts as needing web sign-in. It can't run on the main thread.
     */
    private boolean requiresWebAuthentication() {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://clients1.google.com/generate_204")
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            return response.code() != 204;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns an empty string on success and an error text otherwise. The body is parsed twice:
     * with Gson into AuthenticateResponse for the success flag and message, then as a JSONObject
     * for the fields used afterwards.
     */
    private String validateAccessCode(AccessCode accessCode) {
        //Try to authenticate exhibitor
        String response = null;
        try {
            response = WebServiceRequest.authenticateAccessCode(getApplicationContext(), accessCode);
        } catch (IOException e) {
            e.printStackTrace();
            return "Request error";
        }
        if (response == null) {
            return "response = null";
        } else {
            try {
                AuthenticateResponse authenticateResponse = new Gson().fromJson(response, AuthenticateResponse.class);
                if (!authenticateResponse.isSuccess()) {
                    if (!TextUtils.isEmpty(authenticateResponse.getMessage())) {
                        return authenticateResponse.getMessage();
                    }
                    return "Success = false. Unable to retrieve the 'message' variable";
                }
            } catch (Exception e) {
               e.printStackTrace();
                return "Unable to parse JSON";
            }

            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(response);
            } catch (JSONException exc) {
                exc.printStackTrace();
                return "Unable to parse JSON";
            }

            boolean success;
            try {
                // A missing or JSON-null success field counts as false rather than throwing.
                success = !jsonResponse.isNull("success") && jsonResponse.getBoolean("success");
            } catch (JSONException exc) {
                exc.printStackTrace();
                return "Unable to retrieve the 'success' variable";
            }

            String message = jsonResponse.optString("message");
            if (!success) {
                if (TextUtils.isEmpty(message)) {
                    return getApplicationContext().getString(R.string.invalid_access_code_prompt);
                } else {
                    return message;
                }
            } else {
                // ExhibitorKeys are saved before the rental_key check, so a success response
                // without rental_key still stores the keys but returns Not valid response.
                try {
                    new ExhibitorKeys(getApplicationContext(), jsonResponse).save(getApplicationContext(), accessCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Cannot parse response JSON";
                }

                // Only a response containing rental_key is stored on the access code and made
                // current in Configurator.
                if (jsonResponse.has("rental_key")) {
                    accessCode.setAccessCodeResponse(response);
                    Configurator.getInstance(getApplicationContext()).setCurrentAccessCode(accessCode);
                } else {
                    return "Not valid response";
                }
            }
        }

        return "";
    }

    private void beginDownload() {
    }
}
