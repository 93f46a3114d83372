/*
 * Checks the rules beneath the capture screens. These cover how a scanned string is split into
 * Badge fields, which scans are looked up online or refused, and the badge number lookup screen.
 * They also cover turning attendee list JSON into a Badge, prefix matching in LeadSearchIndex,
 * Parcel round trips of Lead, and the SQL text that SQLStatementGenerator queues for sync. Tests
 * that need a show sign in with DEMO1 first; the pure parsing checks run without signing in. The
 * helpers col, openedDetail and text come from CaptureJobsTest.
 */
package com.jalralor.lrv2;

import android.os.Parcel;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalralor.lrv2.database.sqlStatementGenerator.ColumnValue;
import com.jalralor.lrv2.database.sqlStatementGenerator.SQLStatementGenerator;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.search.LeadSearchIndex;
import com.jalralor.lrv2.utils.AttendeeListUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static com.jalralor.lrv2.CaptureJobsTest.col;
import static com.jalralor.lrv2.CaptureJobsTest.openedDetail;
import static com.jalralor.lrv2.CaptureJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules lead capture rests on: reading badges, the attendee list, lead search and the SQL queued for sync. */
public class CaptureRulesTest extends JobTestBase {


    /**
     * Joins twelve Badge fields with pipes, so each position is fixed and an empty field shows as
     * two adjacent pipes.
     */
    static String fields(Badge b) {
        return String.join("|", b.getBadgeId(), b.getFirstName(), b.getLastName(), b.getJobPosition(), b.getCompany(),
                b.getStreet(), b.getCity(), b.getState(), b.getZip(), b.getCountry(), b.getPhoneNumber(), b.getEmail());
    }

    @Test
    public void badgeSplitsADelimitedScanByTheShowsPattern() {
        MainActivity main = signIn("DEMO1");
        // Spaces around parts are trimmed and parts beyond the tenth are ignored; the scan has no
        // street or zip, so those stay empty.
        Badge full = new Badge(main, currentCode(), " A10009 ;Ada ;Byron;CTO;Works;Boston;MA;USA;555;a@x.org;extra");
        assertTrue(full.isBadgeIdValidated());
        assertEquals("A10009|Ada|Byron|CTO|Works||Boston|MA||USA|555|a@x.org", fields(full));
        // key_id and the time stamp are filled in when the Badge is built, not taken from the
        // scan.
        assertFalse(full.getKeyId().isEmpty() || full.getTimeStamp().isEmpty());
        // too few fields: the first part is kept as the id to look up online
        Badge partial = new Badge(main, currentCode(), "A10009;Ada");
        assertFalse(partial.isBadgeIdValidated());
        assertEquals("A10009", partial.getFailedDecryptionBadgeId());
        // one part: nothing to look up
        Badge single = new Badge(main, currentCode(), "A10009");
        assertFalse(single.isBadgeIdValidated());
        assertNull(single.getFailedDecryptionBadgeId());
        // a full record without a badge number is no badge
        assertFalse(new Badge(main, currentCode(), ";Ada;Byron;CTO;Works;Boston;MA;USA;555;a@x.org").isBadgeIdValidated());
    }

