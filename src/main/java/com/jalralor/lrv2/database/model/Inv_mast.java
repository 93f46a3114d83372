/*
 * Names the inv_mast table and its 30 columns as string constants, which DatabaseHelper.onCreate
 * uses to create the table. Only a new database file picks up a renamed constant; an existing file
 * keeps its old column names. QUESTION_TYPE, ANSWER_SORT and DISPLAY_ORDER are declared INTEGER in
 * that table.
 */
package com.jalralor.lrv2.database.model;

public final class Inv_mast {

    public final class Table {
        /**
         * Constant access needs no Table instance, even though Table is a non-static inner class.
         */
        public static final String INV_MASTER = "inv_mast";
    }

    public static final class Column {
        public static final String KEY_ID = "key_id";
        public static final String CLIENT_ID = "client_id";
        public static final String DESCRIPTION = "description";
        public static final String LINK_KEY = "link_key";
        public static final String PARENT_KEY = "parent_key";
        public static final String CREATE_DATE = "create_date";
        public static final String CUSTOM_TEXT5 = "custom_text5";
        public static final String SHOW_ID = "show_id";
        public static final String USER_ID = "user_id";
        public static final String TITLE = "title";
        public static final String UPDATED = "updated";
        public static final String BOOTH_NO = "booth_no";
        public static final String CUSTOM_LINK1 = "custom_link1";
        /**
         * Declared INTEGER in inv_mast, unlike the vstamp column of the two leads tables, which is
         * TEXT.
         */
        public static final String VSTAMP = "vstamp";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String TYPE = "type";
        public static final String NET_CODE = "net_code";
        public static final String SUB_TYPE = "sub_type";
        public static final String ACTIVE = "active";
        public static final String ANSWER_SORT = "answer_sort";
        public static final String QUESTION_TYPE="question_type";
        public static final String SITE_SYNC = "site_sync";
        public static final String VERSION_FLAG1 = "version_flag1";
        public static final String UPLOAD_HEIGHT = "upload_height";
        public static final String UPLOAD_WIDTH = "upload_width";
        public static final String MX_MAP_ENGINE = "mx_map_engine";
        public static final String MAP_VERSION = "map_version";
        public static final String MODIFIED = "modified";
        public static final String ARCHIVE = "archive";
        public static final String STATUS = "status";


        /**
         * Fifteen of the 30 columns, given through the constants so renames carry over; key_id,
         * title, type and question_type are not in it.
         */
        public final static String[] IGNORE_COLUMN_LIST = new String[]{STATUS,LINK_KEY,CUSTOM_LINK1,CUSTOM_TEXT5,BOOTH_NO,DESCRIPTION,VSTAMP,UPLOAD_WIDTH,UPLOAD_HEIGHT,SITE_SYNC,ANSWER_SORT,VERSION_FLAG1,MX_MAP_ENGINE,MAP_VERSION,MODIFIED};
    }
}
