/*
 * Turns a web service response into a Badge. The response is JSON with a "success" flag and an
 * "attendees" string that holds its own JSON with COLUMNS and DATA arrays. One method takes the
 * first data row; the other looks for the row whose BADGE_ID matches. Both return null when the
 * input is empty, when "success" is false, when no row is found or when the JSON fails to parse.
 */
package com.jalralor.lrv2.utils;

import android.text.TextUtils;

import com.jalralor.lrv2.model.Badge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeListUtils {

    public static Badge doJsonDeserializationSingle(String result){
        try {
            if(TextUtils.isEmpty(result)){
                return null;
            }
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if(success){
                json = new JSONObject(result);
                String attendees = json.getString("attendees");
                // "attendees" is a string, not an object, so it is parsed a second time to reach
                // COLUMNS and DATA.
                json = new JSONObject(attendees);
                JSONArray columns = json.optJSONArray("COLUMNS");
                JSONArray dataArr = json.optJSONArray("DATA");
                if(dataArr != null && dataArr.length() != 0){
                    if(dataArr.length() < 1 ){
                        return null;
                    }else{
                        // Only the first row is used, paired with the column names.
                        return new Badge(columns, dataArr.getJSONArray(0));
                    }

                }else{
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Badge doJsonDeserializationAll(String result, String idVal){
        try {
            if(TextUtils.isEmpty(result)){
                return null;
            }
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if(success){
                json = new JSONObject(result);
                String attendees = json.getString("attendees");
                json = new JSONObject(attendees);
                JSONArray columns = json.optJSONArray("COLUMNS");
                JSONArray dataArr = json.optJSONArray("DATA");
                // If no column is named BADGE_ID the index stays -1, the get below throws
                // JSONException, and null is returned.
                int badgeIdCol = -1;
                for(int i = 0; i < columns.length(); i++){
                    String colname = columns.get(i).toString();
                    if(colname.equalsIgnoreCase("BADGE_ID")){
                        badgeIdCol = i;
                        break;
                    }
                }
                for(int i = 0; i < dataArr.length(); i++){
                    // The match is trimmed and ignores case, and the first matching row wins; an
                    // idVal of "ab12" matches a stored " AB12 ".
                    String val = dataArr.getJSONArray(i).get(badgeIdCol).toString().trim();
                    if(val.equalsIgnoreCase(idVal)){
                        return new Badge(columns, dataArr.getJSONArray(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
