/*
 * Names the leads_detail table and its 19 columns, which DatabaseHelper.onCreate creates from
 * these constants, and defines four int codes in Type. A renamed column constant takes effect only
 * in newly created database files.
 */
package com.jalralor.lrv2.database.model;

public final class Leads_detail {

    public final class Table {
        public static final String LEADS_DETAIL = "leads_detail";
    }

    /**
     * Four distinct int codes, 1 through 4; adding one needs a value not already used here.
     */
    public final class Type{
        public static final int CHECKBOX = 1;
        public static final int NOTE = 2;
        public static final int IMAGE = 3;
        public static final int MULTIMEDIA = 4;
    }

    public static final class Column {
        public static final String KEY_ID = "key_id";
        public static final String CLIENT_ID = "client_id";
        public static final String CREATE_DATE = "create_date";
        public static final String DESCRIPTION = "description";
        public static final String LINK_KEY = "link_key";
        public static final String PARENT_KEY = "parent_key";
        public static final String SHOW_ID = "show_id";
        public static final String USER_ID = "user_id";
        public static final String UPDATED = "updated";
        public static final String VSTAMP = "vstamp";
        public static final String CUSTOM_FLAG1 = "custom_flag1";
        public static final String CUSTOM_FLAG2 = "custom_flag2";
        public static final String MODIFIED = "modified";
        public static final String STATUS = "status";
        public static final String TYPE = "type";
        public static final String SUB_TYPE = "sub_type";
        public static final String ACTIVE = "active";
        public static final String VSYNC1 = "vsync1";
        public static final String VSYNC2 = "vsync2";

        /**
         * Eight of the 19 columns, given through the constants so they follow renames; key_id,
         * parent_key and description are not in it.
         */
        public static final String[] IGNORE_COLUMN_LIST= new String[]{CUSTOM_FLAG1,CUSTOM_FLAG2,MODIFIED,USER_ID,STATUS,VSTAMP,VSYNC1,VSYNC2};
    }
}
