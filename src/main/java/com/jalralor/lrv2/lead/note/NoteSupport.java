/*
 * Static helpers read and write a lead's note, which is the description column of a leads_detail
 * row whose parent_key is the lead's key. The two reads open the readable database and run a query
 * built by LeadDetailQueries. They return only the first matching row, and any exception is
 * swallowed and the default returned. Writes go through SyncSupport with a CustomContentValues
 * tagged with an action type. A note needs its record key before updateNote can target it, and
 * insertNewNoteRecord returns that key. openNote starts NoteActivity for a lead.
 */
package com.jalralor.lrv2.lead.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.lrv2.database.CustomContentValues;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.database.queries.LeadDetailQueries;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sync18.SyncSupport;
import com.jalralor.lrv2.utils.DateTimeParser;

import java.util.UUID;

public class NoteSupport {

    /**
     * Get the key_id of the leads_detail note record of this lead.
     *
     * @param context
     * @param leadKeyId
     * @return the record key_id, or null if there is none
     * @see LeadDetailQueries#selectQueryForNoteByLeadKey(Context, AccessCode, String)
     */
    public static String getNoteRecordKeyIdByLeadKeyId(Context context, AccessCode accessCode, String leadKeyId) {
        // Null stays the result when no row matches or anything throws, and Note treats null or
        // empty as meaning there is no record yet.
        String noteKeyId = null;
        Cursor cursor = null;
        String query;
        try {
            SQLiteDatabase sqliteDatabase = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase();
            query = LeadDetailQueries.selectQueryForNoteByLeadKey(context, accessCode, leadKeyId);
            cursor = sqliteDatabase.rawQuery(query, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when the query lacks key_id; the catch below
                    // turns that into a null result.
                    noteKeyId = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return noteKeyId;
    }

    public static String getNoteByKeyId(Context context, AccessCode accessCode, String noteRecordKeyId) {
        // The empty string is returned when no row matches or on error, but a NULL description in
        // the row makes the method return null.
        String note = "";
        Cursor cursor = null;
        String query;
        try {
            SQLiteDatabase sqliteDatabase = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase();
            query = LeadDetailQueries.selectQueryForNoteByRecordKeyId(context, accessCode, noteRecordKeyId);
            cursor = sqliteDatabase.rawQuery(query, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    note = cursor.getString(cursor.getColumnIndex("description"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return note;
    }

    public static String insertNewNoteRecord(Context context, AccessCode accessCode, String leadKeyId) {

        ExhibitorPref pref = ExhibitorPref.getInstance(context, accessCode);
        CustomContentValues values = new CustomContentValues(CustomContentValues.DataBaseActionType.NOTE_NEW_RECORD_INSERT);

        // A random UUID in upper case becomes key_id and is returned, so the caller can update the
        // new row at once.
        String key = UUID.randomUUID().toString().toUpperCase();
        // One timestamp fills both create_date and updated, so a fresh record shows the two as
        // equal.
        String currentDate = DateTimeParser.getCurrentTimeStamp();

        values.put("key_id", key);
        values.put("create_date", currentDate);
        values.put("updated", currentDate);
        values.put("client_id", pref.getClientId());
        values.put("show_id", pref.getShowId());
        values.put("parent_key", leadKeyId);
        values.put("active", 1);
        values.put("type", 141);
        values.put("sub_type", Leads_detail.Type.NOTE);
        SyncSupport.insertAndSaveInSyncItemsDB(context, accessCode, "leads_detail", values);

        return key;
    }

    public static void updateNote(Context context, AccessCode accessCode, String noteRecordKeyId, String note) {
        // Only description and updated are set, so create_date and the other columns keep their
        // inserted values.
        CustomContentValues values = new CustomContentValues(CustomContentValues.DataBaseActionType.NOTES_EDITED);

        values.put("description", note);
        String currentTimeStamp = DateTimeParser.getCurrentTimeStamp();

        values.put("updated", currentTimeStamp);
        // The key is wrapped in single quotes, so a key of ABC gives the clause key_id = 'ABC'.
        String where = "key_id" + " = '" + noteRecordKeyId + "'";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "leads_detail", values, where);
    }

    public static void openNote(Activity activity, Lead lead) {
        Intent intent = new Intent(activity, NoteActivity.class);
        // The receiving activity has to read the lead key under this same extra name.
        intent.putExtra("LEAD_KEY_ID", lead.getKeyId());
        activity.startActivity(intent);
    }
}
