/*
 * Declares an empty public class holding no fields or methods.
 */
package com.jalralor.lrv2.webservices;

public class WebServiceCalls {
}
