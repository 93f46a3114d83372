/*
 * Writes and reads values in the preference file named by prefName, the same file ExhibitorPref
 * opens for an access code, without going through ExhibitorPref.
 */
package com.jalralor.lrv2.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Use when you do not have access to the Exhibitor preference
 */

public class SetupWriter {

    private SharedPreferences sharedPreferences;

    public SetupWriter(Context context, String prefName) {
        // Each new object opens the file by name; both classes use the same name and MODE_PRIVATE,
        // so values written by either are seen by the other.
        this.sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void writeIntoSharedPreferences(String key, String value) {
        this.sharedPreferences.edit().putString(key, value).apply();
    }

    public void writeIntoSharedPreferences(String key, Boolean value) {
        this.sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getClientId() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.CLIENT_ID, null);
    }

    public String getShowId() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.SHOW_ID, null);
    }

    public String getAccessCode() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.ACCESS_CODE, null);
    }
}
