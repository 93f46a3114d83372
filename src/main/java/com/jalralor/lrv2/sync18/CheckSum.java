/*
 * Finds which of four record groups (questions, answers, leads, qualifiers) differ between the
 * local database and the server, and reconciles them. One instance is built from the local
 * database, where each group's keys are joined into a comma list and hashed with MD5. Another is
 * built from the server's JSON hash response, and compare on the local instance records the names
 * of the groups whose hashes differ. For a named group, checkSumReset fetches the server's key
 * lists, requests a server reset for keys the device lacks, and queues recreate statements for
 * local keys the server lacks. It emails newly seen keys once and remembers them in shared
 * preferences; it needs the key lists and context that only the local constructor sets.
 */
package com.jalralor.lrv2.sync18;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.queries.CheckSumQueries;
import com.jalralor.lrv2.database.sqlStatementGenerator.RecreateSQLStatementUtils;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.utils.Md5Utils;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class is to help us to know if there are record missing
 * between local SQLite data and the Web Query table
 *
 * So we first need to,
 * - calculate the Local SQLite Database first (via database query)
 * - Next we need to calculate the all Web Query data (via Web API)
 * - Compare between the two
 *
 * So we need 2 function
 * - function to generate local database (Massive query)
 * - function to call a web api to get from server
 *
 * Then take the content from the String and create an instance of this class
 *                                                  compare function to compare 2 instance of this class
 * Then the output result is a list (mismatch table)
 *
 */

public class CheckSum {

    private static final String TAG = "CheckSum";

    /**
     * Group names serve both as the JSON keys read from server responses and as the entries put in
     * the mismatch list, so a mismatch entry can be passed straight to checkSumReset.
     */
    private static final String QUESTIONS = "questions";
    private static final String ANSWERS = "answers";
    private static final String LEADS = "leads";
    private static final String QUALIFIERS = "qualifiers";
    private static final String SUCCESS = "success";
    /**
     * Shared-preferences key under which the keys already reported by email are kept as a string
     * set.
     */
    private static final String SENT_ERROR_RECORDS = "SENT_ERROR_RECORDS";

    /**
     * Comma-joined, upper-cased key lists from the local database; they stay null on an instance
     * built from server JSON.
     */
    private String questions;
    private String answers;
    private String leads;
    private String qualifiers;

    /**
     * MD5 hashes of the key lists above, upper-cased on the local side; on a server-built instance
     * they hold the server's strings as received.
     */
    private String questionsMd5;
    private String answersMd5;
    private String leadsMd5;
    private String qualifiersMd5;

    private boolean success; // this check sum is successfull

    /**
     * Holds the group names from the last compare call; it is empty until compare runs, so
     * isMismatchExist is false before that.
     */
    private List<String> mismatchList = new ArrayList<>(); //list of mismatching table

    private Context context = null;

    AccessCode accessCode;

    /**
     * This builds the checksum from the local database. Every key list and hash is upper-cased, so
     * letter case never decides a match on this side. It throws if a key list cannot be read or
     * any of the four hashes comes out empty.
     */
    public CheckSum(Context context, AccessCode accessCode) throws Exception {

        this.accessCode = accessCode;
        this.context = context;

        this.questions = getAllQuestionFromDb().toUpperCase() ;
        this.answers = getAllAnswerListFromDb().toUpperCase();
        this.leads = getAllLeadsListFromDb().toUpperCase();
        this.qualifiers = getAllQualifierListFromDb().toUpperCase() ;

        this.questionsMd5 = Md5Utils.stringToMd5(this.questions).toUpperCase();
        this.answersMd5 = Md5Utils.stringToMd5(this.answers).toUpperCase();
        this.leadsMd5 = Md5Utils.stringToMd5(this.leads).toUpperCase();
        this.qualifiersMd5 = Md5Utils.stringToMd5(this.qualifiers).toUpperCase();

        boolean success = !TextUtils.isEmpty(this.questionsMd5)
                        && !TextUtils.isEmpty(this.answersMd5)
                        && !TextUtils.isEmpty(this.leadsMd5)
                        && !TextUtils.isEmpty(this.qualifiersMd5); // values is not empty

        this.success = success;
        if(!success){
            throw new Exception( " Unable to create check sum locally ");
        }


    }

