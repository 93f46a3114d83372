package com.jalralor.lrv2.utils;

import android.content.Context;

import com.jalralor.lrv2.AddByBadgeIdActivity;
import com.jalralor.lrv2.persistent.AccessCode;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The attendee list of one access code, kept as the server sent it in the app's files directory
 * under "<code>_CACHE_DATA.txt".
 */
public class CacheFileWritingGettingUtils {

    private static File getCacheFile(Context context, AccessCode accessCode) {
        return new File(context.getFilesDir(), accessCode.getCode()
                + AddByBadgeIdActivity.CACHE_FILE_NAME_SUFFIX + AddByBadgeIdActivity.CACHE_FILE_EXTENSION);
    }

    /**
     * Replaces any earlier list of this code.
     */
    public static void writeToFile(Context context, String json, AccessCode accessCode) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(getCacheFile(context, accessCode)))) {
            sink.writeUtf8(json);
        }
    }

    /**
     * Returns null when nothing has been cached for this code.
     */
    public static String readFromFile(Context context, AccessCode accessCode) throws IOException {
        File file = getCacheFile(context, accessCode);
        if (!file.exists()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        }
    }
}
