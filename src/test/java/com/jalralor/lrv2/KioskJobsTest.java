/*
 * Robolectric tests that drive the kiosk-style flows end to end: lock-task mode for a device
 * owner, the PIN-guarded self-scan on phones and camera tablets, the visitor kiosk that records a
 * media request with answers and a note, and the media list that serves as home on one tablet
 * model. Each test first sets a device model through ShadowBuild so the app picks that model's
 * flow, then signs in by access code (signIn) or by a camera-read QR (signInByQr). Activities are
 * chained by hand: the shadow records each started intent, the test builds the next activity from
 * it and feeds its result back with receiveResult. Clicks post work that only runs when the main
 * looper is idled, which is why the helpers idle before reading views. Assertions read the current
 * code's local lead database through column, the fake server's tables through server.query, and
 * dialogs, views and shadows.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.jalralor.lrv2.lead.LeadDetailFragment;
import com.jalralor.lrv2.lead.LeadSupport;
import com.jalralor.lrv2.lead.MultimediaDetailFragment;
import com.jalralor.lrv2.lead.SelfScanLeadDetailFragment;
import com.jalralor.lrv2.lead.SelfScanLeadDetailActivity;
import com.jalralor.lrv2.multimedia.MultimediaListActivity;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.multimedia.MultimediaViewerActivity;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.selfscan.SelfScanActivity;
import com.jalralor.lrv2.selfscan.SelfScanLogoActivity;
import com.jalralor.lrv2.selfscan.SelfScanResultActivity;
import com.jalralor.lrv2.sync18.SyncDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.scandecode.ScanDecode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kiosk lock, self-scan on phones and tablets, the visitor kiosk, multimedia and the LTablet's home drawer. */
public class KioskJobsTest extends JobTestBase {

    /**
     * A semicolon-separated badge record whose first field, A10001, is the badge ID later queries
     * match, and whose next two fields give the name the detail screens show; it is
     * package-private so the sideload tests can scan the same badge.
     */
    static final String ADA = "A10001;Ada;Byron;Chief Engineer;Analytical Works;Boston;MA;USA;+1 555 0111;ada.byron@example.com";
    /**
     * Body of both seeded media files, the image and the clip, so the download check can compare
     * the stored file with these exact bytes.
     */
    private static final byte[] SHEET = "sheet bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceOwnerEShowLocksTheAppInUntilTheDrawerExit() {
        // The model is set before sign-in because the flow the app picks depends on it.
        ShadowBuild.setModel("KT55");
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = AdminReceiver.getComponentName(app);
        // The app's admin component is registered as device owner before sign-in, so the lock-task
        // state checked below is what sign-in does with that role.
        shadowOf(dpm).setDeviceOwner(admin);
        MainActivity main = signIn("DEMO1");

