/*
 * Holds the DDL for the MASTER_DETAIL media table and a query that lists the key, title,
 * description, media type and link of every row.
 */
package com.jalralor.lrv2.database.queries;

import android.content.Context;

import com.jalralor.lrv2.persistent.AccessCode;

public class MasterDetailQueries extends Query {


    public static final String CREATE_MASTER_DETAIL_TABLE =
            "CREATE TABLE MASTER_DETAIL (" +
                    "KEY_ID TEXT PRIMARY KEY , TITLE TEXT, DESCRIPTION TEXT, MEDIA_LINK TEXT, DOCUMENT_GROUP TEXT, CREATE_DATE TEXT, UPDATED TEXT, MEDIA_TYPE INTEGER, MEDIA_SOURCE TEXT, type INTEGER, sub_type INTEGER )";

    public MasterDetailQueries() {
    }

    /**
     * There is no WHERE clause, so all rows come back whatever their type or sub_type, in no set
     * order.
     */
    public static String getSelectQueryForAllMultimedia() {
        return SELECT + "KEY_ID, TITLE, DESCRIPTION, MEDIA_TYPE, MEDIA_LINK" +
                FROM + "MASTER_DETAIL";
    }

    public static String getSelectQueryForMultimediaByType(Context context, AccessCode accessCode, int type) {
        // Not implemented: always yields an empty query.
        return "";
    }
}
