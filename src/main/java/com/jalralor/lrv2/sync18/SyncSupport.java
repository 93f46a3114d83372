/*
 * Static helpers for the local change queue. Inserts and updates made through the two save methods
 * also store a generated SQL statement in sync_items under a random upper-case UUID key.
 * getSyncItems reads those back as SyncItem objects, and deleteSyncItem removes one by key.
 * checkSumRoutine and isSyncedUp both compare a server CheckSum with a device CheckSum. The first
 * resets mismatched entries and reruns upload and download, while the second only reports.
 * setLatestSyncTime stores the current time as a formatted string in the access code's
 * preferences.
 */
package com.jalralor.lrv2.sync18;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.lrv2.database.CustomContentValues;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.sqlStatementGenerator.SQLStatementGenerator;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSupport {

    // returns the new row id, or -1 on failure
    public static long insertAndSaveInSyncItemsDB(Context context, AccessCode accessCode, String tableName, CustomContentValues contentValues){

        long nRowID = -1;

        try{
            // The row insert and the queue insert are not in one transaction. If saveSyncItem
            // throws, the catch returns -1 although the row stays inserted and unqueued.
            nRowID = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().insertOrThrow( tableName, null,  contentValues.getContentValues());

            if(nRowID != -1){

                saveSyncItem(context, accessCode, SQLStatementGenerator.insert( tableName, contentValues.getRecord() ));

            }
        }catch(Exception se){
            se.printStackTrace();
            nRowID = -1;

        }

        return nRowID;
    }

    public static void updateAndSaveInSyncItemsDB(Context context, AccessCode accessCode, String tableName, CustomContentValues contentValues, String whereClause){

        try{

            // The where clause is raw text with no bound arguments, and the same text goes into
            // the queued statement so both sides target the same rows. An update matching zero
            // rows is not queued. Errors are only logged.
            long cnt = DatabaseHelper.getInstance(context, accessCode).getWritableDatabase().update( tableName, contentValues.getContentValues(), whereClause, null );

            if(cnt > 0){

                saveSyncItem(context, accessCode, SQLStatementGenerator.update( tableName, contentValues.getRecord(), whereClause));
            }

        }catch(Exception se){
            se.printStackTrace();
        }

    }

    /**
     * Gson uses the Java field names, giving keys key_id, statement and syncedFlag, and omits
     * fields that are null.
     */
    public static String convertToJSON(SyncItem syncItem) {
        Gson gson = new Gson();
        return gson.toJson(syncItem);
    }

    // ----------------------------------------------------------------------------


    public static void setLatestSyncTime(Context context, AccessCode accessCode) {
        // get current date time
        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.US);
        // Locale.US keeps month names and AM/PM in English whatever the device locale; the time is
        // in the device's default time zone.
        Date date = new Date();

        String currentTimeStamp = dateFormat.format(date);


        // Overwrites the previous value, so only the most recent time is kept.
        ExhibitorPref.getInstance(context, accessCode).writeIntoSharedPreferences( "LAST_SYNC_DATE", currentTimeStamp );

    }


// **********************************************************************************************************
// Sync Items routines
// **********************************************************************************************************

    public static void saveSyncItem(Context context, AccessCode accessCode, String  sqlStatement ){

        ContentValues cv = new ContentValues();
        // A fresh random key per statement lets deleteSyncItem remove exactly this row;
        // insertOrThrow failures propagate to the caller.
        String keyid = UUID.randomUUID().toString().toUpperCase();

        cv.put( "key_id", keyid );
        cv.put( "sql_statement", sqlStatement );

        DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().insertOrThrow( "sync_items", null,  cv);

    }

    public static int deleteSyncItem(Context context, AccessCode accessCode, String keyId){

        int cnt = 0;
        // A null or empty key returns 0 without touching the database; otherwise it returns the
        // number of rows deleted.
        if( !TextUtils.isEmpty(keyId)) {

            String whereClause = "key_id = ?";

            cnt = DatabaseHelper.getInstance(context, accessCode).getWritableDatabase().delete( "sync_items", whereClause, new String[]{ keyId } );
        }

        return cnt;

    }


    public static ArrayList<SyncItem> getSyncItems(Context context, AccessCode accessCode){

        ArrayList<SyncItem> syncItems = new ArrayList<>();

        Cursor cursor = null;
        try{
            // There is no ORDER BY, so SQLite does not guarantee the order of the rows. An
            // exception mid-read returns the rows collected so far, and the cursor is closed
            // either way.
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(" SELECT key_id, sql_statement FROM sync_items", null );

            if (cursor.getCount() > 0 ){

                if(cursor.moveToFirst()){
                    do{

                        String keyid = cursor.getString( cursor.getColumnIndexOrThrow("key_id") );
                        String sql = cursor.getString( cursor.getColumnIndexOrThrow("sql_statement") );

                        SyncItem syncItem = new SyncItem(keyid, sql );
                        syncItems.add(syncItem);

                    }while(cursor.moveToNext());
                }
            }


        } catch(Exception e)  {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }



        return syncItems;

    }

    // ----------------------------------------------------------------------------------------------

    public static void checkSumRoutine(Context context, AccessCode accessCode) throws IOException, JSONException {

        // If the server JSON is null, requireNonNull throws and the catch logs it; any fetch or
        // construction failure leaves a checksum null and the routine returns without comparing.
        CheckSum serverCS = null, deviceCS = null;
        try {

            JSONObject jsonObject = CheckSum.getCheckSumJsonFromServer(context, accessCode);
            Objects.requireNonNull(jsonObject);
            serverCS = new CheckSum(jsonObject, accessCode);
            deviceCS = new CheckSum(context, accessCode);

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (serverCS != null && deviceCS != null) {
            deviceCS.compare(serverCS);

            // Each mismatched entry is reset, then one upload and one download follow; nothing
            // checks again afterwards.
            if (deviceCS.isMismatchExist()) {
                for (String value : deviceCS.getMismatchList()) {
                    deviceCS.checkSumReset(value);
                }

                UploadSyncData.uploadSyncItems(context, accessCode);
                DownloadSyncData.downloadLeadSync(context, accessCode);
            }
        }

    }

    public static boolean isSyncedUp(Context context, AccessCode accessCode) throws IOException, JSONException{
        // Starts true, so a checksum that cannot be fetched or built reports the data as synced;
        // only a detected mismatch returns false.
        boolean isSyncedUp = true;

        CheckSum serverCS = null, deviceCS = null;
        try {
            JSONObject jsonObject = CheckSum.getCheckSumJsonFromServer(context, accessCode);
            Objects.requireNonNull(jsonObject);
            serverCS = new CheckSum(jsonObject, accessCode);
            deviceCS = new CheckSum(context, accessCode);

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (serverCS != null && deviceCS != null) {
            deviceCS.compare(serverCS);

            if (deviceCS.isMismatchExist()) {
                isSyncedUp = false;
            }
        }

        return isSyncedUp;
    }


}