    @Test
    public void scanRules_sixCharacterAndPartialIdsAreLookedUpOnline_elseNotAValidBadge() {
        MainActivity main = signIn("DEMO1");
        // The attendee exists only on the server, so capturing it needs the online lookup.
        server.query("INSERT INTO attendees (BADGE_ID, FIRST_NAME, LAST_NAME, COMPANY_NAME) VALUES (?, ?, ?, ?)",
                "B77777", "Alan", "Kay", "Dynabook");
        // a scanner's CR/LF is dropped before the six-character test; the id is new on the server
        main.decodeBarcodeData("B77777\r\n");
        // The online lookup completes later, so the test polls the database instead of checking at
        // once.
        waitUntil(() -> !col("SELECT key_id FROM leads_master WHERE badge_id = 'B77777'").isEmpty());
        assertEquals(List.of("Alan Kay Dynabook"),
                col("SELECT first_name||' '||last_name||' '||company_name FROM leads_master WHERE badge_id = 'B77777'"));
        // Takes the detail started for B77777 off the queue, so the next openedDetail call would
        // see only later starts.
        openedDetail(main);
        // too few fields: the first part is the exposed badge id, found in the attendee cache
        main.decodeBarcodeData("A10002;Grace");
        waitUntil(() -> !col("SELECT key_id FROM leads_master WHERE badge_id = 'A10002'").isEmpty());
        assertEquals(List.of("Hopper"), col("SELECT last_name FROM leads_master WHERE badge_id = 'A10002'"));
        // a six-character id nobody has
        main.decodeBarcodeData("ZZ9999");
        // This toast follows a failed lookup, so it is polled for.
        waitUntil(() -> "This is not a valid badge".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Empty text, a plain word and a JSON object are refused at once, without any lookup.
        for (String junk : new String[]{"", "hello", "{\"first\":\"Ada\"}"}) {
            main.decodeBarcodeData(junk);
            assertEquals(junk, "This is not a valid badge", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // None of the refused scans added a row; only the two badges that were found are stored.
        assertEquals(List.of("A10002", "B77777"), col("SELECT badge_id FROM leads_master ORDER BY badge_id"));
    }

    @Test
    public void badgeNumberRules_serverLookup_notFound_emptyRefused() {
        signIn("DEMO1");
        server.query("INSERT INTO attendees (BADGE_ID, FIRST_NAME, LAST_NAME) VALUES (?, ?, ?)", "B88888", "Edsger", "Dijkstra");
        AddByBadgeIdActivity add = Robolectric.buildActivity(AddByBadgeIdActivity.class).setup().get();
        EditText box = add.findViewById(R.id.et_badge_id_look_up);
        add.findViewById(R.id.btn_search).performClick();
        // An empty box is refused before any lookup takes place.
        assertTrue(text(add, R.id.tv_indicator).startsWith("Please enter badge #"));
        box.setText("NOPE42");
        add.findViewById(R.id.btn_search).performClick();
        // NOPE42 is neither cached nor on the server, so the screen reports it and stays open.
        waitUntil(() -> text(add, R.id.tv_indicator).startsWith("Record not found"));
        assertFalse(add.isFinishing());
        box.setText("B88888");
        add.findViewById(R.id.btn_search).performClick();
        waitUntil(add::isFinishing);
        // The found attendee goes back to the caller as Badge JSON in the ADD_LEAD_BY_ID_DATA
        // extra.
        Badge found = new Gson().fromJson(shadowOf(add).getResultIntent().getStringExtra("ADD_LEAD_BY_ID_DATA"), Badge.class);
        assertEquals("B88888 Edsger Dijkstra", found.getBadgeId() + " " + found.getFirstName() + " " + found.getLastName());

        // an attendee cache that cannot be read still leaves the lookup to the server
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "DEMO1" + AddByBadgeIdActivity.CACHE_FILE_NAME_SUFFIX + AddByBadgeIdActivity.CACHE_FILE_EXTENSION);
        // Replacing the cache file with a directory of the same name makes reading it fail, yet
        // the lookup must still finish through the server.
        assertTrue(cache.delete() && cache.mkdir());
        AddByBadgeIdActivity again = Robolectric.buildActivity(AddByBadgeIdActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_badge_id_look_up)).setText("B88888");
        again.findViewById(R.id.btn_search).performClick();
        waitUntil(again::isFinishing);
    }

    /**
     * COLUMNS gives each value's position in the DATA rows; names come in mixed case and order,
     * values may be null or padded, and some columns are not Badge fields.
     */
    static final String LIST = "{\"success\":true,\"attendees\":{\"COLUMNS\":[\"FIRST_NAME\",\"badge_id\",\"LAST_NAME\",\"ADDRESS1\","
            + "\"ZIP_CODE\",\"MEMBER_NUMBER\"],\"DATA\":[[\"Ada\",\"A10001\",\"Byron\",\"12 Engine Row\",null,\"M1\"],"
            + "[\"Grace\",\" A10002 \",\"Hopper\",\"400 Harbor Way\",\"22201\",\"M2\"]]}}";

    @Test
    public void attendeeListJsonRowsBecomeBadges() {
        // Matched by badge id regardless of case and after trimming the stored value ' A10002 '.
        Badge grace = AttendeeListUtils.doJsonDeserializationAll(LIST, "a10002");
        assertEquals("A10002|Grace|Hopper|||400 Harbor Way|||22201|||", fields(grace));
        // The Single variant returns the first DATA row.
        assertEquals("A10001|Ada|Byron|||12 Engine Row||||||", fields(AttendeeListUtils.doJsonDeserializationSingle(LIST)));
        assertNull(AttendeeListUtils.doJsonDeserializationAll(LIST, "A10003"));
        // A false success flag, empty text and an empty DATA array each give null rather than an
        // exception.
        assertNull(AttendeeListUtils.doJsonDeserializationAll(LIST.replace("true", "false"), "A10001"));
        assertNull(AttendeeListUtils.doJsonDeserializationAll("", "A10001"));
        assertNull(AttendeeListUtils.doJsonDeserializationSingle("{\"success\":true,\"attendees\":{\"COLUMNS\":[\"BADGE_ID\"],\"DATA\":[]}}"));
    }

    static Lead lead(String key, String first, String last, String title, String company) {
        // Only key, badge id (the same as the key), names, title and company are set; the other
        // text fields are empty and the last argument is null.
        return new Lead(key, key, first, last, "", "", "", "", title, company, "", "", "", "", "", null);
    }

    static TreeSet<String> keys(List<Lead> leads) {
        TreeSet<String> keys = new TreeSet<>();
        for (Lead l : leads) keys.add(l.getKeyId());
        // A set hides duplicates, so comparing sizes makes a lead returned twice fail.
        assertEquals("a lead listed twice", keys.size(), leads.size());
        return keys;
    }

    @Test
    public void leadSearchIndexMatchesPrefixesOfNamesTitleAndCompany() {
        LeadSearchIndex index = new LeadSearchIndex();
        // An index that has never been refreshed returns an empty list, not null.
        assertTrue(index.searchPrefix("a").isEmpty());
        index.refreshSearchIndex(Arrays.asList(
                lead("K1", "Ada", "Byron", "Chief Engineer", "Analytical Works"),
                lead("K2", "Grace", "Hopper", "Director of Systems", "Cobol Labs"),
                lead("K3", "Alan", null, "Research Lead", "Bletchley Data")));
        // First and last name are also indexed together with a space, so a prefix can run into the
        // last name.
        assertEquals(new TreeSet<>(List.of("K1")), keys(index.searchPrefix("ada b")));      // full name
        assertEquals(new TreeSet<>(List.of("K1", "K3")), keys(index.searchPrefix("a")));     // first name and company, once each
        assertEquals(new TreeSet<>(List.of("K2")), keys(index.searchPrefix("hop")));         // last name
        assertEquals(new TreeSet<>(List.of("K2")), keys(index.searchPrefix("director o")));  // job title
        assertEquals(new TreeSet<>(List.of("K3")), keys(index.searchPrefix("bletchley")));   // company, despite a missing last name
        assertTrue(index.searchPrefix("zebra").isEmpty());

        // a refresh with another, shorter list forgets the leads that are gone
        index.refreshSearchIndex(List.of(lead("K4", "Alice", "Ng", "Analyst", "Acme")));
        // Alice, Analyst and Acme all start with a, yet K4 is listed once.
        assertEquals(new TreeSet<>(List.of("K4")), keys(index.searchPrefix("a")));
        assertTrue(index.searchPrefix("hop").isEmpty());
    }

    @Test
    public void leadCrossesScreensWholeInAParcel() {
        Parcel parcel = Parcel.obtain();
        new Lead("K1", "A10001", "Ada", "Byron", "ada.byron@example.com", "12 Engine Row", "", "Boston", "CTO", "Works", "USA",
                "555", "MA", "02134", "March, 05 2026 10:00:00", null).writeToParcel(parcel, 0);
        // Writing left the position at the end, and reads start from the current position, so the
        // parcel is rewound first.
        parcel.setDataPosition(0);
        Lead copy = Lead.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Fields from both ends of the constructor are compared, including the stamp text.
        assertEquals("A10001|Ada|ada.byron@example.com|02134|March, 05 2026 10:00:00",
                String.join("|", copy.getBadgeId(), copy.getFirstName(), copy.getEmail(), copy.getZipCode(), copy.getStamp()));
    }

    static ColumnValue cv(String name, String value) {
        return new ColumnValue(name, value, ColumnValue.Type.Text);
    }

    @Test
    public void sqlStatementGeneratorWritesTheSqlTheServerReplays() {
        ArrayList<ColumnValue> row = new ArrayList<>(List.of(cv("key_id", "K1"), cv("last_name", "O'Neil"),
                cv("title", ""), cv("phone", null), new ColumnValue("active", "1", ColumnValue.Type.Integer)));
        // Text values are quoted with inner quotes doubled, an empty string stays '', null becomes
        // the bare word null, and Integer values stay unquoted.
        assertEquals("INSERT INTO leads_master (key_id, last_name, title, phone, active) VALUES ('K1', 'O''Neil', '', null, 1)",
                SQLStatementGenerator.insert("leads_master", row));
        ArrayList<ColumnValue> change = new ArrayList<>(List.of(new ColumnValue("active", "0", ColumnValue.Type.Integer),
                cv("updated", "October, 01 2025 09:00:00")));
        assertEquals("UPDATE leads_detail SET active = 0, updated = 'October, 01 2025 09:00:00' WHERE key_id = 'K1' AND active = 1",
                SQLStatementGenerator.update("leads_detail", change, "key_id = 'K1' AND active = 1"));
        // An empty condition leaves out the WHERE clause entirely, so the statement applies to
        // every row.
        assertEquals("UPDATE leads_detail SET active = 0, updated = 'October, 01 2025 09:00:00'",
                SQLStatementGenerator.update("leads_detail", change, ""));
        // A missing table name or an empty column list gives null instead of a statement.
        assertNull(SQLStatementGenerator.insert("", row));
        assertNull(SQLStatementGenerator.insert("leads_master", new ArrayList<>()));
    }
}
