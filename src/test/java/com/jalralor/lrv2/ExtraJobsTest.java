/*
 * Drives the signed-in app through the drawer's extra screens and the launcher's update checks,
 * checking both what each screen shows and what reaches the stub server. Most tests first seed
 * leads or checks in the server's tables with serverLead and serverCheck, so that the sign-in
 * download brings them onto the device. They then open a drawer item through openDrawerItem, which
 * signs in and taps the item, and take up the screen it started with follow. The sign-in, dialog
 * and waiting helpers come from JobTestBase, whose per-test setup resets the server and the app's
 * static state.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.custom.view.SquareView;
import com.jalralor.lrv2.extra.DeviceSetupActivity;
import com.jalralor.lrv2.extra.WebViewActivity;
import com.jalralor.lrv2.extra.analytics.LeadAnalyticsActivity;
import com.jalralor.lrv2.extra.email.EmailLeadsActivity;
import com.jalralor.lrv2.extra.techsupport.TechSupport2Activity;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.shows.ShowListingActivity;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import stubs.server.ShowServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update checks and the drawer's extra screens. */
public class ExtraJobsTest extends JobTestBase {

    /**
     * One fixed timestamp fills both create_date and updated of every seeded row, so all seeded
     * rows carry the same time.
     */
    static final String DATE = "October, 02 2025 10:00:00";


    /** Taps an item of the activity's drawer (the NavigationView shows each visible item under its id). */
    static void drawer(Activity activity, int itemId) {
        // Asks for a layout pass so the NavigationView has its item views in place before the
        // lookup below searches for one by id.
        activity.findViewById(R.id.nav_view).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View item = activity.findViewById(itemId);
        // A null here means the item is hidden for this model or sign-in, as the wifi test expects
        // for the join item.
        assertNotNull("drawer item not shown", item);
        item.performClick();
        // Runs what the click posted, such as starting the next activity or showing a dialog,
        // before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the window's decor view, so any view in the activity's window can be found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must name a TextView or a subclass such as EditText, otherwise the cast throws;
        // an id not found throws a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Seeds one active lead for client CL100 and show SH2025, with the badge also used as
     * first_name; it is static so ExtraRulesTest can seed the same rows.
     */
    static void serverLead(ShowServer server, String key, String badge) {
        server.query("INSERT INTO leads_master (key_id, create_date, updated, client_id, badge_id, parent_key, show_id,"
                + " first_name, last_name, type, active) VALUES (?, ?, ?, 'CL100', ?, 'EX412', 'SH2025', ?, 'Lead', 839, 1)",
                key, DATE, DATE, badge, badge);
    }

    /**
     * Seeds an active check of type 141 in show SH2025 that links lead `lead` to answer `answer`;
     * the analytics tests count these rows.
     */
    private void serverCheck(String key, String lead, String answer) {
        server.query("INSERT INTO leads_detail (key_id, client_id, create_date, updated, link_key, parent_key, show_id, type,"
                + " sub_type, active) VALUES (?, 'CL100', ?, ?, ?, ?, 'SH2025', 141, 1, 1)", key, DATE, DATE, answer, lead);
    }

    @Test
    public void eShowUpdateCheckOffersNewerVersion() throws Exception {
        // Set before the activity is built so the launcher sees this model when it starts.
        ShadowBuild.setModel("KT55");
        // Saved so the finally block can restore the property, leaving later tests on their own
        // seed data.
        String before = System.getProperty("show.server.data");
        Path dir = Files.createTempDirectory("firestore");
        // Seeds an app record with version code 148 and a download link, which the update check
        // reads in place of the usual seed data.
        Files.writeString(dir.resolve("firestore.json"), "{\"app-manager/LR\": {\"app_version_code\": 148,"
                + " \"app_name\": \"LR\", \"app_link\": \"https://s2.jalralor.com/apps/lr-148.apk\"}}");
        // The stub server takes its data from the directory this property names.
        System.setProperty("show.server.data", dir.toString());
        try {
            AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The seeded version is newer than the app's, so the banner stays visible with both of
            // its buttons.
            assertEquals(View.VISIBLE, auth.findViewById(R.id.update_check_relative_layout).getVisibility());
            assertEquals("New version available", text(auth, R.id.update_message));
            assertEquals("Later", text(auth, R.id.later_button));
            assertEquals("Update", text(auth, R.id.update_button));
            // Update hands the seeded link to DownloadManager, whose shadow records the request
            // instead of downloading.
            auth.findViewById(R.id.update_button).performClick();
            DownloadManager dm = (DownloadManager) auth.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals(Uri.parse("https://s2.jalralor.com/apps/lr-148.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
            // Later hides the banner without making another request.
            auth.findViewById(R.id.later_button).performClick();
            assertEquals(View.GONE, auth.findViewById(R.id.update_check_relative_layout).getVisibility());
        } finally {
            // Restores the earlier value, or clears the property if it had none, even when an
            // assertion above failed.
            if (before == null) System.clearProperty("show.server.data");
            else System.setProperty("show.server.data", before);
        }
        // The seed's version is the app's own: the check closes itself.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message changes to up to date and the banner is already gone once the looper has
        // idled.
        assertEquals("App is up to date", text(auth, R.id.update_message));
        assertEquals(View.GONE, auth.findViewById(R.id.update_check_relative_layout).getVisibility());
    }

    @Test
    public void playUpdateCheckWithoutPlayStoreLeavesTheList() throws Exception {
        serverLead(server, "LEAD-1", "A10001");
        MainActivity main = signedIn();
        // Reads the activity's private update manager by reflection to see how a Play update check
        // ends on a device with no Play Store.
        Field field = MainActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        Task<AppUpdateInfo> info = ((AppUpdateManager) field.get(main)).getAppUpdateInfo();
        // The task completes off the main thread; waitUntil idles the looper until it is done.
        waitUntil(info::isComplete);
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) info.getException()).getErrorCode());
        // The failed check must not close the list or start another screen, and the lead seeded
        // first stays listed.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ((ListView) main.findViewById(R.id.listView_lead)).getAdapter().getCount());
    }