        ActivityManager am = app.getSystemService(ActivityManager.class);
        ComponentName locked = new ComponentName(app, LockedActivity.class);
        // After sign-in, the task is locked, only this package may run in lock task, and
        // LockedActivity is the single persistent home and is enabled.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
        assertArrayEquals(new String[]{app.getPackageName()}, dpm.getLockTaskPackages(admin));
        assertEquals(Set.of(locked), new HashSet<>(homes()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(locked));

        // The drawer's exit item undoes each of those: no lock task, an empty package list, no
        // persistent home, and the main screen finishing.
        main.findViewById(R.id.nav_cosu_out).performClick();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        assertTrue(homes().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void phoneSelfScanTakesVisitorBadgesUntilTheStaffPin() {
        ShadowBuild.setModel("KT55");
        MainActivity main = signIn("DEMO1");
        main.findViewById(R.id.nav_self_scan).performClick();
        // A three-digit PIN is refused with the length message, so self-scan has to be picked
        // again before a four-digit PIN starts SelfScanActivity for a result.
        typePin("123");
        assertEquals("The PIN has to be at least four digits long", shadowOf(latestDialog()).getMessage());
        main.findViewById(R.id.nav_self_scan).performClick();
        typePin("1234");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelfScanActivity.class.getName(), opened.intent.getComponent().getClassName());

        ActivityController<SelfScanActivity> selfScan = Robolectric.buildActivity(SelfScanActivity.class, opened.intent).setup();
        // The scanned record is stored at once as a lead, shown by the first-name query on its
        // badge ID.
        assertTrue(ScanDecode.deliverScan(ADA));
        assertEquals(List.of("Ada"), column("SELECT first_name FROM leads_master WHERE badge_id = 'A10001'"));
        // The result screen's intent is peeked, not taken, because follow consumes it below while
        // receiveResult needs it again later.
        Intent shown = shadowOf(app).peekNextStartedActivity();
        // Self-scan is paused first, as it would be when the result screen covers it.
        SelfScanResultActivity good = follow(selfScan.pause().get(), SelfScanResultActivity.class);
        assertEquals("Badge has been scanned", text(good, R.id.result_text));

        // The next visitor scans while the result shows: the scan goes back and is read there.
        assertTrue(ScanDecode.deliverScan("XYZ"));
        // The result screen's result is delivered to the resumed self-scan screen; the scan of XYZ
        // made during the result travels back this way, and having no badge fields it opens an
        // error result.
        shadowOf(selfScan.resume().get()).receiveResult(shown, shadowOf(good).getResultCode(), shadowOf(good).getResultIntent());
        assertEquals("Error. Please try again", text(follow(selfScan.get(), SelfScanResultActivity.class), R.id.result_text));

        // A long press asks for the staff PIN: the wrong PIN 4321 leaves the screen open, while
        // 1234 finishes it and clears the stored self-scan PIN.
        selfScan.get().findViewById(R.id.self_scan_layout).performLongClick();
        typePin("4321");
        assertFalse(selfScan.get().isFinishing());
        selfScan.get().findViewById(R.id.self_scan_layout).performLongClick();
        typePin("1234");
        assertTrue(selfScan.get().isFinishing());
        assertEquals("", Configurator.getInstance(app).getSelfScanPin());
        // Back on the main screen the list holds one lead, since only the full badge record was
        // stored and XYZ was not.
        shadowOf(main).receiveResult(opened.intent, shadowOf(selfScan.get()).getResultCode(), shadowOf(selfScan.get()).getResultIntent());
        assertEquals(1, ((ListView) main.findViewById(R.id.listView_lead)).getAdapter().getCount());
    }

    @Test
    public void sunmiTabletCameraLoopsUntilTheStaffPin() {
        ShadowBuild.setModel("M2_MAX");
        // The camera permission is granted before sign-in so this model's self-scan can open the
        // capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn("DEMO1");
        main.findViewById(R.id.nav_self_scan).performClick();
        typePin("1234");

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        EasyCaptureActivity capture = Robolectric.buildActivity(EasyCaptureActivity.class, camera.intent).setup().get();
        assertTrue(((CodeScannerView) capture.findViewById(R.id.scanner_view)).decode(ADA));
        shadowOf(main).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen is opened for the key of the one stored lead.
        assertEquals(column("SELECT key_id FROM leads_master"), List.of(detail.intent.getStringExtra("LEAD_KEY_ID")));
        LeadDetailActivity leadDetail = Robolectric.buildActivity(LeadDetailActivity.class, detail.intent).setup().get();
        assertEquals("Ada Byron", text(leadDetail, R.id.textView_lead_item_name));
        leadDetail.finish();
        shadowOf(main).receiveResult(detail.intent, shadowOf(leadDetail).getResultCode(), null);

        // When the detail screen returns, the main screen starts the camera again under
        // CAMERA_REQUEST_CODE, which is the loop.
        camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.CAMERA_REQUEST_CODE, camera.requestCode);
        capture = Robolectric.buildActivity(EasyCaptureActivity.class, camera.intent).setup().get();
        // Long press plus the staff PIN finishes the capture screen and turns the tablet self-scan
        // flag off.
        capture.findViewById(R.id.scanner_view).performLongClick();
        typePin("1234");
        assertTrue(capture.isFinishing());
        assertFalse(EasyCaptureActivity.isTabletSelfScan());
        shadowOf(main).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // After that result the main screen starts no further camera request, so the loop has
        // ended while the main screen stays open.
        ShadowActivity.IntentForResult after = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(after == null || after.requestCode != BaseActivity.CAMERA_REQUEST_CODE);
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void visitorKioskStoresTheMediaRequestWithAnswersAndNote() throws Exception {
        // The sw600dp qualifier gives a tablet-sized configuration for this model.
        ShadowBuild.setModel("rk3288");
        seedMedia();
        // A question row with one answer row under it (the answer's parent_key is the question's
        // key_id), so the request-more step has something to offer.
        server.query("INSERT INTO inv_mast (key_id, client_id, parent_key, show_id, title, type, net_code, sub_type, active, display_order)"
                + " VALUES ('QN-3001', 'CL100', 'US412', 'SH2025', 'Send me more', 670, 1601, 3, 1, 3)");
        server.query("INSERT INTO inv_detail (key_id, client_id, parent_key, show_id, title, type, active, display_order)"
                + " VALUES ('AN-3001', 'CL100', 'QN-3001', 'SH2025', 'By e-mail', 670, 1, 1)");
        // The media list is this model's home; Self Scan is picked from its drawer.
        MultimediaListActivity home = openDrawer(shadowOf(signInByQr()).getNextStartedActivityForResult());
        ExtraJobsTest.drawer(home, R.id.nav_self_scan);
        typePin("1234");
        SelfScanLogoActivity logo = Robolectric.buildActivity(SelfScanLogoActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();

        // A burst that is no badge, or one to look up while offline, leaves no spinner running.
        View spinner = logo.findViewById(R.id.scan_progress_bar);
        // XY is not a badge, so the burst ends with the spinner hidden.
        wedgeScan(logo, "XY");
        assertEquals(View.GONE, spinner.getVisibility());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device offline; looking up A10001 then also ends with
        // the spinner hidden and a dialog, which is dismissed before the network is restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wedgeScan(logo, "A10001");
        assertEquals(View.GONE, spinner.getVisibility());
        latestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Online, the lookup runs in the background, so the test waits until the next started
        // activity is the self-scan detail screen; startedLast only peeks so follow can still take
        // that intent.
        wedgeScan(logo, "A10001");
        waitUntil(() -> startedLast(SelfScanLeadDetailActivity.class));
        SelfScanLeadDetailActivity detail = follow(logo, SelfScanLeadDetailActivity.class);
        assertEquals("Ada Byron", text(detail, R.id.textView_lead_item_name));

        // Tapping the first media item and then request-more loads the question list; the wait for
        // two items covers that background load.
        item(detail, R.id.lead_detail_multimedia_recycler_view, 0).performClick();
        idle();
        detail.findViewById(R.id.request_more_button).performClick();
        idle();
        RecyclerView answers = detail.findViewById(R.id.lead_detail_recycler_view);
        waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() == 2);
        // The second item is picked, then Next leads to the note field, and Finish stores the
        // request and lists the chosen media.
        item(detail, R.id.lead_detail_recycler_view, 1).performClick();
        detail.findViewById(R.id.self_scan_next_button).performClick();
        ((EditText) detail.findViewById(R.id.textViewNote)).setText("Call me");
        detail.findViewById(R.id.self_scan_finish_button).performClick();
        idle();
        TextView requested = item(detail, R.id.selected_media_recycler_view, 0).findViewById(R.id.media_name_text_view);
        assertEquals("Product sheet", requested.getText().toString());

        // Each screen shows again when the system rebuilds its fragment (no-argument constructor, kept arguments).
        MultimediaObject sheet = MultimediaSupport.getAllMultimedia(app, currentCode()).get(0);
        rebuild(detail, new MultimediaDetailFragment(detail, sheet, null, null, null));
        assertEquals("Product sheet", text(detail, R.id.multimedia_viewer_title));
        String leadKey = column("SELECT key_id FROM leads_master WHERE badge_id = 'A10001'").get(0);
        rebuild(detail, new LeadDetailFragment(detail, LeadSupport.getLeadByKeyID(app, currentCode(), leadKey), true, currentCode()));
        TabLayout tabs = detail.findViewById(R.id.lead_detail_tab_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertEquals("Call me", text(detail, R.id.textViewNote));
        rebuild(detail, new SelfScanLeadDetailFragment(detail, detail.getSelectedMediaList()));
        requested = item(detail, R.id.selected_media_recycler_view, 0).findViewById(R.id.media_name_text_view);
        assertEquals("Product sheet", requested.getText().toString());

        // The stored media link MD-1 leads to its lead through parent_key, and that lead is the
        // one with badge A10001.
        List<String> lead = column("SELECT parent_key FROM leads_detail WHERE link_key = 'MD-1'");
        assertEquals(List.of("A10001"), column("SELECT badge_id FROM leads_master WHERE key_id = ?", lead.get(0)));
        // For sub_type 2 the query takes the description, otherwise the link key, so the expected
        // rows are the answer key (1), the note text (2) and the media key (4) in sub_type order.
        assertEquals(List.of("1:AN-3001", "2:Call me", "4:MD-1"), column("SELECT sub_type || ':' || CASE sub_type WHEN 2"
                + " THEN description ELSE link_key END FROM leads_detail WHERE parent_key = ? AND active = 1 ORDER BY sub_type", lead.get(0)));
        detail.findViewById(R.id.logout_button).performClick();
        assertTrue(detail.isFinishing());
        // started without a badge, the screen only closes
        assertTrue(Robolectric.buildActivity(SelfScanLeadDetailActivity.class).setup().get().isFinishing());
    }

    /** A keyboard-wedge scanner types the text; the burst is read a second after its last key. */
    private static void wedgeScan(Activity screen, String text) {
        // The virtual keyboard map turns each character into key events, so the screen receives
        // the text as a wedge scanner types it.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            screen.dispatchKeyEvent(key);
        }
        // More than 300 ms of real time is waited after the last key, then the main looper is
        // moved on one second so the callback posted for the end of the burst runs.
        long typed = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - typed > 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Puts in the host's container a fragment built as the system rebuilds one: by its no-argument constructor, with the arguments kept. */
    private static void rebuild(FragmentActivity host, Fragment original) throws Exception {
        // getConstructor throws when no public no-argument constructor exists, so a fragment that
        // can't be rebuilt fails the test here.
        Fragment rebuilt = original.getClass().getConstructor().newInstance();
        // Only the arguments are carried over, so the screen has to restore itself from them
        // alone.
        rebuilt.setArguments(original.getArguments());
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, rebuilt, null).commit();
        // Idling runs the committed transaction so the new fragment's views exist before the
        // caller reads them.
        idle();
    }

    @Test
    public void lTabletListOpensTheDownloadedMediaAndAViewer() throws Exception {
        ShadowBuild.setModel("rk3288");
        seedMedia();
        MainActivity main = signInByQr();
        // On this model the main screen opens the media list directly, and the sign-in download
        // has already written the sheet under files/multimedia by its media link.
        MultimediaListActivity list = follow(main, MultimediaListActivity.class);
        File sheet = new File(app.getFilesDir(), "multimedia/sheet.png");
        assertArrayEquals(SHEET, Files.readAllBytes(sheet.toPath()));

        item(list, R.id.multimedia_list_recycler_view, 0).performClick();
        MultimediaViewerActivity viewer = follow(list, MultimediaViewerActivity.class);
        assertEquals("Product sheet", text(viewer, R.id.multimedia_viewer_title));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.multimedia_viewer_image).getVisibility());

