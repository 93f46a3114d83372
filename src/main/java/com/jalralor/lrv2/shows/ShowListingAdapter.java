/*
 * Draws the rows of ShowListingActivity's mixed list, choosing the layout by the exact class of
 * each entry. AccessCode rows show exhibitor and show details read from that code's ExhibitorPref,
 * plus a show logo loaded by Picasso over a letter placeholder. Separator rows show only their
 * header text. Every call inflates a fresh row and ignores convertView for these two types.
 */
package com.jalralor.lrv2.shows;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.AdapterUtils;
import com.jalralor.lrv2.utils.PlaceHolderUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShowListingAdapter extends BaseAdapter {

    private List<Object> list = new ArrayList<>();
    private Context context;
    /**
     * The current show's code; the row matching it is made to swallow taps.
     */
    private AccessCode accessCode;

    public ShowListingAdapter(Context context, AccessCode accessCode, List<Object> list) {
        this.context = context;
        this.accessCode = accessCode;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Position doubles as the row id.
        return position;
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView;
        // Uses exact class equality, so a subclass of AccessCode or Separator falls through to the
        // last branch.
        if (list.get(position).getClass() == AccessCode.class) {
            AccessCode accessCode = (AccessCode) list.get(position);
            rowView = layoutInflater.inflate(R.layout.view_show_item, parent, false);

            TextView exhibitorNameTextView = rowView.findViewById(R.id.textView_exhibitor_name);
            TextView exhibitorBoothNoTextView = rowView.findViewById(R.id.textView_exhibitor_booth_no);

            TextView showNameTextView = rowView.findViewById(R.id.textView_show_name);
            TextView showLocationTextView = rowView.findViewById(R.id.textView_show_location);
            TextView showDateTextView = rowView.findViewById(R.id.textView_show_date);


            ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
            exhibitorNameTextView.setText(exhibitorPref.getExhibitorName());
            // The booth line appears only when the booth text is non-blank after trimming: "  12 "
            // shows "Booth: 12", and all-space text hides it.
            if (!TextUtils.isEmpty(exhibitorPref.getExhibitorBooth()) && exhibitorPref.getExhibitorBooth().trim().length() > 0) {
                exhibitorBoothNoTextView.setText("Booth: " + exhibitorPref.getExhibitorBooth().trim());
                exhibitorBoothNoTextView.setVisibility(View.VISIBLE);
            } else {
                exhibitorBoothNoTextView.setVisibility(View.GONE);
            }

            showNameTextView.setText(exhibitorPref.getShowName());
            showLocationTextView.setText(exhibitorPref.getShowLocation());
            showDateTextView.setText(exhibitorPref.getShowDate());

            String showLogoUrl = WebServiceRequest.PhotoUrlBuilder.getShowLogo(context, accessCode, exhibitorPref.getShowId());
            // The placeholder letter is the upper-cased first character of the show name, used
            // only when the name has more than one character; "trade fair" gives "T", while a
            // one-character or empty name keeps the default.
            String initial = "E";
            if (!TextUtils.isEmpty(exhibitorPref.getShowName()) && exhibitorPref.getShowName().length() > 1) {
                initial = exhibitorPref.getShowName().substring(0, 1);
            }
            TextDrawable drawable = PlaceHolderUtils.getPlaceHolderDrawableFromExhibitorName(context, initial.toUpperCase());
            ImageView exhibitorLogoImageView = rowView.findViewById(R.id.imageView_exhibitor_logo);
            // The placeholder is shown while the logo loads, and the logo is scaled and
            // center-cropped to 100x100.
            Picasso
                    .get()
                    .load(showLogoUrl)
                    .placeholder(drawable)
                    .resize(100, 100)
                    .centerCrop()
                    .into(exhibitorLogoImageView);

            // Setting even a null listener makes the row clickable, so it consumes taps and the
            // activity's item click never fires for the current show; separator rows are handled
            // the same way.
            if (accessCode.getCode().equals(this.accessCode.getCode())) {
                rowView.setOnClickListener(null);
            }

            AdapterUtils.makeInvisibleIfEmpty(showLocationTextView);
        } else if (list.get(position).getClass() == Separator.class) {
            rowView = layoutInflater.inflate(R.layout.view_header_item, parent, false);
            Separator separator = (Separator) list.get(position);
            TextView textViewItem = rowView.findViewById(R.id.textViewHeader);
            textViewItem.setText(separator.getSeparatorText());
            rowView.setOnClickListener(null);
        } else {
            // Any other entry type gets convertView back unchanged, which may be null.
            rowView = convertView;
        }

        return rowView;
    }
}
