/*
 * Builds SQL text that lists key_id and updated pairs, aliased KEY and UPDATED_DATE, for four
 * record sets: questions, their answers, leads and lead qualifiers. Each method fetches
 * ExhibitorPref for the given context and access code. It splices in the client id, plus the show
 * id for leads, through quote, and returns the statement ordered by key id. The two detail queries
 * join to their master table, so only rows under a matching parent are listed.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class CheckSumQueries extends Query {

    /**
     * Column alias shared with callers, so they can read result rows by this name; UPDATED_DATE
     * stays private to this class.
     */
    public static final String KEY = "KEY";
    private static final String UPDATED_DATE = "UPDATED_DATE";

    public static String selectAllQuestionCheckSum(Context context, AccessCode accessCode) {
        String clientKey = ExhibitorPref.getInstance(context, accessCode).getClientId();

        return SELECT + "key_id AS " + KEY + COMMA_SEP + "updated AS " + UPDATED_DATE + SPACE
                + FROM + "inv_mast" + WHERE +
                "client_id = " + quote(clientKey) + AND + "type = 670 AND net_code = 1601 ORDER BY key_id";
    }


    /**
     * Answers are type-670 inv_detail rows whose parent_key names a type-670, net_code-1601
     * inv_mast row of the same client. A detail whose parent is missing or of another kind drops
     * out of the inner join.
     */
    public static String selectAllAnswersCheckSum(Context context, AccessCode accessCode) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String clientKey = exhibitorPref.getClientId();
        return SELECT + "inv_detail.key_id" + AS + KEY + COMMA_SEP + "inv_detail.updated" + AS + UPDATED_DATE + SPACE
                + FROM + "inv_detail" + JOIN + "inv_mast"
                + ON + "inv_mast.key_id" + EQUAL + "inv_detail.parent_key"
                + AND + "inv_mast.client_id" + EQUAL + quote(clientKey)
                + AND + "inv_mast.type = 670 AND inv_mast.net_code = 1601" + SPACE
                + WHERE + "inv_detail.client_id" + EQUAL + quote(clientKey)
                + AND + "inv_detail.type = 670" + ORDER_BY + "inv_detail.key_id";
    }


    public static String selectAllLeadsCheckSum(Context context, AccessCode accessCode) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT + "key_id" + AS + KEY + COMMA_SEP + "updated" + AS + UPDATED_DATE + SPACE
                + FROM + "leads_master"
                + WHERE + "show_id" + EQUAL + quote(showKey) + AND + "client_id" + EQUAL + quote(clientKey) + AND + "type = 839" + ORDER_BY + "key_id";
    }


    /**
     * Qualifiers are type-141 leads_detail rows whose parent_key names a type-839 lead of the same
     * show and client.
     */
    public static String selectAllQualifiers(Context context, AccessCode accessCode) {

        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showId = exhibitorPref.getShowId();
        String clientId = exhibitorPref.getClientId();
        return SELECT + "leads_detail.key_id" + AS + KEY + COMMA_SEP + "leads_detail.updated" + AS + UPDATED_DATE + SPACE
                + FROM + "leads_detail" + JOIN + "leads_master" +
                ON + "leads_master.key_id" + EQUAL + "leads_detail.parent_key" + AND +
                "leads_master.show_id" + EQUAL + quote(showId) + AND +
                "leads_master.client_id" + EQUAL + quote(clientId) + AND +
                "leads_master.type = 839" +
                WHERE + "leads_detail.show_id" + EQUAL + quote(showId) + AND + "leads_detail.client_id" + EQUAL + quote(clientId) +
                AND + "leads_detail.type = 141" + ORDER_BY + "leads_detail.key_id";
    }

    /**
     * String.valueOf turns a null id into the text null. sqlEscapeString then wraps the value in
     * single quotes and doubles any inner quote, so O'Hara becomes 'O''Hara'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
