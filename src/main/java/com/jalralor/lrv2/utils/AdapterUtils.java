/*
 * Hides a TextView (GONE) when its text is empty or only whitespace, ignores null views and never
 * makes a view visible again.
 */
package com.jalralor.lrv2.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class AdapterUtils {

    public static void makeInvisibleIfEmpty(TextView view){
        if(view != null){
            if(TextUtils.isEmpty(view.getText()) || view.getText().toString().trim().length() == 0) {
                view.setVisibility(View.GONE);
            }


        }
    }


}
