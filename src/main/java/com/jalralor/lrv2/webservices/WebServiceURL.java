/*
 * Builds the web service URLs: an https base domain, a fixed service path, and a method query
 * parameter naming the server operation, plus a separate path layout for media files. The domain
 * normally comes from the ExhibitorPref for the access code, but a process-wide override replaces
 * it for the access-code method and for every media URL; with neither, the built-in default is
 * used.
 */
package com.jalralor.lrv2.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebServiceURL {

    public static final String S2_DOMAIN = "S2.JALRALOR.COM";

    /**
     * Static, so one value is shared across the process; empty means no override.
     */
    private static String accessCodeDomain = "";

    public final class Method {

        public static final String ACCESS_CODE = "access_code";
        public static final String GET_EXHIBITOR_INFO = "get_exhibitor_info";
        public static final String GET_LEADS_COUNT = "get_leads_count";
        public static final String UPDATE_DEVICE_NAME = "update_device_name";
        public static final String SEND_EMAIL = "send_email";
        public static final String GET_LR_SYNC_DATA2 = "get_lr_sync_data2";
        public static final String LR_DATA_CHECKSUM = "lr_data_checksum";
        public static final String LR_DATA_RESET_SYNC = "lr_data_reset_sync";
        public static final String GET_CRM_PHOTO = "get_crm_photo";
        public static final String GET_BARCODE_PATTERN = "get_barcode_pattern";
        public static final String GET_SHOW_ICON = "get_show_icon";
        public static final String CHECK_IN = "check_in";
        public static final String SQL_EXECUTE = "sql_execute";
        public static final String GET_ATTENDEE_LIST = "get_attendee_list";
        public static final String GET_HELP_DESK = "getHelpDesk";
        public static final String EMAIL_LEADS = "email_leads";
    }

    private static final String HTTP = "HTTP:";
    private static final String HTTPS = "HTTPS:";
    private static final String HTTPS_SLASH = "HTTPS://";

    private static final String PATH_WEBSERVICES = "webservices";
    private static final String PATH_ESHOW = "eshow";
    private static final String PATH_LEAD_RETRIEVAL_SERVICE_CFC = "lead_retrieval_services.cfc";
    private static final String PATH_METHOD = "method";

    /**
     * Affects all later calls; null or empty turns the override off, since both count as empty.
     */
    public static void setAccessCodeDomain(String domain) {
        accessCodeDomain = domain;
    }

    public static String getUrlWith(Context context, AccessCode accessCode, String method) {
        ExhibitorPref pref = ExhibitorPref.getInstance(context, accessCode);

        String domain = pref.getDomainName();

        // Only the access-code method, matched case-insensitively, uses the override.
        if (method.equalsIgnoreCase(Method.ACCESS_CODE) && !TextUtils.isEmpty(accessCodeDomain)) {
            domain = accessCodeDomain;
        }

        if (TextUtils.isEmpty(domain)) {
            domain = S2_DOMAIN;
        }

        if (!domain.toUpperCase().startsWith(HTTPS)) {
            if (domain.toUpperCase().startsWith(HTTP)) {
                // scheme may be in any case, so swap it by position
                domain = HTTPS + domain.substring(HTTP.length());
            } else {
                domain = HTTPS_SLASH + domain;
            }
        }

        // After the scheme change the domain must parse as an http(s) URL; HttpUrl.parse returns
        // null otherwise and newBuilder then throws NullPointerException.
        HttpUrl url = HttpUrl.parse(domain)
                .newBuilder()
                .addPathSegment(PATH_WEBSERVICES)
                .addPathSegment(PATH_ESHOW)
                .addPathSegment(PATH_LEAD_RETRIEVAL_SERVICE_CFC)
                .addQueryParameter(PATH_METHOD, method)
                .build();

        return String.valueOf(url);
    }

    private static final String PATH_LR_ONSITE = "lr_onsite";
    private static final String PATH_MEDIA = "media";

    /**
     * Returns an empty string when the QR code is not JSON or lacks crm_company_key. Otherwise the
     * path is lr_onsite, show id, media, company key, then MEDIA-id.ext, e.g. id 42 and jpg give
     * MEDIA-42.jpg. The domain is the override or the default; the stored exhibitor domain is
     * never consulted.
     */
    public static String getMediaUrl(Context context, AccessCode accessCode, String mediaKeyId, String mediaExtension) {
        String qrCode = accessCode.getQrCode();
        String crmCompanyKey = "";
        try {
            JSONObject qrCodeJson = new JSONObject(qrCode);
            if (!qrCodeJson.has("crm_company_key")) {
                return "";
            }
            crmCompanyKey = qrCodeJson.getString("crm_company_key");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        String domain = "";

        if (!TextUtils.isEmpty(accessCodeDomain)) {
            domain = accessCodeDomain;
        }

        if (TextUtils.isEmpty(domain)) {
            domain = S2_DOMAIN;
        }

        if (!domain.toUpperCase().startsWith(HTTPS)) {
            if (domain.toUpperCase().startsWith(HTTP)) {
                // scheme may be in any case, so swap it by position
                domain = HTTPS + domain.substring(HTTP.length());
            } else {
                domain = HTTPS_SLASH + domain;
            }
        }

        ExhibitorPref pref = ExhibitorPref.getInstance(context, accessCode);

        HttpUrl url = HttpUrl.parse(domain)
                .newBuilder()
                .addPathSegment(PATH_LR_ONSITE)
                .addPathSegment(pref.getShowId())
                .addPathSegment(PATH_MEDIA)
                .addPathSegment(crmCompanyKey)
                .addPathSegment("MEDIA-" + mediaKeyId + "." + mediaExtension)
                .build();

        return String.valueOf(url);
    }
}
