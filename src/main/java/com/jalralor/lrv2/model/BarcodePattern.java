/*
 * BarcodePattern reads the comma-separated "barcode_pattern" value of a JSON object and builds an
 * ordered list of field names, each paired with its zero-based index. For example "FIRST_NAME ,
 * LAST_NAME,EMAIL" gives FIRST_NAME at 0, LAST_NAME at 1 and EMAIL at 2. The list is stored and
 * validated as Gson JSON.
 */
package com.jalralor.lrv2.model;

import android.text.TextUtils;

import com.jalralor.lrv2.custom.exception.CustomRuntimeException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodePattern {

    private List<BarcodePatternOrder> barcodePatternOrderList = new ArrayList<>();

    public BarcodePattern(JSONObject jsonObject) throws JSONException, CustomRuntimeException {
        // getString throws JSONException when the key is absent.
        String barcodePatternText = jsonObject.getString("barcode_pattern");
        if (TextUtils.isEmpty(barcodePatternText)) {
            throw new CustomRuntimeException("Bar code is empty ");
        }
        // Whitespace is trimmed only around commas, so a leading space on the first item stays,
        // "A,,B" keeps an empty middle item, and trailing empty items are dropped.
        List<String> items = Arrays.asList(barcodePatternText.split("\\s*,\\s*"));
        int index = 0;
        for (String item : items) {
            barcodePatternOrderList.add(new BarcodePatternOrder(item, index++));
        }
        isValidBarcodePattern();
    }

    private String convertToGsonString(List<BarcodePatternOrder> barcodePatternOrderList) {
        if (barcodePatternOrderList == null) {
            return "";
        }
        return new Gson().toJson(barcodePatternOrderList);
    }

    /**
     *
     * @return Gson string
     */
    public String getBarcodePatternOrderListAsGsonString() {
        return convertToGsonString(barcodePatternOrderList);
    }

    public boolean isValidBarcodePattern() {
        // Validation serializes the list and parses it back, and it passes whenever at least one
        // item exists.
        return BarcodePatternUtils.isValidBarcodePattern(convertToGsonString(barcodePatternOrderList));
    }
}
