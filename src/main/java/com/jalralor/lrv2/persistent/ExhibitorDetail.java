/*
 * Reads exhibitor and show details from a JSON object and writes them, through SetupWriter, into
 * the preference file of the given access code, where ExhibitorPref reads them back.
 */
package com.jalralor.lrv2.persistent;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use for writing the exhibitor details in the right location
 */

public class ExhibitorDetail {
    private String exhibitorName, boothNo, showName, dba,
            showLocation, showDate;

    private boolean isLeadSurveyOn;


    public ExhibitorDetail(JSONObject exhibitorObj) throws JSONException {
        // getString throws JSONException when any of these five keys is missing, so construction
        // fails instead of keeping partial details.
        this.exhibitorName = exhibitorObj.getString(Keys.ExhibitorInfo.KEY_EXHIBITOR_NAME);
        this.boothNo = exhibitorObj.getString(Keys.ExhibitorInfo.KEY_BOOTH_NUMBER);
        this.showName = exhibitorObj.getString(Keys.ExhibitorInfo.KEY_SHOW_NAME);
        this.showLocation = exhibitorObj.getString(Keys.ExhibitorInfo.KEY_SHOW_LOCATION);
        this.showDate = exhibitorObj.getString(Keys.ExhibitorInfo.KEY_SHOW_DATE);

        // Lead survey defaults to on when the key is missing
        this.isLeadSurveyOn = exhibitorObj.optBoolean(Keys.ExhibitorInfo.KEY_LEAD_SURVEY, true);
        // A missing DBA is stored as an empty string.
        this.dba = exhibitorObj.optString(Keys.ExhibitorInfo.KEY_DBA, "");
    }

    public void save(Context context, AccessCode activeAccessCode) {
        // Each value is written with its own apply into the file named by the access code's
        // getPrefName, under the keys ExhibitorPref's getters use.
        SetupWriter setupWriter = new SetupWriter(context,activeAccessCode.getPrefName());
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.EXHIBITOR_NAME, exhibitorName);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.EXHIBITOR_BOOTH, boothNo);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.SHOW_NAME, showName);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.SHOW_LOCATION, showLocation);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.SHOW_DATE, showDate);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.LEAD_SURVEY, isLeadSurveyOn);
        setupWriter.writeIntoSharedPreferences(Keys.SharedPreferences.DBA, dba);
    }
}
