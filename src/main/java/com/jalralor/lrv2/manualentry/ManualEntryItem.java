package com.jalralor.lrv2.manualentry;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of the manual entry form: its label, input type, target column and required flag.
 * value stays null until setValue is called.
 */
public class ManualEntryItem {
    String label;
    String dbColumn;
    int editTextType;
    String value;
    boolean require;

    public ManualEntryItem(String label, int editTextType, String dbColumn, boolean require) {
        this.label = label;
        this.editTextType = editTextType;
        this.dbColumn = dbColumn;
        this.require = require;
    }

    public String getLabel() {
        return label;
    }

    public int getEditTextType() {
        return editTextType;
    }

    public String getDbColumn() {
        return dbColumn;
    }

    public boolean isRequire() {
        return require;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // editTextType values are android.text.InputType values for the entry field
    public static List<ManualEntryItem> getDefaultManualEntryItem() {
        // In InputType terms, 97 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PERSON_NAME, 209 with
        // TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, 113 with TYPE_TEXT_VARIATION_POSTAL_ADDRESS, 1
        // plain TYPE_CLASS_TEXT and 2 TYPE_CLASS_NUMBER. A new list is built on each call, so
        // values set on one list don't carry over.
        List<ManualEntryItem> list = new ArrayList<>();

        list.add(new ManualEntryItem("First Name", 97, "FIRST_NAME", true));
        list.add(new ManualEntryItem("Last Name", 97, "LAST_NAME", true));
        list.add(new ManualEntryItem("Job Title", 1, "JOB_TITLE", false));
        list.add(new ManualEntryItem("Company Name", 1, "COMPANY_NAME", false));
        list.add(new ManualEntryItem("Phone", 2, "PHONE", false));
        list.add(new ManualEntryItem("Email", 209, "EMAIL", false));
        list.add(new ManualEntryItem("Address 1", 113, "ADDRESS_1", false));
        list.add(new ManualEntryItem("City", 113, "CITY", false));
        list.add(new ManualEntryItem("State", 113, "STATE", false));
        list.add(new ManualEntryItem("Zip Code", 2, "ZIP_CODE", false));
        list.add(new ManualEntryItem("Country", 113, "COUNTRY", false));
        return list;
    }
}
