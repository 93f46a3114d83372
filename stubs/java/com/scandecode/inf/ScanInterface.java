// Stand-in for the vendor scanner SDK's ScanInterface: the built-in barcode scanner of the device.
package com.scandecode.inf;

public interface ScanInterface {

    interface OnScanListener {
        void getBarcode(String data);
    }

    void getBarCode(OnScanListener listener);

    void initService(String open);

    void onDestroy();

    void starScan();

    void stopScan();
}
