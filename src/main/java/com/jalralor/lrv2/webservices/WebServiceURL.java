package com.jalralor.lrv2.webservices;

public final class WebServiceURL {
}
