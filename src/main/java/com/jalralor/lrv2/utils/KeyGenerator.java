/*
 * Makes random UUID strings in upper case, 36 characters including hyphens.
 */
package com.jalralor.lrv2.utils;

import java.util.UUID;

public class KeyGenerator {
    public static String getUUID(){
        return UUID.randomUUID().toString().toUpperCase();
    }
}
