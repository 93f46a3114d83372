/*
 * Shared SQL fragments for the query classes in this package. Keyword constants carry a space on
 * each side, so they join straight onto names and values with no extra separators.
 */
package com.jalralor.lrv2.database.queries;

abstract class Query {

    /**
     * Type names have only a leading space, because what follows them is a COMMA_SEP or a closing
     * parenthesis.
     */
    static final String TEXT_TYPE = " TEXT";
    static final String INTEGER_TYPE = " INTEGER";
    static final String PRIMARY_KEY = " PRIMARY KEY ";
    static final String COMMA_SEP = ", ";

    static final String EQUAL = " = ";
    static final String AND = " AND ";
    static final String SELECT = " SELECT ";
    static final String SELECT_DISTINCT = " SELECT DISTINCT ";
    static final String FROM = " FROM ";
    static final String WHERE = " WHERE ";
    static final String JOIN = " JOIN ";
    static final String ON = " ON ";
    static final String IN = " IN ";
    static final String ORDER_BY = " ORDER BY ";
    static final String AS = " AS ";
    static final String DOT = ".";

    static final String SPACE = " ";
}
