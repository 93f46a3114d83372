package com.jalralor.lrv2.persistent;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

/**
 * One signed-in access code. Gson stores it by field name (Configurator, the sideload cache file
 * and the ACCESS_CODE extra), so renaming a field stops stored codes from reading back.
 */
public class AccessCode {
    private String code;
    private String email;
    private String phone;
    private String qrCode;
    private String accessCodeResponse;
    private String prefName;
    private String filePath;
    private String showDBPath;

    public AccessCode() {
    }

    public static AccessCode fromJson(String json) {
        return new Gson().fromJson(json, AccessCode.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * The show's lead.db, the same file DatabaseHelper opens (its name is showDBPath + "lead.db").
     */
    public File getDatabase(Context context) {
        return context.getDatabasePath(showDBPath + "lead.db");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getAccessCodeResponse() {
        return accessCodeResponse;
    }

    public void setAccessCodeResponse(String accessCodeResponse) {
        this.accessCodeResponse = accessCodeResponse;
    }

    public String getPrefName() {
        return prefName;
    }

    public void setPrefName(String prefName) {
        this.prefName = prefName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getShowDBPath() {
        return showDBPath;
    }

    public void setShowDBPath(String showDBPath) {
        this.showDBPath = showDBPath;
    }
}
