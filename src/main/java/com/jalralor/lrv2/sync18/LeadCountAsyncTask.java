/*
 * Fetches lead counts from the server in the background and pairs them with the local lead count.
 * doInBackground requests the server counts, parses them with Gson, removes ".0" from each, and
 * reads the local total. It packs the three values into a ReturnResult, which onPostExecute hands
 * to the delegate on the main thread. The activity is held weakly, so the task does not keep a
 * closed screen alive.
 */
package com.jalralor.lrv2.sync18;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalralor.lrv2.lead.LeadSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadCountAsyncTask extends AsyncTask<Void, Void, LeadCountAsyncTask.ReturnResult> {

    private AsyncResponse delegate = null;
    private WeakReference<Activity> activityWeakReference;
    private AccessCode accessCode;

    public LeadCountAsyncTask(Activity activity, AccessCode accessCode, AsyncResponse delegate){
        this.activityWeakReference = new WeakReference<>(activity);
        this.accessCode = accessCode;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ReturnResult doInBackground(Void... args) {
        // The screen may be gone, or was never attached; then there is nothing to count for.
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return null;
        }
        // The server values stay null when the request fails or the response lacks either count,
        // but the local count is still returned.
        String leadCountData = getLeadCountData(activity.getApplicationContext(), accessCode);
        String total  = null;
        String  qty = null;

        if(leadCountData != null) {
            LeadCountReturn obj =  leadCountObj(leadCountData);

            if(obj != null) {
                // Every ".0" occurrence is removed, so "12.0" becomes "12".
                qty = obj.getQty().replace(".0","");
                total = obj.getTotalLeads().replace(".0","");
            }
        }

        String countFromLocal = String.valueOf(LeadSupport.getTotalLeadsCount(activity.getApplicationContext(), accessCode));
        // qty becomes countFromServer and total becomes totalForThisExhibitor.
        return new ReturnResult( qty,  countFromLocal, total);
    }

    @Override
    protected void onPostExecute(ReturnResult result) {
        super.onPostExecute(result);

        // A null result, which comes from a lost activity, is never delivered.
        if(delegate != null && result != null)
            delegate.processFinish(result);
    }

    /**
     * Network errors give null; other exceptions are not caught here.
     */
    private static String getLeadCountData(Context context, AccessCode accessCode) {
        try{
            return WebServiceRequest.getLeadsCount(context, accessCode);
        }catch (IOException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for unparsable JSON or when either count field is missing, so a non-null result
     * has both getters non-null.
     */
    private static LeadCountReturn leadCountObj(String json){

        try{
            LeadCountReturn obj =  new Gson().fromJson(json, LeadCountReturn.class);

            if(obj == null || obj.getQty() == null || obj.getTotalLeads() == null)
                return null;

            return obj;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the qty field as a string, or "-1" when the text is not JSON or has no qty.
     */
    private static String serializeLeadCountJson(String json){

        String returnCount = "-1";

        try {

            JSONObject jsonObject = new JSONObject(json);
            returnCount = jsonObject.getString("qty");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnCount;
    }

    public interface AsyncResponse{
        void processFinish(ReturnResult output);
    }

    public class ReturnResult{

        private String countFromServer;
        private String countFromLocal;
        private String totalForThisExhibitor;

        ReturnResult(String countFromServer, String countFromLocal, String totalForThisExhibitor){
            this.countFromServer = countFromServer;
            this.countFromLocal = countFromLocal;
            this.totalForThisExhibitor = totalForThisExhibitor;
        }

        public String getCountFromServer() {
            return countFromServer;
        }

        public String getCountFromLocal() {
            return countFromLocal;
        }

        public String getTotalForThisExhibitor() {
            return totalForThisExhibitor;
        }

        /**
         * Compares its arguments, not this result's fields, and gives false when either side is
         * null or empty. The server value is used as a regular expression that must match the
         * whole local value. For plain digits this acts as equality: "12" against "12" is true,
         * and "120" against "12" is false.
         */
        public boolean isCountMatching(String countFromLocal, String countFromServer){
            if(TextUtils.isEmpty(countFromLocal) | TextUtils.isEmpty(countFromServer) ){
                return false;
            }

            return countFromLocal.matches(countFromServer);
        }

    }
}
