// Stand-in for MPAndroidChart's Legend: the labels and colours of a chart's entries, the data set's own label last.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

public class Legend {
    private boolean enabled = true;
    private String[] labels = new String[0];
    private int[] colors = new int[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String[] getLabels() {
        return labels;
    }

    public int[] getColors() {
        return colors;
    }

    /** One entry per slice (its label and colour), then the data set's label with COLOR_SKIP when it has one. */
    public void computeLegend(PieData data) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) {
            labels = new String[0];
            colors = new int[0];
            return;
        }
        int n = set.getEntries().size();
        int size = set.getLabel() != null ? n + 1 : n;
        labels = new String[size];
        colors = new int[size];
        for (int i = 0; i < n; i++) {
            labels[i] = set.getEntries().get(i).getLabel();
            colors[i] = set.getColor(i);
        }
        if (set.getLabel() != null) {
            labels[n] = set.getLabel();
            colors[n] = ColorTemplate.COLOR_SKIP;
        }
    }
}
