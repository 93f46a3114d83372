/*
 * End-to-end tests of editing qualifiers and surveys, the sync pass, the checksum audit and device
 * check-in. Each edit is checked in two places: the changed row in the local database and a queued
 * statement in sync_items. The sync pass later uploads those statements and empties the queue.
 * Helpers drive the screens the way a user would: drawer items, RecyclerView rows, the edit
 * dialog, drag gestures built from raw MotionEvents, and camera scans. The main looper is idled
 * after each action so posted work finishes before anything is checked.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.qualifier.QualifierSurveyAnswerActivity;
import com.jalralor.lrv2.qualifier.QualifierSurveyQuestionActivity;
import com.jalralor.lrv2.qualifier.SurveyViewHolder;
import com.jalralor.lrv2.sync18.LeadCountAsyncTask;
import com.jalralor.lrv2.sync18.SyncDialogFragment;
import com.jalralor.lrv2.sync18.SyncSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Qualifier and survey editing, the sync pass, the checksum repair and the device check-in. */
public class SyncJobsTest extends JobTestBase {

    /**
     * The fields are split on ";", the barcode delimiter the download stored, and the first field,
     * A10001, is the badge id.
     */
    private static final String BADGE = "A10001;Ada;Byron;Chief Engineer;Analytical Works;Boston;MA;USA;+1 555 0111;ada.byron@example.com";

    @Test
    public void qualifiersScreenRenamesHidesAddsAndReordersOptions() {
        MainActivity main = signIn("DEMO1");
        main.stopTimer(); // no timer pass may upload the queue while it is checked
        // The new screen runs its own timer, so it is stopped as well.
        QualifierSurveyAnswerActivity screen = openFromDrawer(main, R.id.nav_qualifiers, QualifierSurveyAnswerActivity.class);
        ((BaseActivity) screen).stopTimer();
        TextView title = screen.findViewById(R.id.textView_title);
        // The first question shown is QN-1001.
        assertEquals("Purchase timeframe", title.getText().toString());

        // Tapping the title opens the edit dialog for the question; saving it with the box checked
        // sets archive to 1.
        title.performClick();
        fillDialog("Timeline", true);
        // Row 0 is option AN-1001, which is renamed and also hidden.
        row(screen, 0).performClick();
        fillDialog("Now", true);
        row(screen, 3).performClick(); // the "add more" row
        // The new option is saved unhidden; it lands at position 3 and can be dragged like the
        // others.
        fillDialog("Later", false);
        assertTrue("the new option can be dragged", ((SurveyViewHolder) holder(screen, 3)).isDraggable());
        // Moving row 0 to row 2 gives AN-1001 display_order 2 and moves AN-1002 up to 0.
        drag(screen.findViewById(R.id.recycylerViewEditQualifiers), 0, 2);

        // The string is title|archive|sub_type, so "Timeline|1|1" shows the rename and the hide
        // together.
        assertEquals("Timeline|1|1", local("SELECT title || '|' || archive || '|' || sub_type FROM inv_mast WHERE key_id = 'QN-1001'"));
        assertEquals("Now|1|2", local("SELECT title || '|' || archive || '|' || display_order FROM inv_detail WHERE key_id = 'AN-1001'"));
        assertEquals("0", local("SELECT display_order FROM inv_detail WHERE key_id = 'AN-1002'"));
        assertEquals("QN-1001", local("SELECT parent_key FROM inv_detail WHERE title = 'Later'"));
        // Exactly one queued statement exists for each edit: the question update, the new option
        // and the reorder.
        assertEquals("1", local("SELECT COUNT(*) FROM sync_items WHERE sql_statement LIKE 'UPDATE inv_mast%Timeline%'"));
        assertEquals("1", local("SELECT COUNT(*) FROM sync_items WHERE sql_statement LIKE 'INSERT INTO inv_detail%Later%'"));
        assertEquals("1", local("SELECT COUNT(*) FROM sync_items WHERE sql_statement LIKE 'UPDATE inv_detail%display_order = 2%AN-1001%'"));
    }

