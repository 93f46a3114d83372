/*
 * Fills its whole bounds with the paint colour. onMeasure copies the measured width into the
 * height, and setShapeColor changes the colour and redraws.
 */
package com.jalralor.lrv2.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A square filled with one colour (a chart legend swatch). Its height follows its width.
 */
public class SquareView extends View {

    /**
     * A new Paint draws black until setShapeColor is called.
     */
    private final Paint paint = new Paint();

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super sets the width from the spec first. Reusing that width as the height ignores the
        // height spec, so 48 px wide gives 48 x 48.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
