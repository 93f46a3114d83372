/*
 * Lets the user look up a lead by badge number, or choose to create a lead manually, and hands the
 * choice back to the calling screen through setResult. onCreate wires the views, hides the hint
 * line once the user types, and posts a delayed task that raises the soft keyboard. Searching with
 * an empty box shows a hint. Otherwise a background lookup runs, with onLoad swapping the button
 * for a progress bar and onIdle swapping it back when the response arrives. A found badge is
 * stamped and returned as JSON, and a miss shows a not-found hint.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralor.lrv2.model.Badge;

public class AddByBadgeIdActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Result extra key; a true boolean tells the caller that the user chose manual lead creation
     * instead of a lookup.
     */
    public static final String ACTION_OPEN_MANUAL = "ACTION_OPEN_MANUAL";
    /**
     * Result extra key holding the stamped badge serialized as JSON.
     */
    public static final String ADD_LEAD_BY_ID_DATA = "ADD_LEAD_BY_ID_DATA";
    public static final String CACHE_FILE_EXTENSION = ".txt";
    public static final String CACHE_FILE_NAME_SUFFIX = "_CACHE_DATA";
    /**
     * Shown through displayIndicatorTextWithThisMessage, so the <b> tags render as bold via
     * Html.fromHtml.
     */
    private static final String BADGE_ID_IS_EMPTY = "Please enter badge #, if you don't have badge # please use <b>[create lead]</b>";
    private static final String NOT_FOUND = "Record not found, please use <b>[create lead]</b> ";
    EditText searchBox;
    Button searchButton;
    Button addWithoutBadgeButton;
    TextView indicatorTextView;
    TextView explainTextView;
    Activity activity;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_badge_id);
        activity = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Manual Entry");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchBox = findViewById(R.id.et_badge_id_look_up);
        searchButton = findViewById(R.id.btn_search);
        addWithoutBadgeButton = findViewById(R.id.btn_add_without_badge);
        indicatorTextView = findViewById(R.id.tv_indicator);
        explainTextView = findViewById(R.id.tv_explain);
        progressBar = findViewById(R.id.pg_look_up_badge);
        explainTextView.setText(Html.fromHtml("add a lead by badge # using <b>[search]</b>, or manually add a lead with <b>[create lead]</b>"));
        searchBox.requestFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides a stale empty or not-found hint as soon as the box holds text; an emptied
                // box leaves the indicator unchanged.
                if(!TextUtils.isEmpty(searchBox.getText().toString())){
                    if(indicatorTextView.getVisibility() == View.VISIBLE){
                        indicatorTextView.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Posted to the view's message queue, so the keyboard is raised on the UI thread 350 ms
        // later rather than during onCreate.
        searchBox.postDelayed(new ShowKeyboard(), 350);
        searchButton.setOnClickListener(this);
        addWithoutBadgeButton.setOnClickListener(this);
    }

    /**
     * Makes the indicator visible and renders the message as HTML; used for both the empty-input
     * and the not-found cases.
     */
    private void displayIndicatorTextWithThisMessage(String message){
        indicatorTextView.setVisibility(View.VISIBLE);
        indicatorTextView.setText(Html.fromHtml(message));
    }

    @Override
    public void onClick(View v) {
        if(v == addWithoutBadgeButton){
            Intent intent = new Intent();
            intent.putExtra(ACTION_OPEN_MANUAL, true);
            // Both exits return RESULT_OK, so the caller tells them apart by which extra is
            // present.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if(v == searchButton){
            // Stops a lookup from starting with no badge number.
            if(TextUtils.isEmpty(searchBox.getText().toString())){
                displayIndicatorTextWithThisMessage(BADGE_ID_IS_EMPTY);
                return;
            }
            // The first callback calls onLoad before the lookup; the second receives the response.
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            new LookUpBadgeAsyncTask(activity, getAccessCode(), searchBox.getText().toString(),()->{
                onLoad();
            },(response)->{
                // Restores the search button before branching, so it comes back for both found and
                // not-found responses.
                onIdle();
                if(response.isFound()){
                    Badge badge = response.getBadge();
                    // addStamp returns a Badge that replaces the local reference, and it is the
                    // returned value that gets serialized.
                    badge = badge.addStamp();
                    Intent intent = new Intent();
                    intent.putExtra(ADD_LEAD_BY_ID_DATA, badge.toJson());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    displayIndicatorTextWithThisMessage(NOT_FOUND);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hides the search button while a lookup runs, so it cannot be pressed again until onIdle.
     */
    private void onLoad(){
        progressBar.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
    }

    private void onIdle(){
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    private Activity getActivity(){
        return this;
    }

    /**
     * Makes the box focusable in touch mode, focuses it, forces the window's soft input to stay
     * visible, then asks the input method manager to show the keyboard for it.
     */
    private class ShowKeyboard implements Runnable{
        @Override
        public void run() {
            searchBox.setFocusableInTouchMode(true);
            searchBox.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);   // show the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBox, 0);
        }
    }


}
