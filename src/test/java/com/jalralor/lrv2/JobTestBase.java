package com.jalralor.lrv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.downloading.DownloadActivity;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.selfscan.SelfScanLogoActivity;
import com.jalralor.lrv2.webservices.WebServiceURL;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ShowServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the show's stand-in server, clears the app's static state, and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected ShowServer server;

    @Before
    public void startServerAndClearApp() throws Exception {
        server = ShowServer.start(443);
        server.reset();
        setStatic(Configurator.class, "instance", null);
        setStatic(DatabaseHelper.class, "sInstance", null);
        setStatic(WebServiceURL.class, "accessCodeDomain", "");
        setStatic(EasyCaptureActivity.class, "tabletSelfScan", false);
        setStatic(SelfScanLogoActivity.class, "tabletSelfScan", false);
        // The system creates the manifest's providers at start; Picasso.get() needs its own.
        setStatic(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalralor.lrv2.com.squareup.picasso");
    }

    /** Stops the sync timers of the activities a test leaves, and lets a running pass end, so none runs into the next test. */
    @After
    public void stopSyncTimers() {
        List<BaseActivity> left = new ArrayList<>();
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (activity instanceof BaseActivity) left.add((BaseActivity) activity);
            }
        }
        for (BaseActivity activity : left) activity.stopTimer();
        waitUntil(() -> left.stream().noneMatch(BaseActivity::isSyncing));
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until done() holds, letting background work (AsyncTasks, threads) finish meanwhile. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickDialogButton(int which) {
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` started last, as the system would, and returns it set up. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Signs in as a person does: types the code on the launcher, agrees to the warning and lets DownloadActivity run. */
    protected ActivityController<AuthenticationActivity> typeAccessCode(String code) {
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity auth = controller.get();
        ((EditText) auth.findViewById(R.id.editText_access_code)).setText(code);
        auth.findViewById(R.id.button_access_code_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!ScannerUtils.iseShowDevice()) clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return controller;
    }

    /** Runs the DownloadActivity that the launcher started and hands its result back; returns its result code. */
    protected static int runDownload(ActivityController<AuthenticationActivity> controller) {
        AuthenticationActivity auth = controller.pause().get();
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        assertNotNull("download not started", request);
        assertEquals(DownloadActivity.class.getName(), request.intent.getComponent().getClassName());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, request.intent).setup().get();
        waitUntil(download::isFinishing);
        int result = shadowOf(download).getResultCode();
        shadowOf(auth).receiveResult(request.intent, result, shadowOf(download).getResultIntent());
        controller.resume();
        return result;
    }

    /** Signs in with a code of the seed data and opens the lead list, as the launcher does. */
    protected MainActivity signIn(String code) {
        ActivityController<AuthenticationActivity> auth = typeAccessCode(code);
        assertEquals(Activity.RESULT_OK, runDownload(auth));
        return follow(auth.get(), MainActivity.class);
    }

    protected AccessCode currentCode() {
        return Configurator.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getCurrentAccessCode();
    }
}
