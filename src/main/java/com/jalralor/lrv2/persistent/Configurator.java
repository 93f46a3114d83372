/*
 * Stores app-wide settings in one SharedPreferences file named after the package. It keeps the
 * saved access codes as a Gson JSON array, the current access code as one JSON object, a device
 * id, a self-scan PIN and Wi-Fi credentials. One shared instance is built from the first Context
 * given to getInstance. Each lookup reads and deserializes the stored list again, so a change to a
 * returned list is kept only when it is written back, as addAccessCode does.
 */
package com.jalralor.lrv2.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Use for common data
 */

public class Configurator {
    /**
     * Created lazily by getInstance; once it exists, the Context of later calls is ignored.
     */
    private static Configurator instance;

    private static final String ACCESS_CODE_LIST = "ACCESS_CODE_LIST";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String CURRENT_ACCESS_CODE = "CURRENT_ACCESS_CODE";
    private static final String SELF_SCAN_PIN = "SELF_SCAN_PIN";
    private static final String WIFI_NAME = "WIFI_NAME";
    private static final String WIFI_PASSWORD = "WIFI_PASSWORD";

    private SharedPreferences sharedPreferences;

    public static Configurator getInstance(Context context) {
        if (instance == null) {
            instance = new Configurator(context);
        }

        return instance;
    }

    private Configurator(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Add access codes in the list
     */
    public void addAccessCode(AccessCode accessCode){
        // Reads the whole list, appends and rewrites it as one JSON string; no check is made for
        // an entry with the same code, so duplicates are kept.
        List<AccessCode> accessCodeList = getAccessCodes();
        accessCodeList.add(accessCode);

        Gson gson = new Gson();
        String jsonCodes = gson.toJson(accessCodeList);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getAccessCodes already sees the new entry.
        sharedPreferences.edit().putString(ACCESS_CODE_LIST, jsonCodes).apply();
    }

    /**
     * Get all access codes
     */
    public List<AccessCode> getAccessCodes(){
        String accessCodeJson = sharedPreferences.getString(ACCESS_CODE_LIST, null);
        Type accessCodeListType = new TypeToken<List<AccessCode>>(){}.getType();
        // The TypeToken keeps the element type so Gson builds AccessCode objects; with no stored
        // string Gson returns null, handled below as an empty list.
        List<AccessCode> accessCodesList = new Gson().fromJson(accessCodeJson, accessCodeListType);

        if(accessCodesList == null){
            return new ArrayList<>();
        }else{
            return accessCodesList;
        }
    }

    /**
     * found and give back the previous existing access code
     */
    public AccessCode findAccessCode(AccessCode accessCode){
        for(AccessCode accessCodeFound : getAccessCodes()){
            // Upper-cases both sides but does not trim: "ab12" matches "AB12", yet "AB12 " does
            // not.
            if(accessCode.getCode().toUpperCase().equals(accessCodeFound.getCode().toUpperCase())){
                return accessCodeFound;
            }
        }

        return null;
    }

    public AccessCode findAccessCodeByCode(String accessCodeFromIntent) {
        for(AccessCode accessCode: this.getAccessCodes()){
            // Only the stored code is trimmed, not the argument: a stored " ab12 " matches "AB12"
            // but not " AB12".
            if(accessCode.getCode().trim().equalsIgnoreCase(accessCodeFromIntent)){
                return accessCode;
            }
        }

        return null;
    }

    /**
     * With a null name, a new upper-case random UUID replaces any stored id; with any other name
     * nothing is written and the stored id, or null, is returned.
     */
    public String assignDeviceId(String deviceName) {
        if(deviceName == null) {
            sharedPreferences.edit().putString(DEVICE_ID, UUID.randomUUID().toString().toUpperCase()).apply();
        }

        return sharedPreferences.getString(DEVICE_ID, null);
    }

    public String getDeviceId() {
        // Generates an id only when none exists, so later calls return the same value.
        if(sharedPreferences.getString(DEVICE_ID, null) == null) {
            sharedPreferences.edit().putString(DEVICE_ID, UUID.randomUUID().toString().toUpperCase()).apply();
        }

        return sharedPreferences.getString(DEVICE_ID, null);
    }

    public void setCurrentAccessCode(AccessCode accessCode) {
        String accessCodeStr = new Gson().toJson(accessCode);
        sharedPreferences.edit().putString(CURRENT_ACCESS_CODE, accessCodeStr).apply();
    }

    public AccessCode getCurrentAccessCode() {
        String accessCodeStr = sharedPreferences.getString(CURRENT_ACCESS_CODE, null);
        if(TextUtils.isEmpty(accessCodeStr)) {
            return null;
        }

        return new Gson().fromJson(accessCodeStr, AccessCode.class);
    }

    public void clearCurrentAccessCode() {
        // Putting null removes the key, so getCurrentAccessCode then returns null.
        sharedPreferences.edit().putString(CURRENT_ACCESS_CODE, null).apply();
    }

    public void setSelfScanPin(String pin) {
        sharedPreferences.edit().putString(SELF_SCAN_PIN, pin).apply();
    }

    public String getSelfScanPin() {
        // Returns an empty string, not null, when no PIN is stored; the Wi-Fi getters follow the
        // same rule.
        return sharedPreferences.getString(SELF_SCAN_PIN, "");
    }

    public void setWifiName(String wifiName) {
        sharedPreferences.edit().putString(WIFI_NAME, wifiName).apply();
    }

    public String getWifiName() {
        return sharedPreferences.getString(WIFI_NAME, "");
    }

    public void setWifiPassword(String wifiPassword) {
        sharedPreferences.edit().putString(WIFI_PASSWORD, wifiPassword).apply();
    }

    public String getWifiPassword() {
        return sharedPreferences.getString(WIFI_PASSWORD, "");
    }
}
