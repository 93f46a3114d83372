/*
 * Builds and sends the lead-retrieval web service calls, each as a blocking form POST whose raw
 * response text goes back to the caller unparsed. Every method opens a fresh ServerCommunication,
 * asks WebServiceURL.getUrlWith for the endpoint of one method name, and fills a FormBody. Most
 * start from getGeneralFormBody, which copies the stored client, show, exhibitor, user and
 * application keys plus the device id, then append their own fields. The access-code and check-in
 * calls send access-code fields with the device key instead. PhotoUrlBuilder only assembles GET
 * URLs as strings and sends nothing.
 */
package com.jalralor.lrv2.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Silences every compiler warning for the whole class, nested PhotoUrlBuilder included.
 */
@SuppressWarnings("all")
public class WebServiceRequest {

    /**
     * Posts the code, email, phone and QR code held by accessCode plus this device's id, without
     * any general keys. The URL uses the override from WebServiceURL.setAccessCodeDomain when set,
     * else the stored exhibitor domain. Returns the body text or null; network failures and
     * timeouts surface as IOException.
     */
    public static String authenticateAccessCode(Context context, AccessCode accessCode) throws IOException {
        // A new client per call, so each request carries its own 120-second timeouts.
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        String deviceKey = configurator.getDeviceId();

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.ACCESS_CODE);

        FormBody.Builder builder = new FormBody.Builder();

        builder.add(AccessCodeParam.PARAM_ACCESS_CODE, accessCode.getCode());
        builder.add(AccessCodeParam.PARAM_EMAIL, accessCode.getEmail());
        builder.add(AccessCodeParam.PARAM_CELL_PHONE, accessCode.getPhone());
        builder.add(AccessCodeParam.PARAM_DEVICE_KEY, deviceKey);
        builder.add(AccessCodeParam.PARAM_QR_CODE, accessCode.getQrCode());

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts only the access code and device id; here QR_CODE carries
     * accessCode.getAccessCodeResponse() rather than the QR code, and no email or phone is sent.
     */
    public static String checkIn(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        String deviceKey = configurator.getDeviceId();
        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.CHECK_IN);

        FormBody.Builder builder = new FormBody.Builder();

        builder.add(AccessCodeParam.PARAM_ACCESS_CODE, accessCode.getCode());
        builder.add(AccessCodeParam.PARAM_DEVICE_KEY, deviceKey);
        builder.add(AccessCodeParam.PARAM_QR_CODE, accessCode.getAccessCodeResponse());

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts only the six general keys to get_exhibitor_info.
     */
    public static String getExhibitorInfo(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_EXHIBITOR_INFO);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Same shape as getExhibitorInfo, aimed at get_barcode_pattern.
     */
    public static String getBarcodePattern(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_BARCODE_PATTERN);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys plus LR_WATERMARK read from ExhibitorPref.getWaterMark().
     */
    public static String getLrSyncData2(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_LR_SYNC_DATA2);

