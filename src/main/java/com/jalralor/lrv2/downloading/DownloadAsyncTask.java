/*
 * Performs the full setup download for one access code on a background thread. It authenticates
 * the code, stores exhibitor keys and details, and fetches the barcode specification. It then
 * replaces the local database contents with lead sync data, caches the attendee list and, on some
 * tablets, downloads multimedia. Each step returns a failed BackgroundResult with a message as
 * soon as it fails. Later steps receive the AccessCode after earlier ones have set its paths and
 * preference name. Progress text goes to a TextView in the calling activity, an optional
 * ProgressDialog blocks the screen, and the AsyncResponse delegate gets the final result.
 */
package com.jalralor.lrv2.downloading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.authenticate.AuthenticateResponse;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.model.BarcodeSpecUtils;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorDetail;
import com.jalralor.lrv2.persistent.ExhibitorKeys;
import com.jalralor.lrv2.sync18.DownloadSyncData;
import com.jalralor.lrv2.utils.CacheFileWritingGettingUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAsyncTask extends AsyncTask<String, String, DownloadAsyncTask.BackgroundResult> {

    /**
     * Callback that receives the outcome from onPostExecute on the main thread.
     */
    public interface AsyncResponse {
        void processFinish (BackgroundResult result);
    }

    /**
     * Outcome of doInBackground; errorMessage is an empty string on success and the failure text
     * otherwise.
     */
    public static class BackgroundResult {
        private boolean successful;
        private String errorMessage;

        public BackgroundResult(boolean successful, String errorMessage) {
            this.successful = successful;
            this.errorMessage = errorMessage;
        }

        public void setSuccessful(boolean successful) {
            this.successful = successful;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Weak references let the activity be collected while the task runs; contextWeakReference
     * holds the application context, not the activity.
     */
    private WeakReference<Activity> activityWeakReference;

    private WeakReference<Context> contextWeakReference;

    private ProgressDialog progressDialog;

    private AccessCode accessCode;

    private boolean displayProgressDialog;

    private AsyncResponse delegate;

    /**
     * The TextView is stored per thread. It is set on the thread that runs the constructor and
     * read in onProgressUpdate on the main thread, so progress text appears only when the task is
     * constructed on the main thread.
     */
    private final ThreadLocal<TextView> textViewThreadLocal = new ThreadLocal<>();

    /**
     * activity must be non-null. If it lacks R.id.textView_message, progress updates are skipped
     * by the null check in onProgressUpdate.
     */
    public DownloadAsyncTask(Activity activity, AccessCode accessCode, boolean displayProgressDialog,
                             AsyncResponse delegate) {

        activityWeakReference = new WeakReference<>(activity);

        contextWeakReference = new WeakReference<>(activityWeakReference.get().getApplicationContext());

        TextView progressTextView = activity.findViewById(R.id.textView_message);

        textViewThreadLocal.set(progressTextView);

        this.accessCode = accessCode;

        this.displayProgressDialog = displayProgressDialog;

        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is non-cancelable, so only onPostExecute dismisses it.
        if (displayProgressDialog) {
            progressDialog = new ProgressDialog(activityWeakReference.get());

            progressDialog.setMessage("Downloading...");

            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    @Override
    protected BackgroundResult doInBackground(String... params) {
        try {
            AccessCode accessCode = this.accessCode;

            // Make request to authenticate access code
            String response = WebServiceRequest.authenticateAccessCode(contextWeakReference.get(), accessCode);

            if (response == null) { // validation failed
                return new BackgroundResult(false,  "response = null");
            } else {
                try {
                    // The Gson parse of the same body gives the first success check; a parse
                    // failure here is reported as Unable to parse JSON rather than Internal Error.
                    AuthenticateResponse authenticateResponse = new Gson().fromJson(response, AuthenticateResponse.class);
                    if (!authenticateResponse.isSuccess()) {
                        if (!TextUtils.isEmpty(authenticateResponse.getMessage())) {
                            return new BackgroundResult(false, authenticateResponse.getMessage());
                        }
                        return  new BackgroundResult(false,  "Success = false. Unable to retrieve the 'message' variable");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new BackgroundResult(false, "Unable to parse JSON");
                }

                JSONObject jsonResponse = new JSONObject(response);

                // A missing or null success field counts as false.
                boolean success = !jsonResponse.isNull("success") && jsonResponse.getBoolean("success");

                String message = jsonResponse.optString("message");

                if (!success) { // access code not found
                    if (TextUtils.isEmpty(message)) {
                        message = contextWeakReference.get().getString(R.string.invalid_access_code_prompt);
                    }

                    return new BackgroundResult(false, message);
                } else { // access code found
                    if (jsonResponse.has("rental_key")) { // response is for exhibitor setup json
                        // The raw response is stored and the code is made current before
                        // credentials are validated, and nothing in this method undoes that when
                        // later checks fail.
                        accessCode.setAccessCodeResponse(response);

                        Configurator.getInstance(activityWeakReference.get().getApplicationContext()).setCurrentAccessCode(accessCode);

                        // Parse json
                        ExhibitorKeys exhibitorKeys = new ExhibitorKeys(contextWeakReference.get(), jsonResponse);

                        // validate exhibitor call
                        if (!exhibitorKeys.isValidateCredentials()) {
                            return new BackgroundResult(false, contextWeakReference.get().getString(R.string.invalid_exhibitor_setup_prompt));
                        } else {
                            // createSharedPreferences gets the code string, and its return value
                            // becomes the AccessCode pref name.
                            accessCode.setPrefName(exhibitorKeys.createSharedPreferences(accessCode.getCode()));
                        }

                        accessCode.setFilePath(exhibitorKeys.createFilePath());

                        accessCode.setShowDBPath(exhibitorKeys.createCurrentShowDatabase());

                        // Saved only after the pref name, file path and show database path are set
                        // on accessCode.
                        exhibitorKeys.save(contextWeakReference.get(), accessCode);

                        // update progress text message
                        publishProgress(contextWeakReference.get().getString(R.string.retrieving_exhibitor_info_prompt));

                        // Retrieve exhibitor information
                        String exhibitorInfo = WebServiceRequest.getExhibitorInfo(contextWeakReference.get(), accessCode);
                        // A null body is reported as a server communication error, distinct from a
                        // reply with success false.
                        if (exhibitorInfo == null) {
                            return new BackgroundResult(false, contextWeakReference.get().getString(R.string.error_server_communication));
                        }
                        JSONObject exhibitorInfoJson = new JSONObject(exhibitorInfo);
                        success = !exhibitorInfoJson.isNull("success") && exhibitorInfoJson.getBoolean("success");

                        if (!success) {
                            return new BackgroundResult(false, contextWeakReference.get().getString(R.string.invalid_exhibitor_setup_prompt));
                        } else {
                            // save exhibitor detail
                            ExhibitorDetail exhibitorDetail = new ExhibitorDetail(exhibitorInfoJson);
                            exhibitorDetail.save(contextWeakReference.get(), accessCode);

                            // retrieve barcode specification
                            BackgroundResult barcodeResult = BarcodeSpecUtils.barcodeResult(contextWeakReference.get(), accessCode);

                            if (!barcodeResult.successful) {
                                return barcodeResult;
                            }
                        }

                        Configurator.getInstance(contextWeakReference.get()).getCurrentAccessCode();

                        // Retrieve previous lead data
                        // update progress text message
                        publishProgress(contextWeakReference.get().getString(R.string.retrieving_lead_data_prompt));

                        // Retrieve lead retrieval data
                        String lrSyncData = WebServiceRequest.getLrSyncData2(contextWeakReference.get(), accessCode);
                        if (lrSyncData == null) {
                            return new BackgroundResult(false, contextWeakReference.get().getString(R.string.error_server_communication));
                        }
                        JSONObject lrSyncDataJson = new JSONObject(lrSyncData);
                        success = !lrSyncDataJson.isNull("success") && lrSyncDataJson.getBoolean("success");
                        if (!success) {
                            return new BackgroundResult(false, contextWeakReference.get().getString(R.string.invalid_access_code_prompt_lr_sync));
                        } else {

                            // update progress text message
                            publishProgress(contextWeakReference.get().getString(R.string.downloading_lr_sync_data_prompt));

                            // clear database of old lr_sync data
                            DatabaseHelper.getInstance(contextWeakReference.get(), accessCode).clear();

                            // save lr_sync data json to database
                            boolean usingLRSyncAccessCode = true;
                            // Deserializes the sync JSON into the just-cleared database, with the
                            // flag fixed to true.
                            DownloadSyncData.doJsonDeserialization(lrSyncData, contextWeakReference.get(), accessCode,
                                    usingLRSyncAccessCode);

                            // cache the attendee list
                            String attendeeData =
                                    WebServiceRequest.getAttendeeList(contextWeakReference.get(), this.accessCode, null);

                            // An empty or null attendee response skips caching without failing the
                            // download.
                            if(!TextUtils.isEmpty(attendeeData)) {
                                CacheFileWritingGettingUtils.writeToFile(contextWeakReference.get(), attendeeData, this.accessCode);
                            }
                        }

                        // Multimedia is fetched only on the two tablet kinds ScannerUtils detects.
                        // Any exception there is printed and ignored, so it does not fail the
                        // download.
                        if(ScannerUtils.isSunmiTablet() || ScannerUtils.isLTablet()) {
                            // update progress text message
                            publishProgress(contextWeakReference.get().getString(R.string.downloading_multimedia));

                            try {
                                MultimediaSupport.downloadAndSaveMultimediaFiles(contextWeakReference.get(), this.accessCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // The access code is added to the stored list and set current again, now
                        // carrying every path set above.
                        Configurator.getInstance(contextWeakReference.get()).addAccessCode(accessCode);
                        Configurator.getInstance(contextWeakReference.get()).setCurrentAccessCode(accessCode);
                    } else {
                        return new BackgroundResult(false,  "Not valid response");
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new BackgroundResult(false,  "Internal Error");
        }

        return new BackgroundResult(true, "");
    }

    @Override
	public void onPostExecute(BackgroundResult result) {
        // The delegate runs before the dialog is dismissed; the DownloadActivity delegate calls
        // finish.
        delegate.processFinish(result);

        if (displayProgressDialog) {
            if (progressDialog != null) {
            	progressDialog.dismiss();
            }
        }
	}

	@Override
	public void onProgressUpdate(String... progress) {
        // The value is null when the task was built off the main thread or the activity lacked the
        // message view; only the first progress string is shown.
        if(textViewThreadLocal.get() != null) {
            textViewThreadLocal.get().setText(progress[0]);
        }
	}
}
