/*
 * Holds the DDL for the inv_mast table and builds two queries for the current client's active
 * questions. Both read the client id and exhibitor parent key from ExhibitorPref. Both keep only
 * type-670, net_code-1601 rows under that parent and order them by display_order; the second also
 * narrows by sub_type.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class InvMasterQueries extends Query {

    /**
     * key_id is the TEXT primary key. The select queries here and in the checksum and answer
     * queries filter on client_id, parent_key, type, net_code, sub_type and active.
     */
    public static final String CREATE_INV_MASTER_TABLE =
            "CREATE" + SPACE + "TABLE" + SPACE + "inv_mast" + SPACE +
                    "(key_id TEXT" + PRIMARY_KEY + COMMA_SEP + "client_id TEXT" + COMMA_SEP + "description TEXT" + COMMA_SEP +
                    "link_key TEXT" + COMMA_SEP + "parent_key TEXT" + COMMA_SEP +
                    "create_date TEXT" + COMMA_SEP + "custom_text5 TEXT" + COMMA_SEP +
                    "show_id TEXT" + COMMA_SEP + "user_id TEXT" + COMMA_SEP +
                    "title TEXT" + COMMA_SEP + "updated TEXT" + COMMA_SEP +
                    "booth_no TEXT" + COMMA_SEP + "custom_link1 TEXT" + COMMA_SEP +
                    "vstamp INTEGER" + COMMA_SEP + "display_order INTEGER" + COMMA_SEP +
                    "type INTEGER" + COMMA_SEP + "net_code INTEGER" + COMMA_SEP +
                    "sub_type INTEGER" + COMMA_SEP + "active INTEGER" + COMMA_SEP +
                    "answer_sort INTEGER" + COMMA_SEP + "question_type INTEGER" + COMMA_SEP +
                    "site_sync INTEGER" + COMMA_SEP + "version_flag1 INTEGER" + COMMA_SEP +
                    "upload_height INTEGER" + COMMA_SEP + "upload_width INTEGER" + COMMA_SEP +
                    "mx_map_engine INTEGER" + COMMA_SEP + "map_version" + INTEGER_TYPE + COMMA_SEP +
                    "modified" + INTEGER_TYPE + COMMA_SEP + "archive" + INTEGER_TYPE + COMMA_SEP +
                    "status" + INTEGER_TYPE + " )";


    /**
     * ExhibitorPref is fetched twice, once for each value, with the same context and access code
     * both times.
     */
    public static String getSelectQueryForAllQuestion(Context context, AccessCode accessCode) {
        String clientKey = ExhibitorPref.getInstance(context, accessCode).getClientId();
        String exhibitorParentKey = ExhibitorPref.getInstance(context, accessCode).getExhibitorParentKey();
        return SELECT +
                "key_id" + COMMA_SEP + "title" + COMMA_SEP + "display_order" + COMMA_SEP + "archive" + SPACE +
                FROM +
                "inv_mast" +
                WHERE +
                "client_id" + EQUAL + quote(clientKey) + AND +
                "parent_key" + EQUAL + quote(exhibitorParentKey) + AND + "active = 1" +
                " AND type = 670 AND net_code = 1601" +
                ORDER_BY + "display_order";
    }

    /**
     * subType is spliced in as a quoted string, so 3 becomes '3'. SQLite applies the INTEGER
     * affinity of sub_type to the literal before comparing, so it still matches the number 3.
     */
    public static String getSelectQueryForAllQuestionSubtype(Context context, AccessCode accessCode, String subType) {
        String clientKey = ExhibitorPref.getInstance(context, accessCode).getClientId();
        String exhibitorParentKey = ExhibitorPref.getInstance(context, accessCode).getExhibitorParentKey();
        return SELECT +
                "key_id" + COMMA_SEP + "title" + COMMA_SEP + "display_order" + COMMA_SEP + "archive" + SPACE +
                FROM +
                "inv_mast" +
                WHERE +
                "client_id" + EQUAL + quote(clientKey) + AND +
                "parent_key" + EQUAL + quote(exhibitorParentKey) + AND + "active = 1" +
                " AND type = 670 AND net_code = 1601" + AND + "sub_type" + EQUAL + quote(subType) +
                ORDER_BY + "display_order";
    }

    /**
     * Quotes and escapes a value via sqlEscapeString; a null value becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
