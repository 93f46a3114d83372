/*
 * Replaces the local database contents with side-loaded sync data from fourth-file.json. The data
 * is read for the access code that AccessCodeTask cached. After the import, the cache file is
 * rewritten from that code.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.util.Log;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.jalralor.lrv2.sync18.DownloadSyncData;
import com.google.gson.Gson;

import java.io.File;

public class SyncTask extends Task
{
    private File file;
    private SideLoadConfigFolderObject sideLoadConfigFolderObject;



    public static SyncTask with(Context context)
    {
        return new SyncTask(context, "Sync Task", "getting sync files");
    }

    private SyncTask(Context context, String taskName, String taskDescription)
    {
        super(context, taskName, taskDescription);
        sideLoadConfigFolderObject = new SideLoadConfigFolderObject(getContext());
        file = sideLoadConfigFolderObject.getFile("fourth-file.json");


    }

    @Override
    boolean conditionCheck()
    {
        return file.exists();
    }

    @Override
    void mainFunction() throws Exception
    {
        File cacheFile = sideLoadConfigFolderObject.getFile("cache-access-code.json");
        String cachedCodeJson = SideLoadConfigFolderObject.getFileText(cacheFile.getPath());
        AccessCode code = new Gson().fromJson(cachedCodeJson, AccessCode.class);
        String string = SideLoadConfigFolderObject.getFileText(file.getPath());
        Log.d("String from File ", string);
        // The database instance is obtained for this specific access code.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext(), code);
        // Clearing first means the imported data replaces earlier rows. If deserialization then
        // throws, the database is left cleared and the listener gets onError.
        dbHelper.clear();

        DownloadSyncData.doJsonDeserialization(string,getContext(),code, false);

        // This line is reached only after deserialization returns normally.
        sideLoadConfigFolderObject.writeJsonStringToFile(new Gson().toJson(code),"cache-access-code.json");

    }



}
