/*
 * Sends the lead-email request off the main thread and reports the result in a dialog. The
 * constructor takes the progress bar and send button from the activity, and onPreExecute swaps the
 * button for the spinner. doInBackground calls WebServiceRequest.getSendEmailLead and turns its
 * JSON reply into a ReturnResult. onPostExecute swaps the views back and, if the activity is still
 * alive, shows a success or failure dialog.
 */
package com.jalralor.lrv2.extra.email;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.StringHelper;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLeadsAsync extends AsyncTask<Void, Void, EmailLeadsAsync.ReturnResult> {

    private WeakReference<Activity> activityWeakReference;

    /**
     * The views are kept in ThreadLocals set by the constructor, so they can be read back only on
     * the thread that built the task. The pre- and post-execute callbacks run on the main thread,
     * so the task must be constructed there too, as the activity's click handler does.
     */
    private ThreadLocal<ProgressBar> progressBar = new ThreadLocal<>();
    private ThreadLocal<Button> button = new ThreadLocal<>();

    private AccessCode accessCode;

    private String email;
    private String password;

    /**
     * The activity must be non-null here, because the weak reference is dereferenced right away to
     * find the views by id.
     */
    EmailLeadsAsync(Activity activity, AccessCode accessCode, String email, String password){
        activityWeakReference = new WeakReference<>(activity);
        progressBar.set(activityWeakReference.get().findViewById(R.id.progressBar_email_leads));
        button.set(activityWeakReference.get().findViewById(R.id.button_send));

        this.accessCode = accessCode;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.get().setVisibility(View.VISIBLE);
        button.get().setVisibility(View.GONE);
    }

    @Override
    protected ReturnResult doInBackground(Void... voids) {
        ExhibitorPref.getInstance(activityWeakReference.get().getApplicationContext(), accessCode);

        try{
            if(StringHelper.isValidEmail(email)){

                String response = WebServiceRequest.getSendEmailLead(activityWeakReference.get(), accessCode, email, password);

                JSONObject object = new JSONObject(response);
                // A reply with no success field, or with success set to JSON null, counts as a
                // failure and shows the generic message.
                if(object.isNull("success")){
                    return new ReturnResult("Email Sending Failed, Try Again Later");
                }

                // The server's message is shown when present; otherwise the defaults apply, so a
                // reply of {"success":true} shows "Email Sent".
                if(object.optBoolean("success", false)){
                    String message = object.optString("message", "Email Sent");
                    return new ReturnResult(message, true);
                } else {
                    String message = object.optString("message", "Email Sending Failed, Try Again Later");
                    return new ReturnResult(message, false);
                }

            }else{
                return new ReturnResult("Error, Email address is not valid");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new ReturnResult("Email Sending Failed, Try Again Later");
        }

    }

    @Override
    protected void onPostExecute(ReturnResult returnResult) {
        super.onPostExecute(returnResult);
        // The views are restored before the activity check, so the button comes back even when no
        // dialog can be shown.
        progressBar.get().setVisibility(View.GONE);
        button.get().setVisibility(View.VISIBLE);

        // A screen closed while sending has no window left to show the result in.
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The dialog cannot be cancelled, so it stays on screen until OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());

        if(returnResult.isSuccess()) {
            builder.setTitle("Success");
            builder.setMessage(returnResult.getDisplayMessage());
        } else {
            builder.setTitle("Failed");
            builder.setMessage(returnResult.getDisplayMessage());
        }

        builder.create().show();
    }

    /**
     * The one-argument constructor leaves success false, so it is used only for failures.
     */
    class ReturnResult {

        String displayMessage;
        boolean success = false;

        ReturnResult(String message) {
            this.displayMessage = message;
        }

        ReturnResult(String message, boolean success) {
            this.displayMessage = message;
            this.success = success;
        }

        String getDisplayMessage() {
            return displayMessage;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
