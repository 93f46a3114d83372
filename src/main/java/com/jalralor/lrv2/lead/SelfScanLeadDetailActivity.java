/*
 * Runs the self-scan screen for one badge passed in the intent as Gson JSON. Without a badge it
 * finishes at once. Otherwise it fills a header with the badge's name, company and photo, and
 * lists in a three-column grid only the media whose files exist on the device. Tapping a medium
 * opens a MultimediaDetailFragment whose callback appends that medium to selectedMediaList. The
 * same list instance goes to SelfScanLeadDetailFragment, directly and through
 * getSelectedMediaList, so the summary fragment lists every medium requested so far.
 */
package com.jalralor.lrv2.lead;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.multimedia.MultimediaListAdapter;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.StringHelper;
import com.jalralor.lrv2.utils.SystemUtils;
import com.jalralor.lrv2.webservices.WebServiceRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelfScanLeadDetailActivity extends BaseActivity implements LeadDetailFragment.SelectedMediaProvider {

    /**
     * Lets the detail fragment report a requested medium back to the host without knowing the
     * host's type.
     */
    public interface SelfScanDetailCallback {
        void onRequestMoreClick(MultimediaObject multimediaObject);
    }

    public static final String INTENT_BADGE_OBJECT = "INTENT_BADGE_OBJECT";
    private ExhibitorPref exhibitorPref;
    /**
     * Shared by reference with the summary fragment and the detail callbacks; it is never
     * replaced, only appended to, and may hold the same medium twice if it is requested twice.
     */
    private final List<MultimediaObject> selectedMediaList = new ArrayList<>();
    private Badge badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_scan_lead_detail);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(INTENT_BADGE_OBJECT)) {
                this.badge = new Gson().fromJson(intent.getStringExtra(INTENT_BADGE_OBJECT), Badge.class);
            }
        }
        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);
        exhibitorPref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
        // Without a badge there is no header to set up; the screen only finishes.
        if (badge == null) {
            finish();
        } else {
            initialViews();
            // The fragment receives the live list, so it lists requested media as they were when
            // its view was created.
            SelfScanLeadDetailFragment selfScanLeadDetailFragment = new SelfScanLeadDetailFragment(this, selectedMediaList);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, selfScanLeadDetailFragment, null).commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public List<MultimediaObject> getSelectedMediaList() {
        return selectedMediaList;
    }

    private void initialViews() {
        TextView noMediaTextView = findViewById(R.id.no_media_text_view);
        RecyclerView multimediaRecyclerView = findViewById(R.id.lead_detail_multimedia_recycler_view);
        //Setup header
        setupHeader(badge);
        // Media whose file has not been downloaded are left out, so the grid and the detail viewer
        // only ever see media with a local file.
        List<MultimediaObject> mediaObjectList = MultimediaSupport.getAllMultimedia(getApplicationContext(), getAccessCode());
        List<MultimediaObject> downloadedMediaList = new ArrayList<>();
        for (MultimediaObject multimediaObject : mediaObjectList) {
            String savedFilePath = MultimediaSupport.getMultimediaFileDirectory(getApplicationContext(), multimediaObject.getMultimediaUrlName());
            File file = new File(savedFilePath);
            if (file.exists()) {
                downloadedMediaList.add(multimediaObject);
            }
        }
        // Returning early leaves the grid without an adapter and skips the finish button and
        // bottom bar setup below.
        if (downloadedMediaList.size() == 0) {
            noMediaTextView.setVisibility(View.VISIBLE);
            noMediaTextView.setText("No Media Added Yet");
            return;
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            multimediaRecyclerView.setLayoutManager(gridLayoutManager);
            MultimediaListAdapter multimediaListAdapter = new MultimediaListAdapter(this, downloadedMediaList, getAccessCode(), badge.getKeyId());
            // Each tap builds a new detail fragment with its own callback; all of them add to the
            // same selectedMediaList.
            multimediaListAdapter.setClickListener((accessCode, multimediaObject) -> {
                MultimediaDetailFragment multimediaDetailFragment = new MultimediaDetailFragment(this, multimediaObject, badge, accessCode, new SelfScanDetailCallback() {
                    @Override
                    public void onRequestMoreClick(MultimediaObject multimediaObject) {
                        selectedMediaList.add(multimediaObject);
                    }
                });
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, multimediaDetailFragment, null).commit();
            });
            multimediaRecyclerView.setAdapter(multimediaListAdapter);
        }
        Button finishButton = findViewById(R.id.logout_button);
        finishButton.setOnClickListener(view -> finish());
        ScannerUtils.removeBottomBar(this, true);
    }

    private void setupHeader(Badge badge) {
        String firstName = StringHelper.removeNullAndEmpty(badge.getFirstName());
        String lastName = StringHelper.removeNullAndEmpty(badge.getLastName());
        String company = StringHelper.removeNullAndEmpty(badge.getCompany());
        // The badge ID becomes the suffix of the badge photo URL.
        String badgeId = badge.getBadgeId();
        TextView fullName = findViewById(R.id.textView_lead_item_name);
        TextView companyTextView = findViewById(R.id.textView_lead_item_company);
        ImageView photoImageView = findViewById(R.id.imgView_lead_photo);
        List<TextView> textViews = new ArrayList<>();
        textViews.add(fullName);
        textViews.add(companyTextView);

        // Trimming removes the gap the format leaves when a name part is empty, so an all-empty
        // name becomes blank and is hidden below.
        fullName.setText(String.format(getResources().getString(R.string.lead_name), firstName, lastName).trim());
        companyTextView.setText(company);

        String leadPhotoPrePath = WebServiceRequest.PhotoUrlBuilder.getLeadPhotoPrefix(getApplicationContext(), getAccessCode(), exhibitorPref.getClientId(), exhibitorPref.getShowId());
        String leadPhotoUrl = WebServiceRequest.PhotoUrlBuilder.addSuffixToPhotoPrefix(leadPhotoPrePath, badgeId);
        // The placeholder shows while loading or when no photo exists for the badge; the image is
        // scaled to 250x250 and cropped to fill.
        Picasso.get().load(leadPhotoUrl).placeholder(R.drawable.empty_profile).resize(250, 250).centerCrop().into(photoImageView);
        hideEmptyTextViews(textViews);
    }

    /**
     * Hides a view whose text is null or only whitespace; for example, a company of "  " trims to
     * length 0 and is hidden.
     */
    private void hideEmptyTextViews(List<TextView> textViews) {
        for (TextView view : textViews) {
            if (view.getText() == null || view.getText().toString().trim().length() == 0) {
                view.setVisibility(View.GONE);
            }
        }
    }

}
