/*
 * Shows one lead in full. It loads the lead by the key id passed in the launching Intent, fills a
 * header with the name, position, company, contact details, address and photo, and places a
 * LeadDetailFragment below it. If the key is missing or no lead is found, the activity closes
 * right after setting up the bottom bar. Tapping a bottom bar item does not navigate here; the
 * item id goes back to the caller as the activity result and the screen closes.
 */
package com.jalralor.lrv2.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.StringHelper;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeadDetailActivity extends BaseActivity implements LeadDetailFragment.SelectedMediaProvider{

    ExhibitorPref exhibitorPref;

    /**
     * Callers put the lead's key id under this extra, and onCreate looks the lead up by it.
     */
    public static final String INTENT_KEY_LEAD_KEY_ID = "LEAD_KEY_ID";

    /**
     * Result extra carrying the id of the bottom bar item the user tapped.
     */
    public static final String ITEM_ID = "ITEM_ID";

    /**
     * Returning false keeps the tapped item from showing as selected; the caller reads ITEM_ID
     * from the RESULT_OK intent.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {

        // when the item in the bottom bar is clicked, send it back to the calling activity.
        Intent intent = new Intent();
        intent.putExtra(ITEM_ID, item.getItemId());
        setResult(RESULT_OK, intent);
        finish();
        return false;
    };

    protected Lead currentLead;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_detail);

        Intent intent = getIntent();
        String leadKeyID = null;
        activity = this;

        if(intent != null && intent.hasExtra(INTENT_KEY_LEAD_KEY_ID)) {
            leadKeyID = intent.getStringExtra(INTENT_KEY_LEAD_KEY_ID);
        }

        // Runs before the null checks below, so it can receive a null key; the result is tested
        // further down.
        currentLead = LeadSupport.getLeadByKeyID(getApplicationContext(), getAccessCode(), leadKeyID);


        exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());

        //contents and bottombar.
        initialViews();

        // The title shows the badge id only when a lead was found and has one; otherwise the
        // default title stays.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (currentLead != null && !TextUtils.isEmpty(currentLead.getBadgeId())) {
                getSupportActionBar().setTitle(currentLead.getBadgeId());
            }
        }

        // Closes when there is nothing to show; the bottom bar is already set up, and returning
        // keeps the header and fragment from being built with a null lead.
        if(leadKeyID == null || currentLead == null){
            finish();
            return;
        }

        setupHeader(currentLead);

        // The fragment gets this activity as its SelectedMediaProvider, along with the lead and
        // the access code; replace removes anything already in the container.
        LeadDetailFragment leadDetailFragment = new LeadDetailFragment(LeadDetailActivity.this, currentLead, false, getAccessCode());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_view, leadDetailFragment, null)
                .commit();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    private void initialViews() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Makes the ungrouped menu items non-checkable, so no bottom bar item appears selected on
        // this screen.
        bottomNavigationView.getMenu().setGroupCheckable(Menu.NONE, false, true);

        ScannerUtils.removeBottomBar(LeadDetailActivity.this, false);

    }

    @Override
    public void onResume(){
        super.onResume();
    }




    /**
     * Optional fields pass through removeNullAndEmpty before being set, and any view left blank is
     * hidden at the end so it takes no space.
     */
    private void setupHeader(Lead currentLead){

        String firstName = currentLead.getFirstName();
        String lastName = currentLead.getLastName();
        String position = StringHelper.removeNullAndEmpty(currentLead.getJobTitle());
        String company = StringHelper.removeNullAndEmpty(currentLead.getCompanyName());
        String email = StringHelper.removeNullAndEmpty(currentLead.getEmail());
        String phone = StringHelper.removeNullAndEmpty(currentLead.getPhone());
        String address = StringHelper.removeNullAndEmpty(currentLead.getFullAddress());
        String badgeId = currentLead.getBadgeId();


        TextView txtViewName = findViewById(R.id.textView_lead_item_name);
        TextView txtViewPosition = findViewById(R.id.textView_lead_item_position);
        TextView txtViewCompany = findViewById(R.id.textView_lead_item_company);
        TextView txtViewEmail = findViewById(R.id.textView_lead_item_email);
        TextView txtViewPhone = findViewById(R.id.textView_lead_item_phone);
        TextView txtViewAddress = findViewById(R.id.textView_lead_item_address);
        ImageView imgView = findViewById(R.id.imgView_lead_photo);



        List<TextView> textViewList = new ArrayList<>();

        textViewList.add(txtViewName);
        textViewList.add(txtViewPosition);
        textViewList.add(txtViewCompany);
        textViewList.add(txtViewEmail);
        textViewList.add(txtViewPhone);
        textViewList.add(txtViewAddress);


        // The name comes from the lead_name format resource, filled with the first and then the
        // last name, and trimmed of surrounding whitespace.
        txtViewName.setText(String.format(getResources().getString(R.string.lead_name), firstName, lastName).trim());
        txtViewPosition.setText(position.trim());
        txtViewCompany.setText(company);
        txtViewEmail.setText(email);
        txtViewPhone.setText(phone);
        txtViewAddress.setText(address);

        // Uses the same prefix-plus-badge-id scheme as the lead list, but the prefix is computed
        // on each call and the badge id is not trimmed.
        String photoUrl = WebServiceRequest.PhotoUrlBuilder.addSuffixToPhotoPrefix(
                WebServiceRequest.PhotoUrlBuilder
                        .getLeadPhotoPrefix(getApplicationContext(), getAccessCode(), exhibitorPref.getClientId(), exhibitorPref.getShowId()), badgeId);

        //Loader loads the photo into imageView.
        Picasso.get()
                .load(photoUrl)
                .placeholder(R.drawable.empty_profile)
                .resize(250,250)
                .centerCrop()
                .into(imgView);

        hideEmptyTextViews(textViewList);

    }

    /**
     * GONE, unlike INVISIBLE, removes the view from layout, and text that is only whitespace also
     * counts as empty. Views that have text are left as they are and are not made visible.
     */
    private void hideEmptyTextViews(List<TextView> textViewList) {

            for (TextView textView : textViewList) {
                if (textView.getText() == null || textView.getText().toString().trim().length() == 0) {
                    textView.setVisibility(View.GONE);
                }
            }

    }

    /**
     * Nothing is selected on this screen, so the fragment gets a new empty list on every call.
     */
    @Override
    public List<MultimediaObject> getSelectedMediaList() {
        return new ArrayList<>();
    }
}
