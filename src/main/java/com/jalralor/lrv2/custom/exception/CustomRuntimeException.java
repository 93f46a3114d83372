/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package com.jalralor.lrv2.custom.exception;

public class CustomRuntimeException extends RuntimeException {


    public CustomRuntimeException(String errorMessage) {
        super(errorMessage);
    }

}