    @Test
    public void emailLeadsSendsToValidAddressOnly() {
        serverLead(server, "LEAD-1", "A10001");
        EmailLeadsActivity email = follow(openDrawerItem(R.id.nav_share_leads), EmailLeadsActivity.class);
        EditText address = email.findViewById(R.id.editText_email);
        // An address without a top-level domain is refused before any send, and the refusal shows
        // in the description field.
        address.setText("boss@example");
        email.findViewById(R.id.button_send).performClick();
        assertEquals("Invalided Email Address", text(email, R.id.textView_email_description));
        // Kept so the wait below can tell when a new dialog replaces it.
        AlertDialog before = latestDialog();
        address.setText("boss@example.com");
        email.findViewById(R.id.button_send).performClick();
        // The send runs in the background and the result dialog appears once it reports back.
        waitUntil(() -> latestDialog() != before);
        assertEquals("Success", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("Leads sent to boss@example.com", shadowOf(latestDialog()).getMessage().toString());
        // The stub server records each mail it was asked to send; one went out, with the lead's
        // badge quoted in its body.
        List<Map<String, Object>> outbox = server.outbox();
        assertEquals(1, outbox.size());
        assertEquals("boss@example.com", outbox.get(0).get("email_to"));
        assertTrue(outbox.get(0).get("body").toString().contains("\"A10001\""));

        // Closed while sending, the screen gets no result dialog.
        AlertDialog sent = latestDialog();
        // Sends again and finishes the screen before that send can return.
        email.findViewById(R.id.button_send).performClick();
        email.finish();
        // The send button shows again when the send ends, which marks the second request as done.
        waitUntil(() -> email.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
        // The server still got the second mail, yet the finished screen showed no new dialog.
        assertEquals(2, server.outbox().size());
        assertSame(sent, latestDialog());
    }

    /** Signs in with DEMO1; the activities the sign-in started are cleared from the record. */
    private MainActivity signedIn() {
        MainActivity main = signIn("DEMO1");
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private MainActivity openDrawerItem(int itemId) {
        MainActivity main = signedIn();
        drawer(main, itemId);
        return main;
    }

    @Test
    public void leadAnalyticsShowsOnePiePerCheckedQuestion() throws Exception {
        // Two leads check AN-1001 and LEAD-2 also checks AN-2002; signing in downloads these rows
        // to the device.
        serverLead(server, "LEAD-1", "A10001");
        serverLead(server, "LEAD-2", "A10002");
        serverCheck("CHK-1", "LEAD-1", "AN-1001");
        serverCheck("CHK-2", "LEAD-2", "AN-1001");
        serverCheck("CHK-3", "LEAD-2", "AN-2002");
        LeadAnalyticsActivity analytics = follow(openDrawerItem(R.id.nav_lead_analytics), LeadAnalyticsActivity.class);
        ViewPager pager = analytics.findViewById(R.id.viewPager_lead_analytics);
        waitUntil(() -> pager.getAdapter() != null);
        // One page per question with a checked answer, so two pages here.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, analytics.findViewById(R.id.frame_container).getVisibility());
        RecyclerView legend = pager.getChildAt(0).findViewById(R.id.rcView_legend);
        // The legend holds a header row with the question and then one row per answer: 1 + 3 = 4
        // items.
        assertEquals(4, legend.getAdapter().getItemCount());
        assertEquals("Purchase timeframe", text(legend.findViewHolderForAdapterPosition(0).itemView, R.id.textView_lead_analytics_question));
        // Both leads checked the first answer, giving 2; the answers nobody checked are still
        // listed, with 0.
        String[][] rows = {{"Within 3 months", "2"}, {"3 to 6 months", "0"}, {"Just looking", "0"}};
        // Colors are expected in answer order and are read by reflection from SquareView's private
        // paint field.
        int[] colors = {0xFFF6511D, 0xFFFFB400, 0xFF00A6ED};
        for (int i = 0; i < rows.length; i++) {
            // Position i + 1 skips the header row at position 0.
            View row = legend.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(rows[i][0], text(row, R.id.txtView_label));
            assertEquals(rows[i][1], text(row, R.id.txtView_value));
            Field paint = SquareView.class.getDeclaredField("paint");
            paint.setAccessible(true);
            assertEquals(colors[i], ((Paint) paint.get(row.findViewById(R.id.sqView_color))).getColor());
        }
        // The second page belongs to the other question, the one whose answer only LEAD-2 checked.
        assertEquals("Would you like a demo?", analytics.getQuestionAnswerPieDataArrayList().get(1).getQuestionTitle());
    }

    @Test
    public void deviceRenameReachesServerAndListTitle() {
        // Signs in step by step instead of through signIn, to keep the MainActivity controller and
        // drive its lifecycle.
        ActivityController<AuthenticationActivity> auth = typeAccessCode("DEMO1");
        assertEquals(Activity.RESULT_OK, runDownload(auth));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(auth.get()).getNextStartedActivity()).setup();
        drawer(main.get(), R.id.nav_device_setup);
        DeviceSetupActivity setup = follow(main.get(), DeviceSetupActivity.class);
        // Moves the list to the background while the setup screen is on top, so the restart and
        // resume below run its return path.
        main.pause().stop();
        ((EditText) setup.findViewById(R.id.device_name_et)).setText("Booth Tablet");
        // Submitting sends the name to the server, and the screen finishes once the server
        // answers.
        setup.findViewById(R.id.edit_device_name_submit_btn).performClick();
        waitUntil(setup::isFinishing);
        assertEquals("Booth Tablet", server.query("SELECT device_name FROM devices").get(0).get("device_name"));
        // Coming back to the list puts the new device name in its action bar title.
        main.restart().resume();
        assertEquals("Booth Tablet", main.get().getActionBar().getTitle().toString());
    }

    @Test
    public void techSupportShowsHelpDeskAndMailsEncryptedDatabase() throws Exception {
        TechSupport2Activity support = follow(openDrawerItem(R.id.nav_tech_support), TechSupport2Activity.class);
        // The help desk details load in the background; the header showing its text marks the load
        // as done.
        waitUntil(() -> text(support, R.id.textView_tech_support_header).equals("Lead Retrieval Help Desk"));
        assertEquals("+1 555 0100", text(support, R.id.textView_tech_support_cell_phone));
        assertEquals("support@example.com", text(support, R.id.textView_tech_support_email));
        // Zips the local database with a password into the app's external documents directory and
        // starts a share chooser for it.
        support.findViewById(R.id.email_db_button).performClick();
        File zip = new File(support.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "database.zip");
        // zip4j opens the archive with this password and reports whether its entries are
        // encrypted.
        ZipFile zipFile = new ZipFile(zip, "ZIP_PASSWORD_PLACEHOLDER".toCharArray());
        assertTrue(zipFile.isEncrypted());
        assertEquals("lead.db", zipFile.getFileHeaders().get(0).getFileName());
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the file provider URI of the zip under
        // its documents path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.jalralor.lrv2.fileprovider/documents/database.zip"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail text names the current show.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Show ID: SH2025"));
    }

    @Test
    public void joinAddEventAddsAndSwitchesCodes() {
        MainActivity main = openDrawerItem(R.id.nav_join_or_add_event);
        ShowListingActivity shows = follow(main, ShowListingActivity.class);
        // Two rows with one code on the device; adding a second code brings the count to 4 below.
        assertEquals(2, ((ListView) shows.findViewById(R.id.listView_show_list)).getAdapter().getCount());
        // The add menu item starts the launcher again, and that intent is handed to a new
        // AuthenticationActivity.
        shadowOf(shows).clickMenuItem(R.id.action_add_new_show);
        Intent add = shadowOf(shows).getNextStartedActivity();
        ActivityController<AuthenticationActivity> join = Robolectric.buildActivity(AuthenticationActivity.class, add).setup();
        ((EditText) join.get().findViewById(R.id.editText_access_code)).setText("DEMO2");
        join.get().findViewById(R.id.button_access_code_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agrees to the warning dialog, as typeAccessCode does on a model that is not an eShow
        // one.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, runDownload(join));
        // A successful download makes the newly joined code the current one.
        assertEquals("DEMO2", currentCode().getCode());

        drawer(main, R.id.nav_join_or_add_event);
        shows = follow(main, ShowListingActivity.class);
        ListView list = shows.findViewById(R.id.listView_show_list);
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the last of the four rows, and here it selects DEMO1; a null view is
        // allowed for performItemClick.
        list.performItemClick(null, 3, 3);
        assertEquals("DEMO1", currentCode().getCode());
        // Switching neither adds nor drops a code: both stay saved.
        assertEquals(2, Configurator.getInstance(shows).getAccessCodes().size());
        // After the switch the launcher starts again and goes straight to the list with the chosen
        // code.
        AuthenticationActivity launcher = follow(shows, AuthenticationActivity.class);
        MainActivity again = follow(launcher, MainActivity.class);
        assertEquals("DEMO1", again.getAccessCode().getCode());
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        WebViewActivity web = follow(openDrawerItem(R.id.nav_privacy_policy), WebViewActivity.class);
        // The web view's last loaded URL must be the privacy policy page.
        assertEquals("https://www.leadapp.example/mobile_privacy_policy.cfm",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void wifiItemOpensSystemPickerOnEShowModel() {
        // On this model the drawer shows the wifi item, and the join item is hidden, as checked
        // below.
        ShadowBuild.setModel("L2s");
        MainActivity main = openDrawerItem(R.id.nav_wifi);
        // The wifi item starts the system network picker for a result, with request code 1.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.intent.getAction());
        assertEquals(1, picker.requestCode);
        assertNull(main.findViewById(R.id.nav_join_or_add_event));
    }

    @Test
    public void logoutClearsCurrentCodeAndKeepsData() {
        MainActivity main = openDrawerItem(R.id.nav_log_out);
        assertEquals("Are you sure you want to log out?", shadowOf(latestDialog()).getMessage().toString());
        // Confirming clears the current code, finishes the list and starts the launcher.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(currentCode());
        assertTrue(main.isFinishing());
        AuthenticationActivity form = follow(main, AuthenticationActivity.class);
        // With no current code, the launcher shows its access code form and starts nothing by
        // itself.
        assertEquals(View.VISIBLE, form.findViewById(R.id.button_access_code_next).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());
        // Signing in again with a code already on the device is local: no download, straight to the list.
        ActivityController<AuthenticationActivity> again = typeAccessCode("DEMO1");
        // follow asserts that the launcher went directly to MainActivity.
        follow(again.get(), MainActivity.class);
        // Nothing further was started, so no DownloadActivity ran for this sign-in.
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        assertEquals("DEMO1", currentCode().getCode());
        // The database file from the first sign-in is still on disk.
        assertTrue(currentCode().getDatabase(RuntimeEnvironment.getApplication()).exists());
    }
}
