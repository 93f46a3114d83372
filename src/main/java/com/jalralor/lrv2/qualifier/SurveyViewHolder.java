/*
 * Holds the label and drag-handle views of one reorderable row in a RecyclerView and shows drag
 * state by painting the whole row: light gray when onItemSelected is called and transparent when
 * onItemClear is called. The draggable flag starts true and is only stored here for callers to
 * read and change.
 */
package com.jalralor.lrv2.qualifier;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.custom.view.ItemTouchHelperViewHolder;

public class SurveyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private TextView qualifierTextView;

    private View itemView;

    private ImageView editQualifierImageView;

    private boolean draggable = true;

    /**
     * Looks up both child views once, so the getters return the same cached references on every
     * bind; the handle gets a spoken description because it is an image with no text of its own.
     */
    SurveyViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        qualifierTextView = itemView.findViewById(R.id.textView_edit_qualifier_label_elikem);
        editQualifierImageView = itemView.findViewById(R.id.imageView_edit_qualifier);
        editQualifierImageView.setContentDescription("Hold and Drag to Change Display Order");
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public TextView getQualifierTextView() {
        return qualifierTextView;
    }

    public View getItemView() {
        return itemView;
    }

    public ImageView getEditQualifierImageView() {
        return editQualifierImageView;
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        // This replaces any background set in the row layout.
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
