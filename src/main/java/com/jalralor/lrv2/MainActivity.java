/*
 * Shows the leads stored for the current access code and turns scans, manual entries and badge-ID
 * entries into new stored leads that open straight away. onCreate loads the leads through
 * LeadSupport and wires the views. onResume rebuilds the adapter over leadList, restores the
 * scroll position saved in onPause and refreshes the drawer header and action bar. Results from
 * other screens reach onActivityResult: badge JSON goes to createAndStoreNewLeadAndOpen, and raw
 * scan text goes to decodeBarcodeData, which either runs a check-in command on a worker thread or
 * builds a Badge, with an online lookup as fallback. Play in-app updates are checked in onCreate,
 * resumed in onResume, and their listener is dropped in onDestroy.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalralor.lrv2.database.CustomContentValues;
import com.jalralor.lrv2.database.model.Leads_master;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.lead.LeadAdapter;
import com.jalralor.lrv2.lead.LeadSupport;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.model.Barcode;
import com.jalralor.lrv2.multimedia.MultimediaListActivity;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sync18.SyncSupport;
import com.jalralor.lrv2.utils.CameraPermissionUtils;
import com.jalralor.lrv2.utils.InternetConnection;
import com.jalralor.lrv2.utils.SyncDateCompare;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * leadList is shared by the adapter, onItemClick and the action bar subtitle. Each change to it is
 * followed by leadAdapter.updateList and, where the count matters, updateActionbar, so the rows,
 * click positions and subtitle stay in step.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LeadAdapter leadAdapter;
    /**
     * Starts as an empty list so it is never null before onCreate replaces it with the stored
     * leads; refreshList later swaps in a new list and hands that list to the adapter.
     */
    private List<Lead> leadList = new ArrayList<>();
    /**
     * First visible row, saved in onPause and restored in onResume. If the list has shrunk below
     * it, the list goes back to the top: with index 12 and only 10 rows, row 0 is selected.
     */
    private int index;
    /**
     * checkInSyncDialog covers the check-in network call and badgeCheckDialog covers an online
     * badge lookup; each is created on demand and dismissed only while it is still showing.
     */
    private ProgressDialog checkInSyncDialog, badgeCheckDialog;

    private BottomNavigationView bottomNavigationView;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView noInternetTextView;
    private FloatingActionButton searchLeadsFAB;
    private View navigationHeaderView;

    /**
     * Created in checkForAppUpdate from onCreate; checkNewAppVersionState relies on it being set
     * before the first onResume.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Registered only when a flexible update starts, and unregistered after the restart prompt, on
     * a failed or cancelled flow, or in onDestroy.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read once for the first load; later reloads and lead inserts use getAccessCode()
        // instead.
        AccessCode accessCode = Configurator.getInstance(getApplicationContext()).getCurrentAccessCode();
        initViews();
        // ListView shows this view in place of the rows whenever the adapter reports no items.
        listView.setEmptyView(findViewById(R.id.textView_lead_empty));
        leadList = LeadSupport.getAllLeads(getApplicationContext(), accessCode);
        listView.setOnItemClickListener(this);

        // The header view is kept so onResume can refill it from ExhibitorPref each time the
        // activity comes back.
        navigationHeaderView = setUpNavigationDrawer(drawer, navigationView, toolbar);

        updateActionbar();

        checkForAppUpdate();
    }

    private void initViews() {
        listView = findViewById(R.id.listView_lead);
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Makes the items in the default group non-checkable, so the bottom bar behaves as two
        // action buttons and no item stays highlighted after a tap.
        bottomNavigationView.getMenu().setGroupCheckable(Menu.NONE, false, true);
        ScannerUtils.removeBottomBar(this, false);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        searchLeadsFAB = findViewById(R.id.search_leads_fab);
        searchLeadsFAB.setOnClickListener(view -> NavSupport.openSearchActivity(this));
        noInternetTextView = findViewById(R.id.no_internet_text_view);

        // Compares the first visible row with the last one seen. Moving down hides the search
        // button and moving back up shows it. An unchanged row, for example during a small scroll
        // within one row, leaves the button as it is.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(mLastFirstVisibleItem < firstVisibleItem) {
                    searchLeadsFAB.hide();
                }
                if(mLastFirstVisibleItem > firstVisibleItem) {
                    searchLeadsFAB.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * The title is the device name, or the exhibitor name when no device name is set. The subtitle
     * is the lead count, so seven leads give "7 Leads".
     */
    private void updateActionbar() {
        if(getSupportActionBar() != null && leadList != null) {
            ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
            String exhibitorName = exhibitorPref.getDeviceName();

            if (exhibitorName == null) {
                exhibitorName = exhibitorPref.getExhibitorName();
            }

            if(leadList != null) {
                getSupportActionBar().setTitle(exhibitorName);
                getSupportActionBar().setSubtitle(leadList.size() + " Leads");
            }
            else {
                getSupportActionBar().setTitle(exhibitorName);
            }
        }
    }

    /**
     * Manual entry opens the badge-ID screen, and scan goes through the permission handler.
     * Returning true marks the tap as handled; any other id returns false.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_manual_entry:
                NavSupport.openAddByBadgeIdActivity(this);
                    return true;
            case R.id.navigation_scan:
                fabButtonActionAndPermissionHandler(MainActivity.this);
                return true;
        }
        return false;
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "On RESUME");

        // The connection state only toggles the banner here; scanning and check-in test it again
        // before they use the network.
        if (InternetConnection.isOnline(activity)) {
            noInternetTextView.setVisibility(View.GONE);
        } else {
            noInternetTextView.setVisibility(View.VISIBLE);
        }

        // A new adapter over leadList is made on every resume, so leads added while another screen
        // was open appear without a separate refresh.
        leadAdapter = new LeadAdapter(getApplicationContext(), getAccessCode(), leadList);
        listView.setAdapter(leadAdapter);

        if (listView != null) {
            if (listView.getCount() > index) {
                listView.setSelectionFromTop(index, 0);
            } else {
                listView.setSelectionFromTop(0, 0);
            }
        }

        // An empty list hides the search button. Otherwise it is shown again, even if scrolling
        // hid it before the activity paused.
        if (leadList.size() == 0) {
            searchLeadsFAB.hide();
        } else {
            searchLeadsFAB.show();
        }

        // update the navigation header view
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
        // The header and action bar are refilled on each resume, so changes made to ExhibitorPref
        // on other screens show up here.
        modifyNavigationHeaderView(navigationHeaderView, exhibitorPref);

        // update the actionbar
        updateActionbar();

        // On this device type each resume hands control to the multimedia list. Captures made
        // there come back through MULTIMEDIA_LIST_CAPTURE.
        if(ScannerUtils.isLTablet()) {
            NavSupport.openMultimediaListActivity(this);
        }

        // Runs on every resume, so a download that finished while the app was in the background
        // still gets its restart prompt.
        checkNewAppVersionState();
    }

    /**
     * Reloads the leads for the current access code from storage and points the adapter and action
     * bar at the new list; onActivityResult calls it after a successful capture in the multimedia
     * list.
     */
    public void refreshList() {
        leadList.clear();
        leadList = LeadSupport.getAllLeads(getApplicationContext(), getAccessCode());
        leadAdapter.updateList(leadList);
        updateActionbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "onDestroy is called");
        // The update listener must be removed here; the activity holds it, and it shows a dialog.
        unregisterInstallStateUpdListener();
    }

    /**
     * Adds the lead and re-sorts with SyncDateCompare before updating the adapter, so the
     * positions in onItemClick match the rows on screen again. Then it opens the lead's detail
     * screen.
     */
    public void updateListAndOpenWith(final Lead lead) {
        leadList.add(lead);
        Collections.sort(leadList, new SyncDateCompare());
        leadAdapter.updateList(leadList);
        NavSupport.launchLeadDetail(this, lead.getKeyId(), EasyCaptureActivity.isTabletSelfScan());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so onResume can put the user back on the same row after another screen
        // closes.
        index = listView.getFirstVisiblePosition();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes leadList directly, so the adapter must be fed this same list in this
        // order.
        NavSupport.launchLeadDetail(this, leadList.get(position).getKeyId(), false);
    }

    /**
     * Closes the check-in progress dialog if it is still up, then shows the error. It builds the
     * dialog directly, so it has to run on the UI thread.
     */
    public void failedSync() {
        if (checkInSyncDialog != null && checkInSyncDialog.isShowing()) {
            checkInSyncDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("Error");
        builder.setMessage("Sync has failed");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A badge captured from the multimedia list's drawer is handled here as if captured here.
        if (requestCode == MULTIMEDIA_LIST_CAPTURE && data != null) {
            // The code carried in the extra replaces the outer one, so the branches below, such as
            // the scanner branch, handle the capture. Without that extra the code stays
            // MULTIMEDIA_LIST_CAPTURE and only the refresh branch runs.
            requestCode = data.getIntExtra(MultimediaListActivity.CAPTURE_REQUEST_CODE, requestCode);
        }
        // The superclass receives the code after any substitution above.
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the update flow ends it and removes the install
        // listener.
        if(requestCode == REQUEST_CODE_UPDATE_APP && resultCode != RESULT_OK) {
            Log.d(MainActivity.class.getSimpleName(), "Update flow failed! Result code: " + resultCode);
            unregisterInstallStateUpdListener();
        }
        if(requestCode == ADD_BADGE_MANUALLY_REQUEST_CODE && resultCode == RESULT_OK) {

            // The manual entry screen returns a Badge serialized as JSON. If the extra is missing,
            // a problem toast appears and no lead is added.
            String manual_lead_data = data.getStringExtra("MANUAL_LEAD_DATA");

            if(manual_lead_data != null) {

                Gson gson = new Gson();
                Badge badge = gson.fromJson(manual_lead_data, Badge.class);
                createAndStoreNewLeadAndOpen(badge);
                Toast.makeText(this, "Record added", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, "Problem adding a new lead", Toast.LENGTH_LONG).show();
            }
        }
        if(requestCode == ADD_BADGE_BY_ID_REQUEST_CODE && resultCode == RESULT_OK) {
            // The badge-ID screen can ask to switch to full manual entry instead of returning a
            // badge.
            if(data.getBooleanExtra("ACTION_OPEN_MANUAL", false)) {
                NavSupport.openManualEntryActivity(this);
            }
            else {
                String addLeadByIdData = data.getStringExtra("ADD_LEAD_BY_ID_DATA");
                if (addLeadByIdData != null) {

                    Gson gson = new Gson();
                    Badge badge = gson.fromJson(addLeadByIdData, Badge.class);
                    createAndStoreNewLeadAndOpen(badge);
                    Toast.makeText(this, "Record added", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Problem adding a new lead", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Ignored in tablet self-scan mode. When the scanner returns scan text, that text is
        // decoded. Otherwise the bottom-nav item that the scanner screen reports, with scan as the
        // default, is replayed on this activity's menu, which reaches
        // mOnNavigationItemSelectedListener.
        if(requestCode == REQ_SCANNER_FRAG_BOTTOM_NAV && !EasyCaptureActivity.isTabletSelfScan()) {
            if(resultCode == RESULT_OK) {

                // scanner function
                if(data.getBooleanExtra("SCANNER_FUNCTION", false)) {
                    String scanResultData = data.getStringExtra("SCAN_RESULT");
                    decodeBarcodeData(scanResultData);
                }
                else {
                    // bottom nav
                    int itemId = data.getIntExtra("ITEM_ID", R.id.navigation_scan);
                    bottomNavigationView.getMenu().performIdentifierAction(itemId, 0);
                }
            }
        }

        // After the substitution at the top, this branch runs only when the multimedia list passed
        // no nested code.
        if(requestCode == MULTIMEDIA_LIST_CAPTURE) {
            if(resultCode == RESULT_OK) {
                refreshList();
            }
        }
    }

    /**
     * Tries each kind of scan in order: empty barcode, JSON command, locally decodable badge,
     * badge whose decryption failed but left a partial ID, and any 6-character code. The last two
     * need an online lookup.
     */
    public void decodeBarcodeData(String newTempQrCode) {

        // Control characters are normalized and line breaks removed first, so Barcode, JSONObject
        // and Badge all see the same text.
        newTempQrCode = newTempQrCode.replaceAll("\\x03", "|").replaceAll("\\x1A", "").replaceAll("\\n", "").replaceAll("\\r", "");

        // check for validity
        if(new Barcode(newTempQrCode).isEmpty()) {
            displayInvalidatedBarcodeMessage();
            return;
        }

        JSONObject scan_data = null;

        try {
            // Most badges are not JSON, so a parse failure is expected here. It leaves scan_data
            // null, and the scan falls through to badge decoding.
            scan_data  = new JSONObject(newTempQrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays true only when no branch below handles the scan, and then badgeProblem runs at the
        // end.
        boolean invalidBadge = true;

        if(scan_data != null && scan_data.has("commando")) {

            try {

                String commando = scan_data.getString("commando");
                // Only the "checkin" command does anything; any other command value is ignored
                // without a message.
                if (commando.equalsIgnoreCase("checkin")) {

                    // Check-in needs the server, so an offline device stops here with an error
                    // dialog.
                    if (!InternetConnection.isOnline(activity.getApplicationContext())) {
                        displayMessage("Not Connected to Internet");
                        return;
                    }

                    String syncing = "Syncing. Please wait...";
                    // Not cancelable, so the user cannot leave it while the request runs; each
                    // exit path of the worker below dismisses it.
                    checkInSyncDialog = ProgressDialog.show(this, "", syncing, true);
                    checkInSyncDialog.setCancelable(false);

                    // The network call runs off the UI thread. Each failure shows a message
                    // through displayMessage, closes the progress dialog and returns before any
                    // sync state changes.
                    Thread checkInBtnClickThread = new Thread(() -> {

                        String responseCheckIn = null;

                        try {
                            responseCheckIn = WebServiceRequest.checkIn(getApplicationContext(), accessCode);
                        } catch (IOException e) {
                            e.printStackTrace();
                            displayMessage("Unable to make the API call");
                            dismissCheckInSyncDialog();
                            return;
                        }

                        if (responseCheckIn == null) {
                            displayMessage("Null response");
                            dismissCheckInSyncDialog();
                            return;
                        }

                        JSONObject responseObj = null;

                        try {
                            responseObj = new JSONObject(responseCheckIn);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            displayMessage("Unable to parse JSON");
                            dismissCheckInSyncDialog();
                            return;
                        }

                        boolean success = false;

                        try {
                            // A missing or null "success" field counts as failure. A value that is
                            // not a boolean throws and is reported separately.
                            if (!responseObj.isNull("success")) {
                                success = responseObj.getBoolean("success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            displayMessage("Unable to retrieve the 'success' variable");
                            dismissCheckInSyncDialog();
                            return;
                        }

                        // optString gives an empty string when the field is absent, so a failed
                        // response with no message falls back to the generic text below.
                        String message = responseObj.optString("message");

                        if (!success) {
                            if(TextUtils.isEmpty(message)) {
                                message = "Unable to retrieve the 'message' variable";
                            }
                            displayMessage(message);
                            dismissCheckInSyncDialog();
                            return;
                        }

                        // The check-in flag is set on the worker thread. The timer stop and the
                        // sync start are then posted to the UI thread, in that order.
                        setCheckInSyncTrue();

                        runOnUiThread(() -> {
                            stopTimer();
                            syncWorker();
                        });
                    });

                    checkInBtnClickThread.start();
                }
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
                displayMessage("JSON exception: commando");
            }
            // command codes are never treated as badges
            return;
        }

        try {

            // Badge decodes the text itself. Any exception from it or from the lookups it starts
            // is reported once through badgeProblem.
            Badge tempBadge = new Badge(getApplicationContext(), getAccessCode(), newTempQrCode);

            if (tempBadge.isBadgeIdValidated()) { // if it is badge id
                invalidBadge = false;
                createAndStoreNewLeadAndOpen(tempBadge);
            } else if(!TextUtils.isEmpty(tempBadge.getFailedDecryptionBadgeId())) { // if it is not valid and has a new partial badge id

                // Both lookup branches need the network. When offline they show the no-connection
                // dialog and return without reporting a bad badge.
                if (!InternetConnection.isOnline(activity)) {
                    displayNoInternetDialog();
                    return;
                }

                // The loading dialog opens before the lookup and closes in its result callback. A
                // found badge is stamped and stored the same way as a badge decoded locally;
                // otherwise badgeProblem runs.
                new LookUpBadgeAsyncTask(activity, accessCode, tempBadge.getFailedDecryptionBadgeId(), () -> {
                    onLoad();
                }, badgeLookupResult -> {

                    hideProgressBar();

                    if(badgeLookupResult.isFound()) {
                        createAndStoreNewLeadAndOpen(badgeLookupResult.getBadge().addStamp());
                    }
                    else {
                        badgeProblem();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                invalidBadge = false;
            }
            else if(newTempQrCode.length() == 6) {

                // Text of exactly six characters is sent as a badge ID for lookup, for example a
                // typed code like "A1B2C3".
                if (!InternetConnection.isOnline(activity)) {
                    displayNoInternetDialog();
                    return;
                }

                new LookUpBadgeAsyncTask(activity, accessCode, newTempQrCode, () -> {
                    onLoad();
                }, badgeLookupResult -> {

                    hideProgressBar();

                    if(badgeLookupResult.isFound()) {
                        createAndStoreNewLeadAndOpen(badgeLookupResult.getBadge().addStamp());
                    }
                    else {
                        badgeProblem();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                invalidBadge = false;
            }
        } catch (Exception e) {
            // reported here, so not reported again below
            invalidBadge = false;
            badgeProblem();
            e.printStackTrace();
        }

        // Reached only when none of the branches above handled the text, such as a long string
        // that is not JSON and not a badge.
        if (invalidBadge) {
            badgeProblem();
        }
    }

    /**
     * Writes the lead to the database first, then builds the Lead from the same badge and adds it
     * to the list, so storage and list agree before the detail screen opens.
     */
    public void createAndStoreNewLeadAndOpen(Badge badge) {
        insertLead(this, getAccessCode(), badge);

        Lead newLead = new Lead(badge, this);
        updateListAndOpenWith(newLead);
    }

    /**
     * Centered so the message stands out over the scanner and list layouts; badgeProblem also uses
     * it.
     */
    public void displayInvalidatedBarcodeMessage() {
        Toast toast = Toast.makeText(this, "This is not a valid badge", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Maps the badge and the exhibitor's stored IDs into one leads_master row, marked active and
     * of lead type, with the badge timestamp as both create and update date. It returns whatever
     * SyncSupport.insertAndSaveInSyncItemsDB returns. It is static, so callers can store a lead
     * with just a Context.
     */
    public static long insertLead(Context context, AccessCode accessCode, Badge badge) {

        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String parent_key = exhibitorPref.getExhibitorId();
        String client_id = exhibitorPref.getClientId();
        String show_id = exhibitorPref.getShowId();
        // The device ID comes from the app-wide Configurator, not from the access-code scoped
        // ExhibitorPref.
        String device_key = Configurator.getInstance(context).getDeviceId();

        CustomContentValues customContentValues = new CustomContentValues(CustomContentValues.DataBaseActionType.NEW_LEAD_INSERT);

        customContentValues.put("parent_key", parent_key);
        customContentValues.put("client_id", client_id);
        customContentValues.put("show_id", show_id);
        customContentValues.put("device_key", device_key);
        customContentValues.put("badge_id", badge.getBadgeId());
        customContentValues.put("key_id", badge.getKeyId());
        customContentValues.put("company_name", badge.getCompany());
        customContentValues.put("title", badge.getJobPosition());
        customContentValues.put("address1", badge.getStreet());
        customContentValues.put("Address2", badge.getStreet2());
        customContentValues.put("first_name", badge.getFirstName());
        customContentValues.put("last_name", badge.getLastName());
        customContentValues.put("city", badge.getCity());
        customContentValues.put("state", badge.getState());
        customContentValues.put("zip_code", badge.getZip());
        customContentValues.put("country", badge.getCountry());
        customContentValues.put("email", badge.getEmail());
        customContentValues.put("phone", badge.getPhoneNumber());
        customContentValues.put("create_date", badge.getTimeStamp());
        customContentValues.put("updated", badge.getTimeStamp());
        customContentValues.put("active", 1);
        customContentValues.put("type", Leads_master.TYPE_LEAD);

        // The row goes through SyncSupport rather than straight into the table, so the insert is
        // also recorded for later sync.
        return SyncSupport.insertAndSaveInSyncItemsDB(context, accessCode, "leads_master", customContentValues);
    }

    /**
     *  InAppUpdate
     */
    private void checkForAppUpdate() {

            // Creates instance of the manager.
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            // Requests the current update info.
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // Reacts only to DOWNLOADED, which only a flexible update reaches, since that is the
            // only flow this listener is registered for.
            installStateUpdatedListener = installState -> {
                if (installState.installStatus() == InstallStatus.DOWNLOADED)
                    // After the update is downloaded, show a dialog
                    // and request user confirmation to restart the app.
                    popupDialogForCompleteUpdateAndUnregister();
            };

            // Flexible is preferred. The listener is registered just before that flow starts so no
            // install state is missed. When neither type is allowed, nothing happens.
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

                // Checks that the platform will allow the specified type of update.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        appUpdateManager.registerListener(installStateUpdatedListener);
                        startAppUpdateFlexible(appUpdateInfo);
                    } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        startAppUpdateImmediate(appUpdateInfo);
                    }
                }
            });
    }

    /**
     * A failure to start the immediate flow is only logged; there is no listener to clean up.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQUEST_CODE_UPDATE_APP);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the flexible flow cannot start, the listener registered just before it is removed again.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    REQUEST_CODE_UPDATE_APP);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    /**
     * Shows an AlertDialog. The listener is removed once it shows, so a
     * registration triggers it at most once. checkNewAppVersionState can show it again on a later
     * resume while the download is still waiting.
     */
    private void popupDialogForCompleteUpdateAndUnregister() {

        // RESTART calls completeUpdate. Closing the dialog any other way leaves the download
        // pending for the prompt on the next resume.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("An update has just been downloaded.")
        .setPositiveButton("RESTART", (dialog, which) -> {
           appUpdateManager.completeUpdate();
        });

        alert.create().show();
        unregisterInstallStateUpdListener();
    }

    /**
     * Runs on each resume. It shows the restart prompt again for a finished download and reopens
     * an update flow that is already in progress as an immediate update.
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {

                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupDialogForCompleteUpdateAndUnregister();
                    }

                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // If an in-app update is already running, resume the update.
                        startAppUpdateImmediate(appUpdateInfo);
                    }
                });
    }

    /**
     * The null checks let the failure paths and onDestroy call this before any listener exists,
     * and calling it more than once does no harm.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Posts to the UI thread so the check-in worker thread can report errors through it.
     */
    private void displayMessage(String message) {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle("Error");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        });
    }

    /**
     * Called from the check-in worker thread as well as from the UI thread; it does nothing when
     * the dialog is already gone.
     */
    void dismissCheckInSyncDialog() {
        if (checkInSyncDialog != null && checkInSyncDialog.isShowing()) {
            checkInSyncDialog.dismiss();
        }
    }

    /**
     * Request codes matched in onActivityResult. They must be distinct so each result reaches only
     * its own branch.
     */
    private final static int REQUEST_CODE_UPDATE_APP = 530;
    private static final int REQ_SCANNER_FRAG_BOTTOM_NAV = 1127;
    private static final int ADD_BADGE_MANUALLY_REQUEST_CODE = 1002;
    private static final int ADD_BADGE_BY_ID_REQUEST_CODE = 1003;
    private static final int MULTIMEDIA_LIST_CAPTURE = 1111;

    /**
     * In tablet self-scan mode it also asks for the camera permission. If granted, it reopens the
     * camera screen. If denied with no rationale to show, it shows the never-ask message. The
     * invalid-badge toast appears in every case.
     */
    private void badgeProblem() {
        if(EasyCaptureActivity.isTabletSelfScan()) {
            new RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA).subscribe(
                    permission -> {
                        if(permission.granted) {
                            NavSupport.openCameraActivity(this, true);
                        }
                        else {
                            if(!permission.shouldShowRequestPermissionRationale) {
                                CameraPermissionUtils.showPermissionDeniedNeverAskMessage(this);
                            }
                        }
                    }
            );
        }
        displayInvalidatedBarcodeMessage();
    }

    /**
     * Runs before a badge lookup and is non-cancelable; hideProgressBar in the lookup callback is
     * what closes it.
     */
    private void onLoad() {
        String plsWait = "Loading...";
        badgeCheckDialog = ProgressDialog.show(this, "", plsWait, true);
        badgeCheckDialog.setCancelable(false);
    }

    private void hideProgressBar() {
        if (badgeCheckDialog != null && badgeCheckDialog.isShowing()) {
            badgeCheckDialog.dismiss();
        }
    }

    /**
     * Used only by the badge-lookup branches; check-in reports being offline through
     * displayMessage instead.
     */
    private void displayNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unable to scan badge")
                .setMessage("Your device is not connected to WiFi or Cellular Service")
                .setPositiveButton("Ok", null);
        builder.create().show();
    }

}
