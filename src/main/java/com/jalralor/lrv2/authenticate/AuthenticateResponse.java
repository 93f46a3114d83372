package com.jalralor.lrv2.authenticate;

/**
 * Gson model of the access_code response; only success and message are read.
 */
public class AuthenticateResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
