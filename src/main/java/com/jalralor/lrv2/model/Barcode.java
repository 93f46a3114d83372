/*
 * Holds scanned barcode text and marks it as a command when it begins with an asterisk; the text
 * must not be null.
 */
package com.jalralor.lrv2.model;

import android.text.TextUtils;

public class Barcode {
    private boolean isCommand;
    private String data;

    public Barcode(String val) {
        this.data = val;
        this.isCommand = data.startsWith("*");
    }

    public boolean isCommand() {
        return isCommand;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.data);
    }

}
