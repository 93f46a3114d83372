/*
 * Dialog that shows sync status for the host activity's access code: the lead count on the device
 * against the server's, the last sync time, and whether a sync is running, with a button that
 * starts a sync. onCreateView binds the views through initialViews, casts the host to
 * BaseActivity, then starts a LeadCountAsyncTask on the thread pool and reads the last-sync
 * timestamp from ExhibitorPref and the syncing state from the activity. If the host has no access
 * code, it dismisses instead. reloadLeadCount repeats that refresh for the host to call later.
 * updateProgressBar and updateLastSyncText dereference the view fields, so they need initialViews
 * to have run first.
 */
package com.jalralor.lrv2.sync18;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.SystemUtils;

import java.text.MessageFormat;

public class SyncDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, assigned in onCreateView; while it is null, onClick and reloadLeadCount do
     * nothing.
     */
    private BaseActivity activity;

    //    TopBar widgets
    private ImageView fakeActionBarIcon;
    private TextView fakeActionBarTitle;

    //    Progress views
    private ProgressBar syncProgressBar;
    private Button syncDownloadUploadButton;
    private TextView lastSyncTextView;
    private TextView syncInProgressTextView;

    //    Lead count display
    private TextView homeValueTextView;
    private TextView deviceValueTextView;
    private TextView totalValueTextView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        initialViews(view);

        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();

        // ExhibitorPref is looked up per access code, so without one there is no status to show
        // and the dialog closes itself.
        if (activity != null && activity.getAccessCode() != null) {
            //          Lead count h/d
            this.getLeadCountAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // boolean for progressbar
            assert activity != null;
            // Read fresh on each refresh; an empty value leaves the last-sync label as it was (see
            // updateLastSyncText).
            String lastSyncTimeStamp = ExhibitorPref.getInstance(activity.getApplicationContext(), activity.getAccessCode()).getLastSyncTimeStamp();
            boolean isSyncing = activity.isSyncing();

            updateLastSyncText(lastSyncTimeStamp);
            updateProgressBar(isSyncing);


        } else {
            dismiss();
        }

        // Runs on both branches, including right after dismiss() has been requested.
        SystemUtils.hideSystemUI(activity);
        SystemUtils.keepScreenOn(activity);

        return view;

    }

    /**
     * Builds a new task on each call because an AsyncTask instance can be executed only once;
     * onCreateView and reloadLeadCount each need their own. The callback first colours both
     * counts, then fills their text, then hides the total view.
     */
    private LeadCountAsyncTask getLeadCountAsyncTask() {
        return new LeadCountAsyncTask(getActivity(), activity.getAccessCode(), result -> {

            if (homeValueTextView != null && deviceValueTextView != null) {

                // The colour is decided by result.isCountMatching on the raw local and server
                // strings, before the empty-string check below. An empty count therefore still
                // goes through the comparison. Green means matching and red means not.
                if (result.isCountMatching(result.getCountFromLocal(), result.getCountFromServer())) {

                    deviceValueTextView.setTextColor(Color.parseColor("#00CC66")); //very light green
                    homeValueTextView.setTextColor(Color.parseColor("#00CC66"));
                } else {

                    deviceValueTextView.setTextColor(Color.parseColor("#FF3333")); // Light red
                    homeValueTextView.setTextColor(Color.parseColor("#FF3333"));
                }

                // TextUtils.isEmpty is true for both null and "", so either case shows "??"
                // instead of a blank field.
                if (TextUtils.isEmpty(result.getCountFromLocal())) {
                    deviceValueTextView.setText("??");
                } else {
                    deviceValueTextView.setText(result.getCountFromLocal());
                }

                if (TextUtils.isEmpty(result.getCountFromServer())) {
                    homeValueTextView.setText("??");
                } else {
                    homeValueTextView.setText(result.getCountFromServer());
                }

                // The total view is hidden on every result, whether the counts match or not.
                totalValueTextView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Looks up every view field and wires the button to this fragment's onClick and the top-bar
     * icon to dismiss(). The in-progress text starts invisible until updateProgressBar shows it.
     */
    private void initialViews(View rootView) {
        //        Find views
        syncProgressBar = rootView.findViewById(R.id.sync_pb);
        syncDownloadUploadButton = rootView.findViewById(R.id.syncDownloadUpLoad_btn);
        syncDownloadUploadButton.setOnClickListener(this);
        lastSyncTextView = rootView.findViewById(R.id.lastSyncDate_textView);
        syncInProgressTextView = rootView.findViewById(R.id.sync_in_progress_textView);
        syncInProgressTextView.setVisibility(View.INVISIBLE);

        //        TopBar setups
        fakeActionBarTitle = rootView.findViewById(R.id.fake_action_bar_title);
        fakeActionBarTitle.setText(R.string.sync_dialog_fragment_fake_action_bar_title);

        fakeActionBarIcon = rootView.findViewById(R.id.fake_action_bar_icon);
        fakeActionBarIcon.setOnClickListener(view -> SyncDialogFragment.this.dismiss());

        //        Lead count setups
        homeValueTextView = rootView.findViewById(R.id.homeValue_textView);
        deviceValueTextView = rootView.findViewById(R.id.deviceValue_textView);
        totalValueTextView = rootView.findViewById(R.id.total_scan_for_exhibitor_textView);

        TextView noteTextView = rootView.findViewById(R.id.sync_note_textView);
        // The 15 is a literal of its own, equal to the modulus SyncInBack uses for a full pass, so
        // changing one does not change the other; MessageFormat groups digits, so a value of 1000
        // would read "1,000".
        String noteText = MessageFormat.format("The device will auto sync every {0} minutes", 15L);
        noteTextView.setText(noteText);
    }


    /**
     * Shows either the progress bar and in-progress text or the sync button, never both, so a
     * second sync cannot be started from this dialog while one runs.
     */
    public void updateProgressBar(boolean isSyncing) {
        if (isSyncing) {
            syncProgressBar.setVisibility(View.VISIBLE);
            syncDownloadUploadButton.setVisibility(View.INVISIBLE);
            syncInProgressTextView.setVisibility(View.VISIBLE);
        } else {
            syncProgressBar.setVisibility(View.INVISIBLE);
            syncDownloadUploadButton.setVisibility(View.VISIBLE);
            syncInProgressTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null or empty timestamp leaves the previous label text in place rather than clearing it.
     */
    public void updateLastSyncText(String syncText){

        if (!TextUtils.isEmpty(syncText)) {
            String lastSync = MessageFormat.format("Last Sync: {0}", syncText);
            lastSyncTextView.setText(lastSync);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // Only asks the host to sync; this dialog's progress views change only when the host calls
        // updateProgressBar or reloadLeadCount.
        if (activity != null) {
            activity.runSync();
        }

    }

    /**
     * Same refresh as onCreateView, but it does not check for an access code and does not dismiss
     * when the activity is missing.
     */
    public void reloadLeadCount() {

        if (activity != null) {
            // reload leads
            this.getLeadCountAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            assert activity != null;
            String lastSyncTimeStamp = ExhibitorPref.getInstance(activity.getApplicationContext(), activity.getAccessCode()).getLastSyncTimeStamp();
            boolean isSyncing = activity.isSyncing();

            updateLastSyncText(lastSyncTimeStamp);
            updateProgressBar(isSyncing);
        }
    }

}
