/*
 * Window helpers for activities: immersive full screen, applied only when
 * ScannerUtils.iseShowDevice returns true, and keeping the screen on.
 */
package com.jalralor.lrv2.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.jalralor.lrv2.ScannerUtils;

public class SystemUtils {

    public static void hideSystemUI(Activity activity) {
        if(ScannerUtils.iseShowDevice()){
            View mDecorView = activity.getWindow().getDecorView();
            // Starting from zero replaces any earlier visibility flags; IMMERSIVE keeps the
            // navigation and status bars hidden until the user swipes from an edge.
            int uiFlag = 0x00000000;
            uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            mDecorView.setSystemUiVisibility(uiFlag);
        }
    }

    public static void keepScreenOn(Activity activity){
        // Keeps the screen on for as long as this window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
