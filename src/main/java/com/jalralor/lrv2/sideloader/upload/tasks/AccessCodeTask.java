/*
 * Builds and caches the initial access code from the side-loaded first-file.json. Task.taskTrigger
 * polls conditionCheck until that file exists, then runs mainFunction. mainFunction validates the
 * file's exhibitor keys and fills the code's derived fields. It then writes the code as JSON to
 * cache-access-code.json, which the other tasks in this package read back.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.util.Log;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorKeys;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONObject;

public class AccessCodeTask extends Task
{
    private String accessCode;
    private SideLoadConfigFolderObject sideLoadConfigFolderObject;
    private File file;



    public static AccessCodeTask with(Context context, String accessCode)
    {
        return new AccessCodeTask(context, "Access Code Job", "Getting initial access code", accessCode);
    }


    private AccessCodeTask(Context context, String name, String description, String accessCode)
    {
        super(context, name, description);
        this.accessCode = accessCode;
        sideLoadConfigFolderObject = new SideLoadConfigFolderObject(getContext());
        // The handle is resolved once, so every poll checks the same path.
        file = sideLoadConfigFolderObject.getFile("first-file.json");

    }

    @Override
    public boolean conditionCheck()
    {
      return file.exists();

    }



    @Override
    void mainFunction() throws Exception
    {
        // If the file is gone by now, nothing happens and no exception is raised, so the listener
        // still receives onCompleted.
        if(file.exists()){
            String string = SideLoadConfigFolderObject.getFileText(file.getPath());
            Log.d("String from File ", string);
            JSONObject json = new JSONObject(string);
            AccessCode code = new AccessCode();
            code.setCode(accessCode);
            code.setEmail("");
            code.setPhone("");
            ExhibitorKeys exhibitorKeys = new ExhibitorKeys(getContext(), json);
            if(exhibitorKeys.isValidateCredentials())
            {
                code.setPrefName(exhibitorKeys.createSharedPreferences(code.getCode()));
                code.setFilePath(exhibitorKeys.createFilePath());
                code.setShowDBPath(exhibitorKeys.createCurrentShowDatabase());
                // The code must be fully populated before saving, because the same object is then
                // serialized to the cache file.
                exhibitorKeys.save(getContext(), code);

                sideLoadConfigFolderObject.writeJsonStringToFile(new Gson().toJson(code),"cache-access-code.json");
            }
            else
            {
                // Task.taskTrigger turns this into an onError call, and no cache file is written.
                throw new Exception("There is an error try to get exhibitor key");

            }



        }
    }
}