    /**
     * Builds the server-side checksum from its hash response. getString and getBoolean throw
     * JSONException when a group or the success flag is missing or of the wrong type, so a partial
     * response never yields an instance. Context and key lists stay null here.
     */
    public CheckSum(JSONObject returnJsonObject, AccessCode accessCode) throws Exception {

        this.accessCode = accessCode;

        this.questionsMd5 = returnJsonObject.getString(QUESTIONS);
        this.answersMd5 =  returnJsonObject.getString(ANSWERS);
        this.leadsMd5 = returnJsonObject.getString(LEADS);
        this.qualifiersMd5 = returnJsonObject.getString(QUALIFIERS);

        this.success = returnJsonObject.getBoolean(SUCCESS);
    }

    private String getQuestionsMd5() {
        return questionsMd5;
    }

    private String getQualifiersMd5() {
        return qualifiersMd5;
    }

    private String getLeadsMd5() {
        return leadsMd5;
    }

    private String getAnswersMd5() {
        return answersMd5;
    }

    public boolean isSuccess() {
        return success;
    }

    // START of  ugly codes

    private String getAllQualifierListFromDb(){

        // Reads the KEY column of every row the query returns and joins the values with commas in
        // cursor order: rows K1, K2, K3 give "K1,K2,K3", and no rows give an empty string.
        String sql = CheckSumQueries.selectAllQualifiers(this.context, this.accessCode);

        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try{


            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(sql, null);

            int count = cursor.getCount();

            Log.d(TAG,String.valueOf(count) + sql);

            int index = 0;
            if( cursor.moveToNext() ){
                do{

                    // The comma goes before every value except the first, tracked by index, so the
                    // list never has a leading or trailing comma.
                    if(index != 0 ){
                        builder.append(",");
                    }

                    builder.append( cursor.getString(cursor.getColumnIndexOrThrow("KEY")) );

                    ++index;
                } while ( cursor.moveToNext() );
            }

        }catch (Exception e){
            e.printStackTrace();
            // a key list that could not be read must not be hashed as if it were complete
            throw new IllegalStateException(" Unable to create check sum locally ", e);
        }finally {
            // The cursor is closed on both the normal and the error path.
            if(cursor != null){
                cursor.close();
            }
        }

        return builder.toString();
    }

