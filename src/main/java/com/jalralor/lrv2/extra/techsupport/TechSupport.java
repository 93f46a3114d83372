/*
 * Holds the help-desk texts that TechSupportAsyncTask parses from JSON with Gson; the underscored
 * field names are the JSON keys Gson matches by default. Every getter turns a null or empty value
 * into an empty string, so the tech support screen can display the results without null checks.
 */
package com.jalralor.lrv2.extra.techsupport;

import android.text.TextUtils;

public class TechSupport {

    private String footer_text;

    private String contact;

    private String cell_phone;

    private String header_text;

    private String email;

    public String getFooter_text() {
        // TextUtils.isEmpty is true for both null and zero length, so a missing JSON key yields
        // "".
        if (TextUtils.isEmpty(footer_text)) {
            return "";
        } else {
            return footer_text;
        }
    }

    public void setFooter_text(String footer_text) {
        this.footer_text = footer_text;
    }

    public String getContact() {
        if (TextUtils.isEmpty(contact)) {
            return "";
        } else {
            return contact;
        }
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCell_phone() {
        if (TextUtils.isEmpty(cell_phone)) {
            return "";
        } else {
            return cell_phone;
        }
    }

    public void setCell_phone(String cell_phone) {
        this.cell_phone = cell_phone;
    }

    public String getHeader_text() {
        if (TextUtils.isEmpty(header_text)) {
            return "";
        } else {
            return header_text;
        }
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public String getEmail() {
        if (TextUtils.isEmpty(email)) {
            return "";
        } else {
            return email;
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
