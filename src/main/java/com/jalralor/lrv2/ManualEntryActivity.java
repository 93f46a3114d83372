/*
 * Builds a manual lead-entry form and returns the entered lead to the caller as JSON. onCreate
 * inflates a lead header without its photo, then adds one EditText per default ManualEntryItem,
 * tagging each field with its item and registering this activity as its text watcher. On every
 * text change, onTextChanged copies all field values into the shared manualBadge by matching each
 * item's column name, and updateEntryUI refreshes the header and the save button. Tapping save
 * puts manualBadge.toJson() in the MANUAL_LEAD_DATA extra, sets RESULT_OK and finishes.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalralor.lrv2.manualentry.ManualEntryItem;
import com.jalralor.lrv2.model.Badge;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler for manual entry
 * Dynamically add field to scroll view
 * Text change listener to handle data changes
 *
 * Send data back to the calling activity as a result intent
 */
public class ManualEntryActivity extends BaseActivity implements TextWatcher, View.OnClickListener {


    /**
     * Extra key under which onClick places the badge JSON in the result intent.
     */
    public static final String MANUAL_LEAD_DATA = "MANUAL_LEAD_DATA";
    /**
     * Fields in the order they were added; onTextChanged walks this list on every keystroke.
     */
    private List<EditText> allEditTexts;

    //Text view for the header
    TextView txtViewFullName;
    TextView txtViewTitle;
    TextView txtViewCompany;
    TextView txtViewEmail;
    TextView txtViewAddress;
    /**
     * Badge marked as manually added; every field edit overwrites its matching property.
     */
    Badge manualBadge;
    private ScrollView scrollView;
    private Button button;

    public ManualEntryActivity() {
        // Created here, before onCreate runs, so the loop there can append to it.
        this.allEditTexts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_entry);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Manual Entry");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout container = findViewById(R.id.ll_manual_entry);
        button = findViewById(R.id.btn_save);
        scrollView = findViewById(R.id.scrollViewManualEntry);

        List<ManualEntryItem> manualEntryItems = ManualEntryItem.getDefaultManualEntryItem();
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header is inflated without a parent and only then attached to the container, so it
        // appears above every input field.
        View view = getLayoutInflater().inflate(R.layout.view_lead_detail_header, null, false);
        view.findViewById(R.id.imgView_lead_photo).setVisibility(View.GONE);
        manualBadge = new Badge().markManualAdded();
        setUpHeaderView(view);
        container.addView(view);

        for(ManualEntryItem item : manualEntryItems){
            EditText editText = new EditText(this);
            editText.setLayoutParams(editTextParams);
            editText.setLines(1);
            // The tag carries the ManualEntryItem, which onTextChanged reads back to decide which
            // badge property the text belongs to.
            editText.setTag(item);
            editText.addTextChangedListener(this);
            if (item.isRequire()) {
                editText.setHint(item.getLabel());
            } else {
                editText.setHint(item.getLabel() + " (optional)");
            }
            // The item's own input type is OR-ed with sentence capitalisation, so a field keeps
            // its keyboard type and also starts sentences in upper case.
            editText.setInputType(item.getEditTextType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            container.addView(editText);
            allEditTexts.add(editText);
        }
        button.setOnClickListener(this);

        // Posting defers the scroll until after layout, when getBottom() of the first field holds
        // its real position rather than zero.
        scrollView.post(() -> {
            scrollView.scrollBy(0, allEditTexts.get(0).getBottom());
        });
    }

    public void setUpHeaderView(View view) {

        txtViewFullName = view.findViewById(R.id.textView_lead_item_name);
        txtViewTitle = view.findViewById(R.id.textView_lead_item_position);
        txtViewCompany = view.findViewById(R.id.textView_lead_item_company);
        txtViewEmail= view.findViewById(R.id.textView_lead_item_email);
        txtViewAddress = view.findViewById(R.id.textView_lead_item_address);
        ImageView photoView = view.findViewById(R.id.imgView_lead_photo);
        Picasso.get()
                .load(R.drawable.empty_profile)
                .resize(250, 250)
                .centerCrop()
                .into(photoView);

    }

    private void updateEntryUI() {
        // Both names joined by one space: "Ann" and "" give "Ann ", which trims to "Ann"; two
        // empty names give " ", which trims to empty.
        String fullName = MessageFormat.format("{0} {1}", manualBadge.getFirstName(), manualBadge.getLastName());
        hideViewIfDataIsNull(txtViewFullName, fullName);
        hideViewIfDataIsNull(txtViewTitle, manualBadge.getJobPosition());
        hideViewIfDataIsNull(txtViewCompany, manualBadge.getCompany());
        hideViewIfDataIsNull(txtViewEmail, manualBadge.getEmail());
        hideViewIfDataIsNull(txtViewAddress, manualBadge.getFullAddress());

        // Save is enabled only when the trimmed full name is non-empty, so either a first or a
        // last name is enough.
        if(!TextUtils.isEmpty(fullName.trim())) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    private void hideViewIfDataIsNull(TextView view, String data) {
        // Text made only of whitespace counts as empty and hides the view.
        if(TextUtils.isEmpty(data.trim())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(data);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every field is re-read on each change, not just the edited one, so the badge always
        // mirrors the whole form.
        for(EditText editText : allEditTexts) {
            String data = editText.getText().toString();
            ManualEntryItem item = (ManualEntryItem)editText.getTag();
            // Column names are compared case-insensitively; an item whose column matches none of
            // these leaves the badge unchanged.
            if(item.getDbColumn().equalsIgnoreCase("FIRST_NAME"))
                manualBadge.setFirstName(data);

            if(item.getDbColumn().equalsIgnoreCase("LAST_NAME"))
                manualBadge.setLastName(data);

            if(item.getDbColumn().equalsIgnoreCase("JOB_TITLE"))
                manualBadge.setJobPosition(data);

            if(item.getDbColumn().equalsIgnoreCase("COMPANY_NAME"))
                manualBadge.setCompany(data);

            if(item.getDbColumn().equalsIgnoreCase("EMAIL"))
                manualBadge.setEmail(data);

            if(item.getDbColumn().equalsIgnoreCase("PHONE"))
                manualBadge.setPhoneNumber(data);

            if(item.getDbColumn().equalsIgnoreCase("ADDRESS_1"))
                manualBadge.setStreet(data);

            if(item.getDbColumn().equalsIgnoreCase("CITY"))
                manualBadge.setCity(data);

            if(item.getDbColumn().equalsIgnoreCase("STATE"))
                manualBadge.setState(data);

            if(item.getDbColumn().equalsIgnoreCase("ZIP_CODE"))
                manualBadge.setZip(data);

            if(item.getDbColumn().equalsIgnoreCase("COUNTRY"))
                manualBadge.setCountry(data);
            // Runs inside the loop, once per field; only the pass after the last field shows every
            // value.
            updateEntryUI();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onClick(View v) {
        Intent returnIntent = new Intent();
        // The badge's JSON form is the whole result payload.
        returnIntent.putExtra(MANUAL_LEAD_DATA, manualBadge.toJson());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
