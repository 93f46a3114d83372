/*
 * Form field names for the access-code and check-in posts; the server receives these exact strings
 * as keys.
 */
package com.jalralor.lrv2.webservices;

public class AccessCodeParam {

    public static final String PARAM_ACCESS_CODE = "ACCESS_CODE";
    public static final String PARAM_EMAIL = "EMAIL";
    public static final String PARAM_CELL_PHONE = "CELL_PHONE";
    public static final String PARAM_QR_CODE = "QR_CODE";
    public static final String PARAM_DEVICE_KEY = "DEVICE_KEY";

}
