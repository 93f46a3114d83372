/*
 * Builds one row of column values twice, in step: as Android ContentValues for SQLiteDatabase
 * insert or update calls, and as an ordered list of ColumnValue records tagged Text or Integer
 * from which SQL text is generated. Each put writes the same key to both. The two therefore agree
 * only while callers go through these methods and don't change the returned ContentValues
 * directly. putAndRecordDetails also appends one line of log text per call to a separate buffer.
 */
package com.jalralor.lrv2.database;

import android.content.ContentValues;

import com.jalralor.lrv2.database.sqlStatementGenerator.ColumnValue;

import java.util.ArrayList;

public class CustomContentValues  {
   private ContentValues contentValues;
   private ArrayList<ColumnValue> records;
   private StringBuilder syncItemDetails;



   public CustomContentValues(DataBaseActionType actionType){
      contentValues=new ContentValues();
      records=new ArrayList<>();
      syncItemDetails=new StringBuilder();
   }

   public void put(String key,String value){
      contentValues.put(key,value);
      records.add(new ColumnValue(key,value, ColumnValue.Type.Text));
   }

   public void putAndRecordDetails(String key,String value,String logDetails){
      contentValues.put(key,value);
      records.add(new ColumnValue(key,value, ColumnValue.Type.Text));
      syncItemDetails.append(logDetails).append("\n");
   }

   /**
    * The int goes into ContentValues as a number but into the record as its decimal text, e.g. 5
    * becomes "5" tagged Integer.
    */
   public void put(String key,int value){
      contentValues.put(key,value);
      records.add(new ColumnValue(key,String.valueOf(value), ColumnValue.Type.Integer));
   }

   /**
    * Stores SQL NULL; only called with null. The record prints as null in the generated SQL.
    */
   public void put(String key,Object value){
      contentValues.putNull(key);
      records.add(new ColumnValue(key,null, ColumnValue.Type.Text));
   }

   public ContentValues getContentValues() {
      return contentValues;
   }

   /**
    * Returns the live list in put-call order; a key put twice appears twice here, while
    * ContentValues keeps only its last value.
    */
   public ArrayList<ColumnValue> getRecord() {
      return records;
   }


   public enum DataBaseActionType {
      NEW_LEAD_INSERT,
      NEW_CATEGORY_INSERT,
      ANSWER_CHECKED,
      ANSWER_UNCHECKED,
      NOTE_NEW_RECORD_INSERT,
      NOTES_EDITED,
      QUESTION_RENAMED,
      ANSWER_RENAMED,
      ANSWER_DISPLAY_ORDER_CHANGED,
      NEW_ANSWER_ADDED,
      CATEGORY_POSITION_UPDATED
   }


}
