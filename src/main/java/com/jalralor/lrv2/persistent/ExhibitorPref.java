/*
 * Reads and writes the preference file that belongs to one access code, named by its getPrefName.
 * getInstance builds a new object on every call and stores it in a static field, so each caller
 * works on the file of the access code it passes. Getters return null, false or 0 when a key is
 * absent, except getWaterMark.
 */
package com.jalralor.lrv2.persistent;

import android.content.Context;
import android.content.SharedPreferences;

public class ExhibitorPref {
    /**
     * Holds the object from the latest getInstance call; nothing in this class reads it except to
     * return it.
     */
    private static ExhibitorPref instance;

    private SharedPreferences sharedPreferences;

    private ExhibitorPref(Context context, AccessCode activeAccessCode) {
        this.sharedPreferences = context.getSharedPreferences(activeAccessCode.getPrefName(), Context.MODE_PRIVATE);
    }

    public static ExhibitorPref getInstance(Context context, AccessCode activeAccessCode) {
        // No object is reused, so after a switch of access code the caller never reads the earlier
        // code's file.
        instance = new ExhibitorPref(context, activeAccessCode);

        return instance;
    }

    public void writeIntoSharedPreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void writeIntoSharedPreferences(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeIntoSharedPreferences(String key, Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * False until a writer stores the flag.
     */
    public Boolean getScheduleExecutorRunningFlag() {
        return sharedPreferences.getBoolean(Keys.SharedPreferences.SCHEDULE_EXECUTOR_RUNNING, false);
    }

    public String getClientId() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.CLIENT_ID, null);
    }

    public String getShowId() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.SHOW_ID, null);
    }

    public String getExhibitorId() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.EXHIBITOR_ID, null);
    }

    public String getExhibitorParentKey() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.EXHIBITOR_PARENT_KEY, null);
    }

    public String getAccessCode() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.ACCESS_CODE, null);
    }

    public String getDomainName() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.PRODUCTION_DOMAIN, null);
    }

    public String getShowName() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.SHOW_NAME, null);
    }

    public String getExhibitorName() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.EXHIBITOR_NAME, null);
    }

    public String getExhibitorBooth() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.EXHIBITOR_BOOTH, null);
    }

    public String getApplicationKey() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.APPLICATION_ID, null);
    }

    public String getBarcodePattern() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.BARCODE_DATA_PATTERN, null);
    }

    public String getWaterMark() {
        // Defaults to the string "0" rather than null when no watermark is stored.
        return this.sharedPreferences.getString(Keys.SharedPreferences.LR_WATERMARK, "0");
    }

    public String getLastSyncTimeStamp() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.LAST_SYNC_DATE, null);
    }

    public int getSetupDataSync() {
        // 0 when nothing is stored under this key.
        return this.sharedPreferences.getInt(Keys.SharedPreferences.SETUP_DATA_SYNC, 0);
    }

    public String getBarcodeDelimiter() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.BARCODE_DELIMITER, null);
    }

    public boolean installCompleted() {
        return this.sharedPreferences.getBoolean(Keys.SharedPreferences.INSTALL_COMPLETED, false);
    }

    public boolean isAutoSyncOn() {
        return this.sharedPreferences.getBoolean(Keys.SharedPreferences.AUTO_SYNC_ON, false);
    }

    public String getShowLocation() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.SHOW_LOCATION, null);
    }

    public String getDba() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.DBA, null);
    }

    public String getShowDate() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.SHOW_DATE, null);
    }

    public String getDeviceName() {
        return this.sharedPreferences.getString(Keys.SharedPreferences.DEVICE_NAME, null);
    }

    public void clear() {
        // Only drops the static reference; stored values stay, unlike clearUserData.
        instance = null;
    }

    public void clearUserData() {
        // Removes every key in this access code's file, including the ids that ExhibitorKeys.save
        // wrote.
        this.sharedPreferences.edit().clear().apply();
    }

    public void updateDeviceName(String deviceName) {
        this.sharedPreferences.edit().putString(Keys.SharedPreferences.DEVICE_NAME, deviceName).apply();
    }

    public boolean hasLeadSurvey() {
        // Defaults to false when the key is absent; ExhibitorDetail stores true when its JSON
        // lacks the lead survey flag, so after that save this returns true.
        return this.sharedPreferences.getBoolean(Keys.SharedPreferences.LEAD_SURVEY, false);
    }
}
