/*
 * Plain holder for an app's version code, name and download link; its public snake_case fields can
 * be used directly or through getters and setters that expose them under other names.
 */
package com.jalralor.lrv2;

public class AppObject {
    public int app_version_code;
    public String app_name;
    public String app_link;

    public int getVersionCode() {
        return app_version_code;
    }

    public void setVersionCode(int versionCode) {
        this.app_version_code = versionCode;
    }

    public String getAppName() {
        return app_name;
    }

    public void setAppName(String appName) {
        this.app_name = appName;
    }

    public String getDownloadLink() {
        return app_link;
    }

    public void setDownloadLink(String downloadLink) {
        this.app_link = downloadLink;
    }
}
