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
            JSONObject jb = new JSONObject(result);
            boolean succ = jb.getBoolean("success");
            if(succ){
                jb = new JSONObject(result);
                String aa = jb.getString("attendees");
                jb = new JSONObject(aa);
                JSONArray colobjs = jb.optJSONArray("COLUMNS");
                JSONArray dataArr = jb.optJSONArray("DATA");
                if(dataArr != null && dataArr.length() != 0){
                    if(dataArr.length() < 1 ){
                        return null;
                    }else{
                        return new Badge(colobjs, dataArr.getJSONArray(0));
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
            JSONObject jb = new JSONObject(result);
            boolean succ = jb.getBoolean("success");
            if(succ){
                jb = new JSONObject(result);
                String aa = jb.getString("attendees");
                jb = new JSONObject(aa);
                JSONArray colobjs = jb.optJSONArray("COLUMNS");
                JSONArray dataArr = jb.optJSONArray("DATA");
                int badgeIdCol = -1;
                for(int i = 0; i < colobjs.length(); i++){
                    String colname = colobjs.get(i).toString();
                    if(colname.equalsIgnoreCase("BADGE_ID")){
                        badgeIdCol = i;
                        break;
                    }
                }
                for(int i = 0; i < dataArr.length(); i++){
                    String val = dataArr.getJSONArray(i).get(badgeIdCol).toString().trim();
                    if(val.equalsIgnoreCase(idVal)){
                        return new Badge(colobjs, dataArr.getJSONArray(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
