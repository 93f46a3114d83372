/*
 * Identifies scanner hardware from Build.MODEL and uses that to shape the UI and handle scan keys.
 * The model checks form two groups: phones (isIronman, isSunmiPhone), and a wider device group
 * that also includes both tablet checks. Navigation-menu helpers show or hide items based on these
 * groups. onKeyDown starts a scan and onKeyUp stops it, so holding a volume or F4/F5 key scans for
 * as long as it is held.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.google.android.material.navigation.NavigationView;
import com.scandecode.inf.ScanInterface;

public class ScannerUtils {

    public static void removeBottomBar(Activity activity, boolean isSelfScan) {

        View view = activity.findViewById(R.id.bottom_cover);

        // && binds tighter than ||, so the cover is hidden on a phone in either group, or on the
        // Sunmi tablet only in self-scan mode.
        if( (ScannerUtils.iseShowPhone() || isSelfScan && ScannerUtils.isSunmiTablet()) && view != null){
            view.setVisibility(View.GONE);
        }
    }

    public static boolean iseShowPhone() {

        // Phone subset of iseShowDevice.
        return isIronman() || isSunmiPhone();
    }

    public static boolean isIronman() {
        // Exact model names, case-insensitive; four models match.
        return Build.MODEL.equalsIgnoreCase("KT55") || Build.MODEL.equalsIgnoreCase("SD55")
                || Build.MODEL.equalsIgnoreCase("SD60") || Build.MODEL.equalsIgnoreCase("SD60ID");
    }

    public static boolean isSunmiPhone() {
        // A case-sensitive substring match, unlike the exact case-insensitive checks around it.
        return Build.MODEL.contains("L2s");
    }

    public static boolean isSunmiTablet() {
        return Build.MODEL.equalsIgnoreCase("M2_MAX") || Build.MODEL.equalsIgnoreCase("M2__MAX");
    }

    public static boolean isLTablet() {
        return Build.MODEL.equalsIgnoreCase("rk3288")|| Build.MODEL.equalsIgnoreCase("rk3368");
    }


    public static boolean iseShowDevice() {
        // True for any phone or tablet model recognised in this class.
        return isIronman() || isSunmiPhone() || isSunmiTablet() || isLTablet();
    }


    public static void removeConsumerItems(NavigationView navigationView) {
        Menu navigationMenu = navigationView.getMenu();

        // Every recognised device hides the join-or-add-event item; phones also hide the scan
        // entry method.
        if (iseShowDevice()) {
            navigationMenu.findItem(R.id.nav_join_or_add_event).setVisible(false);
        }
        if (iseShowPhone()){
            navigationMenu.findItem(R.id.nav_entry_method_scan).setVisible(false);
        }
    }

    public static void displayCosuItemForEshowDevice(NavigationView navigationView) {
        // Visibility is set in both branches, so calling this again always leaves the item in the
        // right state.
        if(iseShowDevice()) {
            navigationView.getMenu().findItem(R.id.nav_cosu_out).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_cosu_out).setVisible(false);
        }
    }

    public static void displayWifiSettingForEshowDevice(NavigationView navigationView) {
        if(iseShowDevice()){
            navigationView.getMenu().findItem(R.id.nav_wifi).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_wifi).setVisible(false);
        }
    }

    public static void displaySelfScanForEshowDevice(NavigationView navigationView) {
        if(iseShowDevice()){
            navigationView.getMenu().findItem(R.id.nav_self_scan).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_self_scan).setVisible(false);
        }
    }

    // Volume keys and F4/F5 act as the scan trigger
    public static boolean onKeyUp(int keyCode, KeyEvent event, ScanInterface scanDecode) {

        // Returning true consumes the key even when no scanner is attached.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_F4 ||
                keyCode == KeyEvent.KEYCODE_F5)) {
            // A key still counts as handled when scanDecode is null.
            if (scanDecode != null) {
                scanDecode.stopScan();
            }
            return true;

        }
        return false;
    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event, ScanInterface scanInterface) {

        // From any activity other than these two, any key finishes the activity and returns false
        // without scanning.
        if(!(activity instanceof MainActivity || activity instanceof LeadDetailActivity)) {
            activity.finish();
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_F4 ||
                keyCode == KeyEvent.KEYCODE_F5) {
            if (scanInterface != null) {
                // Starts the scan that onKeyUp stops when the same key is released.
                scanInterface.starScan();
            }
            return true;
        }
        return false;
    }
}
