/*
 * Base screen for the app's activities that routes barcode input from hardware scanners and the
 * camera into one handler, drives a periodic background sync, and manages kiosk (lock task) mode
 * on devices where ScannerUtils.iseShowDevice() holds. Scans arrive through a ScanDecode callback,
 * a broadcast receiver or a camera result, and all pass through handleScanData. That method drops
 * quick repeats and either hands the code to the concrete screen or returns it as an activity
 * result. onResume builds a SyncInBack and starts a one-minute Timer whose ticks call syncWorker
 * on the main thread, and onPause stops that timer and releases the scanner, so sync only ticks
 * while a screen is in front. onStart turns on lock task policies when the app is device owner,
 * and cosuOut reverses them, while the drawer, its header and logout are shared with subclasses.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.navigation.NavigationView;
import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.extra.analytics.LeadAnalyticsSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.selfscan.SelfScanActivity;
import com.jalralor.lrv2.selfscan.SelfScanResultActivity;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.jalralor.lrv2.survery.Question;
import com.jalralor.lrv2.sync18.SyncDialogFragment;
import com.jalralor.lrv2.sync18.SyncInBack;
import com.jalralor.lrv2.sync18.SyncSupport;
import com.jalralor.lrv2.utils.CameraPermissionUtils;
import com.jalralor.lrv2.utils.PlaceHolderUtils;
import com.jalralor.lrv2.utils.SystemUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.scandecode.ScanDecode;
import com.scandecode.inf.ScanInterface;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * handleScanData casts activity to one of four known screens by simple class name, so any other
 * subclass receives scans only by finishing with a result.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Intent Extras
    public static final String SCANNER_FUNCTION = "SCANNER_FUNCTION";
    /**
     * Both extras travel on the result Intent built in handleScanData; SCAN_RESULT is also the key
     * onActivityResult reads back from the camera screen.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    // Custom Constants
    public static final long SYNC_PERIOD = 15 * (1000 * 60);

    // Request Codes
    public static final int CAMERA_REQUEST_CODE = 1001;
    /**
     * These codes tag startActivityForResult calls; onActivityResult in this class acts on
     * CAMERA_REQUEST_CODE and DETAIL_REQUEST_CODE and ignores the others.
     */
    protected static final int MANUAL_ENTRY_REQUEST_CODE = 1002;
    protected static final int ADD_BY_BADGE_ID_REQUEST_CODE = 1003;
    static final int VERSION_UPDATE_REQUEST_CODE = 530;
    static final int SELF_SCAN_REQUEST_CODE = 1111;
    static final int DETAIL_REQUEST_CODE = 1127;

    //SUNMI DEVICE HANDLING
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    /**
     * Extra key holding the decoded text in ACTION_DATA_CODE_RECEIVED broadcasts, read by
     * ScanBroadcastReceiver.
     */
    private static final String DATA = "data";
    //SUNMI DEVICE HANDLING

    private ComponentName componentName;
    /**
     * These device-admin handles are filled lazily by initializeCosuRequirementPackages, which
     * each kiosk method calls first, so they stay null on devices where iseShowDevice() is false.
     */
    private PackageManager packageManager;
    private DevicePolicyManager devicePolicyManager;

    /**
     * Set to this in onCreate; lambdas and callbacks use it to reach the concrete subclass, for
     * example when handleScanData compares its class name.
     */
    Activity activity;
    /**
     * Created in onCreate only on isIronman devices; its service is started in onResume and
     * released in onPause.
     */
    ScanInterface scanInterface;
    /**
     * Created in onCreate only on isSunmiPhone devices, then registered and unregistered with the
     * resume and pause cycle.
     */
    private BroadcastReceiver receiver;

    /**
     * Read once in onCreate; when null, the sync table is not cleared and onResume starts neither
     * a SyncInBack nor the timer.
     */
    AccessCode accessCode;

    // time
    private static final long MINUTE = 1000 * 60;
    /**
     * Built during construction on the main thread, so timer ticks posted through it run
     * syncWorker on the UI thread rather than on the Timer's own thread.
     */
    private final Handler mTimerHandler = new Handler();
    /**
     * Replaced on each startTimer, because a Timer cancelled in stopTimer cannot schedule tasks
     * again.
     */
    private Timer timer;

    // Sync data
    private boolean isSyncing = false;
    /**
     * Set by setCheckInSyncTrue; once true, resetUpdating skips the sync dialog refresh and
     * instead logs out when a MainActivity sync has ended.
     */
    private boolean checkInSync = false;
    /**
     * Counts timer ticks since the last startTimer, roughly minutes, and is passed to each new
     * SyncInBack; stopTimer puts it back to 0.
     */
    public int currentTimerMinute = 0;
    /**
     * An AsyncTask can execute only once, so this holds the current instance until syncWorker sees
     * it FINISHED and replaces it.
     */
    private SyncInBack syncInBack = null;
    // the last scan handled and when, so the same code fired again within a second is dropped
    private String lastScanData;
    /**
     * Starting at 0 makes the first scan's elapsed time huge, so the first scan always passes the
     * repeat check.
     */
    private long lastScanTimeMillis = 0;

    /**
     * Read by resetUpdating for the dialog's progress bar and to decide whether a check-in logout
     * may go ahead; in this class only setSyncing changes it.
     */
    public boolean isSyncing() {
        return isSyncing;
    }

    public void setSyncing(boolean syncing) {
        isSyncing = syncing;
    }

    /**
     * With no timer yet this only resets the minute count; purge drops the cancelled task from the
     * timer's queue.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        currentTimerMinute = 0;
    }

    @SuppressLint("CheckResult")
    private void startTimer() {
        timer = new Timer();
        TimerTask doAsyncTask = new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the Timer thread; posting to mTimerHandler moves
                // syncWorker and the counter update to the thread that owns the handler.
                mTimerHandler.post(() -> {
                    syncWorker();
                    currentTimerMinute++;

                });
            }

        };

        // First tick after 5000 ms, then every 60000 ms; without a stopTimer the count reads 1
        // about 5 s after start and 3 about 2 min 5 s after.
        timer.schedule(doAsyncTask, 5000, MINUTE);
    }


    /**
     * Marks a check-in sync, so that resetUpdating logs out after it ends instead of refreshing
     * the sync dialog.
     */
    void setCheckInSyncTrue() {
        checkInSync = true;
    }

    public boolean isCheckInSync() {
        return checkInSync;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Kiosk handles are prepared only on devices where iseShowDevice() holds.
        if (ScannerUtils.iseShowDevice()) initializeCosuRequirementPackages();

        if (ScannerUtils.isSunmiTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        accessCode = Configurator.getInstance(getApplicationContext()).getCurrentAccessCode();

        // sunmi handling
        if (ScannerUtils.isIronman() && scanInterface == null) {
            // ScanDecode delivers each decoded code straight to handleScanData through this
            // callback.
            scanInterface = new ScanDecode(this);
            scanInterface.getBarCode(this::handleScanData);

        } else if (ScannerUtils.isSunmiPhone()) {
            // The receiver is only built here; it is registered in onResume and unregistered in
            // onPause.
            receiver = new ScanBroadcastReceiver();
        }


        // The preferences file is named after the package; its SYNC_DB_CLEARED flag makes the
        // clear below a one-time step.
        final SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isSyncDbCleared = sharedPreferences.getBoolean("SYNC_DB_CLEARED", false);


        //Clear all items from SYNC table, if it was not already cleared
        if (!isSyncDbCleared && accessCode != null) {
            // Deletes every row of sync_items (null where clause), then sets the flag so later
            // launches skip it; with no access code the step waits for a later onCreate that has
            // one.
            DatabaseHelper.getInstance(getApplicationContext(), accessCode).getWritableDatabase().delete("sync_items", null, null);
            sharedPreferences.edit().putBoolean("SYNC_DB_CLEARED", true).apply();
        }

    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();

        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);

        //Sunmi Devices
        if (ScannerUtils.isIronman() && scanInterface != null) {
            // Restarts the scanner service that scanInterface.onDestroy released in onPause.
            scanInterface.initService("true");
        } else if (ScannerUtils.isSunmiPhone()) {
            registerScanningReceiver();
        }


        //update sync if possible, if Access Code is available
        if (accessCode != null) {
            // A pass still running from before the pause is kept, so that two never run at once.
            if (syncInBack == null || !syncInBack.getStatus().equals(AsyncTask.Status.RUNNING))
                syncInBack = new SyncInBack(this, accessCode, currentTimerMinute);

            // Starting here only with an access code gives resume-started ticks a code to hand to
            // SyncInBack.
            startTimer();
        }


    }

    /**
     * Called on each timer tick and by runSync, it keeps at most one SyncInBack alive. A finished
     * one is discarded, a missing one is created with the current minute count, a pending one is
     * executed on the thread pool, and a running one is left alone.
     */
    void syncWorker() {

        //Drop a finished SyncInBack so that a new one can be created.
        if (syncInBack != null && (syncInBack.getStatus().equals(AsyncTask.Status.FINISHED))) {

            Log.e("Sync is finished", "Sync is finished");
            syncInBack = null;

        }

        if (syncInBack == null) {

            syncInBack = new SyncInBack(this, getAccessCode(), currentTimerMinute);
        }

        //check if syncInBack is running before executing it
        if (!syncInBack.getStatus().equals(AsyncTask.Status.RUNNING)) {

            // THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            syncInBack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        //Logging for Sync debugging.
        if (syncInBack.getStatus().equals(AsyncTask.Status.RUNNING)) {
            Log.e("Sync is running", "Sync is running");
        }

    }

    /**
     * cancel(true) also interrupts the worker thread; once the task's status turns FINISHED,
     * syncWorker replaces it on the next call.
     */
    public void cancelSync() {
        //Kill SyncInBack if it is running

        if (syncInBack != null && (syncInBack.getStatus().equals(AsyncTask.Status.RUNNING))) {

            syncInBack.cancel(true);

        }
    }

    /**
     * With the sync dialog open and no check-in sync, reloads its lead count, last sync time and
     * progress bar. On a MainActivity in check-in mode with no sync running, it closes the
     * check-in dialog and logs the user out. The latest sync time is stored on every path.
     */
    public void resetUpdating() {

        // Found by a tag equal to the fragment class's simple name, so the dialog must be shown
        // under that tag to be refreshed.
        SyncDialogFragment syncDialogFragment = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.class.getSimpleName());

        if (syncDialogFragment != null && !checkInSync) {
            syncDialogFragment.reloadLeadCount();
            syncDialogFragment.updateLastSyncText(ExhibitorPref.getInstance(getApplicationContext(), getAccessCode()).getLastSyncTimeStamp());
            syncDialogFragment.updateProgressBar(isSyncing);
        } else if (activity instanceof MainActivity && checkInSync && !this.isSyncing) {

            ((MainActivity) activity).dismissCheckInSyncDialog();
            logout();

        }
        SyncSupport.setLatestSyncTime(getApplicationContext(), getAccessCode());
    }

    /**
     * Forces a sync now: stopTimer resets the minute count to 0, syncWorker starts a pass unless
     * one is running, and the restarted timer waits 5 s before its next tick.
     */
    @SuppressLint("CheckResult")
    public void runSync() {
        stopTimer();
        syncWorker();
        startTimer();
    }


    //CoSU Access
    private void initializeCosuRequirementPackages() {

        //devicePolicyManager: CoSU Admin
        if (devicePolicyManager == null)
            devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        //CoSU Admin Component
        if (componentName == null) componentName = AdminReceiver.getComponentName(this);

        //CoSU package manager
        if (packageManager == null) packageManager = getPackageManager();

    }


    /**
     * Leaves kiosk mode on iseShowDevice devices by clearing the policies, ending lock task and
     * closing every activity of this task's affinity. Any exception is printed, and the steps
     * after it in the try are skipped.
     */
    public void cosuOut() {

        if (ScannerUtils.iseShowDevice()) {
            initializeCosuRequirementPackages();
            try {
                setDefaultCosuPolicies(false);
                stopLockTask();
                finishAffinity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Passes key down events to the scanner on Ironman devices
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("test keyCode ", keyCode + " ");
        // On isIronman devices ScannerUtils decides the return value and super.onKeyDown is never
        // called, so the framework's default key handling is skipped.
        if (ScannerUtils.isIronman())
            return ScannerUtils.onKeyDown(activity, keyCode, event, scanInterface);
        else
            return super.onKeyDown(keyCode, event);


    }

    /**
     * Passes key up events to the scanner on Ironman devices
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Log.d("test keyCode", keyCode + " ");

        // Same split as onKeyDown: on isIronman devices the key-up never reaches super.onKeyUp.
        if (ScannerUtils.isIronman())
            return ScannerUtils.onKeyUp(keyCode, event, scanInterface);
        else
            return super.onKeyUp(keyCode, event);


    }


    /**
     * Null until an access code is stored; it is read once in onCreate, so a code saved later is
     * not seen by this instance.
     */
    public AccessCode getAccessCode() {
        return accessCode;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Releases the scanner or receiver paired with onResume and stops the timer so no tick
        // fires while paused; a running SyncInBack is not cancelled here.
        if (ScannerUtils.isIronman() && scanInterface != null) {
            scanInterface.onDestroy();
        } else if (ScannerUtils.isSunmiPhone()) {
            unregisterScanningReceiver();
        }
        stopTimer();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen through the animated finish below.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the in and out animations replace the default close
        // transition for every finish, including logout and returned scan results.
        this.overridePendingTransition(R.anim.in, R.anim.out);
    }


    /**
     * Turns the kiosk restrictions on or off together; it needs API 23 or higher and the app as
     * device owner, and does nothing on other devices.
     */
    public void setDefaultCosuPolicies(boolean active) {
        //Device OWNER is required to set up lock task mode


        if (ScannerUtils.iseShowDevice()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                initializeCosuRequirementPackages();

                //disable keyguard and status bar
                devicePolicyManager.setKeyguardDisabled(componentName, active);
                devicePolicyManager.setStatusBarDisabled(componentName, active);


                // When active, system updates install only in a daily window given in minutes
                // after midnight, 60 to 120, that is 01:00 to 02:00; null removes the policy.
                if (active)
                    devicePolicyManager.setSystemUpdatePolicy(componentName, SystemUpdatePolicy.createWindowedInstallPolicy(60, 120));
                else
                    devicePolicyManager.setSystemUpdatePolicy(componentName, null);


                //set self app in pinning mode.
                devicePolicyManager.setLockTaskPackages(componentName, (active ? new String[]{getPackageName()} : new String[]{}));
                // Matches the launcher home intent (MAIN with HOME and DEFAULT) used for the
                // persistent home preference below.
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
                intentFilter.addCategory(Intent.CATEGORY_HOME);
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                // When inactive, every persistent preferred activity this package registered is
                // cleared, restoring the normal home choice.
                if (active)
                    //set Cosu activity as home intent receiver so that it is started on reboot
                    devicePolicyManager.addPersistentPreferredActivity(componentName, intentFilter, new ComponentName(getPackageName(), LockedActivity.class.getName()));
                else
                    devicePolicyManager.clearPackagePersistentPreferredActivities(componentName, getPackageName());

            }
        }
    }

    /**
     * Enters kiosk mode on iseShowDevice devices with API 23 or higher when the task is not
     * already locked or pinned. The policies are applied first because setLockTaskPackages adds
     * this package to the allowed list that isLockTaskPermitted then checks; an app that is not
     * device owner skips all of it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (ScannerUtils.iseShowDevice()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                if (activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_LOCKED && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_PINNED) {
                    initializeCosuRequirementPackages();

                    if (devicePolicyManager.isDeviceOwnerApp(getPackageName())) {

                        setDefaultCosuPolicies(true);

                        // Enables LockedActivity so the home preference can resolve to it;
                        // DONT_KILL_APP keeps this process running through the change.
                        packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), LockedActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        if (devicePolicyManager.isLockTaskPermitted(getPackageName())) {

                            if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE)
                                startLockTask();
                        }
                    }

                }
            }
        }
    }

    /**
     * Adds or clears one user restriction through device admin on iseShowDevice devices; elsewhere
     * it does nothing.
     */
    private void setUserRestriction(String restriction, boolean disallow) {

        if (ScannerUtils.iseShowDevice()) {
            initializeCosuRequirementPackages();
            if (disallow) {
                devicePolicyManager.addUserRestriction(componentName, restriction);
            } else {
                devicePolicyManager.clearUserRestriction(componentName, restriction);
            }
        }
    }

    /**
     * Register scanning receiver
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerScanningReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATA_CODE_RECEIVED);

        // Android 13 (TIRAMISU) added the export flag for runtime receivers; RECEIVER_EXPORTED
        // accepts broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Unregister scanning receiver
     */
    private void unregisterScanningReceiver() {
        // Pairs with registerScanningReceiver; onPause calls it under the same isSunmiPhone check
        // that onResume uses to register.
        unregisterReceiver(receiver);
    }


    /**
     * Processing data records
     *
     * @param data scanned barcode data
     */
    private void handleScanData(String data) {

        // A code is handled when more than 1000 ms passed since the last accepted one or the text
        // differs. Example: "A1" at t=0 is handled, "A1" at t=600 is dropped, and "A1" at t=1200
        // is handled, because dropped scans do not move the saved time.
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedTimeMillis = currentTimeMillis - lastScanTimeMillis;
        if (elapsedTimeMillis > 1000 || !TextUtils.equals(data, lastScanData)) {
            lastScanData = data;
            lastScanTimeMillis = currentTimeMillis;
            // An empty or null code still updates the repeat state above but triggers no vibration
            // or dispatch.
            if (!TextUtils.isEmpty(data)) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                // Screens are matched by simple class name, so a subclass of one of these four
                // with a different name falls to the result branch.
                if (activity.getClass().getSimpleName().equals(AuthenticationActivity.class.getSimpleName())) {
                    ((AuthenticationActivity) activity).decodeBarcodeData(data);
                } else if (activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                    ((MainActivity) activity).decodeBarcodeData(data);
                } else if (activity.getClass().getSimpleName().equals(SelfScanActivity.class.getSimpleName())) {
                    ((SelfScanActivity) activity).decodeBarcodeData(data);
                } else if (activity.getClass().getSimpleName().equals(SelfScanResultActivity.class.getSimpleName())) {
                    ((SelfScanResultActivity) activity).decodeBarcodeData(data);
                } else {
                    // Any other screen hands the code back to its caller as a RESULT_OK result
                    // carrying SCANNER_FUNCTION true and SCAN_RESULT, then closes.
                    Intent intent = new Intent();
                    intent.putExtra(SCANNER_FUNCTION, true);
                    intent.putExtra(SCAN_RESULT, data);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }


    }

    /**
     * Sunmi device
     **/
    public class ScanBroadcastReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the decoded text from the DATA extra; as an inner class, it feeds the owning
            // activity's handleScanData with the same repeat filter.
            String data = intent.getStringExtra(DATA);
            handleScanData(data);
        }

    }


    /**
     * Wires a screen's navigation drawer (drawer_menu): the toolbar's toggle, the items this model
     * shows, and each item's job through selectNavigationItem. Returns the drawer's header view.
     */
    protected View setUpNavigationDrawer(DrawerLayout drawer, NavigationView navigationView, Toolbar toolbar) {
        // The toggle draws the drawer icon on the toolbar and animates with the drawer; syncState
        // matches the icon to the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,  drawer,  toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Any drawer item closes the drawer after its action and is reported as handled.
        navigationView.setNavigationItemSelectedListener(item -> {

            selectNavigationItem(item);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START, true);
            }
            return true;
        });

        // These ScannerUtils calls change which menu items show on each device model; the listener
        // above handles whichever ids remain.
        ScannerUtils.removeConsumerItems(navigationView);
        ScannerUtils.displayCosuItemForEshowDevice(navigationView);
        ScannerUtils.displayWifiSettingForEshowDevice(navigationView);
        ScannerUtils.displaySelfScanForEshowDevice(navigationView);

        // Returns the first header view, which modifyNavigationHeaderView can fill.
        return navigationView.getHeaderView(0);
    }

    /**
     * Carries out a drawer item by id, mostly by opening screens through NavSupport; ids not
     * listed here are ignored.
     */
    protected void selectNavigationItem(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_qualifiers) {

            // Type "1" lists qualifiers: if any exist, the first one's question opens in the
            // answer screen, otherwise the question screen opens for type "1".
            List<QualifierSurvey> qualifierSurveyList = QualifierSurveySupport.getQualifierSurveyList(getApplicationContext(), getAccessCode(), "1");

            if (qualifierSurveyList.size() > 0) {
                Question question = qualifierSurveyList.get(0).getQuestion();

                NavSupport.openQualifierSurveyAnswerActivity(activity, question, true);
            } else
                NavSupport.openQualifierSurveyQuestionActivity(BaseActivity.this, "1");

        } else if (id == R.id.nav_surveys) {
            // Type "2" opens surveys in the same question screen.
            NavSupport.openQualifierSurveyQuestionActivity(BaseActivity.this, "2");

        } else if (id == R.id.nav_sync) {
            NavSupport.openSyncFragment(activity);

        } else if (id == R.id.nav_entry_method_scan) {

            // Scan entry goes through the camera permission flow before EasyCaptureActivity opens.
            fabButtonActionAndPermissionHandler(activity);

        } else if (id == R.id.nav_entry_method_manual) {

            NavSupport.openAddByBadgeIdActivity(activity);

        } else if (id == R.id.nav_device_setup) {
            NavSupport.openDeviceSetupActivity(activity);

        } else if (id == R.id.nav_share_leads) {
            NavSupport.openEmailLeadsActivity(activity);

        } else if (id == R.id.nav_lead_analytics) {
            // Analytics opens only when at least one answer is checked across all questions; a
            // count of 0 shows a short toast instead.
            int countCheck = LeadAnalyticsSupport.getTotalCheckedAnswersForAllQuestions(activity.getApplicationContext(), getAccessCode());
            //if countcheck > 0 then we launch
            if (countCheck > 0) {
                NavSupport.launchLeadsAnalytics(activity);
            } else {
                // countCheck is not > 0 so we have to display a toast.
                Toast.makeText(activity.getApplicationContext(), "Lead Analytics is not available at this moment", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_join_or_add_event) {

            NavSupport.openJoinOrAddEventActivity(activity);
        } else if (id == R.id.nav_tech_support) {

            NavSupport.openTechSupportActivity(activity);


        } else if (id == R.id.nav_privacy_policy) {
            NavSupport.openWebViewWithThisLink(activity, "https://www.leadapp.example/mobile_privacy_policy.cfm");
        } else if (id == R.id.nav_self_scan) {

            // Self-scan depends on the model: iseShowPhone and isLTablet open their own screens,
            // isSunmiTablet needs camera permission first, and other models do nothing.
            if (ScannerUtils.iseShowPhone()) {
                //open self-scan activity
                NavSupport.openSelfScanPhoneActivity(activity);
            } else if (ScannerUtils.isLTablet()) {
                //open scan logo activity
                NavSupport.openSelfScanLogoActivity(activity);
            } else if (ScannerUtils.isSunmiTablet()) {
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.requestEachCombined(Manifest.permission.CAMERA).subscribe(permission -> { // will emit 1 Permission object
                    if (permission.granted) {

                        //open EasyScanActivity
                        NavSupport.openCameraActivity(activity, true);
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        CameraPermissionUtils.showPermissionDeniedNeverAskMessage(activity);
                    }
                });

            }
        } else if (id == R.id.nav_log_out) {

            // logout.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Logout runs only after the user confirms with Ok; Cancel just closes the dialog.
            builder.setTitle("Log Out");
            builder.setMessage("Are you sure you want to log out?");
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("Ok", (dialog, which) -> {
                dialog.dismiss();
                logout();
            });
            builder.create().show();

        } else if (id == R.id.nav_wifi) {
            NavSupport.openWifi(activity);

        } else if (id == R.id.nav_cosu_out) {
            cosuOut();
        }
    }


    /**
     * Requests camera permission and, when granted, opens EasyCaptureActivity for a result under
     * CAMERA_REQUEST_CODE; onActivityResult then passes its SCAN_RESULT to handleScanData. A
     * denial marked never-ask-again shows a message, while a plain denial does nothing.
     */
    protected void fabButtonActionAndPermissionHandler(Activity activity) {
        //handle camera permission first


        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA).subscribe(permission -> { // will emit 1 Permission object
            if (permission.granted) {
                // All permissions are granted !
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.in, R.anim.out);
                Intent intentEasyScanActivity = new Intent(this, EasyCaptureActivity.class);
                ActivityCompat.startActivityForResult(this, intentEasyScanActivity, CAMERA_REQUEST_CODE, options.toBundle());

            } else if (!permission.shouldShowRequestPermissionRationale) {
                CameraPermissionUtils.showPermissionDeniedNeverAskMessage(this.activity);
            }
        });


    }

    /**
     * Logout in settings
     */
    protected void logout() {
        // The stored code is cleared first, so the relaunched entry screen finds no current access
        // code.
        Configurator.getInstance(activity).clearCurrentAccessCode();
        // Builds the launcher intent for this package; CLEAR_TOP with NEW_TASK brings the launch
        // activity up and closes those above it, and requireNonNull throws if the package has no
        // launch intent.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        Objects.requireNonNull(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Objects.requireNonNull(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Fills the drawer header from the exhibitor prefs: show logo with a letter placeholder,
     * exhibitor and show names, an optional dba line and an optional booth line.
     */
    protected void modifyNavigationHeaderView(View headerView, ExhibitorPref ep) {

        ImageView imageView = headerView.findViewById(R.id.imageViewNav);
        TextView textViewTop = headerView.findViewById(R.id.textViewTop);
        TextView textViewMiddleShowName = headerView.findViewById(R.id.textViewMiddle);
        TextView textViewMiddleDba = headerView.findViewById(R.id.textViewMiddle2dba);
        TextView textViewBottom = headerView.findViewById(R.id.textViewBottom);


        //Setting up display image
        String imageURL = WebServiceRequest.PhotoUrlBuilder.getShowLogo(getApplicationContext(), getAccessCode(), ep.getShowId());
        String placeholderName;
        // The placeholder is the show name's first letter only when the name has 2 or more
        // characters; "Expo" gives "E", while an empty, null or one-letter name such as "X" falls
        // back to "E".
        if (TextUtils.isEmpty(ep.getShowName()) || ep.getShowName().length() <= 1) {
            placeholderName = "E";
        } else {
            placeholderName = ep.getShowName().substring(0, 1);
        }
        TextDrawable placeholderImage = PlaceHolderUtils.getPlaceHolderDrawableFromExhibitorName(getApplicationContext(), placeholderName);

        //Now loading the Image
        Picasso.get().load(imageURL).placeholder(placeholderImage).into(imageView);
        textViewTop.setText(ep.getExhibitorName());
        textViewMiddleShowName.setText(ep.getShowName());
        // show the dba text if there is one.
        if (!TextUtils.isEmpty(ep.getDba())) {
            textViewMiddleDba.setText(MessageFormat.format("dba: {0}", ep.getDba()));
            textViewMiddleDba.setVisibility(View.VISIBLE);
        } else {
            textViewMiddleDba.setVisibility(View.GONE);
        }
        // An empty or null booth hides the bottom line; booth "12" shows as "Booth: 12".
        if (!TextUtils.isEmpty(ep.getExhibitorBooth()) && ep.getExhibitorBooth().length() > 0) {
            textViewBottom.setText(String.format("Booth: %s", ep.getExhibitorBooth()));
        } else {
            textViewBottom.setVisibility(View.GONE);
        }

    }

    /**
     * Camera results with RESULT_OK go through handleScanData like hardware scans, repeat filter
     * included. Returning from a detail screen reopens the camera in tablet self-scan mode while
     * EasyCaptureActivity.isTabletSelfScan() holds, whatever the result code, so self-scan cycles
     * from scan to detail and back to scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra(SCAN_RESULT);
                handleScanData(result);
            }

        } else if (requestCode == DETAIL_REQUEST_CODE) {
            //make sure the tablet self scan is still enabled
            if (EasyCaptureActivity.isTabletSelfScan()) {
                //Then open Camera Activity and scan QR code
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.in, R.anim.out);
                Intent intentEasyScanActivity = new Intent(activity, EasyCaptureActivity.class);
                intentEasyScanActivity.putExtra("TABLET_SELF_SCAN", true);
                ActivityCompat.startActivityForResult(activity, intentEasyScanActivity, CAMERA_REQUEST_CODE, options.toBundle());
            }


        }

    }


}