    @Test
    public void surveysScreenCreatesReordersAndOpensASurvey() {
        MainActivity main = signIn("DEMO1");
        main.stopTimer();
        QualifierSurveyQuestionActivity surveys = openFromDrawer(main, R.id.nav_surveys, QualifierSurveyQuestionActivity.class);
        ((BaseActivity) surveys).stopTimer();
        RecyclerView list = surveys.findViewById(R.id.recycylerViewEditQualifiers);
        // One survey, QN-2001, is there before any is created.
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(surveys).clickMenuItem(R.id.action_create_qualifier);
        fillDialog("Booth visit?", false);
        // The list only shows the new survey after the main looper runs the posted refresh.
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The new question is stored with sub_type 2 and question_type 5, and it gets one option
        // with a default title.
        String key = local("SELECT key_id FROM inv_mast WHERE title = 'Booth visit?' AND sub_type = 2 AND question_type = 5");
        assertEquals("Untitled Option", local("SELECT title FROM inv_detail WHERE parent_key = ?", key));
        // Dragging the new survey from row 1 to row 0 swaps the display_order values: 0 for the
        // new one and 1 for QN-2001.
        drag(list, 1, 0);
        assertEquals("0", local("SELECT display_order FROM inv_mast WHERE key_id = ?", key));
        assertEquals("1", local("SELECT display_order FROM inv_mast WHERE key_id = 'QN-2001'"));
        assertEquals("1", local("SELECT COUNT(*) FROM sync_items WHERE sql_statement LIKE 'INSERT INTO inv_mast%Booth visit?%'"));

        // Row 0 is now the new survey, and tapping it opens its options screen under its own
        // title.
        row(surveys, 0).performClick();
        QualifierSurveyAnswerActivity options = follow(surveys, QualifierSurveyAnswerActivity.class);
        ((BaseActivity) options).stopTimer();
        assertEquals("Booth visit?", ((TextView) options.findViewById(R.id.textView_title)).getText().toString());
        assertTrue(((TextView) row(options, 0).findViewById(R.id.textView_edit_qualifier_label_elikem)).getText().toString().contains("Untitled Option"));
    }

    @Test
    public void syncDialogUploadsDownloadsAndShowsCounts() throws Exception {
        MainActivity main = signIn("DEMO1");
        // The scanned badge creates a local lead that is waiting to be uploaded.
        main.decodeBarcodeData(BADGE);
        // A lead that exists only on the server, waiting to be downloaded.
        insertServerLead("SV-1", "A10002", "Grace");
        ExhibitorPref pref = ExhibitorPref.getInstance(main, currentCode());
        // A stale exhibitor name that the sync must overwrite with the server's value.
        pref.writeIntoSharedPreferences("EXHIBITOR_NAME", "stale");

        openDrawerItem(main, R.id.nav_sync);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.class.getSimpleName());
        dialog.getDialog().findViewById(R.id.syncDownloadUpLoad_btn).performClick();
        TextView home = dialog.getDialog().findViewById(R.id.homeValue_textView);
        TextView device = dialog.getDialog().findViewById(R.id.deviceValue_textView);
        // Both counts reach 2 only when the local lead has been uploaded and the server lead has
        // come down.
        waitUntil(() -> !main.isSyncing() && "2".contentEquals(home.getText()) && "2".contentEquals(device.getText()));

        // The scanned lead reached the server once, not twice.
        assertEquals(1, server.query("SELECT key_id FROM leads_master WHERE badge_id = 'A10001' AND first_name = 'Ada'").size());
        assertEquals("0", local("SELECT COUNT(*) FROM sync_items"));
        assertEquals("Grace", local("SELECT first_name FROM leads_master WHERE key_id = 'SV-1'"));
        assertEquals(2, ((ListView) main.findViewById(R.id.listView_lead)).getAdapter().getCount());
        assertEquals("Northwind Instruments", pref.getExhibitorName());
        // The watermark now equals the latest seq in the server's changes table.
        assertEquals(server.query("SELECT MAX(seq) AS n FROM changes").get(0).get("n").toString(), pref.getWaterMark());
        String lastSync = ((TextView) dialog.getDialog().findViewById(R.id.lastSyncDate_textView)).getText().toString();
        assertTrue(lastSync, lastSync.startsWith("Last Sync: "));

