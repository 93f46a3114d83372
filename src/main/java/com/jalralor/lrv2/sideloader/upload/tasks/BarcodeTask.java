/*
 * Reads barcode settings from third-file.json into the exhibitor preferences of the cached access
 * code. The optional delimiter is stored first. The barcode pattern is then required and
 * validated, and its order list is stored as a Gson string. Any missing or invalid pattern
 * surfaces as onError through Task.taskTrigger.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.model.BarcodePattern;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONObject;

public class BarcodeTask extends Task
{
    File file;
    SideLoadConfigFolderObject sideLoadConfigFolderObject;

    public static BarcodeTask with(Context context)
    {
        return new BarcodeTask(context, "Barcode Task", "getting barcode");
    }

    private BarcodeTask(Context context, String name, String description)
    {
        super(context, name, description);
         sideLoadConfigFolderObject = new SideLoadConfigFolderObject(getContext());
         file = sideLoadConfigFolderObject.getFile("third-file.json");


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
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(getContext(), code);
        String string = SideLoadConfigFolderObject.getFileText(file.getPath());
        Log.d("String from File ", string);
        JSONObject json = new JSONObject(string);

        // getString throws if the key is absent, so the file must contain a delimiter entry even
        // when it has no value.
        String delimiter = json.getString("delimiter");
        // A JSON null comes back from getString as the text "null", so both "" and "null" are
        // treated as no delimiter.
        if(!TextUtils.isEmpty(delimiter) && !delimiter.equals("null"))
        {
            exhibitorPref.writeIntoSharedPreferences("BARCODE_DELIMITER",delimiter);
        }

        // isNull is true for a missing key or a JSON null value, and either one aborts the task.
        if(json.isNull("barcode_pattern"))
        {
            throw new Exception("Wrong barcode");

        }

        // By this point the delimiter may already be saved, so a rejected pattern still leaves it
        // stored.
        BarcodePattern barcodePattern = new BarcodePattern(json);

        if(!barcodePattern.isValidBarcodePattern())
        {
            throw new Exception("Wrong barcode");

        }

        exhibitorPref.writeIntoSharedPreferences("BARCODE_DATA_PATTERN", barcodePattern.getBarcodePatternOrderListAsGsonString());


        // This rewrite only runs when the pattern passed validation.
        sideLoadConfigFolderObject.writeJsonStringToFile(new Gson().toJson(code),"cache-access-code.json");

    }
}
