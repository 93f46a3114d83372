/*
 * Robolectric tests that walk the sign-in path from start to finish: the launcher screen, an
 * access code typed or scanned, the download that fills the code's preferences and show database,
 * and the lead list the main screen opens on. Each test drives real activities with helpers
 * inherited from JobTestBase and checks the outcome on screen, in the app's stores and in the
 * server's tables through server.query. The steps share state through the stored access code (read
 * with currentCode), the SharedPreferences file named by its pref name, and the per-code database
 * opened by DatabaseHelper. Order matters, because each click starts the next activity and the
 * test must then build that activity itself with follow or runDownload before it can check it.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.navigation.NavigationView;
import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.utils.CacheFileWritingGettingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign in, download the show, the lead list. */
public class SignInJobsTest extends JobTestBase {

    @Test
    public void launcherShowsTheSignInFormUntilACodeIsCurrent() {
        // A launcher with no stored code keeps the code field, the disabled Next button and the
        // scan button visible, and it starts no other activity.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        EditText code = auth.findViewById(R.id.editText_access_code);
        View next = auth.findViewById(R.id.button_access_code_next);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.scan_qr_button).getVisibility());
        assertNull(shadowOf(auth).getNextStartedActivity());
        // Any non-empty text enables Next, and lowercase text is accepted here.
        code.setText("demo1");
        assertTrue(next.isEnabled());

        signIn("DEMO1");
        // Once a code is current, a new launcher hides Next and hands straight on to MainActivity
        // instead of waiting for input.
        AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.button_access_code_next).getVisibility());
        follow(again, MainActivity.class);
    }

    @Test
    public void typedCodeSignsInAndDownloadsTheShow() throws Exception {
        MainActivity main = signIn("DEMO1");
        AccessCode code = currentCode();
        assertEquals("DEMO1", code.getCode());
        // A typed code has no QR payload of its own, yet the stored QR JSON still carries a
        // device_owner of "user".
        assertEquals("user", new JSONObject(code.getQrCode()).getString("device_owner"));
        // Only one code is kept on the device after the sign-in.
        assertEquals(1, Configurator.getInstance(main).getAccessCodes().size());
        // The server holds exactly one device row that pairs this code with this device's id.
        assertEquals(1, server.query("SELECT * FROM devices WHERE access_code = ? AND device_key = ?",
                "DEMO1", Configurator.getInstance(main).getDeviceId()).size());

        // The pref name joins the code with the exhibitor, client and show keys using underscores:
        // "DEMO1" + "_EX412" + "_CL100" + "_SH2025".
        SharedPreferences prefs = main.getSharedPreferences("DEMO1_EX412_CL100_SH2025", Context.MODE_PRIVATE);
        assertEquals("DEMO1_EX412_CL100_SH2025", code.getPrefName());
        assertEquals("US412", prefs.getString("EXHIBITOR_PARENT_KEY", null));
        assertEquals("AP7", prefs.getString("APPLICATION_ID", null));
        assertEquals("Northwind Instruments", prefs.getString("EXHIBITOR_NAME", null));
        assertEquals("412", prefs.getString("EXHIBITOR_BOOTH", null));
        assertEquals("Harbor Tech Expo 2025", prefs.getString("SHOW_NAME", null));
        assertEquals(";", prefs.getString("BARCODE_DELIMITER", null));
        assertTrue(prefs.getString("BARCODE_DATA_PATTERN", "").contains("\"LAST_NAME\""));
        // The watermark is the highest seq in the server's changes table at download time, so it
        // marks the last change this device has seen.
        assertEquals(String.valueOf(server.query("SELECT MAX(seq) AS n FROM changes").get(0).get("n")),
                prefs.getString("LR_WATERMARK", null));

        // key_id ordering in the helper makes these lists independent of insert order; they hold
        // the answer options and the questions that were downloaded.
        assertEquals(List.of("AN-1001", "AN-1002", "AN-1003", "AN-2001", "AN-2002"), keys(main, code, "inv_detail"));
        assertEquals(List.of("QN-1001", "QN-2001"), keys(main, code, "inv_mast"));
        // The attendee list is written to a cache file tied to this code, and it must contain a
        // known badge id.
        String attendees = CacheFileWritingGettingUtils.readFromFile(main, code);
        assertTrue(attendees.contains("A10005") && attendees.contains("Pauling"));
        ListView list = main.findViewById(R.id.listView_lead);
        // No leads exist on the server, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndOfflineTheNetworkError() {
        ActivityController<AuthenticationActivity> controller = typeAccessCode("nope");
        // The code is typed in lowercase but the message shows "NOPE", so it is upper-cased before
        // it is sent. The download cancels and prefixes the server's message with "Error\n".
        assertEquals(Activity.RESULT_CANCELED, runDownload(controller));
        assertEquals("Error\nInvalid access code: NOPE", errorText(controller.get()));
        // A refused code is not stored.
        assertNull(currentCode());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Next is refused before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.editText_access_code)).setText("DEMO1");
        auth.findViewById(R.id.button_access_code_next).performClick();
        assertTrue(errorText(auth).startsWith("Network Error"));
        // Neither a progress dialog nor DownloadActivity is started; the network error appears on
        // the launcher itself.
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(auth).getNextStartedActivityForResult());
    }

    @Test
    public void scannedCheckoutCodeSignsInAndOtherCodesAreRefused() throws Exception {
        // The permission is granted up front so the scan button opens the camera instead of asking
        // for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        // A "checkin" command is refused on the launcher with its own message, and no confirm
        // dialog opens.
        scanWithCamera(controller, "{\"commando\":\"checkin\",\"order_number\":\"DEMO2\",\"serial_number\":\"SN7\"}");
        assertEquals("Not a checkout QR code", errorText(controller.get()));
        assertNull(latestDialog());

        scanWithCamera(controller, "{\"commando\":\"checkout\",\"order_number\":\"DEMO2\",\"serial_number\":\"SN7\","
                + "\"url\":\"https://localhost:443\",\"crm_company_key\":\"CRM9\"}");
        // A checkout code opens a confirm dialog, and the download only runs after the positive
        // button is pressed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, runDownload(controller));
        MainActivity main = follow(controller.get(), MainActivity.class);
        AccessCode code = currentCode();
        // The order_number of the scanned JSON becomes the code, which gives the DEMO2 pref name.
        assertEquals("DEMO2_EX412_CL100_SH2025", code.getPrefName());
        JSONObject qr = new JSONObject(code.getQrCode());
        assertEquals("CRM9", qr.getString("crm_company_key"));
        // The stored QR JSON keeps crm_company_key but blanks serial_number even though the scan
        // carried one.
        assertEquals("", qr.getString("serial_number"));
        assertEquals("mobile", qr.getString("device_type"));
        assertEquals("Scanner 2", main.getActionBar().getTitle().toString());
    }

    @Test
    public void codeOnTheDeviceSignsInAgainWithoutDownloadOrWithValidation() {
        MainActivity main = signIn("DEMO1");
        String prefName = currentCode().getPrefName();
        // The server renames every device row, so only a fresh server call can bring "Front Desk"
        // to the device.
        server.query("UPDATE devices SET device_name = ?", "Front Desk");

        // a consumer device opens the stored show at once
        ActivityController<AuthenticationActivity> controller = logOutAndType(main, "demo1");
        main = follow(controller.get(), MainActivity.class);
        assertEquals(prefName, currentCode().getPrefName());
        assertEquals("Scanner 1", main.getActionBar().getTitle().toString());

        // an eShow unit checks the code with the server, which renamed the device meanwhile
        ShadowBuild.setModel("KT55");
        controller = logOutAndType(main, "DEMO1");
        assertEquals(Activity.RESULT_OK, runDownload(controller));
        main = follow(controller.get(), MainActivity.class);
        assertEquals(prefName, currentCode().getPrefName());
        assertEquals("Front Desk", main.getActionBar().getTitle().toString());
        // Signing in again with a known code does not add a second entry.
        assertEquals(1, Configurator.getInstance(main).getAccessCodes().size());
    }

    @Test
    public void leadListShowsTheLeadsNewestFirstWithShowDetails() {
        // These rows go into the server's leads_master before sign-in, so they reach the device
        // through the download.
        insertLead("LD-1", "A10001", "Ada", "Byron", "October, 14 2025 09:00:00", 1);
        insertLead("LD-2", "A10002", "Grace", "Hopper", "October, 15 2025 10:30:00", 1);
        insertLead("LD-3", "A10003", "Alan", "Turing", "October, 14 2025 16:00:00", 1);
        // This row is inactive and must not be listed, even though it has the newest stamp.
        insertLead("LD-4", "A10004", "Katherine", "Johnson", "October, 16 2025 08:00:00", 0);
        MainActivity main = signIn("DEMO1");

        ListView list = main.findViewById(R.id.listView_lead);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.textView_lead_item_name));
        }
        // Newest first by create_date: LD-2 is on the latest day; LD-3 shares a day with LD-1 but
        // is later in it, so LD-3 comes before LD-1. LD-4 is inactive and is left out.
        assertEquals(List.of("Grace Hopper", "Alan Turing", "Ada Byron"), names);
        assertEquals("Scanner 1", main.getActionBar().getTitle().toString());
        // The subtitle counts only the three listed leads.
        assertEquals("3 Leads", main.getActionBar().getSubtitle().toString());

        // The drawer header shows the exhibitor name, the show, a "dba:" line and the booth, all
        // from the downloaded preferences.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Northwind Instruments", text(header, R.id.textViewTop));
        assertEquals("Harbor Tech Expo 2025", text(header, R.id.textViewMiddle));
        assertEquals("dba: Northwind", text(header, R.id.textViewMiddle2dba));
        assertEquals("Booth: 412", text(header, R.id.textViewBottom));

        View banner = main.findViewById(R.id.no_internet_text_view);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The offline banner is checked on a newly built activity, created after the network is
        // removed.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_internet_text_view).getVisibility());

        // Tapping the top row opens LeadDetailActivity for that same lead.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LeadDetailActivity detail = follow(main, LeadDetailActivity.class);
        assertEquals("Grace Hopper", text(detail.findViewById(android.R.id.content), R.id.textView_lead_item_name));
    }

    /** Taps "Scan QR", lets the camera screen read the text and hands its result back to the launcher. */
    private static void scanWithCamera(ActivityController<AuthenticationActivity> controller, String text) {
        // Each scan is checked to start EasyCaptureActivity for a result, and that activity is
        // then built from the very intent the launcher sent.
        AuthenticationActivity auth = controller.get();
        auth.findViewById(R.id.scan_qr_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(EasyCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The launcher is paused while the camera is in front, as the system would do, and it is
        // resumed only after the result is delivered.
        controller.pause();
        ActivityController<EasyCaptureActivity> camera = Robolectric.buildActivity(EasyCaptureActivity.class, request.intent).setup();
        // decode feeds the text as if the camera had read it, and it returns true when the text
        // was taken. The camera screen then finishes after a single read.
        assertTrue(((CodeScannerView) camera.get().findViewById(R.id.scanner_view)).decode(text));
        assertTrue(camera.get().isFinishing());
        // The camera's result code and intent are passed to the launcher's result handling, in the
        // same way the system returns them.
        shadowOf(auth).receiveResult(request.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        camera.pause().stop().destroy();
        controller.resume();
    }

    /** Drawer "Log Out", confirmed; the launcher comes up again and the code is typed on it. */
    private ActivityController<AuthenticationActivity> logOutAndType(MainActivity main, String code) {
        // Log Out asks for confirmation; after the positive button the stored code is gone and the
        // launcher is started again.
        main.findViewById(R.id.nav_log_out).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(currentCode());
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), launcher.getComponent().getClassName());
        // The code is typed on a new launcher, not on the one started by the logout.
        return typeAccessCode(code);
    }

    /**
     * create_date and updated both take the same stamp. The parent, show and client keys match
     * those of the DEMO1 code, so the download includes these rows.
     */
    private void insertLead(String key, String badge, String first, String last, String created, int active) {
        server.query("INSERT INTO leads_master (key_id, badge_id, first_name, last_name, create_date, updated, parent_key,"
                        + " show_id, client_id, type, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                key, badge, first, last, created, created, "EX412", "SH2025", "CL100", 839, active);
    }

    /**
     * The table name is concatenated into the SQL, so callers pass only fixed table names.
     * try-with-resources closes the cursor even when an assertion fails.
     */
    private static List<String> keys(Context context, AccessCode code, String table) {
        List<String> keys = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(context, code).getReadableDatabase()
                .rawQuery("SELECT key_id FROM " + table + " ORDER BY key_id", null)) {
            while (c.moveToNext()) keys.add(c.getString(0));
        }
        return keys;
    }

    private static String errorText(AuthenticationActivity auth) {
        // The error label is looked up inside the view_login container.
        return text(auth.findViewById(R.id.view_login), R.id.textView_error_message);
    }

    private static String text(View root, int id) {
        // The view is asserted to exist first, so a missing id fails with a clear assertion and
        // not a NullPointerException.
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
