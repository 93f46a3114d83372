/*
 * Downloads sync data from the server and writes it into five local tables. downloadLeadSync
 * fetches the response and checks its success flag. doJsonDeserialization then splits the response
 * into per-table blocks of COLUMNS and DATA arrays and hands each block to writeToLocal, which
 * upserts rows by KEY_ID inside one transaction per table. The end watermark is saved only when
 * every table block was written, so a failed run is repeated from the previous watermark.
 */
package com.jalralor.lrv2.sync18;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.model.BarcodeSpecUtils;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSyncData {

	private static final String LEADS = "LEADS";
	private static final String QUALIFIERS = "QUALIFIERS";
	private static final String END_WATERMARK = "end_watermark";

	private static final String MULTIMEDIA = "MULTIMEDIA";

	private static final String DEVICE_NAME = "DEVICE_NAME";

	/**
	 * Tables are processed in this order. Names containing "leads" are read from the LEADS object,
	 * master_detail from the optional MULTIMEDIA object, and the rest from QUALIFIERS.
	 */
	private static final String[] TABLES = new String[]{
			"inv_mast",
			"inv_detail",
			"leads_master",
			"leads_detail",
			"master_detail" };

	/**
	 * Returns false when the request returns null, the text is not JSON, or success is absent or
	 * false, and throws JSONException for a non-boolean success value. True only means the
	 * response was accepted; per-table write failures are not reported here.
	 */
	public static boolean downloadLeadSync(Context context, AccessCode accessCode) throws IOException, JSONException {
		String json = WebServiceRequest.getLrSyncData2(context, accessCode);
		if ( json == null ) {
			return false;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		if ( jsonObject == null ) {
			return false;
		}

		boolean success = false;
		if ( !jsonObject.isNull("success") ) {
			success = jsonObject.getBoolean("success");
		}

		if ( !success ) {
			// cannot fetch data successfully
			return false;
		}

		// The raw string is passed on and parsed again inside.
		doJsonDeserialization(json, context, accessCode, true);

		return true;

	}

	/**
	 * A missing QUALIFIERS, LEADS or end_watermark field aborts before any table is touched;
	 * MULTIMEDIA and DEVICE_NAME are optional.
	 */
	public static void doJsonDeserialization(String json, Context context, AccessCode accessCode, boolean updateBarcodeSpec) {

		boolean success = true;

		JSONObject jsonObject;
		JSONObject jsonObject_qualifiers;
		JSONObject jsonObject_leads;
		JSONObject jsonObject_multiMedia = null; // this might not exist

		String watermark;
		String deviceName;

		try {
			// parse the json
			jsonObject = new JSONObject(json);
			jsonObject_qualifiers = jsonObject.getJSONObject(QUALIFIERS);
			jsonObject_leads = jsonObject.getJSONObject(LEADS);
			jsonObject_multiMedia = jsonObject.optJSONObject(MULTIMEDIA);

			watermark = jsonObject.getString(END_WATERMARK);
			deviceName = jsonObject.optString(DEVICE_NAME,"");

		} catch ( Exception e ) {

			e.printStackTrace();
			return;

		}

		String data;

		for ( String tableName : TABLES ) {
			try {

				if ( tableName.toLowerCase().contains("leads") ) {

					data = jsonObject_leads.optString(tableName);

				} else if ( tableName.equalsIgnoreCase("master_detail") ) {
					if ( jsonObject_multiMedia != null ) {
						data = jsonObject_multiMedia.optString(tableName);
					} else {
						data = null;
					}
				} else {

					data = jsonObject_qualifiers.optString(tableName);

				}

				// optString yields an empty string for an absent table, so that table is skipped
				// without counting as a failure.
				if ( !TextUtils.isEmpty(data) ) {
					JSONObject jsonDataObject = new JSONObject(data);

					JSONArray columns = jsonDataObject.optJSONArray("COLUMNS");
					JSONArray dataList_for_each_table = jsonDataObject.optJSONArray("DATA");

					writeToLocal(context, accessCode, tableName, columns, dataList_for_each_table);

				}


			} catch ( JSONException | RuntimeException e ) {
				// A bad block marks the run as failed, but the loop continues with the remaining
				// tables. A block without DATA also fails here, since writeToLocal reads its
				// length.
				e.printStackTrace();
				success = false;

			}
		}

		// The kiosk background is fetched only on the two tablet types checked here, and a failure
		// there does not affect the watermark.
		if ( ScannerUtils.isSunmiTablet() || ScannerUtils.isLTablet() ) {
			if ( jsonObject_multiMedia != null && jsonObject_multiMedia.has("kiosk_background") ) {

				final String kiosk_background = jsonObject_multiMedia.optString("kiosk_background");
				try {

					MultimediaSupport.downloadKioskBackground(context, kiosk_background);

				} catch ( Exception e ) {
					e.printStackTrace();
				}

			}
		}

		//if all tables can be written, then we write the end checkpoint to shared preferences
		//else, keep it where it was (since we are going to redo it anyways)
		if ( success ) {
			ExhibitorPref.getInstance(context, accessCode).writeIntoSharedPreferences("LR_WATERMARK", watermark);
		}


		//update the device name
		if ( !TextUtils.isEmpty(deviceName) ) {
			ExhibitorPref.getInstance(context, accessCode).updateDeviceName(deviceName);
		}

		if ( updateBarcodeSpec ) {
			BarcodeSpecUtils.barcodeResult(context, accessCode);
		}

	}

	/**
	 * Column names and each row are converted to string arrays and paired by position, and the
	 * column whose name starts with KEY_ID supplies the match key. Columns ["KEY_ID","NAME"] with
	 * row ["7","Ann"] update the row whose KEY_ID is 7, or insert it if none matched. A row with
	 * no KEY_ID column matches on an empty key.
	 */
	private static void writeToLocal(Context context, AccessCode accessCode, String tableName, JSONArray columns, JSONArray data) throws JSONException {

		Log.e("Insert " + tableName, data.length() + " records ");

		DatabaseHelper db = DatabaseHelper.getInstance(context, accessCode);
		SQLiteDatabase writeableDb = db.getReadableDatabase();

		Gson gson = new Gson();

		writeableDb.beginTransaction();
		// A block that fails to read (no COLUMNS, a row that is not strings) is rolled back, and
		// the exception goes on to the caller.
		try {

			String[] columnArray = gson.fromJson(columns.toString(), String[].class);

			int dataLength = data.length();

			for ( int i = 0; i < dataLength; i++ ) {

				ContentValues contentValues = new ContentValues();
				String rowJson = data.get(i).toString();
				String[] dataArray = gson.fromJson(rowJson, String[].class);
				int arrayLength = dataArray.length;

				String keyId = "";

				for ( int j = 0; j < arrayLength; j++ ) {
					String value = dataArray[j];

					// If several column names start with KEY_ID, the last one supplies the key.
					if ( columnArray[j].startsWith("KEY_ID") ) {
						keyId = value;
					}

					contentValues.put(columnArray[j], value);
				}

				// update the existing row, insert it when none matched
				try {
					// A failure writing one row is printed and skipped, and the transaction is
					// still committed with the other rows.
					int rows = writeableDb.update(tableName, contentValues, "KEY_ID=?", new String[]{ keyId });
					if ( rows == 0 ) {
						writeableDb.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			writeableDb.setTransactionSuccessful(); // Make sure this was called once all your work is done
		} finally {
			writeableDb.endTransaction();
		}

		Log.e("Insert end ", data.length() + " records ");

	}


}
