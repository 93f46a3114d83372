/*
 * Keeps one SQLiteOpenHelper per access code at a time and defines the schema of the lead database
 * file. getInstance hands back the cached helper while callers pass the same code. On a different
 * code it closes that helper and builds a new one, whose file name is the code's show path
 * followed by lead.db. SQLiteOpenHelper calls onCreate once for each new file, and onCreate
 * creates six tables named by the model classes' Table and Column constants, each keyed by a TEXT
 * key_id. The version stays at 1, so onUpgrade and onDowngrade run only when a file's stored
 * version differs from 1.
 */
package com.jalralor.lrv2.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalralor.lrv2.database.model.Inv_Detail;
import com.jalralor.lrv2.database.model.Inv_mast;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.database.model.Leads_master;
import com.jalralor.lrv2.database.model.Master_detail;
import com.jalralor.lrv2.database.model.Sync_Items;
import com.jalralor.lrv2.persistent.AccessCode;

/**
 * Only one helper is reachable through sInstance at a time; the private constructor keeps every
 * construction inside getInstance, so the access-code check can't be bypassed.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
   /**
    * Handed to SQLiteOpenHelper: a new file (stored version 0) gets onCreate and is stamped 1; a
    * lower stored version runs onUpgrade; a higher one runs onDowngrade.
    */
   private final static int    DATABASE_VERSION = 1;
   /**
    * Appended to the show path in the constructor, so each show path holds its own lead.db; e.g. a
    * path "/s/" yields "/s/lead.db".
    */
   private final static String DATABASE_NAME    = "lead" + ".db";
   /**
    * Static, so every caller in the process shares it; it is replaced when a call brings a
    * different code and set to null by clear().
    */
   private static DatabaseHelper sInstance;
   //=================================================================================================
   private final AccessCode accessCode;

   //=================================================================================================
   public static DatabaseHelper getInstance(Context context, AccessCode accessCode)
   {
      // accessCode must be non-null, and the cached helper's code must be non-null, because equals
      // is called on it. A different code closes and drops the cached helper so a new one opens
      // the other show's file.
      if (sInstance != null &&
              !sInstance.getAccessCode().getCode().equals(accessCode.getCode())) {
         // clear() closes the cached helper and nulls sInstance, which is what makes the null
         // check below build a replacement for the new code.
         sInstance.clear();
         Log.e("TAG", "Database Reset");
      }
      // True on the first call and right after a code switch; with a matching code construction is
      // skipped and the context passed in is ignored.
      if (sInstance == null)
      {
         // Construction does not open the file; SQLiteOpenHelper opens it, running onCreate for a
         // new file, on the first getReadableDatabase or getWritableDatabase call.
         sInstance = new DatabaseHelper(context , accessCode);
      }
      // getDatabaseName returns the name given to the constructor, the show path plus lead.db, and
      // this line logs it on every call.
      Log.d("TAG", sInstance.getDatabaseName() + " <--- DB Name");
      return sInstance;
   }
   //=================================================================================================
   private DatabaseHelper(Context context , AccessCode accessCode) {
      // The show path is read only once, here, so later values of getShowDBPath don't move this
      // helper to another file; the null cursor factory selects the default cursors.
      super(context, accessCode.getShowDBPath() + DATABASE_NAME, null, DATABASE_VERSION);
      // Kept so getInstance can compare the cached helper's code with the code of a new request.
      this.accessCode = accessCode;
   }


   //=================================================================================================
   public AccessCode getAccessCode() {
      // Read by getInstance on the cached helper; it returns the same object that was passed at
      // construction.
      return accessCode;
   }

   //=================================================================================================
   @Override
   public void onCreate(SQLiteDatabase db)
   {
      // SQLiteOpenHelper runs this inside a transaction and then stamps the file with
      // DATABASE_VERSION, so if any statement throws, none of the six tables persist and onCreate
      // runs again on the next open. Because key_id is the TEXT primary key in every table,
      // inserting a duplicate key fails with a constraint error. leads_master gets 23 TEXT
      // columns, key_id through vstamp, then 8 INTEGER columns.
      db.execSQL(
              "CREATE TABLE " + Leads_master.Table.LEADS_MASTER + " (" +
                      Leads_master.Column.KEY_ID + " TEXT PRIMARY KEY , " +
                      Leads_master.Column.CREATE_DATE + " TEXT, " +
                      Leads_master.Column.CLIENT_ID + " TEXT, " +
                      Leads_master.Column.BADGE_ID + " TEXT, " +
                      Leads_master.Column.DEVICE_KEY + " TEXT, " +
                      Leads_master.Column.LINK_KEY + " TEXT, " +
                      Leads_master.Column.PARENT_KEY + " TEXT, " +
                      Leads_master.Column.SCANNER_ID + " TEXT, " +
                      Leads_master.Column.SHOW_ID + " TEXT, " +
                      Leads_master.Column.TITLE + " TEXT, " +
                      Leads_master.Column.FIRST_NAME + " TEXT, " +
                      Leads_master.Column.LAST_NAME + " TEXT, " +
                      Leads_master.Column.ADDRESS1 + " TEXT, " +
                      Leads_master.Column.ADDRESS2 + " TEXT, " +
                      Leads_master.Column.CITY + " TEXT, " +
                      Leads_master.Column.COMPANY_NAME + " TEXT, " +
                      Leads_master.Column.COUNTRY + " TEXT, " +
                      Leads_master.Column.EMAIL + " TEXT, " +
                      Leads_master.Column.PHONE + " TEXT, " +
                      Leads_master.Column.STATE + " TEXT, " +
                      Leads_master.Column.ZIP_CODE + " TEXT, " +
                      Leads_master.Column.UPDATED + " TEXT, " +
                      Leads_master.Column.VSTAMP + " TEXT, " +
                      Leads_master.Column.CUSTOM_FLAG1 + " INTEGER, " +
                      Leads_master.Column.CUSTOM_FLAG2 + " INTEGER, " +
                      Leads_master.Column.MODIFIED + " INTEGER, " +
                      Leads_master.Column.TYPE + " INTEGER, " +
                      Leads_master.Column.SUB_TYPE + " INTEGER, " +
                      Leads_master.Column.ACTIVE + " INTEGER, " + 
                      Leads_master.Column.VSYNC1 + " INTEGER, " +
                      Leads_master.Column.VSYNC2 + " INTEGER" + " )"
      );
      // leads_detail has 10 TEXT columns then 9 INTEGER ones; its names come from
      // Leads_detail.Column, so the schema and any code using those constants share one spelling.
      db.execSQL(
              "CREATE TABLE " + Leads_detail.Table.LEADS_DETAIL + " (" +
                      Leads_detail.Column.KEY_ID + " TEXT PRIMARY KEY , " +
                      Leads_detail.Column.CLIENT_ID + " TEXT, " +
                      Leads_detail.Column.CREATE_DATE + " TEXT, " +
                      Leads_detail.Column.DESCRIPTION + " TEXT, " +
                      Leads_detail.Column.LINK_KEY + " TEXT, " +
                      Leads_detail.Column.PARENT_KEY + " TEXT, " +
                      Leads_detail.Column.SHOW_ID + " TEXT, " +
                      Leads_detail.Column.USER_ID + " TEXT, " +
                      Leads_detail.Column.UPDATED + " TEXT, " +
                      Leads_detail.Column.VSTAMP + " TEXT, " +
                      Leads_detail.Column.CUSTOM_FLAG1 + " INTEGER, " +
                      Leads_detail.Column.CUSTOM_FLAG2 + " INTEGER, " +
                      Leads_detail.Column.MODIFIED + " INTEGER, " +
                      Leads_detail.Column.STATUS + " INTEGER, " +
                      Leads_detail.Column.TYPE + " INTEGER, " +
                      Leads_detail.Column.SUB_TYPE + " INTEGER, " + 
                      Leads_detail.Column.ACTIVE + " INTEGER, " +
                      Leads_detail.Column.VSYNC1 + " INTEGER, " +
                      Leads_detail.Column.VSYNC2 + " INTEGER" + " )"
      );
      // inv_mast has 13 TEXT and 17 INTEGER columns; here vstamp is INTEGER, while both leads
      // tables declare it TEXT, so SQLite type affinity treats that column differently per table.
      db.execSQL(
              "CREATE TABLE " + Inv_mast.Table.INV_MASTER + " (" +
                      Inv_mast.Column.KEY_ID + " TEXT PRIMARY KEY , " +
                      Inv_mast.Column.CLIENT_ID + " TEXT, " +
                      Inv_mast.Column.DESCRIPTION + " TEXT, " +
                      Inv_mast.Column.LINK_KEY + " TEXT, " +
                      Inv_mast.Column.PARENT_KEY + " TEXT, " +
                      Inv_mast.Column.CREATE_DATE + " TEXT, " +
                      Inv_mast.Column.CUSTOM_TEXT5 + " TEXT, " +
                      Inv_mast.Column.SHOW_ID + " TEXT, " +
                      Inv_mast.Column.USER_ID + " TEXT, " +
                      Inv_mast.Column.TITLE + " TEXT, " +
                      Inv_mast.Column.UPDATED + " TEXT, " +
                      Inv_mast.Column.BOOTH_NO + " TEXT, " +
                      Inv_mast.Column.CUSTOM_LINK1 + " TEXT, " +
                      Inv_mast.Column.VSTAMP + " INTEGER, " +
                      Inv_mast.Column.DISPLAY_ORDER + " INTEGER, " +
                      Inv_mast.Column.TYPE + " INTEGER, " +
                      Inv_mast.Column.NET_CODE + " INTEGER, " +
                      Inv_mast.Column.SUB_TYPE + " INTEGER, " +
                      Inv_mast.Column.ACTIVE + " INTEGER, " +
                      Inv_mast.Column.ANSWER_SORT + " INTEGER, " +
                      Inv_mast.Column.QUESTION_TYPE + " INTEGER, " +
                      Inv_mast.Column.SITE_SYNC + " INTEGER, " +
                      Inv_mast.Column.VERSION_FLAG1 + " INTEGER, "+
                      Inv_mast.Column.UPLOAD_HEIGHT + " INTEGER, "+
                      Inv_mast.Column.UPLOAD_WIDTH + " INTEGER, "+
                      Inv_mast.Column.MX_MAP_ENGINE + " INTEGER, "+
                      Inv_mast.Column.MAP_VERSION + " INTEGER, "+
                      Inv_mast.Column.MODIFIED + " INTEGER, "+
                      Inv_mast.Column.ARCHIVE + " INTEGER, "+
                      Inv_mast.Column.STATUS + " INTEGER" + " )"
      );
      // inv_detail has 13 TEXT and 9 INTEGER columns; vstamp is INTEGER as in inv_mast, and
      // updated stays TEXT.
      db.execSQL(
              "CREATE TABLE " + Inv_Detail.Table.INV_DETAIL + " (" +
                      Inv_Detail.Column.KEY_ID + " TEXT PRIMARY KEY , " +
                      Inv_Detail.Column.CLIENT_ID + " TEXT, " +
                      Inv_Detail.Column.DESCRIPTION + " TEXT, " +
                      Inv_Detail.Column.LINK_KEY + " TEXT, " +
                      Inv_Detail.Column.PARENT_KEY + " TEXT, " +
                      Inv_Detail.Column.CREATE_DATE + " TEXT, " +
                      Inv_Detail.Column.SHOW_ID + " TEXT, " +
                      Inv_Detail.Column.USER_ID + " TEXT, " +
                      Inv_Detail.Column.TITLE + " TEXT, " +
                      Inv_Detail.Column.CUSTOM_TEXT6 + " TEXT, " +
                      Inv_Detail.Column.CUSTOM_LINK1 + " TEXT, " +
                      Inv_Detail.Column.VSTAMP + " INTEGER, " +
                      Inv_Detail.Column.UPDATED + " TEXT, " +
                      Inv_Detail.Column.RIBBON_CODE + " TEXT, " +
                      Inv_Detail.Column.DISPLAY_ORDER + " INTEGER, " +
                      Inv_Detail.Column.TYPE + " INTEGER, " +
                      Inv_Detail.Column.CURRENCY + " INTEGER, " +
                      Inv_Detail.Column.NET_CODE + " INTEGER, " +
                      Inv_Detail.Column.SUB_TYPE + " INTEGER, " +
                      Inv_Detail.Column.ACTIVE + " INTEGER, " +
                      Inv_Detail.Column.ARCHIVE + " INTEGER, " +
                      Inv_Detail.Column.STATUS + " INTEGER" + " )"
      );
      // The table name and most column names here are upper case; SQLite matches identifiers
      // regardless of ASCII case, so lower-case queries reach the same table and columns.
      db.execSQL(
              "CREATE TABLE " + Master_detail.Table.MASTER_DETAIL + " (" +
                      Master_detail.Column.KEY_ID + " TEXT PRIMARY KEY , " +
                      Master_detail.Column.TITLE + " TEXT, " +
                      Master_detail.Column.DESCRIPTION + " TEXT, " +
                      Master_detail.Column.MEDIA_LINK + " TEXT, " +
                      Master_detail.Column.DOCUMENT_GROUP + " TEXT, " +
                      Master_detail.Column.CREATE_DATE + " TEXT, " +
                      Master_detail.Column.UPDATED + " TEXT, " +
                      Master_detail.Column.MEDIA_TYPE + " INTEGER, " +
                      Master_detail.Column.MEDIA_SOURCE + " TEXT, " +
                      Master_detail.Column.TYPE + " INTEGER, " +
                      Master_detail.Column.SUB_TYPE + " INTEGER" + " )"
      );
      // sync_items stores one SQL text per key_id; both columns are TEXT, and the key rules out
      // two rows with the same key_id.
      db.execSQL(
              "CREATE TABLE " + Sync_Items.Table.SYNC_ITEMS +
                      "("+ Sync_Items.Column.KEY_ID+" TEXT PRIMARY KEY , "+
                      Sync_Items.Column.SQL_STATEMENT+" TEXT)"
      );

   }
   //=================================================================================================
   public void clear()
   {
      // Closes and drops the cached helper; no data is deleted. The next getInstance builds a new
      // helper, even for the same access code.
      if (sInstance != null) sInstance.close();
      // Assigned even when sInstance was already null, so a second clear() in a row does nothing
      // more.
      sInstance = null;
   }
   //=================================================================================================
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {

   }
   //=================================================================================================
   @Override
   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

}
