/*
 * Shows a search screen that filters the stored leads as the user types. onCreate loads all leads
 * once into defaultLeadList, builds a LeadSearchIndex over that list and binds a LeadAdapter to
 * the list view; each text change lower-cases the query, asks the index for matching leads and
 * hands them to the adapter, and tapping a row opens that lead's detail screen. The index is built
 * only in onCreate, so the search covers the leads as they were when the screen was created.
 */
package com.jalralor.lrv2.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.NavSupport;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.lead.LeadAdapter;
import com.jalralor.lrv2.lead.LeadSupport;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    Activity activity;

    ImageView buttonBack;

    EditText editTextSearch;


    LeadAdapter leadAdapter;

    LeadSearchIndex leadSearchIndex;

    List<Lead> defaultLeadList = new ArrayList<>();


    List<Lead> currentLeadList = new ArrayList<>();


    ListView leadSearchListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        activity = this;

        initialInterface();

        // Must run before buildSearchIndex below, because the index is built from this list.
        defaultLeadList = LeadSupport.getAllLeads(activity.getApplicationContext(), getAccessCode());

        buttonBack.setOnClickListener(this);

        editTextSearch.addTextChangedListener(this);
        editTextSearch.setFocusable(true);

        // The adapter starts with the empty currentLeadList, so no rows show until the user types.
        leadAdapter = new LeadAdapter(getApplicationContext(), getAccessCode(), currentLeadList);
        leadSearchListView.setAdapter(leadAdapter);
        leadAdapter.notifyDataSetChanged();


        leadSearchIndex = buildSearchIndex();

        // currently EditText does not have anything, set selection to the first char
        editTextSearch.setSelection(0);


        leadSearchListView.setOnItemClickListener((parent, view, position, id) -> {

            // The row is read back through the adapter, so the position matches the filtered list
            // now shown rather than defaultLeadList.
            Lead lead = leadAdapter.getItem(position);
            String leadId = lead.getKeyId();
            NavSupport.launchLeadDetail(activity, leadId, false);
        });

    }



    public LeadSearchIndex buildSearchIndex() {
        LeadSearchIndex leadSearchIndex = new LeadSearchIndex();
        leadSearchIndex.refreshSearchIndex(defaultLeadList);
        return leadSearchIndex;

    }


    private void initialInterface()
    {
        buttonBack = findViewById(R.id.button_back);
        editTextSearch = findViewById(R.id.editText_search);
        leadSearchListView = findViewById(R.id.recycler_view_lead_search);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Lower-casing matches the index, which stores every field lower-cased; e.g. typing "Sm"
        // searches for "sm".
        String queryString = s.toString().toLowerCase();

        if (!TextUtils.isEmpty(queryString)) {
           currentLeadList = leadSearchIndex.searchPrefix(queryString);
        }
        else {
            // Clearing the field passes null to the adapter instead of all leads, so updateList
            // decides what an empty query shows.
            currentLeadList = null;
        }
        refreshLayout(currentLeadList);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    public void refreshLayout(List<Lead> mCurrentLeadList) {
        leadAdapter.updateList(mCurrentLeadList);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
