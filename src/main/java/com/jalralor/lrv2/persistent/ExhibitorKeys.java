/*
 * Holds the keys that identify an exhibitor, client, show, user and application, parsed from a
 * JSON object. From them it derives the preference file name for an access code and the storage
 * directory for a show. save writes the keys through SetupWriter into the access code's preference
 * file, under the names ExhibitorPref reads.
 */
package com.jalralor.lrv2.persistent;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorKeys {
    private String exhibitorKey,
            showKey,
            clientKey,
            userKey,
            applicationKey,
            url,
            deviceName;

    private Context context;

    /**
     * First folder below the app's files directory; every show directory sits under it.
     */
    private static final String DATABASES = "DATABASES";

    public ExhibitorKeys(Context context, JSONObject exhibitorKeysJson) throws JSONException {
        this.context = context;
        // getString throws JSONException if any of the seven keys is missing, so every field is
        // non-null after construction.
        this.exhibitorKey = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_EXHIBITOR_KEY);
        this.showKey = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_SHOW_KEY);
        this.clientKey = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_CLIENT_KEY);
        this.userKey = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_USER_KEY);
        this.applicationKey = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_APPLICATION_KEY);
        this.url = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_URL);
        this.deviceName = exhibitorKeysJson.getString(Keys.ActiveAccessCode.KEY_DEVICE_NAME);
    }

    /**
     * The device name is not part of the check; an empty string in any of the other six fields
     * makes this false.
     */
    public boolean isValidateCredentials() {
        return !TextUtils.isEmpty(this.applicationKey)
                && !TextUtils.isEmpty(this.exhibitorKey)
                && !TextUtils.isEmpty(this.showKey)
                && !TextUtils.isEmpty(this.clientKey)
                && !TextUtils.isEmpty(this.userKey)
                && !TextUtils.isEmpty(this.url);
    }

    public String createSharedPreferences(String accessCode) {
        // Example: access code " abc " with exhibitor "E1", client "C2" and show "S3" gives
        // "abc_E1_C2_S3".
        return accessCode.trim() + "_" + this.exhibitorKey.trim() + "_" + this.clientKey.trim() + "_" + this.showKey.trim();
    }

    public String createFilePath(){
        File filePath = new File(getFilePathFromKeys(context, this.exhibitorKey, this.clientKey, this.showKey));

        try {
            // mkdirs also returns false when the directory already exists, so the second message
            // does not mean the directory is missing.
            if (filePath.mkdirs()) {
                System.out.println("Directory created");
            } else {
                System.out.println("Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // File drops the trailing separator, so this path has no ending slash, unlike the one
        // createCurrentShowDatabase returns.
        return filePath.toString();
    }

    public String createCurrentShowDatabase() {
        String filePathStr = getFilePathFromKeys(
                context, this.exhibitorKey, this.clientKey, this.showKey);

        // Null when the context or any of the three keys is null or empty.
        if (filePathStr == null) return null;

        // getFilePathFromKeys already ends with File.separator, which is "/" on Android, so this
        // normally adds nothing.
        if (!filePathStr.endsWith("/")) filePathStr = filePathStr + "/";

        File filePath = new File(filePathStr);

        try {
            if (filePath.mkdirs()) {
                System.out.println("Directory created");
            } else {
                System.out.println("Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePathStr;
    }


    public void save(Context context, AccessCode activeAccessCode) {
        SetupWriter setupWriter = new SetupWriter(context, activeAccessCode.getPrefName());
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.EXHIBITOR_ID, this.exhibitorKey);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.EXHIBITOR_PARENT_KEY, this.userKey);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.SHOW_ID, this.showKey);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.CLIENT_ID, this.clientKey);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.APPLICATION_ID, this.applicationKey);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.PRODUCTION_DOMAIN, this.url);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.DEVICE_NAME, this.deviceName);

    }


    private static String getFilePathFromKeys(Context context,
                                              String exhibitorKey,
                                              String clientKey,
                                              String currentShowKey) {

        if (context == null) return null;
        if (TextUtils.isEmpty(exhibitorKey)) return null;
        if (TextUtils.isEmpty(clientKey)) return null;
        if (TextUtils.isEmpty(currentShowKey)) return null;

        // Example: keys E1, C2 and S3 give <filesDir>/DATABASES/E1/C2/S3/, with a trailing
        // separator.
        return context.getFilesDir().getAbsolutePath() + File.separator + DATABASES
                + File.separator + exhibitorKey + File.separator + clientKey
                + File.separator + currentShowKey + File.separator;
    }

}