    private String getAllQuestionFromDb() {

        // Same joining as the qualifier list, driven by the question query.
        String sql = CheckSumQueries.selectAllQuestionCheckSum(this.context, this.accessCode);

        StringBuilder builder = new StringBuilder();

        Cursor cursor = null;
        try{


            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(sql, null);

            int count = cursor.getCount();

            Log.d(TAG,String.valueOf(count) + sql);

            int index = 0;
            if( cursor.moveToNext() ){
                do{

                    if(index != 0 ){
                        builder.append(",");
                    }

                    builder.append( cursor.getString(cursor.getColumnIndexOrThrow("KEY")) );

                    ++index;
                } while ( cursor.moveToNext() );
            }

        }catch (Exception e){
            e.printStackTrace();
            // a key list that could not be read must not be hashed as if it were complete
            throw new IllegalStateException(" Unable to create check sum locally ", e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return builder.toString();
    }

    private  String getAllAnswerListFromDb(){

        // Same joining, driven by the answers query.
        String sql = CheckSumQueries.selectAllAnswersCheckSum(this.context, this.accessCode);

        StringBuilder builder = new StringBuilder();

        Cursor cursor = null;
        try{


            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(sql, null);

            int count = cursor.getCount();

            Log.d(TAG,String.valueOf(count) + sql);

            int index = 0;
            if( cursor.moveToNext() ){
                do{

                    if(index != 0 ){
                        builder.append(",");
                    }

                    builder.append( cursor.getString(cursor.getColumnIndexOrThrow("KEY")) );

                    ++index;
                } while ( cursor.moveToNext() );
            }

        }catch (Exception e){
            e.printStackTrace();
            // a key list that could not be read must not be hashed as if it were complete
            throw new IllegalStateException(" Unable to create check sum locally ", e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return builder.toString();
    }

    private  String getAllLeadsListFromDb() {

        // Same joining, driven by the leads query.
        String sql = CheckSumQueries.selectAllLeadsCheckSum(this.context, this.accessCode);

        StringBuilder builder = new StringBuilder();

        Cursor cursor = null;
        try{


            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(sql, null);

            int count = cursor.getCount();

            Log.d(TAG,String.valueOf(count) + sql);

            int index = 0;
            if( cursor.moveToNext() ){
                do{

                    if(index != 0 ){
                        builder.append(",");
                    }

                    builder.append( cursor.getString(cursor.getColumnIndexOrThrow("KEY")) );

                    ++index;
                } while ( cursor.moveToNext() );
            }

        }catch (Exception e){
            e.printStackTrace();
            // a key list that could not be read must not be hashed as if it were complete
            throw new IllegalStateException(" Unable to create check sum locally ", e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return builder.toString();
    }

    // END of ugly codes


    public void compare(CheckSum otherCheckSum){

        // Compares this instance's four hashes with another's and replaces the mismatch list with
        // the groups that differ, so repeated calls reflect only the latest comparison.
        List<String> mismatch = new ArrayList<>();

        // The equality test is case-sensitive. Local hashes are upper-cased, while server hashes
        // are used as received. If only the leads hashes differ, the result is ["leads"].
        if ( !this.questionsMd5.equals(otherCheckSum.getQuestionsMd5()) ) {
            mismatch.add(QUESTIONS);
        }

        if ( !this.answersMd5.equals(otherCheckSum.getAnswersMd5())){
            mismatch.add(ANSWERS);
        }

        if ( ! this.leadsMd5.equals(otherCheckSum.getLeadsMd5())){
            mismatch.add(LEADS);
        }

        if( ! this.qualifiersMd5.equals(otherCheckSum.getQualifiersMd5())){
            mismatch.add(QUALIFIERS);
        }

        this.mismatchList = mismatch;

    }

    public List<String> getMismatchList(){
        return this.mismatchList;
    }

    public boolean isMismatchExist(){
        return this.mismatchList.size() > 0 ;
    }

    /**
     * Fetches the hash response, with false as the third request argument, and parses it. It
     * returns null when the request gives null or when the request or parsing throws, so callers
     * must check for null.
     */
    public static JSONObject getCheckSumJsonFromServer(Context c, AccessCode accessCode){
        try {
            String systemHashJson = WebServiceRequest.getCheckSumHash(c, accessCode, false);

            if(systemHashJson == null ) {
                return null;
            }

            return new JSONObject(systemHashJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reconciles one group, named by a value such as "leads" from the mismatch list. An unknown
     * name or a failed server fetch leaves a key list null, and the method then returns without
     * doing anything. Each call makes a fresh audit request to the server.
     */
    public void checkSumReset(String object) throws IOException {

        String tableName = getTableNameBaseOnObject(object);
        String localKey = getKeyFromLocalBaseOnObject(object);
        String remoteKey = getKeyFromServerBaseOnObject(object);

        if(localKey == null || remoteKey == null) {
            return;
        }

        // Loading the already-emailed keys first means each key is reported at most once across
        // calls. The set is copied because the instance returned by getStringSet must not be
        // modified.
        SharedPreferences sh = context.getSharedPreferences(TAG,  Context.MODE_PRIVATE);

        boolean errorFound = false;
        Set<String> errorLog = new HashSet<>(sh.getStringSet(SENT_ERROR_RECORDS, new HashSet<String>()));
        StringBuilder errorSb = new StringBuilder();
        errorSb.append("<b>SQL Statement: </b>");

        // These are keys present on the server but absent locally. Each one gets a reset request
        // for its table whether or not it was reported before, and only new keys go into the email
        // text.
        List<String> missingLocallyList = getDiffs(localKey, remoteKey);
        errorSb.append("Missing Local Keys: ");
        Iterator<String> itr = missingLocallyList.iterator();
        while(itr.hasNext()){
            String str = itr.next();
            if(!errorLog.contains(str)) {
                errorSb.append(str).append(", ");
                errorLog.add(str);
                errorFound = true;
            }

            String json = WebServiceRequest.getDataReset(context, accessCode, tableName, str);

            Log.d(TAG, "reset server : " + json);
        }

        // These are keys present locally but absent on the server. A recreate statement is built
        // and saved as a sync item unless a queued sync item's SQL already contains the key. An
        // empty statement is not queued.
        List<String> missingFromServer = getDiffs(remoteKey, localKey);
        errorSb.append("Missing Web Queries: ");
        itr = missingFromServer.iterator();
        while(itr.hasNext()) {
            String str = itr.next();
            if(!errorLog.contains(str)) {
                errorSb.append(str).append(", ");
                errorLog.add(str);
                errorFound = true;
            }

            if(!isRecordExistInSyncDB(str)) {
                String s = RecreateSQLStatementUtils.getRecreateStatementFromRecord(context, accessCode, tableName, str);

                if(!TextUtils.isEmpty(s)) {
                    SyncSupport.saveSyncItem(context, accessCode, s);
                }
            }
        }


        // send email once for errers

        if(errorFound){

            // The email is sent only when at least one key was new in this call. Its body lists
            // the new local-missing keys, then the new server-missing keys.
            final String json = WebServiceRequest.getSendErrorEmail(context, accessCode, errorSb.toString());

            Log.d(TAG, "checkSumReset: " + json);

            // remember the records already reported
            SharedPreferences.Editor editor = sh. edit();
            // clear removes every value in this preferences file before the merged set is put
            // back, so the stored set becomes the earlier reported keys plus this call's new ones;
            // apply writes asynchronously.
            editor.clear();
            editor.putStringSet(SENT_ERROR_RECORDS, errorLog);
            editor.apply();
        }

    }

    /**
     * Scans every queued sync item and reports whether any sql_statement contains the key as a
     * substring. A query error counts as not found, which leads the caller to queue a statement.
     */
    private boolean isRecordExistInSyncDB(String missing) {

        Cursor cursor = null;
        String sql = " SELECT key_id, sql_statement FROM sync_items";
        boolean recordFound = false;
        try {

            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().rawQuery(sql, null);

            if(cursor.getCount() > 0 && cursor.moveToFirst()) {

                do {
                    int sqlColumnIndex = cursor.getColumnIndex("sql_statement");
                    String sqlStatement = cursor.getString(sqlColumnIndex);

                    // After the first hit the remaining rows are still read but no longer tested.
                    if(!recordFound){
                        recordFound = sqlStatement.contains(missing);
                    }

                }while (cursor.moveToNext());
            }



        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return recordFound;
    }

    /**
     * Returns the keys of the second list that do not occur in the first, each once and in no
     * fixed order, because they pass through a HashSet. Local "A,B,C" and remote "B,D,D" give [D].
     * Matching is exact and case-sensitive. An empty list splits into one empty key, so an empty
     * second list yields [""] unless the first also holds an empty key.
     */
    private List<String> getDiffs(String local, String remote) {

        List<String> localList = new ArrayList<>(Arrays.asList(local.split(",")));
        List<String> remoteList = new ArrayList<>(Arrays.asList(remote.split(",")));

        Map<String, Boolean> localMap = new HashMap<>();
        Set<String> set = new HashSet<>();

        for(String str: localList) {
            localMap.put(str,true); // load everything to local map
        }

        for(String str: remoteList) {
            if(!localMap.containsKey(str)){
                set.add(str);
            }
        }

        return new ArrayList<>(set);
    }

    /**
     * Fetches the audit response and returns the comma-joined key list for the named group. It
     * returns null when the fetch failed, the name is unknown, or the field is missing.
     */
    private String getKeyFromServerBaseOnObject(String object) {
        JSONObject checkSumJsonFromServer = getCheckSumAuditJsonFromServer(context, accessCode);

        if(checkSumJsonFromServer == null){
            return null;
        }

        try {

            if(object.equals(QUESTIONS)) {
                return checkSumJsonFromServer.getString(QUESTIONS);
            } else if(object.equals(ANSWERS)) {
                return checkSumJsonFromServer.getString(ANSWERS);
            } else if(object.equals(LEADS)) {
                return checkSumJsonFromServer.getString(LEADS);
            } else if(object.equals(QUALIFIERS)) {
                return checkSumJsonFromServer.getString(QUALIFIERS);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the key list built from the local database for the group, or null for an unknown
     * name.
     */
    private String getKeyFromLocalBaseOnObject(String object) {

        if(object.equals(QUESTIONS)){
            return this.questions;
        } else if(object.equals(ANSWERS)){
            return this.answers;
        } else if(object.equals(LEADS)){
            return this.leads;
        } else if(object.equals(QUALIFIERS)){
            return this.qualifiers;
        }

        return null;
    }

    /**
     * Maps a group name to the local table used by the reset request and the recreate-statement
     * builder, or to null for an unknown name.
     */
    private String getTableNameBaseOnObject(String object) {

        if(object.equals(QUESTIONS)) {
            return "inv_mast";
        } else if(object.equals(ANSWERS)) {
            return "inv_detail";
        } else if(object.equals(LEADS)){
            return "leads_master";
        } else if(object.equals(QUALIFIERS)) {
            return "leads_detail";
        }

        return null;
    }

    /**
     * Does the same as getCheckSumJsonFromServer but with true as the third request argument. This
     * response supplies the comma-joined key lists used by checkSumReset.
     */
    private static JSONObject getCheckSumAuditJsonFromServer(Context context, AccessCode accessCode){
        try {
            String systemHashJson = WebServiceRequest.getCheckSumHash(context, accessCode, true);

            if(systemHashJson == null ) {
                return null;
            }

            return new JSONObject(systemHashJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
