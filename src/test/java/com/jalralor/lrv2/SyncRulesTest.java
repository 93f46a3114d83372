/*
 * Each test signs in through signedIn, takes the current access code, calls the sync classes
 * directly and checks the effect in the device database through local() or on the server object
 * from JobTestBase, whose query method also writes rows. database() and local() look the database
 * up on every call, so they follow whichever access code is current.
 */
package com.jalralor.lrv2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.sqlStatementGenerator.RecreateSQLStatementUtils;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sync18.CheckSum;
import com.jalralor.lrv2.sync18.DownloadSyncData;
import com.jalralor.lrv2.sync18.SyncSupport;
import com.jalralor.lrv2.sync18.UploadSyncData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules the sync pass rests on: the voiding pass, checksums, recreated INSERTs and the download upsert. */
public class SyncRulesTest extends JobTestBase {

    /**
     * Quoted so it splices straight into a VALUES list as an SQL text literal; the
     * recreated-INSERT test expects the server to give back the text without the quotes.
     */
    private static final String DATE = "'October, 04 2025 12:00:00'";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Signs in with the sync timer stopped, so that only the test's own calls reach the server. */
    private MainActivity signedIn() {
        MainActivity main = signIn("DEMO1");
        main.stopTimer();
        return main;
    }

    @Test
    public void voidingPassOfShow999BlanksTheBadgeAndKeepsTheLeadsDetails() {
        MainActivity main = signedIn();
        // Split on ';' into badge A10001, first name, last name, title, company, city, state,
        // country, phone and email; the email is not checked afterwards.
        main.decodeBarcodeData("A10001;Ada;Byron;Chief Engineer;Analytical Works;Boston;MA;USA;+1 555 0111;ada.byron@example.com");
        ExhibitorPref.getInstance(context, currentCode()).writeIntoSharedPreferences("SHOW_ID", "-999");
        // The show id -999 is set in both the exhibitor preference and the stored lead before the
        // pass runs.
        database().execSQL("UPDATE leads_master SET show_id = '-999'");

        main.syncWorker();
        waitUntil(() -> !main.isSyncing());
        // The leading '|' means badge_id came back empty; in SQLite a NULL operand makes the whole
        // || string NULL, so a NULL field would make local() return null.
        assertEquals("|Ada|Byron|Chief Engineer|Analytical Works|Boston|MA|USA|+1 555 0111", local("SELECT badge_id || '|' || first_name"
                + " || '|' || last_name || '|' || title || '|' || company_name || '|' || city || '|' || state || '|' || country"
                + " || '|' || phone FROM leads_master"));
        assertEquals("0", local("SELECT COUNT(*) FROM sync_items"));
    }

    @Test
    public void deviceChecksumsMatchTheServersKeyListsAndNameTheTableThatDiffers() throws Exception {
        // Mixed-case keys: both sides sort them as stored and upper-case the joined list before hashing.
        for (String key : new String[]{"SV-2", "lead-lc"}) {
            // The two ? bind to give rows SV-2 with badge B-SV-2 and lead-lc with badge B-lead-lc.
            server.query("INSERT INTO leads_master (key_id, badge_id, parent_key, client_id, show_id, type, active, create_date, updated)"
                    + " VALUES (?, ?, 'EX412', 'CL100', 'SH2025', 839, 1, " + DATE + ", " + DATE + ")", key, "B-" + key);
        }
        server.query("INSERT INTO leads_detail (key_id, parent_key, link_key, client_id, show_id, type, sub_type, active, create_date,"
                + " updated) VALUES ('qd-1', 'lead-lc', 'AN-1001', 'CL100', 'SH2025', 141, 1, 1, " + DATE + ", " + DATE + ")");
        signedIn();
        AccessCode code = currentCode();
        assertEquals(Collections.emptyList(), mismatches(code));

        database().execSQL("DELETE FROM inv_detail WHERE key_id = 'AN-2002'");
        // Removing one inv_detail row changes that table's checksum alone, and the difference is
        // reported under the name answers, not inv_detail.
        assertEquals(List.of("answers"), mismatches(code));

        // a key list that cannot be read gives no checksum, rather than one of an empty table
        database().execSQL("DROP TABLE inv_detail");
        assertThrows(IllegalStateException.class, () -> new CheckSum(context, code));
    }

