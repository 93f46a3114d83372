// Stand-in for rxpermissions3's RxPermissions: runtime permissions through the framework Activity, as an rxjava3 Observable.
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission for all the names: granted when every one is held; otherwise the missing
     * ones are requested from the system and the emission is a denial, with the rationale flag set
     * when the activity says a rationale should be shown for any of them.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.fromCallable(() -> {
            String name = TextUtils.join(", ", permissions);
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                return new Permission(name, true, false);
            }
            boolean rationale = false;
            for (String p : missing) {
                rationale |= activity.shouldShowRequestPermissionRationale(p);
            }
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            return new Permission(name, false, rationale);
        });
    }
}