        // getUrlWith always returns a URL that already has a query (method=...), so appending with
        // an ampersand extends it, e.g.
        // lead_retrieval_services.cfc?method=get_lr_sync_data2&type=tablet; added only when
        // ScannerUtils.isLTablet() is true.
        if (ScannerUtils.isLTablet()) {
            url += "&type=tablet";
        }

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        builder.add(OtherParam.LrDataSync2Param.PARAM_LR_WATERMARK, exhibitorPref.getWaterMark());

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys plus the caller's statement and debug strings as STATEMENT and DEBUG,
     * passed through unchanged.
     */
    public static String sqlExecute(Context context, AccessCode accessCode, String statement, String debug) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.SQL_EXECUTE);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        builder.add(OtherParam.SqlExecuteParam.PARAM_DEBUG, debug);
        builder.add(OtherParam.SqlExecuteParam.PARAM_STATEMENT, statement);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Takes a ready URL and a caller-built builder, so nothing is looked up and no general keys
     * are added unless the caller put them in. The builder is changed in place: DEBUG and
     * STATEMENT are appended to it, so passing the same builder to a second call sends both fields
     * twice.
     */
    public static String sqlExecute2(FormBody.Builder builder, String url, String statement, String debug) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        builder.add(OtherParam.SqlExecuteParam.PARAM_DEBUG, debug);
        builder.add(OtherParam.SqlExecuteParam.PARAM_STATEMENT, statement);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * General keys only, to get_leads_count; reading anything out of the reply is left to the
     * caller.
     */
    public static String getLeadsCount(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_LEADS_COUNT);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Adds audit_data=YES only when isAuditData is true; when false the field is left out entirely
     * rather than sent with another value.
     */
    public static String getCheckSumHash(Context context, AccessCode accessCode, boolean isAuditData) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.LR_DATA_CHECKSUM);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        if (isAuditData) {
            builder.add(OtherParam.LrDataCheckSum.PARAM_AUDIT_DATA, "YES");
        }

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * General keys only; note the method name getHelpDesk is camel-case, unlike the other method
     * names.
     */
    public static String getHelpDesk(Context context, AccessCode accessCode) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_HELP_DESK);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys plus deviceName as DEVICE_NAME; nothing is stored locally by this
     * method.
     */
    public static String getUpdateDeviceName(Context context, AccessCode accessCode, String deviceName) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.UPDATE_DEVICE_NAME);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        builder.add(OtherParam.UpdateDeviceName.PARAM_DEVICE_NAME, deviceName);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys with recipientEmail as email_to and the caller's password as
     * password, both unchanged.
     */
    public static String getSendEmailLead(Context context, AccessCode accessCode, String recipientEmail, String password) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.EMAIL_LEADS);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        builder.add(OtherParam.EmailLeads.PARAM_EMAIL_TO, recipientEmail);
        builder.add(OtherParam.EmailLeads.PARAM_PASSWORD, password);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Sends an HTML message with a fixed subject; the body opens with four paragraphs, each a bold
     * label then a value, for client key, show key, device name and exhibitor key read from
     * ExhibitorPref. For client id 7 the first paragraph reads Client Key: 7.
     */
    public static String getSendErrorEmail(Context context, AccessCode accessCode, String emailBody) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.SEND_EMAIL);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        String clientKey = "<p><b>Client Key:</b> " + exhibitorPref.getClientId() + "</p>";
        String showKey = "<p><b>Show Key: </b>" + exhibitorPref.getShowId() + "</p>";
        String deviceName = "<p><b>Device Name: </b>" + exhibitorPref.getDeviceName() + "</p>";
        String exhibitorKey = "<p><b>Exhibitor Key: </b>" + exhibitorPref.getExhibitorId() + "</p>";

        builder.add(OtherParam.ErrorEmail.PARAM_EMAIL_SUBJECT, "Android_LR_Checksum_Failure");
        // emailBody is appended last, unescaped and with no separator, so any HTML it holds
        // becomes part of the message.
        builder.add(OtherParam.ErrorEmail.PARAM_EMAIL_BODY, clientKey + showKey + deviceName + exhibitorKey + emailBody);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys plus tableName as table_name and key as record_key.
     */
    public static String getDataReset(Context context, AccessCode accessCode, String tableName, String key) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.LR_DATA_RESET_SYNC);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);

        builder.add(OtherParam.LrDataResetSync.PARAM_TABLE_NAME, tableName);
        builder.add(OtherParam.LrDataResetSync.PARAM_RECORD_KEY, key);

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Posts the general keys, plus badge_id when badgeId is non-empty; a null or empty badgeId
     * leaves the field out, so only the general keys are sent.
     */
    public static String getAttendeeList(Context context, AccessCode accessCode, String badgeId) throws IOException {
        ServerCommunication serverCommunication = new ServerCommunication();

        Configurator configurator = Configurator.getInstance(context);
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);

        String url = WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_ATTENDEE_LIST);

        FormBody.Builder builder = getGeneralFormBody(configurator, exhibitorPref);
        if(!TextUtils.isEmpty(badgeId)) {
            builder.add(OtherParam.CrmPhotoParam.PARAM_BADGE_ID, badgeId);
        }

        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        return serverCommunication.run(request);
    }

    /**
     * Returns an unbuilt builder so callers can append fields before build(). The device key comes
     * from Configurator and the other five from ExhibitorPref, with USER_KEY taken from
     * getExhibitorParentKey(); fields are encoded in the order added.
     */
    private static FormBody.Builder getGeneralFormBody(Configurator configurator, ExhibitorPref exhibitorPref) {
        FormBody.Builder builder = new FormBody.Builder();

        builder.add(GeneralParam.PARAM_CLIENT_KEY, exhibitorPref.getClientId());
        builder.add(GeneralParam.PARAM_SHOW_KEY, exhibitorPref.getShowId());
        builder.add(GeneralParam.PARAM_EXHIBITOR_KEY, exhibitorPref.getExhibitorId());
        builder.add(GeneralParam.PARAM_DEVICE_KEY, configurator.getDeviceId());
        builder.add(GeneralParam.PARAM_USER_KEY, exhibitorPref.getExhibitorParentKey());
        builder.add(GeneralParam.PARAM_APPLICATION_KEY, exhibitorPref.getApplicationKey());

        return builder;
    }


    /**
     * **********************************************************************************************
     * ************************** PHOTO HELPER *****************************************************
     * **********************************************************************************************
     */

    public static class PhotoUrlBuilder {

        /**
         * Builds the part of a lead photo URL shared by every badge in one show: the get_crm_photo
         * endpoint with CLIENT_KEY and SHOW_KEY taken from the arguments, not from ExhibitorPref.
         * Pair it with addSuffixToPhotoPrefix per badge.
         */
        public static String getLeadPhotoPrefix(Context context, AccessCode accessCode, String clientKey, String showKey) {
            HttpUrl url = HttpUrl.parse(WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_CRM_PHOTO))
                    .newBuilder()
                    .addQueryParameter(GeneralParam.PARAM_CLIENT_KEY, clientKey)
                    .addQueryParameter(GeneralParam.PARAM_SHOW_KEY, showKey)
                    .build();

            return String.valueOf(url);
        }

        /**
         * Appends badge_id and photo_size=BIG to a prefix, percent-encoding the badge key; e.g. a
         * prefix ending SHOW_KEY=2 with badge B7 gives SHOW_KEY=2&badge_id=B7&photo_size=BIG.
         * addQueryParameter appends, so suffixing an already suffixed URL repeats both parameters.
         */
        public static String addSuffixToPhotoPrefix(String photoPrefix, String badgeKey) {
            HttpUrl url = HttpUrl.parse(photoPrefix)
                    .newBuilder()
                    .addQueryParameter(OtherParam.CrmPhotoParam.PARAM_BADGE_ID, badgeKey)
                    .addQueryParameter(OtherParam.CrmPhotoParam.PARAM_PHOTO_SIZE, "BIG")
                    .build();

            return String.valueOf(url);
        }

        /**
         * Builds, without fetching, the get_show_icon URL with only SHOW_KEY added and no client
         * key.
         */
        public static String getShowLogo(Context context, AccessCode accessCode, String showKey) {
            HttpUrl url = HttpUrl.parse(WebServiceURL.getUrlWith(context, accessCode, WebServiceURL.Method.GET_SHOW_ICON))
                    .newBuilder()
                    .addQueryParameter(GeneralParam.PARAM_SHOW_KEY, showKey)
                    .build();

            return String.valueOf(url);
        }
    }
}
