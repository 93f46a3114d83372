/*
 * Fetches the barcode setup from the web service and stores it in ExhibitorPref: the delimiter
 * under "BARCODE_DELIMITER" and the pattern list as JSON under "BARCODE_DATA_PATTERN". The result
 * starts as a failure with the server-communication message. It stays that way when the response
 * is null or when any step throws.
 */
package com.jalralor.lrv2.model;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.downloading.DownloadAsyncTask;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import org.json.JSONObject;

public class BarcodeSpecUtils {

    /**
     * Fetches the barcode pattern from the web service and stores the delimiter
     * and pattern in the exhibitor preferences.
     */
    public static DownloadAsyncTask.BackgroundResult barcodeResult(Context context, AccessCode accessCode) {
        DownloadAsyncTask.BackgroundResult result = new DownloadAsyncTask.BackgroundResult(false, context.getString(R.string.error_server_communication));
        try {
            ExhibitorPref pref = ExhibitorPref.getInstance(context, accessCode);
            String jsonBarcode = WebServiceRequest.getBarcodePattern(context, accessCode);
            if (jsonBarcode == null) {
                return result;
            }
            JSONObject jsonObject = new JSONObject(jsonBarcode);
            // A success key that is missing or null counts as false.
            boolean isSuccess = !jsonObject.isNull("success") && jsonObject.getBoolean("success");
            // When success is false, the result is reported as successful with an empty message
            // and nothing is stored.
            if (!isSuccess) {
                result.setSuccessful(true);
                result.setErrorMessage("");
                return result;
            }
            // A missing delimiter key makes getString throw, which ends in the
            // server-communication failure.
            String barCodeDelimiter = jsonObject.getString("delimiter");
            // Values that are empty or the literal text "null" are skipped, and a delimiter that
            // is stored stays stored even if the pattern is rejected below.
            if (!TextUtils.isEmpty(barCodeDelimiter) && !barCodeDelimiter.equals("null")) {
                pref.writeIntoSharedPreferences("BARCODE_DELIMITER", barCodeDelimiter);
            }
            if (jsonObject.isNull("barcode_pattern")) {
                return new DownloadAsyncTask.BackgroundResult(false, context.getString(R.string.invalid_barcode_setup_prompt));
            }
            // An empty pattern makes the constructor throw, so the catch returns the
            // server-communication failure instead of the invalid-setup message.
            BarcodePattern barcodePattern = new BarcodePattern(jsonObject);
            if (!barcodePattern.isValidBarcodePattern()) {
                return new DownloadAsyncTask.BackgroundResult(false, context.getString(R.string.invalid_barcode_setup_prompt));
            }
            pref.writeIntoSharedPreferences("BARCODE_DATA_PATTERN", barcodePattern.getBarcodePatternOrderListAsGsonString());
            result.setSuccessful(true);
            result.setErrorMessage("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
