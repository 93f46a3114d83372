/*
 * Holds the text of a section header row that ShowListingAdapter draws between show entries.
 */
package com.jalralor.lrv2.shows;

public class Separator {
    private String separatorText;

    Separator(String text) {
        separatorText = text;
    }

    public String getSeparatorText() {
        return separatorText;
    }
}
