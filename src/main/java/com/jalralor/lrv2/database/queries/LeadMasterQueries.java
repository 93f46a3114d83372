/*
 * Holds the DDL for the leads_master table and builds three queries for the current show and
 * client. Each reads both ids from ExhibitorPref, keeps only active rows of type 839 and returns
 * contact fields. The three return all such leads, one lead chosen at random, or the lead with a
 * given key. The column lists differ in order and content, so a caller that reads columns by
 * position must follow the query it ran.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

public class LeadMasterQueries extends Query {

    /**
     * Address2 keeps its capital letter. SQLite column names ignore case, so any spelling of
     * address2 refers to this same column.
     */
    public static final String CREATE_LEAD_MASTER_TABLE =
            "CREATE" + SPACE + "TABLE" + SPACE +
                    "leads_master" + SPACE +
                    "(key_id TEXT" + PRIMARY_KEY + COMMA_SEP +
                    "create_date" + TEXT_TYPE + COMMA_SEP +
                    "client_id" + TEXT_TYPE + COMMA_SEP +
                    "badge_id" + TEXT_TYPE + COMMA_SEP +
                    "device_key" + TEXT_TYPE + COMMA_SEP +
                    "link_key" + TEXT_TYPE + COMMA_SEP +
                    "parent_key" + TEXT_TYPE + COMMA_SEP +
                    "scanner_id" + TEXT_TYPE + COMMA_SEP +
                    "show_id" + TEXT_TYPE + COMMA_SEP +
                    "title" + TEXT_TYPE + COMMA_SEP +
                    "first_name" + TEXT_TYPE + COMMA_SEP +
                    "last_name" + TEXT_TYPE + COMMA_SEP +
                    "address1" + TEXT_TYPE + COMMA_SEP +
                    "Address2" + TEXT_TYPE + COMMA_SEP +
                    "city" + TEXT_TYPE + COMMA_SEP +
                    "company_name" + TEXT_TYPE + COMMA_SEP +
                    "country" + TEXT_TYPE + COMMA_SEP +
                    "email" + TEXT_TYPE + COMMA_SEP +
                    "phone" + TEXT_TYPE + COMMA_SEP +
                    "state" + TEXT_TYPE + COMMA_SEP +
                    "zip_code" + TEXT_TYPE + COMMA_SEP +
                    "updated" + TEXT_TYPE + COMMA_SEP +
                    "vstamp" + TEXT_TYPE + COMMA_SEP +
                    "custom_flag1" + INTEGER_TYPE + COMMA_SEP + "custom_flag2" + INTEGER_TYPE + COMMA_SEP +
                    "modified" + INTEGER_TYPE + COMMA_SEP +
                    "type" + INTEGER_TYPE + COMMA_SEP +
                    "sub_type" + INTEGER_TYPE + COMMA_SEP +
                    "active" + INTEGER_TYPE + COMMA_SEP +
                    "vsync1" + INTEGER_TYPE + COMMA_SEP +
                    "vsync2" + INTEGER_TYPE + " )";


    /**
     * Returns every active lead of this show and client; with no ORDER BY, SQLite decides the row
     * order.
     */
    public static String getSelectQueryForAllLeads(Context context, AccessCode accessCode) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" + COMMA_SEP +
                "badge_id" + COMMA_SEP + "create_date" + COMMA_SEP +
                "first_name" + COMMA_SEP +
                "last_name" + COMMA_SEP +
                "address1" + COMMA_SEP +
                "Address2" + COMMA_SEP +
                "email" + COMMA_SEP +
                "city" + COMMA_SEP +
                "title" + COMMA_SEP +
                "company_name" + COMMA_SEP +
                "country" + COMMA_SEP +
                "phone" + COMMA_SEP +
                "state" + COMMA_SEP +
                "zip_code" +
                FROM + "leads_master" +
                WHERE + "type = 839" +
                AND + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "active = 1";
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 shuffles the matching rows and keeps the first. The result is one
     * row, or none when the show has no active lead; create_date is not selected here.
     */
    public static String getSelectQueryForRandomLead(Context context, AccessCode accessCode) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();
        return SELECT +
                "key_id" + COMMA_SEP +
                "badge_id" + COMMA_SEP +
                "first_name" + COMMA_SEP +
                "last_name" + COMMA_SEP
                + "title" + COMMA_SEP +
                "company_name" + COMMA_SEP +
                "email" + COMMA_SEP +
                "phone" + COMMA_SEP +
                "address1" + COMMA_SEP +
                "Address2" + COMMA_SEP +
                "city" + COMMA_SEP +
                "state" + COMMA_SEP +
                "zip_code" + COMMA_SEP +
                "country"
                + FROM + "leads_master" +
                WHERE + "type = 839" +
                AND + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "active = 1" + ORDER_BY + " RANDOM() LIMIT 1 ";

    }

    /**
     * Looks the lead up by key_id within this show and client. An inactive or non-839 row with
     * that key yields no row, and the extra SPACE before AND only doubles a blank.
     */
    public static String getSelectQueryForLeadByKeyId(Context context, AccessCode accessCode, String keyID) {
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String showKey = exhibitorPref.getShowId();
        String clientKey = exhibitorPref.getClientId();

        return SELECT + "key_id" + COMMA_SEP +
                "badge_id" + COMMA_SEP + "create_date" + COMMA_SEP +
                "first_name" + COMMA_SEP + "last_name" + COMMA_SEP +
                "email" + COMMA_SEP + "address1" + COMMA_SEP +
                "Address2" + COMMA_SEP + "city" + COMMA_SEP +
                "title" + COMMA_SEP + "company_name" + COMMA_SEP +
                "country" + COMMA_SEP + "phone" + COMMA_SEP +
                "state" + COMMA_SEP + "zip_code" +
                FROM + "leads_master" +
                WHERE + "type = 839" +
                AND + "show_id" + EQUAL + quote(showKey) +
                AND + "client_id" + EQUAL + quote(clientKey) +
                AND + "key_id" + EQUAL + quote(keyID) + SPACE +
                AND + "active = 1";
    }

    /**
     * Quotes and escapes a value via sqlEscapeString; a null id becomes the quoted text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
