/*
 * Holds the DDL for the inv_detail table and builds the query that lists one question's active
 * answers for the current client.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class InvDetailQueries extends Query {

    /**
     * key_id is the TEXT primary key; integer fields such as type, net_code and active are the
     * ones the select queries filter on.
     */
    public static final String CREATE_INV_DETAIL_TABLE =
            "CREATE" + SPACE + "TABLE" + SPACE + "inv_detail" + SPACE +
                    "(key_id TEXT" + PRIMARY_KEY + COMMA_SEP + "client_id TEXT" + COMMA_SEP + "description TEXT" + COMMA_SEP +
                    "link_key TEXT" + COMMA_SEP + "parent_key TEXT" + COMMA_SEP +
                    "create_date TEXT" + COMMA_SEP + "show_id TEXT" + COMMA_SEP +
                    "user_id TEXT" + COMMA_SEP + "title TEXT" + COMMA_SEP +
                    "custom_text6 TEXT" + COMMA_SEP + "custom_link1 TEXT" + COMMA_SEP +
                    "vstamp INTEGER" + COMMA_SEP + "updated TEXT" + COMMA_SEP +
                    "ribbon_code TEXT" + COMMA_SEP + "display_order INTEGER" + COMMA_SEP +
                    "type INTEGER" + COMMA_SEP + "currency INTEGER" + COMMA_SEP +
                    "net_code INTEGER" + COMMA_SEP + "sub_type INTEGER" + COMMA_SEP +
                    "active INTEGER" + COMMA_SEP + "archive" + INTEGER_TYPE + COMMA_SEP +
                    "status" + INTEGER_TYPE + " )";

    /**
     * Answers are the type-670 rows whose parent_key is the given question key. archive is
     * returned but not filtered, and display_order sets the row order.
     */
    public static String getSelectQueryForAnswerByQuestionKey(Context context, AccessCode accessCode, String questionKey) {
        String clientKey = ExhibitorPref.getInstance(context, accessCode).getClientId();
        return SELECT +
                "key_id" + COMMA_SEP + "title" + COMMA_SEP + "display_order" + COMMA_SEP + "archive" + SPACE +
                FROM +
                "inv_detail" +
                WHERE +
                "client_id" + EQUAL + quote(clientKey) + AND +
                "parent_key" + EQUAL + quote(questionKey) + AND + "active = 1" +
                " AND type = 670" +
                ORDER_BY + "display_order";
    }

    /**
     * Wraps the value in single quotes with inner quotes doubled; a null key becomes the quoted
     * text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
