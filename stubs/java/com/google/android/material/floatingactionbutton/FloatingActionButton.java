// Stand-in for material's FloatingActionButton: an ImageButton that show() and hide() make visible or gone; an
// android:text in its layout is drawn as a word beside its icon, inside the button, so it hides with it.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private final CharSequence label;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label = a.getText(0);
        a.recycle();
        // The library's FloatingActionButton draws no text; this stub widens its padding and draws
        // android:text beside the icon.
        if (label != null) {
            labelPaint.setColor(0xDE000000);
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + gap() + Math.round(labelPaint.measureText(label, 0, label.length())), getPaddingBottom());
        }
    }

    private int gap() {
        return Math.round(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            float baseline = (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2;
            canvas.drawText(label, 0, label.length(), getWidth() - getPaddingRight() + gap(), baseline, labelPaint);
        }
    }

    /**
     * Visibility changes at once here; the library animates the button scaling in and out.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
