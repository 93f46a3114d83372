/*
 * Loads side-loaded attendee data from fifth-file.json once that file appears. The data is stored
 * for the access code that AccessCodeTask cached earlier. That code is then registered with
 * Configurator and made the current one. Finally the cache file is rewritten from the deserialized
 * code object.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.jalralor.lrv2.utils.CacheFileWritingGettingUtils;
import com.google.gson.Gson;

import java.io.File;

public class AttendeeDownloadTask extends Task
{
    File file;
    SideLoadConfigFolderObject sideLoadConfigFolderObject;

    public static AttendeeDownloadTask with(Context context){
        return new AttendeeDownloadTask(context, "Attendee Download Task", "Download attendee info for offline");
    }

    private AttendeeDownloadTask(Context context, String name, String description)
    {
        super(context, name, description);
        sideLoadConfigFolderObject = new SideLoadConfigFolderObject(getContext());
        file = sideLoadConfigFolderObject.getFile("fifth-file.json");
    }

    @Override
    boolean conditionCheck()
    {
        return file.exists();
    }

    @Override
    void mainFunction() throws Exception
    {
        // This depends on cache-access-code.json having been written by AccessCodeTask first.
        File cacheFile = sideLoadConfigFolderObject.getFile("cache-access-code.json");
        String cachedCodeJson = SideLoadConfigFolderObject.getFileText(cacheFile.getPath());
        AccessCode code = new Gson().fromJson(cachedCodeJson, AccessCode.class);
        String string = SideLoadConfigFolderObject.getFileText(file.getPath());
        Log.d("String from File ", string);

        // TextUtils.isEmpty is true for null or "", so the write is skipped for an empty file.
        if(!TextUtils.isEmpty(string)) {
            CacheFileWritingGettingUtils.writeToFile(getContext(), string, code);
        }

        // These two calls run even when the write was skipped, so the code is registered whether
        // or not attendee data was written.
        Configurator.getInstance(getContext()).addAccessCode(code);
        Configurator.getInstance(getContext()).setCurrentAccessCode(code);

        sideLoadConfigFolderObject.writeJsonStringToFile(new Gson().toJson(code),"cache-access-code.json");


    }


}
