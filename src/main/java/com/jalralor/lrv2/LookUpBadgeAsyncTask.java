/*
 * Looks up a badge for a search term off the UI thread. It first searches the cached attendee list
 * for the access code and, if no badge is found there, asks the web service. The caller's AsyncPre
 * runs before the background work, and its AsyncPost receives the SearchBadgeResponse afterwards,
 * both on the UI thread as AsyncTask arranges. IOExceptions are caught, so a failed lookup still
 * yields a response, with a null badge and isFound false.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.utils.AttendeeListUtils;
import com.jalralor.lrv2.utils.CacheFileWritingGettingUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LookUpBadgeAsyncTask extends AsyncTask<String, String, LookUpBadgeAsyncTask.SearchBadgeResponse> {

    private WeakReference<Activity> activityWeakReference;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;
    private WeakReference<Context> contextWeakReference;
    private AccessCode accessCode;
    private String searchTerm;

    public LookUpBadgeAsyncTask(Activity activity, AccessCode accessCode, String searchTerm, AsyncPre asyncPre, AsyncPost asyncPost) {
        this.activityWeakReference = new WeakReference<>(activity);
        // The activity must be non-null when the task is built, since get() is dereferenced at
        // once. Only the application context is kept for the cache read and the web request.
        this.contextWeakReference = new WeakReference<>(activityWeakReference.get().getApplicationContext());
        this.accessCode = accessCode;
        this.searchTerm = searchTerm;
        this.preDelegate = asyncPre;
        this.postDelegate = asyncPost;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processPre();
    }

    @Override
    protected void onPostExecute(SearchBadgeResponse response) {
        super.onPostExecute(response);
        postDelegate.processPost(response);
    }

    @Override
    protected SearchBadgeResponse doInBackground(String... strings) {
        SearchBadgeResponse response = new SearchBadgeResponse();
        String cachedList = null;
        try {
            // After a read failure cachedList stays null and is still passed to the cache search
            // below.
            cachedList = CacheFileWritingGettingUtils.readFromFile(contextWeakReference.get(), accessCode);
        }
        catch (IOException e) {
            // an unreadable cache counts as a miss, so the web service is still asked
            e.printStackTrace();
        }
        try {
            Badge localBadge = AttendeeListUtils.doJsonDeserializationAll(cachedList, searchTerm);
            // not in the local cache, ask the web service
            if (localBadge == null) {
                // Reached only when the cached list gave no match. The web service is queried with
                // the same access code and search term.
                localBadge = AttendeeListUtils.doJsonDeserializationSingle(
                        WebServiceRequest.getAttendeeList(contextWeakReference.get(), accessCode, searchTerm));
            }
            response.setBadge(localBadge);
        }
        catch (IOException e) {
            // A failure here leaves the badge unset, so the caller sees isFound false.
            e.printStackTrace();
        }

        return response;
    }

    public static class SearchBadgeResponse {
        /**
         * Null means either no badge matched or the lookup failed.
         */
        Badge badge;

        public boolean isFound() {
            return badge != null;
        }

        public Badge getBadge() {
            return badge;
        }

        public void setBadge(Badge badge) {
            this.badge = badge;
        }
    }

    public interface AsyncPre {
        void processPre();
    }

    public interface AsyncPost {
        void processPost(SearchBadgeResponse response);
    }
}
