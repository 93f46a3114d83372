/*
 * Runs one sync pass for an access code as an AsyncTask. onPreExecute marks the activity as
 * syncing on the UI thread. doInBackground first rewrites leads with non-integer badge ids when
 * the stored show id is "-999". It then does either a full pass or an upload only, depending on
 * currentTimerMinute. The full pass fetches and saves exhibitor info, uploads, downloads, runs a
 * checksum repair and, in check-in mode, a checksum verification. syncFailed is the only state
 * passed from the worker to onPostExecute, which either reports a failed sync to MainActivity or
 * clears the syncing state and refreshes the list. onCancelled does the same cleanup.
 */
package com.jalralor.lrv2.sync18;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.MainActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.lead.LeadSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorDetail;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.DateTimeParser;

import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncInBack extends AsyncTask<Void, String, String> {

    /**
     * Weak so a running task does not keep the activity alive. doInBackground calls get() without
     * a null check, so a cleared reference there ends in the NullPointerException catch, which
     * leaves syncFailed false.
     */
    private final WeakReference<BaseActivity> activityWeakReference;
    private final AccessCode accessCode;
    /**
     * Caller's timer minute: multiples of 15, including 0, select the full pass; any other value
     * selects upload only (30 full, 7 upload only).
     */
    private final int currentTimerMinute;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes background writes
     * visible to onPostExecute.
     */
    private boolean syncFailed = false;

    public SyncInBack(BaseActivity activity, AccessCode accessCode, int currentTimerMinute) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.accessCode = accessCode;
        this.currentTimerMinute = currentTimerMinute;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog sees isSyncing() true for the
        // whole pass.
        activityWeakReference.get().setSyncing(true);
        activityWeakReference.get().resetUpdating();
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(activityWeakReference.get().getApplicationContext(), accessCode);

            // Leads are scanned only when the show id is non-null and equals "-999" ignoring case;
            // otherwise the lead rewrite is skipped entirely.
            if (exhibitorPref.getShowId() != null && exhibitorPref.getShowId().equalsIgnoreCase("-999")) {
                for (Lead lead: LeadSupport.getAllLeads(activityWeakReference.get().getApplicationContext(), accessCode)) {

                    if (lead != null) {
                        try {
                            if (lead.getBadgeId() != null) {
                                // The parse only tests the id and its value is discarded. "AB12"
                                // throws and the lead is rewritten in the catch. So does
                                // "3000000000", which overflows int. A null badge id is never
                                // parsed, so that lead is left alone.
                                Integer.parseInt(lead.getBadgeId().trim());
                            }
                        } catch (NumberFormatException e) {

                            e.printStackTrace();
                            try {

                                // Leads without a key id, or whose badge id is blank after
                                // trimming, are skipped. A badge of "   " reaches this point
                                // because parseInt("") throws, and then it is skipped here.
                                if (lead.getBadgeId() == null
                                        || lead.getKeyId() == null
                                        || TextUtils.isEmpty(lead.getBadgeId().trim()))
                                    continue;

                                // get info from DB for lead
                                String firstName = lead.getFirstName();
                                String lastName = lead.getLastName();
                                String title = lead.getJobTitle();
                                String companyName = lead.getCompanyName();
                                String address1 = lead.getAddress1();
                                String city = lead.getCity();
                                String state = lead.getState();
                                String zip = lead.getZipCode();
                                String country = lead.getCountry();
                                String phone = lead.getPhone();
                                // Looked up again for every rewritten lead; it is stored as the
                                // lead's device_key.
                                String deviceKey = Configurator.getInstance(activityWeakReference.get().getApplicationContext()).getDeviceId();

                                String timeStamp = DateTimeParser.getCurrentTimeStamp();

                                // trim whatever values are present
                                if (firstName != null) firstName = firstName.trim();
                                if (lastName != null) lastName = lastName.trim();
                                if (title != null) title = title.trim();
                                if (companyName != null) companyName = companyName.trim();
                                if (address1 != null) address1 = address1.trim();
                                if (city != null) city = city.trim();
                                if (state != null) state = state.trim();
                                if (zip != null) zip = zip.trim();
                                if (country != null) country = country.trim();
                                if (deviceKey != null) deviceKey = deviceKey.trim();

                                // Blanks badge_id, stamps updated with the current time and writes
                                // the contact fields back trimmed; phone is written back untrimmed
                                // because it is not in the trim list above.
                                String voidLeadSql = "update leads_master set badge_id = ?"
                                        + ", updated = ?"
                                        + ", first_name = ?"
                                        + ", last_name = ?"
                                        + ", title = ?"
                                        + ", company_name = ?"
                                        + ", address1 = ?"
                                        + ", city = ?"
                                        + ", state = ?"
                                        + ", zip_code = ?"
                                        + ", country = ?"
                                        + ", device_key = ?"
                                        + ", phone = ?"
                                        + " where key_id = ?";

                                // Values must stay in the same order as the 14 placeholders, with
                                // key_id last for the where clause. The update is not queued in
                                // sync_items. It is followed by deleting every row of sync_items,
                                // not just this lead's, and that happens once per rewritten lead.
                                // Statements queued earlier are therefore gone before the upload
                                // below.
                                Object[] voidLeadArgs = new Object[]{
                                        "",
                                        timeStamp,
                                        firstName,
                                        lastName,
                                        title,
                                        companyName,
                                        address1,
                                        city,
                                        state,
                                        zip,
                                        country,
                                        deviceKey,
                                        phone,
                                        lead.getKeyId()
                                };

                                // void the leads in the database
                                DatabaseHelper
                                        .getInstance(activityWeakReference.get().getApplicationContext(), accessCode)
                                        .getReadableDatabase()
                                        .execSQL(voidLeadSql, voidLeadArgs);

                                // clear out items to be synced
                                DatabaseHelper
                                        .getInstance(activityWeakReference.get().getApplicationContext(), accessCode)
                                        .getWritableDatabase()
                                        .delete("sync_items", null, null);

                            } catch (Exception se) {

                                // Any failure while rewriting one lead shows its own alert on the
                                // UI thread, and the loop moves on to the next lead; several
                                // failures mean several dialogs.
                                activityWeakReference.get().runOnUiThread(() -> {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activityWeakReference.get());
                                    builder.setMessage(se.getMessage()).setPositiveButton("ok", null);
                                    builder.create().show();

                                });

                            }
                        }
                    }
                }
            }


            // A full pass (exhibitor info, upload, download, checksum) runs when
            // currentTimerMinute is divisible by 15 (every 15 minutes). Any other value only uploads.
            if (currentTimerMinute % 15 == 0) {
                // get exhibitor info
                String exhibitorInfo = WebServiceRequest.getExhibitorInfo(activityWeakReference.get(), accessCode);

                // A null response skips saving. Malformed text makes new JSONObject throw
                // JSONException, which jumps to the outer catch, marks the sync failed and skips
                // upload and download. A missing or null "success" key counts as false.
                if (exhibitorInfo != null) {
                    JSONObject jsonObject = new JSONObject(exhibitorInfo);
                    boolean success = !jsonObject.isNull("success") && jsonObject.getBoolean("success");

                    if (success){
                        ExhibitorDetail exhibitorDetail = new ExhibitorDetail(jsonObject);
                        exhibitorDetail.save(activityWeakReference.get(), accessCode);

                    }
                }


                // Both steps always run, upload first and then download, whatever the other
                // returns; the checksum repair runs only when both return true.
                boolean uploadSync = UploadSyncData.uploadSyncItems(activityWeakReference.get().getApplicationContext(), accessCode);
                boolean downloadSync = DownloadSyncData.downloadLeadSync(activityWeakReference.get().getApplicationContext(), accessCode);


                if (uploadSync && downloadSync) {
                    // On a mismatch, the checksum repair resets the mismatched entries and runs
                    // upload and download again.
                    SyncSupport.checkSumRoutine(activityWeakReference.get().getApplicationContext(), accessCode);
                }


                // Check-in mode makes a second, read-only checksum comparison after the repair.
                // isSyncedUp returns true when the checksums cannot be fetched, so only an actual
                // mismatch marks the sync failed.
                if (activityWeakReference.get().isCheckInSync()) {
                    boolean isSyncedUp = SyncSupport.isSyncedUp(activityWeakReference.get().getApplicationContext(), accessCode);

                    if (!isSyncedUp) {
                        syncFailed = true;
                    }
                }
            } else {
                // The upload result is ignored, so an upload-only pass never sets syncFailed.
                UploadSyncData.uploadSyncItems(activityWeakReference.get().getApplicationContext(), accessCode);
            }
        } catch (IOException |
                 JSONException e) {
            // Any network or JSON failure stops the remaining steps and marks the pass failed.
            e.printStackTrace();
            syncFailed = true;
        } catch (NullPointerException npe) {
            // Logged only; syncFailed keeps its value, so onPostExecute takes the normal path
            // unless a failure was already recorded.
            npe.printStackTrace();
        }

        // The result is not used by onPostExecute.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        // If the activity has been collected, nothing is reset, since there is no activity to
        // reset.
        if (activityWeakReference == null || activityWeakReference.get() == null) return;

        // The failure branch is taken only for MainActivity in check-in mode after a recorded
        // failure. It does not itself call setSyncing(false), resetUpdating or refreshList.
        if (activityWeakReference.get() instanceof MainActivity && activityWeakReference.get().isCheckInSync() && syncFailed) {
            ((MainActivity) activityWeakReference.get()).failedSync();
        } else {
            activityWeakReference.get().setSyncing(false);
            activityWeakReference.get().resetUpdating();
            if (activityWeakReference.get() instanceof MainActivity) {
                ((MainActivity) activityWeakReference.get()).refreshList();
            }
        }

    }

    @Override
    protected void onCancelled() {
        if (activityWeakReference == null || activityWeakReference.get() == null) return;
        // Cancellation reports a failed sync in check-in mode whatever syncFailed holds. Unlike
        // onPostExecute, it then still clears syncing and refreshes the list.
        if (activityWeakReference.get().isCheckInSync()) {
            ((MainActivity) activityWeakReference.get()).failedSync();
        }
        activityWeakReference.get().setSyncing(false);
        activityWeakReference.get().resetUpdating();

        if (activityWeakReference.get() instanceof MainActivity) {
            ((MainActivity) activityWeakReference.get()).refreshList();
        }

        super.onCancelled();
    }

}
