/*
 * Pairs one field name with its zero-based barcode position; Gson uses these two field names as
 * the JSON keys.
 */
package com.jalralor.lrv2.model;

public class BarcodePatternOrder {
    private String barcodeField;
    private int barcodePosition;

    BarcodePatternOrder(String barcodeField, int barcodePosition) {
        this.barcodeField = barcodeField;
        this.barcodePosition = barcodePosition;
    }

    public String getBarcodeField() {
        return barcodeField;
    }

    public int getBarcodePosition() {
        return barcodePosition;
    }

}