    @Test
    public void recreatedInsertRebuildsTheDeviceRowOnTheServer() {
        signedIn();
        AccessCode code = currentCode();
        // A row only the device holds: scanner_id set, address1 an empty string, Address2 not
        // given and the apostrophe doubled as SQL requires.
        database().execSQL("INSERT INTO leads_master (key_id, parent_key, client_id, show_id, badge_id, first_name, company_name,"
                + " address1, zip_code, scanner_id, type, active, create_date, updated) VALUES ('LOST-2', 'EX412', 'CL100', 'SH2025',"
                + " 'A10004', 'Katherine', 'O''Neil Dynamics', '', '02134', 'SC-1', 839, 1, " + DATE + ", " + DATE + ")");

        String insert = RecreateSQLStatementUtils.getRecreateStatementFromRecord(context, code, "leads_master", "LOST-2");
        // The statement doubles as the assertion message, so a failure prints it; scanner_id must
        // be left out though the row holds SC-1.
        assertFalse(insert, insert.contains("scanner_id"));
        SyncSupport.saveSyncItem(context, code, insert);
        assertTrue(UploadSyncData.uploadSyncItems(context, code));
        Map<String, Object> row = server.query("SELECT badge_id, company_name, address1, Address2, zip_code, type, create_date"
                + " FROM leads_master WHERE key_id = 'LOST-2'").get(0);
        // Traced: the doubled quote arrives as O'Neil, the empty address1 stays empty between two
        // bars, the unset Address2 prints as null, type comes back as 839 and create_date as DATE
        // without its quotes.
        assertEquals("A10004|O'Neil Dynamics||null|02134|839|October, 04 2025 12:00:00", row.get("badge_id") + "|"
                + row.get("company_name") + "|" + row.get("address1") + "|" + row.get("Address2") + "|" + row.get("zip_code") + "|"
                + row.get("type") + "|" + row.get("create_date"));

        // A key with no row gives null, and so does the table name master_detail even for the
        // existing key LOST-2.
        assertNull(RecreateSQLStatementUtils.getRecreateStatementFromRecord(context, code, "leads_master", "NO-SUCH-KEY"));
        assertNull(RecreateSQLStatementUtils.getRecreateStatementFromRecord(context, code, "master_detail", "LOST-2"));
    }

    @Test
    public void downloadUpdatesRowsByKeyIdInsertsNewOnesAndKeepsTheWatermark() {
        signedIn();
        AccessCode code = currentCode();
        // COLUMNS names the fields once and each DATA row lists values in that order, so the first
        // row is AN-1001 with title Soon.
        String answers = "{\"COLUMNS\":[\"KEY_ID\",\"TITLE\",\"PARENT_KEY\",\"CLIENT_ID\",\"TYPE\",\"ACTIVE\"],"
                + "\"DATA\":[[\"AN-1001\",\"Soon\",\"QN-1001\",\"CL100\",670,1],[\"AN-1004\",\"Never\",\"QN-1001\",\"CL100\",670,1]]}";
        DownloadSyncData.doJsonDeserialization("{\"success\":true,\"end_watermark\":\"77\",\"DEVICE_NAME\":\"Booth 412\","
                + "\"QUALIFIERS\":{\"inv_mast\":\"\",\"inv_detail\":" + answers + "},\"LEADS\":{}}", context, code, false);

        // A count of 1 shows AN-1001 was updated by key_id rather than added again; display_order,
        // absent from COLUMNS, must read 1.
        assertEquals("1|Soon|1", local("SELECT COUNT(*) || '|' || title || '|' || display_order FROM inv_detail WHERE key_id = 'AN-1001'"));
        assertEquals("Never", local("SELECT title FROM inv_detail WHERE key_id = 'AN-1004'"));
        ExhibitorPref pref = ExhibitorPref.getInstance(context, code);
        assertEquals("77", pref.getWaterMark());
        assertEquals("Booth 412", pref.getDeviceName());

        // a table block without COLUMNS fails alone: rolled back, the database left free and the watermark kept
        DownloadSyncData.doJsonDeserialization("{\"success\":true,\"end_watermark\":\"78\",\"QUALIFIERS\":{\"inv_detail\":"
                + "{\"DATA\":[[\"AN-1005\",\"Later\"]]}},\"LEADS\":{}}", context, code, false);
        assertFalse(database().inTransaction());
        assertEquals("77", ExhibitorPref.getInstance(context, code).getWaterMark());
    }

    private List<String> mismatches(AccessCode code) throws Exception {
        CheckSum device = new CheckSum(context, code);
        device.compare(new CheckSum(CheckSum.getCheckSumJsonFromServer(context, code), code));
        return device.getMismatchList();
    }

    private SQLiteDatabase database() {
        return DatabaseHelper.getInstance(context, currentCode()).getReadableDatabase();
    }

    private String local(String sql) {
        try (Cursor c = database().rawQuery(sql, null)) {
            // Only the first column of the first row is read; a query with no rows gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
