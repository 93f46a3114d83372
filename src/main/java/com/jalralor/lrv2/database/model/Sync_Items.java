/*
 * Names the sync_items table and its two TEXT columns, key_id and sql_statement, used by
 * DatabaseHelper.onCreate.
 */
package com.jalralor.lrv2.database.model;

public class Sync_Items {

    public final class Table{
        public static final String SYNC_ITEMS = "sync_items";
    }

    public final class Column{
        public static final String KEY_ID = "key_id";
        public static final String SQL_STATEMENT = "sql_statement";
    }
}
