/*
 * Names the leads_master table and its 31 columns; DatabaseHelper.onCreate creates the table from
 * these constants, with key_id through vstamp as TEXT and the rest as INTEGER. A renamed constant
 * reaches only newly created files. The class also holds one int constant, TYPE_LEAD.
 */
package com.jalralor.lrv2.database.model;

public final class Leads_master {
    public static final int TYPE_LEAD = 839;

    public final class Table {
        public static final String LEADS_MASTER = "leads_master";
    }

    /**
     * Every constant here except IGNORE_COLUMN_LIST is a column created in leads_master, so
     * removing one also drops it from new files.
     */
    public static final class Column
    {
        public static final String KEY_ID = "key_id";
        public static final String CREATE_DATE = "create_date";
        public static final String CLIENT_ID = "client_id";
        public static final String BADGE_ID = "badge_id";
        public static final String DEVICE_KEY = "device_key";
        public static final String LINK_KEY = "link_key";
        public static final String PARENT_KEY = "parent_key";
        public static final String SCANNER_ID = "scanner_id";
        public static final String SHOW_ID = "show_id";
        public static final String TITLE = "title";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ADDRESS1 = "address1";
        /**
         * Mixed case unlike its neighbours; SQLite ignores ASCII case in identifiers, so
         * "Address2" and "address2" name the same column.
         */
        public static final String ADDRESS2 = "Address2";
        public static final String CITY = "city";
        public static final String COMPANY_NAME = "company_name";
        public static final String COUNTRY = "country";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String STATE = "state";
        public static final String ZIP_CODE = "zip_code";
        public static final String UPDATED = "updated";
        public static final String VSTAMP = "vstamp";
        public static final String CUSTOM_FLAG1 = "custom_flag1";
        public static final String CUSTOM_FLAG2 = "custom_flag2";
        public static final String MODIFIED = "modified";
        public static final String TYPE = "type";
        public static final String SUB_TYPE = "sub_type";
        public static final String ACTIVE = "active";
        public static final String VSYNC1 = "vsync1";
        public static final String VSYNC2 = "vsync2";

        /**
         * Nine of the 31 columns, referenced through the constants; key_id, badge_id and the name
         * and address fields are not in it.
         */
        public static final String[] IGNORE_COLUMN_LIST = new String[]{CUSTOM_FLAG1,CUSTOM_FLAG2,LINK_KEY,MODIFIED,SCANNER_ID,SUB_TYPE,VSTAMP,VSYNC1,VSYNC2};
    }
}
