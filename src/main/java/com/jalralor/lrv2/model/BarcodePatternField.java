/*
 * Package-private constants name the columns that a barcode pattern can refer to. SUPPORTED_FIELDS
 * lists them in its own order, with PHONE and EMAIL last.
 */
package com.jalralor.lrv2.model;

final class BarcodePatternField {
    static final String BADGE_NUMBER = "BADGE_NUMBER";
    /**
     * Second badge column name. Unlike BADGE_NUMBER, it is not in SUPPORTED_FIELDS.
     */
    static final String BADGE_ID = "BADGE_ID";

    static final String FIRST_NAME = "FIRST_NAME";
    static final String LAST_NAME = "LAST_NAME";
    static final String TITLE = "TITLE";
    static final String COMPANY = "COMPANY_NAME";
    static final String PHONE = "PHONE";
    static final String EMAIL = "EMAIL";
    /**
     * A constant's name can differ from its value: STREET holds "ADDRESS1" and COMPANY holds
     * "COMPANY_NAME".
     */
    static final String STREET = "ADDRESS1";
    static final String STREET2 = "ADDRESS2";
    static final String CITY = "CITY";
    static final String STATE = "STATE";
    static final String ZIP_CODE = "ZIP_CODE";
    static final String COUNTRY = "COUNTRY";
    static final String MEMBER_NUMBER = "MEMBER_NUMBER";

    /**
     * Thirteen names. BADGE_ID and MEMBER_NUMBER are not included.
     */
    static final String[] SUPPORTED_FIELDS = {BADGE_NUMBER, FIRST_NAME, LAST_NAME, TITLE, COMPANY, STREET, STREET2, CITY, STATE, ZIP_CODE, COUNTRY, PHONE, EMAIL};
}
