// Stand-in for MPAndroidChart's PieChart (3.0.0-beta API form): a view drawing its data set's slices, values, legend and description.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");
    private final float density;

    private PieData data;
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private String description = "Description";
    private float descriptionTextSize = 8f;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean drawHoleEnabled = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean rotationEnabled = true;
    private float phaseY = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The flag is stored but never read here, so the chart never rotates; the library lets a user
     * spin it by dragging when this is on.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        legend.computeLegend(data);
        invalidate();
    }

    /** Grows the slices from nothing to their full angles over the given time, along the easing curve. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing::getInterpolation);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float total = 0f;
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set != null) {
            for (PieEntry e : set.getEntries()) {
                total += Math.abs(e.getY());
            }
        }
        if (set == null || total == 0f) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty()) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() * 1.5f, textPaint);
            }
            return;
        }

        // The legend takes rows at the bottom, one per swatch.
        float legendText = 11 * density;
        String[] labels = legend.getLabels();
        int[] colors = legend.getColors();
        float legendHeight = legend.isEnabled() ? labels.length * legendText * 1.5f : 0f;
        float size = Math.min(w, h - legendHeight);
        if (size <= 0) {
            return;
        }
        float radius = size / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + radius;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        viewPortHandler.getContentRect().set(circle);

        // Slices, clockwise from the top; each angle is its share of the total, scaled by the animation.
        List<PieEntry> entries = set.getEntries();
        float angle = 270f;
        float[] sweeps = new float[entries.size()];
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            sweeps[i] = Math.abs(entries.get(i).getY()) / total * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweeps[i], true, paint);
            angle += sweeps[i];
        }

        if (drawHoleEnabled) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(Color.argb(105, 255, 255, 255));
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            if (holeRadius > 0) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
        }

        // Values (and entry labels) at the middle of each slice's ring.
        ValueFormatter formatter = set.getValueFormatter();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(data.getValueTextSize() * density);
        float inner = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        float textRadius = (radius + inner) / 2f;
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            double mid = Math.toRadians(angle + sweeps[i] / 2f);
            angle += sweeps[i];
            float x = cx + (float) (textRadius * Math.cos(mid));
            float y = cy + (float) (textRadius * Math.sin(mid));
            float value = usePercentValues ? entry.getY() / total * 100f : entry.getY();
            String text = formatter != null
                    ? formatter.getFormattedValue(value, entry, 0, viewPortHandler)
                    : defaultFormat.format(value) + (usePercentValues ? " %" : "");
            canvas.drawText(text, x, y, textPaint);
            if (drawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), x, y + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }

        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(legendText);
            // Legend rows always stack down the left edge below the circle here; the library
            // places the legend by its configured position and orientation.
            float y = cy + radius + legendText * 1.5f;
            for (int i = 0; i < labels.length; i++) {
                float x = getPaddingLeft();
                if (colors[i] != ColorTemplate.COLOR_SKIP) {
                    paint.setColor(colors[i]);
                    canvas.drawRect(x, y - legendText, x + legendText, y, paint);
                    x += legendText * 1.5f;
                }
                if (labels[i] != null) {
                    canvas.drawText(labels[i], x, y, textPaint);
                }
                y += legendText * 1.5f;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(descriptionTextSize * density);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - 2 * density, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