        // The timer's 15th minute runs a full pass again: a change on the server comes down.
        main.stopTimer();
        idle();
        // Any pass still running from the dialog is drained first, so the timer pass starts from a
        // quiet state.
        waitUntil(() -> !main.isSyncing());
        server.query("UPDATE inv_detail SET title = 'Next quarter' WHERE key_id = 'AN-1001'");
        main.currentTimerMinute = 15;
        main.syncWorker();
        waitUntil(() -> "Next quarter".equals(local("SELECT title FROM inv_detail WHERE key_id = 'AN-1001'")));

        // a count asked for once the dialog has left its screen gives nothing, and fails nothing
        assertNull(new LeadCountAsyncTask(null, currentCode(), result -> fail()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());
    }

    @Test
    public void checksumAuditResetsServerOnlyRowsAndRecreatesDeviceOnlyRows() throws Exception {
        // This lead is created before sign-in, so the download copies it to the device.
        insertServerLead("SV-1", "A10002", "Grace");
        MainActivity main = signIn("DEMO1");
        SQLiteDatabase db = database();
        // Both changes are made straight in SQL, so nothing goes into sync_items. That leaves SV-1
        // only on the server and LOST-1 only on the device.
        db.execSQL("DELETE FROM leads_master WHERE key_id = 'SV-1'");
        db.execSQL("INSERT INTO leads_master (key_id, parent_key, client_id, show_id, badge_id, first_name, type, active, create_date,"
                + " updated) VALUES ('LOST-1', 'EX412', 'CL100', 'SH2025', 'A10003', 'Alan', 839, 1, 'October, 03 2025 11:00:00',"
                + " 'October, 03 2025 11:00:00')");

        // The audit downloads SV-1 again and uploads LOST-1, leaving the queue empty.
        main.runSync();
        waitUntil(() -> !main.isSyncing());
        assertEquals("Grace", local("SELECT first_name FROM leads_master WHERE key_id = 'SV-1'"));
        assertEquals("Alan", server.query("SELECT first_name FROM leads_master WHERE key_id = 'LOST-1'").get(0).get("first_name"));
        assertEquals("0", local("SELECT COUNT(*) FROM sync_items"));

        main.runSync(); // the next pass finds both sides equal and reports nothing more
        waitUntil(() -> !main.isSyncing());
        assertTrue(SyncSupport.isSyncedUp(main, currentCode()));
        // The server outbox is used as the assertion message. Exactly one report was sent, and it
        // names both mismatched keys.
        assertEquals(server.outbox().toString(), 1, server.outbox().size());
        String body = (String) server.outbox().get(0).get("body");
        assertEquals("Android_LR_Checksum_Failure", server.outbox().get(0).get("subject"));
        assertTrue(body, body.contains("SV-1") && body.contains("LOST-1"));
    }

