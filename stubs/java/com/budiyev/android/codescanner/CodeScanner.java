// Stand-in for code-scanner's CodeScanner: no camera; while its preview runs, decode(text) gives the DecodeCallback a zxing Result.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.nio.charset.StandardCharsets;

public class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /**
     * A QR code with this text was read; returns whether a running preview passed it to the callback.
     * As in single-scan mode, decoding then stops until the next startPreview.
     */
    public boolean decode(String text) {
        if (!previewActive || decodeCallback == null) {
            return false;
        }
        previewActive = false;
        decodeCallback.onDecoded(new Result(text, text.getBytes(StandardCharsets.UTF_8), new ResultPoint[0], BarcodeFormat.QR_CODE));
        return true;
    }
}