        // A video plays, and plays again when its screen comes back from the background.
        Uri clip = Uri.fromFile(new File(app.getFilesDir(), "multimedia/clip.mp4"));
        // Registers a 60-second duration for the clip's data source so the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        item(list, R.id.multimedia_list_recycler_view, 1).performClick();
        ActivityController<MultimediaViewerActivity> video = Robolectric.buildActivity(MultimediaViewerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        PlayerView player = video.get().findViewById(R.id.multimedia_viewer_video);
        waitUntil(() -> player.getPlayer().isPlaying());
        // Pausing and resuming the viewer must leave the player playing again.
        video.pause().resume();
        waitUntil(() -> player.getPlayer().isPlaying());
    }

    @Test
    public void lTabletMediaListDrawerHandsCapturesToTheLeadListSyncsAndLogsOut() {
        ShadowBuild.setModel("rk3288");
        MainActivity main = signInByQr();
        ShadowActivity.IntentForResult home = shadowOf(main).getNextStartedActivityForResult();
        // The media list is started for a result with request code 1111; each openDrawer call
        // below builds a fresh list from this same intent.
        assertEquals(1111, home.requestCode);

        // A badge scanned or looked up from the list's drawer goes back to the lead list, which stores and opens it.
        MultimediaListActivity scanList = openDrawer(home);
        ExtraJobsTest.drawer(scanList, R.id.nav_entry_method_scan);
        CaptureJobsTest.runForResult(scanList, shadowOf(scanList).getNextStartedActivityForResult(), EasyCaptureActivity.class,
                camera -> assertTrue(((CodeScannerView) camera.findViewById(R.id.scanner_view)).decode(ADA)));
        // The list finishes and hands the captured badge back; forwarding its result to the main
        // screen makes that screen store the lead and open its detail.
        assertTrue(scanList.isFinishing());
        shadowOf(main).receiveResult(home.intent, shadowOf(scanList).getResultCode(), shadowOf(scanList).getResultIntent());
        assertEquals("Ada Byron", text(CaptureJobsTest.openedDetail(main).get(), R.id.textView_lead_item_name));

        MultimediaListActivity entryList = openDrawer(home);
        ExtraJobsTest.drawer(entryList, R.id.nav_entry_method_manual);
        CaptureJobsTest.runForResult(entryList, shadowOf(entryList).getNextStartedActivityForResult(), AddByBadgeIdActivity.class, add -> {
            ((EditText) add.findViewById(R.id.et_badge_id_look_up)).setText("a10003");
            add.findViewById(R.id.btn_search).performClick();
        });
        shadowOf(main).receiveResult(home.intent, shadowOf(entryList).getResultCode(), shadowOf(entryList).getResultIntent());
        assertEquals("Alan Turing", text(CaptureJobsTest.openedDetail(main).get(), R.id.textView_lead_item_name));
        // The lead list now holds both leads, one scanned and one looked up.
        assertEquals(2, ((ListView) main.findViewById(R.id.listView_lead)).getAdapter().getCount());

        // Sync Now sends both leads up; Log Out clears the code and brings the launcher back.
        MultimediaListActivity list = openDrawer(home);
        ExtraJobsTest.drawer(list, R.id.nav_sync);
        // The sync dialog is found by its tag, the class's simple name.
        DialogFragment sync = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.class.getSimpleName());
        sync.getDialog().findViewById(R.id.syncDownloadUpLoad_btn).performClick();
        TextView device = sync.getDialog().findViewById(R.id.deviceValue_textView);
        // The wait ends once syncing has stopped and the dialog shows 2 for the device.
        waitUntil(() -> !list.isSyncing() && "2".contentEquals(device.getText()));
        // Both leads reached the server's leads table.
        assertEquals(2, server.query("SELECT key_id FROM leads_master WHERE badge_id IN ('A10001', 'A10003')").size());
        ExtraJobsTest.drawer(list, R.id.nav_log_out);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming log out clears the current code, and the list then starts the sign-in screen.
        assertNull(currentCode());
        follow(list, AuthenticationActivity.class);
    }

    /** Sets up the media list the lead list opened, this model's home, and opens its drawer with the toolbar's button. */
    private static MultimediaListActivity openDrawer(ShadowActivity.IntentForResult home) {
        MultimediaListActivity list = Robolectric.buildActivity(MultimediaListActivity.class, home.intent).setup().get();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ArrayList<View> button = new ArrayList<>();
        // The toolbar's navigation button is located by its content description and clicked to
        // open the drawer.
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        assertTrue(((DrawerLayout) list.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        return list;
    }

    /** One image of the show's media for tablets, and its file where the media URL of a QR sign-in points. */
    private void seedMedia() {
        // Two media rows: MD-1 is the image named sheet.png and MD-2 the clip named clip.mp4, with
        // media types 2 and 3.
        server.query("INSERT INTO master_detail (KEY_ID, TITLE, DESCRIPTION, MEDIA_LINK, MEDIA_TYPE)"
                + " VALUES ('MD-1', 'Product sheet', 'Our new line', 'sheet.png', 2), ('MD-2', 'Demo clip', 'In use', 'clip.mp4', 3)");
        // Each file sits under the show key and the company key CRM9 from the QR payload, named
        // after its media key with the matching extension; both hold SHEET.
        server.query("INSERT INTO media (path, body) VALUES (?, ?), (?, ?)", "/lr_onsite/SH2025/media/CRM9/MEDIA-MD-1.png", SHEET,
                "/lr_onsite/SH2025/media/CRM9/MEDIA-MD-2.mp4", SHEET);
    }

    /** The QR sign-in on a tablet: the camera reads the rental's checkout QR code on the launcher, then the show downloads. */
    private MainActivity signInByQr() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        auth.get().findViewById(R.id.scan_qr_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(auth.get()).getNextStartedActivityForResult();
        EasyCaptureActivity camera = Robolectric.buildActivity(EasyCaptureActivity.class, scan.intent).setup().get();
        // The QR payload is a checkout command carrying order number DEMO1, an empty serial number
        // and company key CRM9.
        assertTrue(((CodeScannerView) camera.findViewById(R.id.scanner_view))
                .decode("{\"commando\":\"checkout\",\"order_number\":\"DEMO1\",\"serial_number\":\"\",\"crm_company_key\":\"CRM9\"}"));
        shadowOf(auth.get()).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The download is run to completion and must end with RESULT_OK before the main screen is
        // followed.
        assertEquals(Activity.RESULT_OK, runDownload(auth));
        return follow(auth.get(), MainActivity.class);
    }

    /**
     * Enters a PIN into the newest dialog and confirms it.
     */
    private static void typePin(String pin) {
        // Idling first lets the PIN dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shadowOf(latestDialog()).getView()).setText(pin);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Tells whether the next started activity is of the given type, without taking it off the
     * queue.
     */
    private boolean startedLast(Class<?> type) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /**
     * Returns the row view at a position of a RecyclerView.
     */
    private static View item(Activity activity, int recyclerId, int position) {
        // Idling first lays out the list; an item that is not laid out gives no view holder and
        // the call fails with a NullPointerException.
        idle();
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of a TextView on the screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs whatever is queued on the main looper at the current time, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists this package's persistent preferred activities, the home components the kiosk set; the
     * filters list is filled and dropped.
     */
    private List<ComponentName> homes() {
        List<ComponentName> homes = new ArrayList<>();
        shadowOf(app.getPackageManager()).getPersistentPreferredActivities(new ArrayList<>(), homes, app.getPackageName());
        return homes;
    }

    /** The first column of each row a query gives on the current code's lead.db. */
    private List<String> column(String sql, String... args) {
        // Arguments bind to the query's placeholders; each row's first column is read as a string
        // and the cursor is closed by try-with-resources.
        List<String> values = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(app, currentCode()).getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }
}