    @Test
    public void checkInQrChecksInSyncsAndSignsOut() {
        MainActivity main = signIn("DEMO1");
        // A lead scanned before check-in shows that the check-in uploads pending leads.
        main.decodeBarcodeData(BADGE);

        // The server now links the device to another code, so the check-in is refused and the
        // stored code is kept.
        server.query("UPDATE devices SET access_code = 'DEMO2'");
        scan(main, "{\"commando\":\"checkin\"}");
        waitUntil(() -> "This device is not checked out with access code DEMO1".equals(message(latestDialog())));
        assertNotNull(currentCode());
        latestDialog().dismiss();

        server.query("UPDATE devices SET access_code = 'DEMO1'");
        long scanned = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - scanned > 1000); // the same code within a second is a double fire
        scan(main, "{\"commando\":\"checkin\"}");
        // A successful check-in finishes the screen, clears the code, marks the device checked in
        // on the server and uploads the lead.
        waitUntil(main::isFinishing);
        assertNull(currentCode());
        assertEquals(1, server.query("SELECT 1 FROM devices WHERE checked_in = 1").size());
        assertEquals(1, server.query("SELECT 1 FROM leads_master WHERE badge_id = 'A10001'").size());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Afterwards the app restarts through its own launch intent.
        assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent(), next.getComponent());
    }

    private void insertServerLead(String key, String badge, String firstName) {
        // The stamps and the EX412/CL100/SH2025 keys match the DEMO1 show, so downloads and syncs
        // include this row.
        server.query("INSERT INTO leads_master (key_id, parent_key, client_id, show_id, badge_id, first_name, type, active, create_date,"
                + " updated) VALUES (?, 'EX412', 'CL100', 'SH2025', ?, ?, 839, 1, 'October, 02 2025 10:00:00',"
                + " 'October, 02 2025 10:00:00')", key, badge, firstName);
    }

    // ---- driving the screens ----

    private static void idle() {
        // Runs everything that is due now on the main looper, including layout, posted clicks and
        // adapter refreshes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openDrawerItem(Activity activity, int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        activity.findViewById(itemId).performClick();
        idle();
    }

    private static <T extends Activity> T openFromDrawer(MainActivity main, int itemId, Class<T> type) {
        openDrawerItem(main, itemId);
        // Clicking the item starts the screen, and follow builds it as the activity that comes
        // next.
        return follow(main, type);
    }

    private static View row(Activity activity, int position) {
        return holder(activity, position).itemView;
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the looper is idled first and a missing row fails with its position.
        idle();
        RecyclerView list = activity.findViewById(R.id.recycylerViewEditQualifiers);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** Types into the open edit dialog, sets its hide box and saves. */
    private static void fillDialog(String text, boolean hide) {
        // The dialog is shown through posted work, so the looper is idled before latestDialog is
        // read.
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        ((CheckBox) dialog.findViewById(R.id.checkBoxHide)).setChecked(hide);
        clickDialogButton(BUTTON_POSITIVE);
    }

    /** A long press on row `from`, a move onto row `to` and the finger lifted, as ItemTouchHelper reads them. */
    private static void drag(RecyclerView list, int from, int to) {
        idle();
        // Every event uses the horizontal middle of the list and a y within the list, so both rows
        // are hit.
        float x = list.getWidth() / 2f;
        float fromY = centreY(list, list.findViewHolderForAdapterPosition(from).itemView);
        float toY = centreY(list, list.findViewHolderForAdapterPosition(to).itemView);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // The clock advances past the long-press timeout, plus a margin, so the drag starts while
        // the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long now = SystemClock.uptimeMillis();
        // The move and the lift share the down time of the first event, so they form one gesture;
        // the move jumps straight onto the target row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    private static float centreY(View list, View row) {
        int[] listAt = new int[2], rowAt = new int[2];
        list.getLocationInWindow(listAt);
        row.getLocationInWindow(rowAt);
        // The difference of the window positions gives the row's top within the list. For example,
        // a list at 100 and a row at 340 with height 80 give 340 - 100 + 40 = 280.
        return rowAt[1] - listAt[1] + row.getHeight() / 2f;
    }

    /** A camera scan from the lead list's scan button, handed back to the list as the system would. */
    private static void scan(MainActivity main, String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scan button on the lead list must start the camera for a result; the test asserts
        // that a request was made.
        main.findViewById(R.id.navigation_scan).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("scanner not started", request);
        EasyCaptureActivity camera = Robolectric.buildActivity(EasyCaptureActivity.class, request.intent).setup().get();
        ((CodeScannerView) camera.findViewById(R.id.scanner_view)).decode(text);
        // The camera finishes asynchronously after decoding, so the test polls until it is
        // finishing before reading its result.
        waitUntil(camera::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    private static String message(AlertDialog dialog) {
        // Returns null while no dialog exists, so waitUntil can poll this before the dialog
        // appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    // ---- lead.db ----

    private SQLiteDatabase database() {
        // Opens the show database of whichever code is current at the time of the call.
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), currentCode()).getReadableDatabase();
    }

    /** The first column of the first row, or null. */
    private String local(String sql, String... args) {
        // The args bind to the "?" placeholders in order. The cursor is closed even when no row is
        // found, and the result is then null.
        try (Cursor c = database().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
