/*
 * Feeds a list widget with one row per Lead, showing the name, job title, company and badge photo.
 * The photo URL prefix is computed once in the constructor from the exhibitor's client and show
 * ids, and each row appends its lead's badge id to it. updateList swaps the backing list and
 * triggers a redraw.
 */
package com.jalralor.lrv2.lead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.AdapterUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeadAdapter extends BaseAdapter {

    private Context context;

    private List<Lead> leadList;

    private String imagePrefix;

    public LeadAdapter(Context context, AccessCode accessCode, List<Lead> leadList) {

        this.context = context;
        this.leadList = leadList;

        // The prefix is resolved only here, so a later change to the stored client or show id has
        // no effect until a new adapter is built.
        ExhibitorPref exhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        this.imagePrefix = WebServiceRequest.PhotoUrlBuilder.getLeadPhotoPrefix(context, accessCode, exhibitorPref.getClientId(), exhibitorPref.getShowId());
    }

    @Override
    public int getCount() {

        // A null list counts as empty so the widget can be set up before data arrives; getItem and
        // getView still need a non-null list.
        if(leadList == null) {
            return 0;

        } else{
            return leadList.size();
        }
    }

    @Override
    public Lead getItem(int position) {
        return leadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Rows are recycled: a view is inflated only when none is offered, and its ViewHolder is
        // kept in the tag so reuse skips findViewById.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.view_lead, parent, false);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Lead lead = leadList.get(position);

        viewHolder.textViewName.setText(lead.getFirstName()
                + " "
                + lead.getLastName());
        viewHolder.textViewJobTitle.setText(lead.getJobTitle());
        viewHolder.textViewCompany.setText(lead.getCompanyName());

        String photoUrl = WebServiceRequest.PhotoUrlBuilder.addSuffixToPhotoPrefix(imagePrefix, lead.getBadgeId().trim());

        //Loader loads the photo into imageView.
        Picasso.get()
                .load(photoUrl)
                .placeholder(R.drawable.empty_profile)
                .into(viewHolder.imageViewPhoto);

        // Runs after setText so the check sees this lead's job title, not text left over from a
        // recycled row.
        AdapterUtils.makeInvisibleIfEmpty(viewHolder.textViewJobTitle);

        return convertView;
    }

    /**
     * Stores the given list reference and asks the widget to redraw every row.
     */
    public void updateList(List<Lead> leadList) {

        this.leadList = leadList;
        notifyDataSetChanged();
    }

    private class ViewHolder{

        TextView textViewName;
        TextView textViewJobTitle;
        TextView textViewCompany;
        ImageView imageViewPhoto;

        ViewHolder(View itemView){

            textViewName = itemView.findViewById(R.id.textView_lead_item_name);
            textViewJobTitle = itemView.findViewById(R.id.textView_lead_item_job);
            textViewCompany = itemView.findViewById(R.id.textView_lead_item_company);
            imageViewPhoto = itemView.findViewById(R.id.imgView_lead_photo);
        }


    }
}
