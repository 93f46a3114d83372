/*
 * Runs the app end to end under Robolectric: each test signs in with the DEMO1 code, captures a
 * lead by one route, and then checks three things. It checks the row written to the show's
 * lead.db, that a matching sync statement was queued or already replayed on the server, and the
 * screen opened next. Robolectric records started activities without launching them. So each child
 * screen started for a result is built from the captured intent, and its result is fed back to the
 * starter by hand. The static helpers col, openedDetail and text are also used by
 * CaptureRulesTest.
 */
package com.jalralor.lrv2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.tabs.TabLayout;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.jalralor.lrv2.lead.note.NoteActivity;
import com.jalralor.lrv2.manualentry.ManualEntryItem;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.search.SearchActivity;
import com.scandecode.ScanDecode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capturing a lead (camera, hardware scanner, badge number, manual entry), its detail, notes and search. */
public class CaptureJobsTest extends JobTestBase {

    /**
     * Semicolon-separated scans in the order id, first, last, title, company, city, state,
     * country, phone, email: the ten-part layout that Badge reads as a full record.
     */
    static final String ADA = "A10001;Ada;Byron;Chief Engineer;Analytical Works;Boston;MA;USA;+1 555 0111;ada.byron@example.com";
    static final String GRACE = "A10002;Grace;Hopper;Director of Systems;Cobol Labs;Arlington;VA;USA;+1 555 0122;g.hopper@example.com";

