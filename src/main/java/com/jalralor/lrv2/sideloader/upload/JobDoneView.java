/*
 * Compound row that inflates its own layout into itself and shows one completed task as a label
 * plus a done icon. Every constructor goes through initializeViews, so the child views exist
 * however the view is created. Callers then fill it in with setContent.
 */
package com.jalralor.lrv2.sideloader.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.lrv2.R;

public class JobDoneView extends LinearLayout {

    private Context context;
    private TextView name;
    private ImageView icon;

    public JobDoneView(Context context) {
        super(context);
        initializeViews(context);

    }

    public JobDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public JobDoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added straight to this LinearLayout,
        // so the following findViewById calls on this view find them.
        inflater.inflate(R.layout.custom_task_done_view, this, true);

        name = findViewById(R.id.log);
        icon = findViewById(R.id.icon);
    }


    /**
     * Sets the done drawable on every call, using the context kept by initializeViews.
     */
    public void setContent(String taskName) {
        name.setText(taskName);
        icon.setImageDrawable(context.getDrawable(R.drawable.done));
    }





}
