/*
 * Static read helpers for the lead table. Each opens the database for an access code through
 * DatabaseHelper, runs a SQL string built by LeadMasterQueries and maps rows to Lead objects,
 * closing the cursor in finally. Exceptions are printed, not thrown, so callers get fallbacks
 * instead: 0 from the count, the rows read so far from the list, and null from the single-lead
 * lookups. getAllLeads sorts its result with SyncDateCompare before returning.
 */
package com.jalralor.lrv2.lead;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.queries.LeadMasterQueries;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.utils.SyncDateCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeadSupport {

    /**
     * Counts leads by running the same full select that getAllLeads uses and taking the cursor's
     * row count. Any failure yields 0, which looks the same as an empty table.
     */
    public static int getTotalLeadsCount(Context context, AccessCode accessCode) {
        Cursor allLeadCursor = null;
        int leadCount = 0;
        try {
            DatabaseHelper dh = DatabaseHelper.getInstance(context,accessCode);
            SQLiteDatabase db = dh.getReadableDatabase();
            String query = LeadMasterQueries.getSelectQueryForAllLeads(context,accessCode);
            // A null selection-args array, so any values must already be embedded in the query
            // string.
            allLeadCursor = db.rawQuery(query, null);
            leadCount = allLeadCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (allLeadCursor != null) {
                allLeadCursor.close();
            }
        }
        return leadCount;
    }

    public static List<Lead> getAllLeads(Context context, AccessCode accessCode){
        Cursor allLeadCursor = null;
        List<Lead> leads = new ArrayList<>();

        try {
            DatabaseHelper dh = DatabaseHelper.getInstance(context, accessCode);
            SQLiteDatabase db = dh.getReadableDatabase();
            String query = LeadMasterQueries.getSelectQueryForAllLeads(context,accessCode);


            allLeadCursor = db.rawQuery(query, null);
            // The row-count check skips empty results; the do-while then reads the first row and
            // every row after it until moveToNext returns false.
            if (allLeadCursor.getCount() != 0 && allLeadCursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow raises IllegalArgumentException when the query lacks a
                    // column; the catch below turns that into a short or empty list.
                    String keyId = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("key_id"));
                    String badgeId = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("badge_id"));
                    String fname = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("first_name"));
                    String lname = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("last_name"));
                    String createDate = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("create_date"));
                    String address1 = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("address1"));
                    String address2 = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("Address2"));
                    String city = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("city"));
                    String title = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("title"));
                    String companyName = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("company_name"));
                    String country = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("country"));
                    String phone = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("phone"));
                    String email = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("email"));
                    String state = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("state"));
                    String zipCode = allLeadCursor.getString(allLeadCursor.getColumnIndexOrThrow("zip_code"));

                    // The constructor order differs from the read order: email comes fifth, after
                    // the names, and createDate comes just before the context.
                    leads.add(new Lead(keyId, badgeId, fname, lname, email,
                            address1, address2, city, title,companyName,country,phone,state,zipCode,
                            createDate, context));
                } while (allLeadCursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure mid-loop keeps the leads added so far; for example, an exception on the
            // third row returns the first two.
            e.printStackTrace();
        } finally {
            if (allLeadCursor != null) {
                allLeadCursor.close();
            }
        }
        // Sort the leads by sync date
        Collections.sort(leads, new SyncDateCompare());
        return leads;
    }

    /**
     * Only the first row is read. Returns null when no row matches or when any step throws.
     */
    public static Lead getLeadByKeyID(Context context, AccessCode  accessCode,
                                                                  String keyID){
        Cursor cursor = null;
        Lead lead = null;
        try {
            DatabaseHelper dh = DatabaseHelper.getInstance(context,accessCode);
            SQLiteDatabase db = dh.getReadableDatabase();
            String query = LeadMasterQueries
                    .getSelectQueryForLeadByKeyId(context,accessCode,keyID);

            cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String key_id = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                String badgeId = cursor.getString(cursor.getColumnIndexOrThrow("badge_id"));
                String firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                String lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                String address1 = cursor.getString(cursor.getColumnIndexOrThrow("address1"));
                String address2 = cursor.getString(cursor.getColumnIndexOrThrow("Address2"));
                String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String companyName = cursor.getString(cursor.getColumnIndexOrThrow("company_name"));
                String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
                String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                String zipCode = cursor.getString(cursor.getColumnIndexOrThrow("zip_code"));
                String createDate = cursor.getString(cursor.getColumnIndexOrThrow("create_date"));

                // Same argument order as in getAllLeads.
                lead = new Lead(key_id, badgeId, firstName, lastName, email,
                        address1, address2, city, title,companyName,country,phone,state,zipCode,
                        createDate, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lead;
    }


    /**
     * Fills only the key id, names, job title, company and badge id of a fresh Lead; its other
     * fields keep their no-argument-constructor values.
     */
    public static Lead findLeadRandom(Context context, AccessCode accessCode) {
        Cursor cursor = null;
        Lead leadRandom = new Lead();
        try {

            DatabaseHelper dh = DatabaseHelper.getInstance(context, accessCode);
            String query = LeadMasterQueries
                    .getSelectQueryForRandomLead(context, accessCode);

            SQLiteDatabase db = dh.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            // No rows means there is no lead to pick, so null is returned; the finally block still
            // closes the cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String keyID = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                String fName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                String lName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String company = cursor.getString(cursor.getColumnIndexOrThrow("company_name"));
                String badgeId = cursor.getString(cursor.getColumnIndexOrThrow("badge_id"));

                leadRandom.setKeyId(keyID);
                leadRandom.setFirstName(fName);
                leadRandom.setLastName(lName);
                leadRandom.setJobTitle(title);
                leadRandom.setCompanyName(company);
                leadRandom.setBadgeId(badgeId);


            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors give the same null result as an empty table.
            return null;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return leadRandom;
    }
}
