package com.jalralor.lrv2.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringHelper {

    /**
     * Doubles every single quote, the way ColdFusion and SQL escape one inside a quoted literal:
     * O'Neil becomes O''Neil.
     */
    public static String coldFusionEscapeSingleQuotes(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Null, "" and the text "null" (any case) become ""; anything else is returned as is.
     */
    public static String removeNullAndEmpty(String value) {
        if (TextUtils.isEmpty(value) || value.trim().equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }
}
