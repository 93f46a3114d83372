/*
 * Builds INSERT and UPDATE statement text from a list of ColumnValue entries. Each value is
 * written through checkValueTypeAndAppend, so Text values are escaped and quoted while Integer
 * values are copied verbatim. Neither method touches a database, and both return null for an empty
 * table name or an empty record list.
 */
package com.jalralor.lrv2.database.sqlStatementGenerator;

import com.jalralor.lrv2.utils.StringHelper;

import java.util.ArrayList;

public class SQLStatementGenerator {

    /**
     * Example: name as Text Bob and age as Integer 5 into people gives INSERT INTO people (name,
     * age) VALUES ('Bob', 5). tablename and record must be non-null.
     */
    public static String insert(String tablename, ArrayList<ColumnValue> record) {
        if (tablename.isEmpty() || record.isEmpty()) {
            return null;
        }

        StringBuilder insertOrUpdateString = new StringBuilder("INSERT INTO " + tablename);

        StringBuilder columnNamesBuilder = new StringBuilder(" (");

        StringBuilder valuesBuilder = new StringBuilder(" VALUES (");

        int limit = record.size() - 1;

        for(int i = 0; i < record.size(); ++i) {
            if (i > 0) {
                columnNamesBuilder.append(" ");

                valuesBuilder.append(" ");
            }

            columnNamesBuilder.append(record.get(i).getColumnName());

            valuesBuilder.append(checkValueTypeAndAppend(record.get(i)));

            if (i < limit) {
                columnNamesBuilder.append(",");

                valuesBuilder.append(",");
            }
        }
        columnNamesBuilder.append(")");

        valuesBuilder.append(")");

        insertOrUpdateString.append(columnNamesBuilder.toString())
                .append(valuesBuilder.toString());

        return insertOrUpdateString.toString();
    }

    /**
     * Example: the same two values with whereClause id = 3 give UPDATE people SET name = 'Bob',
     * age = 5 WHERE id = 3. An empty whereClause leaves out WHERE, so every row is updated, and
     * whereClause must not be null.
     */
    public static String update(String tablename, ArrayList<ColumnValue> record,
                                String whereClause) {
       if (tablename.isEmpty() || record.isEmpty()) {
            return null;
        }

        StringBuilder insertOrUpdateString = new StringBuilder("UPDATE " + tablename + " SET");

        int limit = record.size() - 1;

        for(int i = 0; i < record.size(); ++i) {
            insertOrUpdateString.append(" ");

            insertOrUpdateString.append(record.get(i).getColumnName());

            insertOrUpdateString.append(" = ");

            insertOrUpdateString.append(checkValueTypeAndAppend(record.get(i)));

            if (i < limit) {
                insertOrUpdateString.append(",");
            }
        }

        if (!whereClause.isEmpty()) {
            insertOrUpdateString.append(" WHERE ");

            insertOrUpdateString.append(whereClause);
        }

        return insertOrUpdateString.toString();
    }

    private static String checkValueTypeAndAppend(ColumnValue record) {
       switch(record.getType()) {
           case Text:
                if(record.getValue() == null) {
                    return "null";
                }
                else if(record.getValue().length() == 0) {
                    return "''";
                }
                else {
                    return "'" + StringHelper.coldFusionEscapeSingleQuotes(record.getValue()) + "'";
                }

            // The value string goes in unquoted and unchecked; a null value appended to the
            // builder shows up as the text null.
            case Integer:
                return record.getValue();

            default:
                return null;
        }
    }
}
