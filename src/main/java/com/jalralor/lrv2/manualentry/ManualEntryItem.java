/*
 * ManualEntryItem describes one field of a manual entry form: its label, its input type flags, the
 * database column it fills, whether it is required, and the text the user entered. The value field
 * starts as null and is set only through setValue. The static factory returns the default eleven
 * fields in display order. Only First Name and Last Name are marked required, so any check for
 * missing input should look at isRequire rather than at the position of a field in the list.
 */
package com.jalralor.lrv2.manualentry;

import android.text.InputType;

import java.util.ArrayList;
import java.util.List;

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
        // A new list is built on each call, so values set on one list don't carry over.
        List<ManualEntryItem> list = new ArrayList<>();

        // Each input type joins an input class with an optional variation by bitwise OR, here text
        // plus person name.
        list.add(new ManualEntryItem("First Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, "FIRST_NAME", true));
        list.add(new ManualEntryItem("Last Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, "LAST_NAME", true));
        list.add(new ManualEntryItem("Job Title", InputType.TYPE_CLASS_TEXT, "JOB_TITLE", false));
        list.add(new ManualEntryItem("Company Name", InputType.TYPE_CLASS_TEXT, "COMPANY_NAME", false));
        // Phone and Zip Code use the number class alone, with no variation added.
        list.add(new ManualEntryItem("Phone", InputType.TYPE_CLASS_NUMBER, "PHONE", false));
        list.add(new ManualEntryItem("Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, "EMAIL", false));
        list.add(new ManualEntryItem("Address 1", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, "ADDRESS_1", false));
        list.add(new ManualEntryItem("City", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, "CITY", false));
        list.add(new ManualEntryItem("State", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, "STATE", false));
        list.add(new ManualEntryItem("Zip Code", InputType.TYPE_CLASS_NUMBER, "ZIP_CODE", false));
        list.add(new ManualEntryItem("Country", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, "COUNTRY", false));
        return list;
    }
}
