/*
 * Holds the DDL for sync_items, which stores SQL statement text under a key, and a query that
 * reads every stored statement with no filter or order.
 */
package com.jalralor.lrv2.database.queries;

public class SyncItemsTableQueries extends Query{

    public static final String CREATE_SYNC_ITEMS_TABLE =

            "CREATE TABLE sync_items(" +
                    "key_id TEXT PRIMARY KEY , sql_statement TEXT)";


    public static final String SELECT_ALL_SYNC_ITEMS = SELECT +
                                        "key_id, sql_statement" +
                                        FROM +
                                        "sync_items";


}
