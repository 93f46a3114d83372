package com.jalralor.lrv2;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

public class AdminReceiver extends DeviceAdminReceiver {

    private static final String TAG = "AdminReceiver";

    /**
     * Returns the {@link ComponentName} of this admin component.
     *
     * @param context context
     * @return component name
     */
    public static ComponentName getComponentName(Context context) {
        // Built from the application context, so any context of this app yields the same
        // component.
        return new ComponentName (context.getApplicationContext (), AdminReceiver.class);
    }



}
