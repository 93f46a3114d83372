// Stand-in for the vendor scanner SDK's ScanDecode: no laser; deliverScan(text) hands a scan to the listener of the scanner whose service is running.
package com.scandecode;

import android.content.Context;

import com.scandecode.inf.ScanInterface;

import java.util.ArrayList;
import java.util.List;

public class ScanDecode implements ScanInterface {

    /** Scanners whose service is running (initService("true") and no onDestroy since), oldest first. */
    private static final List<ScanDecode> RUNNING = new ArrayList<>();

    private OnScanListener listener;
    private boolean scanning;

    public ScanDecode(Context context) {
    }

    @Override
    public void getBarCode(OnScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void initService(String open) {
        RUNNING.remove(this);
        if (Boolean.parseBoolean(open)) {
            RUNNING.add(this);
        }
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(this);
        scanning = false;
    }

    @Override
    public void starScan() {
        scanning = true;
    }

    @Override
    public void stopScan() {
        scanning = false;
    }

    /**
     * The device read a barcode with this text: it goes to the listener of the scanner whose service
     * started last and still runs. Returns false when no running scanner has a listener.
     */
    public static boolean deliverScan(String data) {
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            ScanDecode scanner = RUNNING.get(i);
            if (scanner.listener != null) {
                scanner.scanning = false;
                scanner.listener.getBarcode(data);
                return true;
            }
        }
        return false;
    }
}
