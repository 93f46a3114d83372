/*
 * Turns pattern JSON back into BarcodePatternOrder lists with Gson. The anonymous TypeToken
 * subclass keeps the generic List type available at runtime, so the elements come back as
 * BarcodePatternOrder.
 */
package com.jalralor.lrv2.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BarcodePatternUtils {

    /**
     *
     * @param jsonString gson string
     * @return true if json string has barcode pattern array list
     */
    public static boolean isValidBarcodePattern(String jsonString) {
        Type listType = new TypeToken<List<BarcodePatternOrder>>() {
        }.getType();
        // Gson returns null for empty input, so an empty string counts as invalid here.
        List<BarcodePatternOrder> barcodePatternList = new Gson().fromJson(jsonString, listType);
        if (barcodePatternList != null && barcodePatternList.size() > 0) {
            return true;
        }
        return false;
    }

    public static List<BarcodePatternOrder> convertToList(String jsonString) {
        Type listType = new TypeToken<List<BarcodePatternOrder>>() {
        }.getType();
        return new Gson().fromJson(jsonString, listType);
    }
}
