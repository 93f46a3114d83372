/*
 * Names the inv_detail table and its 22 columns as string constants; DatabaseHelper.onCreate
 * builds the table from these same constants. A renamed constant changes only newly created files,
 * since an existing file keeps the column names it was created with.
 */
package com.jalralor.lrv2.database.model;

public final class Inv_Detail {

    /**
     * Compile-time constants may sit in a non-static inner class, so Inv_Detail.Table.INV_DETAIL
     * is read without any instance.
     */
    public final class Table {
        public static final String INV_DETAIL = "inv_detail";
    }

    public static final class Column {
        public static final String KEY_ID = "key_id";
        public static final String CLIENT_ID = "client_id";
        public static final String DESCRIPTION = "description";
        public static final String LINK_KEY = "link_key";
        public static final String PARENT_KEY = "parent_key";
        public static final String CREATE_DATE = "create_date";
        public static final String SHOW_ID = "show_id";
        public static final String USER_ID = "user_id";
        public static final String TITLE = "title";
        public static final String CUSTOM_TEXT6 = "custom_text6";
        public static final String CUSTOM_LINK1 = "custom_link1";
        public static final String VSTAMP = "vstamp";
        public static final String UPDATED = "updated";
        public static final String RIBBON_CODE = "ribbon_code";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String TYPE = "type";
        public static final String CURRENCY = "currency";
        public static final String NET_CODE = "net_code";
        public static final String SUB_TYPE = "sub_type";
        public static final String ACTIVE = "active";
        public static final String ARCHIVE = "archive";
        public static final String STATUS = "status";

        /**
         * Eleven of the 22 columns, listed through the constants above so the list follows any
         * rename; key_id, title and display_order are not among them.
         */
        public final static String[] IGNORE_COLUMN_LIST = new String[]{STATUS,SUB_TYPE,LINK_KEY,CUSTOM_LINK1,CUSTOM_TEXT6,USER_ID,VSTAMP,CURRENCY,DESCRIPTION,RIBBON_CODE,NET_CODE};
    }
}
