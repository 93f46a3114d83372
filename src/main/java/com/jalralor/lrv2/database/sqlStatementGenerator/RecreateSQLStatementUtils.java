/*
 * Rebuilds a single-row INSERT statement from a record already stored in the local database.
 * getRecreateStatementFromRecord gets the table's column names from a full-table query, drops the
 * columns on that table's ignore list, and selects the row whose key_id matches.
 * buildValueListWithColumnList then turns each column value into an SQL literal. Only the four
 * tables that have an ignore list are supported. Any other table name, an empty argument, a
 * missing row or a caught exception yields null.
 */
package com.jalralor.lrv2.database.sqlStatementGenerator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.model.Inv_Detail;
import com.jalralor.lrv2.database.model.Inv_mast;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.database.model.Leads_master;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecreateSQLStatementUtils {

    /**
     * Example: for kept columns a and b holding text x and integer 5, the result is INSERT INTO
     * inv_mast(a,b) VALUES ('x',5), with no space before the column list.
     */
    public static String getRecreateStatementFromRecord(Context context, AccessCode accessCode,
                                                        String tablename, String key) {
        try {
            if (TextUtils.isEmpty(tablename) || TextUtils.isEmpty(key)) {
                return null;
            }

            List<String> columnList = getColumnListWithoutIgnored(context, accessCode, tablename);

            if (columnList == null) {
                return null;
            }

            SQLiteDatabase db = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase();

            // The SELECT lists the columns in columnList order, so cursor position i matches
            // columnList.get(i) when the values are read back.
            String select = "Select " + TextUtils.join(",", columnList) + " FROM " + tablename + " Where key_id = ?";

            Cursor cursor = db.rawQuery(select, new String[]{key});

            // With no matching row the cursor is closed here, because
            // buildValueListWithColumnList, which closes it otherwise, is never reached.
            if (cursor != null && cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            StringBuilder insertOrUpdateString = new StringBuilder("INSERT INTO " + tablename);

            String joinedString = TextUtils.join(",", columnList);

            joinedString = "(" + joinedString + ")";

            insertOrUpdateString.append(joinedString);

            // buildValueListWithColumnList closes the cursor, so the cursor can't be read after
            // this call.
            String values = buildValueListWithColumnList(cursor, columnList);

            // Every occurrence of oct. or Oct. in the joined values becomes October, including
            // inside quoted text. The check skips the replacement when the value list came back
            // null or empty.
            if (!TextUtils.isEmpty(values)) {
                values = values.replace("oct.", "October");
                values = values.replace("Oct.", "October");
            }


            insertOrUpdateString.append(" VALUES ").append("(")
                    .append(values)
                    .append(")");

            return insertOrUpdateString.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the table's column names in their query order minus the ignore list, or null when
     * the table yields no columns or has no ignore list.
     */
    private static List<String> getColumnListWithoutIgnored(Context context,
                                                            AccessCode accessCode, String tableName) {
        String[] columnNames = getAllColumnsNameFrom(context, accessCode, tableName);

        if (columnNames.length < 1) {
            return null;
        }

        // Arrays.asList gives a fixed-size view, so the kept names are copied into a new
        // ArrayList.
        List<String> allColumnList = Arrays.asList(columnNames);

        List<String> ignoredColumnList = getIgnoreColumnList(tableName);

        if (ignoredColumnList == null) {
            return null;
        }

        List<String> column = new ArrayList<>();

        for (String s : allColumnList) {
            if (!ignoredColumnList.contains(s)) column.add(s);
        }

        return column;
    }

    /**
     * Exact, case-sensitive match on the table name; any other name returns null, which makes the
     * whole recreate call return null.
     */
    private static List<String> getIgnoreColumnList(String tableName) {
        if(tableName.equals("inv_detail")) {
           return Arrays.asList(Inv_Detail.Column.IGNORE_COLUMN_LIST);
        } else if(tableName.equals("inv_mast")) {
            return Arrays.asList(Inv_mast.Column.IGNORE_COLUMN_LIST);
        } else if(tableName.equals("leads_master")) {
            return Arrays.asList(Leads_master.Column.IGNORE_COLUMN_LIST);
        } else if(tableName.equals("leads_detail")) {
            return Arrays.asList(Leads_detail.Column.IGNORE_COLUMN_LIST);
        }

        return null;
    }

    /**
     * Reads the column names from a query over the whole table with no selection. The cursor is
     * closed in finally, and the result stays null if the query throws.
     */
    private static String[] getAllColumnsNameFrom(Context context,
                                                  AccessCode accessCode, String tableName) {
        Cursor cursor = null;

        String[] columnNames = null;

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase();

            cursor = db.query(tableName, null, null, null, null, null, null);

            columnNames = cursor.getColumnNames();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return columnNames;
    }

    /**
     * Builds a comma-separated literal list from the cursor rows. Null becomes the bare word null
     * and an empty string becomes ''. Other values are trimmed, then quoted unless they are
     * numeric. Returns null if reading throws, and closes the cursor in finally.
     */
    private static String buildValueListWithColumnList(Cursor cursor, List<String> columnsNames) {
        StringBuilder clause = new StringBuilder();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // Example: columns holding null, empty text, 7 stored as an integer, and
                        // text 7 produce null,'',7,'7'.
                        for (int index = 0; index < columnsNames.size(); ++index) {
                            // getString(index) relies on the cursor's columns being in
                            // columnsNames order, as built by the SELECT in
                            // getRecreateStatementFromRecord.
                            String value = cursor.getString(index);

                            String sanitizedValue;

                            if(value == null) {
                                sanitizedValue = "null";
                            }
                            else if(value.equals("")) {
                                sanitizedValue = "''";
                            }
                            else {
                                // Surrounding whitespace is dropped even from text values, so '
                                // abc ' is written as 'abc'.
                                sanitizedValue = value.trim();

                                // Only values stored as numbers that parse as a Java int stay
                                // unquoted. "42" stays bare, but "4.2", "99999999999" and text such
                                // as the zip "02134" are quoted.
                                if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING || !isNumeric(sanitizedValue)) {
                                    sanitizedValue = StringHelper.coldFusionEscapeSingleQuotes(sanitizedValue);
                                    sanitizedValue = "'" + sanitizedValue + "'";
                                }
                            }

                            clause.append(sanitizedValue);

                            // no separator after the last column
                            if (index + 1 != columnsNames.size()) {
                                clause.append(",");
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (cursor != null) cursor.close();
        }

        return clause.toString();
    }

    /**
     * Accepts only what Integer.parseInt accepts, including a leading minus such as -5; null and
     * any parse failure give false.
     */
    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }

        try {
            Integer.parseInt(strNum);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
