/*
 * Binds a list of MultimediaObject to rows inflated from item_multimedia, setting the name text
 * and a tap handler on each row's root. The click listener is read when the tap happens, not when
 * the row is bound, so setClickListener also takes effect on rows already shown. The list is kept
 * by reference and read directly by binding and getItemCount, so the caller must notify the
 * adapter after changing it.
 */
package com.jalralor.lrv2.multimedia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.NavSupport;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;

import java.util.List;

/**
 * One tile per medium, showing its name. A tap goes to the click listener when one is set, and
 * otherwise opens the medium in MultimediaViewerActivity.
 */
public class MultimediaListAdapter extends RecyclerView.Adapter<MultimediaListAdapter.ViewHolder> {

    /**
     * Receives the access code given to the constructor along with the tapped medium.
     */
    public interface ClickListener {
        void onClick(AccessCode accessCode, MultimediaObject multimediaObject);
    }

    private final Activity activity;
    private final List<MultimediaObject> multimediaList;
    private final AccessCode accessCode;
    private ClickListener clickListener;

    /**
     * leadKeyId names the lead the list is shown for; the list itself does not depend on it.
     */
    public MultimediaListAdapter(Activity activity, List<MultimediaObject> multimediaList, AccessCode accessCode, String leadKeyId) {
        this.activity = activity;
        this.multimediaList = multimediaList;
        this.accessCode = accessCode;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multimedia, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MultimediaObject multimediaObject = multimediaList.get(position);
        holder.nameTextView.setText(multimediaObject.getMultimediaName());
        // Each bind makes a new lambda that captures this position's object, so a recycled row
        // opens the medium it was bound to last.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(accessCode, multimediaObject);
            } else {
                NavSupport.openMultimediaViewerActivity(activity, multimediaObject);
            }
        });
    }

    @Override
    public int getItemCount() {
        return multimediaList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not search the view tree again.
         */
        final TextView nameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.multimedia_name_text_view);
        }
    }
}
