/*
 * Holds one column's name, its value as a string and a Type; SQLStatementGenerator reads the Type
 * to decide whether the value is quoted or written bare.
 */
package com.jalralor.lrv2.database.sqlStatementGenerator;

public class ColumnValue {

    public enum Type {
         Integer,
         Text
    }

    private String value;

    private String columnName;

    private Type type;

    public ColumnValue(String name, String value, Type type) {
        this.value = value;

        this.columnName = name;

        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getColumnName() {
        return columnName;
    }

    public Type getType() {
        return type;
    }
}
