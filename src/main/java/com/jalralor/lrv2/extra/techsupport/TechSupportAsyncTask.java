/*
 * Fetches the help-desk JSON for an access code on a background thread, parses it into a
 * TechSupport with Gson and hands the result to the AsyncResponse callback on the main thread. Any
 * exception during the fetch or the parse is printed and turns into a null result, which the
 * callback still receives.
 */
package com.jalralor.lrv2.extra.techsupport;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class TechSupportAsyncTask extends AsyncTask<Void, Void, TechSupport> {

    private AsyncResponse delegate = null;

    private AccessCode accessCode;

    /**
     * Held weakly so a running request does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityWeakReference;

    public TechSupportAsyncTask(Activity interested, AccessCode accessCode, AsyncResponse delegate) {
        activityWeakReference = new WeakReference<>(interested);
        this.delegate = delegate;
        this.accessCode = accessCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected TechSupport doInBackground(Void... voids) {
        TechSupport techSupport = null;
        try {
            techSupport = getTechSupportFromWebServices(activityWeakReference);
        } catch(Exception xc) {
            xc.printStackTrace();
        }
        return techSupport;
    }

    private TechSupport getTechSupportFromWebServices(WeakReference<Activity> interested) throws Exception {
        // If the activity has been collected, get() returns null and the resulting exception is
        // caught in doInBackground, giving a null result.
        String json = WebServiceRequest.getHelpDesk(interested.get().getApplicationContext(), accessCode);
        Gson gson = new Gson();
        return gson.fromJson(json, TechSupport.class);
    }

    @Override
    protected void onPostExecute(TechSupport technicalSupport) {
        super.onPostExecute(technicalSupport);
        if (delegate != null) {
            delegate.processFinish(technicalSupport);
        }
    }

    public interface AsyncResponse {
        void processFinish(TechSupport techSupport);
    }

}