    /** First column of each row of a query on the signed-in show's lead.db. */
    static List<String> col(String sql, String... args) {
        // Opens the database through DatabaseHelper for the current access code, so the query sees
        // the file the app itself writes.
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<>();
        // The cursor is closed once read; getString(0) gives null for a NULL column, so the list
        // may hold nulls.
        try (Cursor c = DatabaseHelper.getInstance(app, Configurator.getInstance(app).getCurrentAccessCode())
                .getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** The statement waits once in sync_items, or a sync pass (a BaseActivity's timer, after 5 s) already ran it on the server. */
    void assertQueued(String like, String serverCheck, Object... args) {
        // The LIKE pattern is matched against the generated statement text, so string values
        // appear with their quotes, as in %'A10001'%.
        int queued = col("SELECT sql_statement FROM sync_items WHERE sql_statement LIKE ?", like).size();
        // Either outcome passes, because a sync pass may already have drained sync_items; the
        // statement must then show its effect in the server's database. Two queued copies fail.
        assertTrue(like, queued == 1 || !server.query(serverCheck, args).isEmpty());
    }

    /** Runs the activity `from` started for a result until it finishes, and hands the result back to `from`. */
    static <T extends Activity> void runForResult(Activity from, IntentForResult request, Class<T> type, Consumer<T> onScreen) {
        // A wrong target class fails here instead of later, when the screen is built.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, as the system would.
        T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        onScreen.accept(screen);
        // The screen must call finish itself, for example after a save or a decoded scan.
        waitUntil(screen::isFinishing);
        // Replays onActivityResult on the starter with the screen's own result code and data; this
        // is how the starter learns of the new lead.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Drains the main looper so that anything posted by the result handler has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lead detail MainActivity opened last, set up; asserts DETAIL_REQUEST_CODE and that the lead exists. */
    static ActivityController<LeadDetailActivity> openedDetail(Activity from) {
        // Each call takes one entry off the shadow's queue of starts for result, so call it once
        // per expected screen.
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // Class and request code are joined into one string so that a failure shows both.
        assertEquals(LeadDetailActivity.class.getName() + " " + BaseActivity.DETAIL_REQUEST_CODE, request.intent.getComponent().getClassName() + " " + request.requestCode);
        ActivityController<LeadDetailActivity> detail = Robolectric.buildActivity(LeadDetailActivity.class, request.intent).setup();
        // A detail screen that is already finishing right after setup is treated as one whose lead
        // was not found.
        assertFalse("lead not found", detail.get().isFinishing());
        return detail;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Fails with ClassCastException when the id is not a TextView, and with NullPointerException
     * when it is not in the tree.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cameraScanCapturesLeadAndOpensIt() {
        MainActivity main = signIn("DEMO1");
        // With the permission granted up front, the scan button is expected to start the camera
        // screen for a result rather than ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.navigation_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.CAMERA_REQUEST_CODE, camera.requestCode);
        // The decoded text becomes the camera screen's result, which runs the capture in
        // MainActivity.
        runForResult(main, camera, EasyCaptureActivity.class,
                cam -> assertTrue(((CodeScannerView) cam.findViewById(R.id.scanner_view)).decode(ADA)));

        // The row is read back as one pipe-joined string so that every stored column, including
        // type, active and parent_key, is compared in one assertion.
        assertEquals(List.of("Ada|Byron|Chief Engineer|Analytical Works|ada.byron@example.com|839|1|EX412"),
                col("SELECT first_name||'|'||last_name||'|'||title||'|'||company_name||'|'||email||'|'||type||'|'||active"
                        + "||'|'||parent_key FROM leads_master WHERE badge_id = 'A10001'"));
        assertQueued("INSERT INTO leads_master %'A10001'%", "SELECT 1 FROM leads_master WHERE badge_id = ?", "A10001");
        // Once the result is handled, MainActivity starts the detail for the new lead without a
        // tap.
        assertEquals("Ada Byron", text(openedDetail(main).get(), R.id.textView_lead_item_name));
    }

    @Test
    public void ironmanScanOnListAndOnLeadDetailCapturesLeads() {
        // The model is set before signIn because it selects the hardware scanner path that this
        // test drives through ScanDecode.
        ShadowBuild.setModel("KT55");
        MainActivity main = signIn("DEMO1");
        // deliverScan returns true when a listener took the scan; the list screen then opens the
        // detail by itself.
        assertTrue(ScanDecode.deliverScan(ADA));
        ActivityController<LeadDetailActivity> detail = openedDetail(main);
        assertEquals(1, col("SELECT key_id FROM leads_master WHERE badge_id = 'A10001'").size());
        // a scan made on the detail screen goes back to the list (DETAIL_REQUEST_CODE) and becomes the next lead
        assertTrue(ScanDecode.deliverScan(GRACE));
        assertTrue(detail.get().isFinishing());
        // The detail's result is handed back by hand, since Robolectric does not return it.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        assertEquals(List.of("Grace Hopper"), col("SELECT first_name||' '||last_name FROM leads_master WHERE badge_id = 'A10002'"));
        assertEquals("Grace Hopper", text(openedDetail(main).get(), R.id.textView_lead_item_name));
    }

    @Test
    public void sunmiBroadcastScanCapturesLead() {
        // This model makes the app take scans from a broadcast intent instead.
        ShadowBuild.setModel("L2s");
        MainActivity main = signIn("DEMO1");
        // The scanned text travels in the broadcast's data extra.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", GRACE));
        // Receivers run on the main looper, so idling it delivers the scan.
        shadowOf(Looper.getMainLooper()).idle();
        assertQueued("INSERT INTO leads_master %'A10002'%", "SELECT 1 FROM leads_master WHERE badge_id = ?", "A10002");
        assertEquals("Grace Hopper", text(openedDetail(main).get(), R.id.textView_lead_item_name));
    }

    @Test
    public void badgeNumberFromTheCachedListAddsLead() {
        MainActivity main = signIn("DEMO1");
        main.findViewById(R.id.navigation_manual_entry).performClick();
        // The manual-entry button first opens the badge number lookup, not the typed form.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.ADD_BY_BADGE_ID_REQUEST_CODE, request.requestCode);
        runForResult(main, request, AddByBadgeIdActivity.class, add -> {
            ((EditText) add.findViewById(R.id.et_badge_id_look_up)).setText("a10003");
            add.findViewById(R.id.btn_search).performClick();
        });
        assertEquals("Record added", ShadowToast.getTextOfLatestToast());
        // A10003 is not one of the scan constants here; its details come from the cached attendee
        // list.
        assertEquals(List.of("Alan Turing Bletchley Data"),
                col("SELECT first_name||' '||last_name||' '||company_name FROM leads_master WHERE badge_id = 'A10003'"));
        assertQueued("INSERT INTO leads_master %'A10003'%", "SELECT 1 FROM leads_master WHERE badge_id = ?", "A10003");
        assertEquals("Alan Turing", text(openedDetail(main).get(), R.id.textView_lead_item_name));
    }

    @Test
    public void manualEntrySavesTypedLead() {
        MainActivity main = signIn("DEMO1");
        main.findViewById(R.id.navigation_manual_entry).performClick();
        // Adding without a badge closes the lookup, and MainActivity then starts the manual entry
        // form for a result.
        runForResult(main, shadowOf(main).getNextStartedActivityForResult(), AddByBadgeIdActivity.class,
                add -> add.findViewById(R.id.btn_add_without_badge).performClick());
        IntentForResult manual = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.MANUAL_ENTRY_REQUEST_CODE, manual.requestCode);
        runForResult(main, manual, ManualEntryActivity.class, entry -> {
            View save = entry.findViewById(R.id.btn_save);
            // Save stays disabled until fields are filled, and the loop below fills two of them.
            assertFalse(save.isEnabled());
            LinearLayout form = entry.findViewById(R.id.ll_manual_entry);
            // The form's fields are built at runtime, so each EditText is found by walking the
            // layout and identified by the ManualEntryItem in its tag.
            for (int i = 0; i < form.getChildCount(); i++) {
                if (!(form.getChildAt(i) instanceof EditText)) continue;
                EditText field = (EditText) form.getChildAt(i);
                String column = ((ManualEntryItem) field.getTag()).getDbColumn();
                // TYPE_NULL in the class bits would mean that no soft keyboard opens for the
                // field.
                assertTrue(column + " has no keyboard", (field.getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_NULL);
                if (column.equals("FIRST_NAME")) field.setText("Barbara");
                if (column.equals("COMPANY_NAME")) field.setText("Liskov Systems");
            }
            assertTrue(save.isEnabled());
            save.performClick();
        });
        // badge_id = '' selects the lead entered without a badge; the last name left blank shows
        // as two adjacent pipes.
        assertEquals(List.of("Barbara||Liskov Systems|839"),
                col("SELECT first_name||'|'||last_name||'|'||company_name||'|'||type FROM leads_master WHERE badge_id = ''"));
        // There is no badge id to match, so both the queued statement and the server row are found
        // by first name.
        assertQueued("INSERT INTO leads_master %'Barbara'%", "SELECT 1 FROM leads_master WHERE first_name = ?", "Barbara");
        assertEquals("Barbara", text(openedDetail(main).get(), R.id.textView_lead_item_name));
    }

    /** The text of each row of the detail's question list, answers prefixed with [x] or [ ]. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, so
            // callers first wait until the last needed position is bound.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            CheckBox box = row.findViewById(R.id.checkbox_answer_list_group_item);
            // Question headers have no checkbox, which is how header rows are told apart from
            // answers.
            out.add(box == null ? text(row, R.id.listHeader_question)
                    : (box.isChecked() ? "[x] " : "[ ] ") + text(row, R.id.txtView_answer_list_group_item));
        }
        return out;
    }

    @Test
    public void detailShowsQuestionsAndChecksAnswers() {
        MainActivity main = signIn("DEMO1");
        // decodeBarcodeData is called directly on the activity, skipping any scanner, and leads to
        // the detail just as a scan does.
        main.decodeBarcodeData(ADA);
        LeadDetailActivity detail = openedDetail(main).get();
        String lead = col("SELECT key_id FROM leads_master WHERE badge_id = 'A10001'").get(0);
        assertEquals("Chief Engineer", text(detail, R.id.textView_lead_item_position));
        assertEquals("Analytical Works", text(detail, R.id.textView_lead_item_company));
        TabLayout tabs = detail.findViewById(R.id.lead_detail_tab_layout);
        assertEquals("QUALIFIERS SURVEYS NOTES", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText());
        RecyclerView list = detail.findViewById(R.id.lead_detail_recycler_view);
        // The adapter fills later, so the test waits until position 3, the last row of the first
        // tab, is bound.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals(List.of("Purchase timeframe", "[ ] Within 3 months", "[ ] 3 to 6 months", "[ ] Just looking"), rows(list));

        // Position 2 is the second answer; clicking its checkbox writes an active checkmark row in
        // leads_detail linked to that answer's key, AN-1002.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox_answer_list_group_item).performClick();
        String check = "SELECT active FROM leads_detail WHERE type = 141 AND sub_type = 1 AND link_key = 'AN-1002' AND parent_key = ?";
        assertEquals(List.of("1"), col(check, lead));
        assertQueued("INSERT INTO leads_detail %'AN-1002'%", "SELECT 1 FROM leads_detail WHERE link_key = ?", "AN-1002");
        // A second click keeps the row and sets active to 0, which queues an UPDATE instead of a
        // delete.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox_answer_list_group_item).performClick();
        assertEquals(List.of("0"), col(check, lead));
        assertQueued("UPDATE leads_detail SET active = 0%", "SELECT 1 FROM leads_detail WHERE link_key = ? AND active = 0", "AN-1002");

        // The second tab reuses the same RecyclerView, so the wait is on its new item count.
        tabs.getTabAt(1).select();
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(List.of("Would you like a demo?", "[ ] Yes", "[ ] No"), rows(list));
    }

    @Test
    public void noteIsWrittenInNoteActivityAndShownOnDetail() {
        MainActivity main = signIn("DEMO1");
        main.decodeBarcodeData(ADA);
        ActivityController<LeadDetailActivity> detail = openedDetail(main);
        ((TabLayout) detail.get().findViewById(R.id.lead_detail_tab_layout)).getTabAt(2).select();
        Activity d = detail.get();
        assertEquals("ADD NOTE", text(d, R.id.button_edit_note));
        d.findViewById(R.id.button_edit_note).performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        // The detail is paused while the note screen is in front, so that resume below reloads the
        // note as returning to a screen does.
        detail.pause();
        // The note screen was started without a request for a result, so the detail learns of the
        // note only by resuming.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        ((EditText) note.findViewById(R.id.note_edit_text)).setText("Wants a demo in May");
        note.findViewById(R.id.note_save_button).performClick();
        assertTrue(note.isFinishing());
        detail.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wants a demo in May", text(d, R.id.textViewNote));
        assertEquals("EDIT NOTE", text(d, R.id.button_edit_note));
        // The note is a leads_detail row with sub_type 2, unlike the sub_type 1 answer checkmarks.
        assertEquals(List.of("Wants a demo in May"), col("SELECT description FROM leads_detail WHERE type = 141 AND sub_type = 2"));
        // Saving the note accounts for both an INSERT of the note row and an UPDATE that sets its
        // text.
        assertQueued("INSERT INTO leads_detail %", "SELECT 1 FROM leads_detail WHERE sub_type = 2");
        assertQueued("UPDATE leads_detail SET description = 'Wants a demo in May'%",
                "SELECT 1 FROM leads_detail WHERE description = ?", "Wants a demo in May");
    }

    @Test
    public void searchFindsLeadByPrefixAndOpensIt() {
        MainActivity main = signIn("DEMO1");
        main.decodeBarcodeData(ADA);
        // Two leads are captured so that the search has one to leave out.
        main.decodeBarcodeData(GRACE);
        main.findViewById(R.id.search_leads_fab).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.editText_search)).setText("Cobol L");
        ListView results = search.findViewById(R.id.recycler_view_lead_search);
        // The results filter as the text changes, and exactly one lead should remain.
        assertEquals(1, results.getAdapter().getCount());
        // Tapping the row starts the detail for a result, with the lead's key_id in LEAD_KEY_ID.
        results.performItemClick(null, 0, 0);
        IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(col("SELECT key_id FROM leads_master WHERE badge_id = 'A10002'").get(0),
                detail.intent.getStringExtra("LEAD_KEY_ID"));
        assertEquals("Grace Hopper", text(Robolectric.buildActivity(LeadDetailActivity.class, detail.intent).setup().get(),
                R.id.textView_lead_item_name));
    }
}
