// Stand-in for android-pdf-viewer's PDFView: shows page 0 of a PDF file, rendered by the framework's PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class PDFView extends ImageView {

    private File file;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file last loaded, or null. */
    public File getFile() {
        return file;
    }

    private void show(File file) {
        this.file = file;
        setScaleType(ScaleType.FIT_START);
        // Only page 0 is drawn here, at twice its point size; the library shows every page,
        // scrollable.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(0)) {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            setImageBitmap(bitmap);
        } catch (Exception | LinkageError e) {
            // The file is kept; the view stays blank when this runtime cannot render it.
            Log.w("PDFView", "cannot render " + file, e);
            setImageDrawable(null);
        }
    }

    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignores its argument here, as enableSwipe does; the library turns double-tap zooming on
         * or off.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public void load() {
            show(file);
        }
    }
}
