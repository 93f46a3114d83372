// Stand-in for code-scanner's CodeScannerView: the camera preview area; decode(text) hands it a barcode as if the camera had read it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    CodeScanner scanner;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /** The camera reads a barcode with this text: the scanner bound to this view decodes it while its preview runs. */
    public boolean decode(String text) {
        return scanner != null && scanner.decode(text);
    }
}
