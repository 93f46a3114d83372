/*
 * Holds the DDL for the leads_detail table and builds queries over a lead's detail rows for the
 * current show and client. Each method reads the show and client ids from ExhibitorPref and keeps
 * only active rows of type 141. sub_type separates kinds of detail, and notes are read as sub_type
 * 2. Rows are found by parent lead key, link key or their own key, and two queries return the
 * distinct set of leads that have any matching detail.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class LeadDetailQueries extends Query {
    /**
     * parent_key holds the key_id of the owning leads_master row; the checksum join and the
     * lookups below rely on that link.
     */
    public static final String CREATE_LEAD_DETAIL_TABLE =
            "CREATE" + SPACE + "TABLE" + SPACE +
                    "leads_detail" + SPACE +
                    "(key_id TEXT" + PRIMARY_KEY + COMMA_SEP +
                    "client_id" + TEXT_TYPE + COMMA_SEP +
                    "create_date TEXT" + COMMA_SEP +
                    "description" + TEXT_TYPE + COMMA_SEP +
                    "link_key TEXT" + COMMA_SEP +
                    "parent_key TEXT" + COMMA_SEP +
                    "show_id" + TEXT_TYPE + COMMA_SEP +
                    "user_id TEXT" + COMMA_SEP +
                    "updated" + TEXT_TYPE + COMMA_SEP +
                    "vstamp TEXT" + COMMA_SEP +
                    "custom_flag1" + INTEGER_TYPE + COMMA_SEP +
                    "custom_flag2" + INTEGER_TYPE + COMMA_SEP +
                    "modified" + INTEGER_TYPE + COMMA_SEP +
                    "status" + INTEGER_TYPE + COMMA_SEP +
                    "type" + INTEGER_TYPE + COMMA_SEP + "sub_type" + INTEGER_TYPE + COMMA_SEP +
                    "active" + INTEGER_TYPE + COMMA_SEP +
                    "vsync1" + INTEGER_TYPE + COMMA_SEP +
                    "vsync2" + INTEGER_TYPE + " )";

    /**
     * subType is an int, so it is appended unquoted, while leadKey is quoted. The query returns
     * every active type-141 row of that lead with this sub_type, in no set order.
     */
    public static String selectQueryForAllCheckBoxByLeadKey(Context context, AccessCode accessCode, String leadKey, int subType) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" + COMMA_SEP + "link_key" +
                FROM +
                "leads_detail" +
                WHERE +
                "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "parent_key" + EQUAL + quote(leadKey) +
                AND + "type = 141" +
                AND + "sub_type" + EQUAL + subType +
                AND + "active = 1";
    }


    /**
     * Matches one lead and one linked key. Several rows may match, and ORDER BY updated DESC puts
     * the most recently updated row first.
     */
    public static String selectQueryForCheckMarkByLeadAndLinkKey(Context context, AccessCode accessCode, String qualifierSurveyMediaKeyId, String leadKey, int subType) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" +
                FROM + "leads_detail" +
                WHERE + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "parent_key" + EQUAL + quote(leadKey) +
                AND + "link_key" + EQUAL + quote(qualifierSurveyMediaKeyId) +
                AND + "type = 141" +
                AND + "sub_type" + EQUAL + subType +
                AND + "active = 1" + ORDER_BY + "updated" + " DESC ";
    }

    /**
     * Notes are type-141 rows with sub_type 2; all active notes of the lead come back, unordered.
     */
    public static String selectQueryForNoteByLeadKey(Context context, AccessCode accessCode, String leadKey) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" + COMMA_SEP + "description" + COMMA_SEP +
                "parent_key" + FROM + "leads_detail" +
                WHERE + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "parent_key" + EQUAL + quote(leadKey) +
                AND + "active = 1" +
                AND + "type = 141" +
                AND + "sub_type = 2";

    }

    /**
     * Looks the note up by its own key_id, still scoped to show, client, active and sub_type 2, so
     * the key of another kind of row returns nothing.
     */
    public static String selectQueryForNoteByRecordKeyId(Context context, AccessCode accessCode, String recordKey) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" + COMMA_SEP + "description" + COMMA_SEP +
                "parent_key" + FROM + "leads_detail" +
                WHERE + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "key_id" + EQUAL + quote(recordKey) +
                AND + "active = 1" +
                AND + "type = 141" +
                AND + "sub_type = 2" + ORDER_BY + "updated" + " DESC ";

    }


    /**
     * Returns each lead key once for every lead with at least one active type-141 row linked to
     * the question key, whatever that row's sub_type.
     */
    public static String selectQueryForAllCheckedAnswersFromQuestionKey(Context context,
                                                                        AccessCode accessCode, String questionKey) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT_DISTINCT + "parent_key" +
                FROM + "leads_detail" +
                WHERE + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "link_key" + EQUAL + quote(questionKey) +
                AND + "type = 141" +
                AND + "active = 1";
    }

    /**
     * Works like the overload above but drops the link_key filter, so it lists, once each, every
     * lead with any active type-141 detail row.
     */
    public static String selectQueryForAllCheckedAnswersFromQuestionKey(Context context,
                                                                        AccessCode accessCode) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT_DISTINCT + "parent_key" +
                FROM + "leads_detail" +
                WHERE + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "type = 141" +
                AND + "active = 1";
    }

    /**
     * Quotes and escapes a value via sqlEscapeString; a null key becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
