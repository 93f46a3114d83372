/*
 * Parses side-loaded exhibitor details from second-file.json into an ExhibitorDetail. It saves
 * them for the access code cached by AccessCodeTask and then rewrites the cache file from that
 * code. A missing file keeps the task polling, while malformed JSON makes mainFunction throw,
 * which Task reports through onError.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.util.Log;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorDetail;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONObject;

public class ExhibitorInfoTask extends Task
{
    File file;
    SideLoadConfigFolderObject sideLoadConfigFolderObject;



    public static ExhibitorInfoTask with(Context context){
        return new ExhibitorInfoTask(context, "Exhibitor Info Task", "getting exhibitor Info");
    }


    private ExhibitorInfoTask(Context context, String taskName, String taskDescription)
    {
        super(context, taskName, taskDescription);
        sideLoadConfigFolderObject = new SideLoadConfigFolderObject(getContext());
        file = sideLoadConfigFolderObject.getFile("second-file.json");

    }

    @Override
    boolean conditionCheck()
    {
        return file.exists();
    }

    @Override
    void mainFunction() throws Exception
    {
        // This reads the code that AccessCodeTask serialized, so that task must have completed
        // first.
        File cacheFile = sideLoadConfigFolderObject.getFile("cache-access-code.json");
        String cachedCodeJson = SideLoadConfigFolderObject.getFileText(cacheFile.getPath());
        AccessCode code = new Gson().fromJson(cachedCodeJson, AccessCode.class);
        String string = SideLoadConfigFolderObject.getFileText(file.getPath());
        Log.d("String from File ", string);

        // The JSONObject constructor throws on text that is not a JSON object, and this ends the
        // task with onError.
        JSONObject jsonObject = new JSONObject(string);
        ExhibitorDetail exhibitorDetail = new ExhibitorDetail(jsonObject);
        exhibitorDetail.save(getContext(), code);

        sideLoadConfigFolderObject.writeJsonStringToFile(new Gson().toJson(code),"cache-access-code.json");

    }
}
