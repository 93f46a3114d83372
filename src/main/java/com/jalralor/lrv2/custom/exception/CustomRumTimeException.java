package com.jalralor.lrv2.custom.exception;

/**
 * Unchecked, so methods can throw it without declaring it.
 */
public class CustomRumTimeException extends RuntimeException {


    public CustomRumTimeException(String errorMessage) {
        super(errorMessage);
    }

}
