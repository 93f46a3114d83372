/*
 * Shows the media requested for the current badge and a finish button that closes the host
 * activity. The list is the host's own selectedMediaList, passed in by the constructor or fetched
 * from the host in onAttach after a rebuild. The heading, list and both separators are shown
 * together when the list has items and hidden together when it is empty, decided once as the view
 * is created. SelectedMediaAdapter shows one row per medium with its name.
 */
package com.jalralor.lrv2.lead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.utils.SystemUtils;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class SelfScanLeadDetailFragment extends Fragment {

    private Activity activity;
    private List<MultimediaObject> selectedMediaList;

    /**
     * The system rebuilds the fragment with this constructor; onAttach then takes the host and its
     * selected list.
     */
    public SelfScanLeadDetailFragment() {
    }

    public SelfScanLeadDetailFragment(Activity activity, List<MultimediaObject> mediaList) {
        this.activity = activity;
        this.selectedMediaList = mediaList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null activity means the system rebuilt the fragment; the host must implement
        // SelectedMediaProvider or this cast throws.
        if (activity == null) {
            activity = getActivity();
            selectedMediaList = ((LeadDetailFragment.SelectedMediaProvider) activity).getSelectedMediaList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        SystemUtils.hideSystemUI(activity);
        SystemUtils.keepScreenOn(activity);
        View rootView = inflater.inflate(R.layout.fragment_self_scan_lead_detail, container, false);
        TextView mediaListTextView = rootView.findViewById(R.id.media_list_text_view);
        RecyclerView selectedMediaRecyclerView = rootView.findViewById(R.id.selected_media_recycler_view);
        MaterialButton finishButton = rootView.findViewById(R.id.logout_button);
        View lineSeparator1 = rootView.findViewById(R.id.separator_1);
        View lineSeparator2 = rootView.findViewById(R.id.separator_2);
        // Visibility is set only here, so media added while this view exists do not show the
        // section until the view is created again.
        if (selectedMediaList.size() > 0) {
            mediaListTextView.setVisibility(View.VISIBLE);
            selectedMediaRecyclerView.setVisibility(View.VISIBLE);
            lineSeparator1.setVisibility(View.VISIBLE);
            lineSeparator2.setVisibility(View.VISIBLE);
        } else {
            mediaListTextView.setVisibility(View.GONE);
            selectedMediaRecyclerView.setVisibility(View.GONE);
            lineSeparator1.setVisibility(View.GONE);
            lineSeparator2.setVisibility(View.GONE);
        }
        selectedMediaRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter holds the same list reference, so its item count follows the host's list.
        SelectedMediaAdapter selectedMediaAdapter = new SelectedMediaAdapter(selectedMediaList);
        selectedMediaRecyclerView.setAdapter(selectedMediaAdapter);
        finishButton.setOnClickListener(view -> activity.finish());
        return rootView;
    }

    /**
     * Binds each medium's name into a text_row_item row; positions map one-to-one onto the list,
     * with duplicates shown as separate rows.
     */
    public static class SelectedMediaAdapter extends RecyclerView.Adapter<SelectedMediaAdapter.ViewHolder> {

        private final List<MultimediaObject> selectedMediaList;

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView textView;

            public ViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.media_name_text_view);
            }

            public TextView getTextView() {
                return textView;
            }
        }

        public SelectedMediaAdapter(List<MultimediaObject> mediaList) {
            this.selectedMediaList = mediaList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_row_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            MultimediaObject multimediaObject = selectedMediaList.get(position);
            viewHolder.getTextView().setText(multimediaObject.getMultimediaName());
        }

        @Override
        public int getItemCount() {
            return selectedMediaList.size();
        }
    }

}
