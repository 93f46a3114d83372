/*
 * Names the MASTER_DETAIL table and its 11 columns, used by DatabaseHelper.onCreate; all names are
 * upper case except type and sub_type, which SQLite still matches without regard to case.
 */
package com.jalralor.lrv2.database.model;

public class Master_detail {
    public final static class Table {
        public final static String MASTER_DETAIL = "MASTER_DETAIL";
    }

    public static final class Column{
        public final static String KEY_ID = "KEY_ID";
        public final static String TITLE = "TITLE";
        public final static String DESCRIPTION = "DESCRIPTION";
        public final static String MEDIA_LINK = "MEDIA_LINK";
        public final static String DOCUMENT_GROUP = "DOCUMENT_GROUP";
        public final static String CREATE_DATE = "CREATE_DATE";
        public final static String UPDATED = "UPDATED";
        public final static String MEDIA_TYPE = "MEDIA_TYPE";
        public final static String MEDIA_SOURCE = "MEDIA_SOURCE";
        public final static String TYPE = "type";
        public final static String SUB_TYPE = "sub_type";

        /**
         * Only the two lower-case columns, type and sub_type, both INTEGER in the created table.
         */
        public static final String[] IGNORE_COLUMN_LIST = new String[]{TYPE,SUB_TYPE};

    }
}
