package com.jalralor.lrv2.multimedia;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.database.queries.MasterDetailQueries;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.jalralor.lrv2.webservices.WebServiceURL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Media files live in the app's files directory under "multimedia/<MEDIA_LINK>", the kiosk
 * background as "kiosk_background" in the files directory itself. A lead's request for a medium
 * is a leads_detail row (type 141, sub_type MULTIMEDIA, link_key = media key), queued for sync.
 */
public class MultimediaSupport {

    private static final String MULTIMEDIA_DIRECTORY = "multimedia";
    private static final String KIOSK_BACKGROUND = "kiosk_background";

    public static String getMultimediaFileDirectory(Context context, String urlName) {
        return new File(new File(context.getFilesDir(), MULTIMEDIA_DIRECTORY), urlName).getPath();
    }

    public static String getKioskBackground(Context context) {
        return new File(context.getFilesDir(), KIOSK_BACKGROUND).getPath();
    }

    /**
     * Every MASTER_DETAIL row. On an error the rows read so far are returned.
     */
    public static List<MultimediaObject> getAllMultimedia(Context context, AccessCode accessCode) {
        List<MultimediaObject> multimediaList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase()
                    .rawQuery(MasterDetailQueries.getSelectQueryForAllMultimedia(), null);
            while (cursor.moveToNext()) {
                multimediaList.add(new MultimediaObject(
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TITLE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("MEDIA_TYPE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("MEDIA_LINK"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return multimediaList;
    }

    /**
     * Fetches every medium from its media URL (the extension of MEDIA_LINK picks the file) and
     * saves it under its MEDIA_LINK name. Media with no URL (no crm_company_key in the QR code) are
     * skipped; a failed download throws and stops the rest.
     */
    public static void downloadAndSaveMultimediaFiles(Context context, AccessCode accessCode) throws IOException {
        for (MultimediaObject multimediaObject : getAllMultimedia(context, accessCode)) {
            String urlName = multimediaObject.getMultimediaUrlName();
            String extension = urlName.substring(urlName.lastIndexOf('.') + 1);
            String url = WebServiceURL.getMediaUrl(context, accessCode, multimediaObject.getKeyId(), extension);
            if (!TextUtils.isEmpty(url)) {
                download(url, new File(getMultimediaFileDirectory(context, urlName)));
            }
        }
    }

    /**
     * An empty url leaves the current background as it is.
     */
    public static void downloadKioskBackground(Context context, String url) throws IOException {
        if (!TextUtils.isEmpty(url)) {
            download(url, new File(getKioskBackground(context)));
        }
    }

    private static void download(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Download failed (" + response.code() + "): " + url);
            }
            file.getParentFile().mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        }
    }

    /**
     * Records that the lead asked for more about this medium, the same way an answer check is
     * recorded.
     */
    public static void insertRecordForCheckedMedia(Context context, AccessCode accessCode, String mediaKeyId, String leadKeyId) {
        QualifierSurveySupport.insertRecordForCheckedBox(context, accessCode, mediaKeyId, leadKeyId, Leads_detail.Type.MULTIMEDIA);
    }
}
