/*
 * Shows one lead's details as tabs: the qualifier and survey tabs list surveys merged with this
 * lead's checked answers, and the notes tab shows an editable text field backed by a Note. The tab
 * set depends on the self-scan flag. Self-scan gets one media-qualifiers tab, other leads get
 * qualifiers and surveys, and notes always comes last. onAttach must supply the lead, flag,
 * activity and access code before onCreateView builds the tabs. tabSelected then swaps between the
 * list, filled by a background LoadDetail, and the note editor. In self-scan mode on the tablet
 * layout, back/next/finish buttons walk the tabs, save a modified note and finally hand the host's
 * selected media to a SelfScanLeadDetailFragment.
 */
package com.jalralor.lrv2.lead;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.lead.note.Note;
import com.jalralor.lrv2.lead.note.NoteSupport;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.Answer;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement SelectedMediaProvider, and when the fragment is rebuilt through
 * the no-argument constructor it must also be a BaseActivity.
 */
public class LeadDetailFragment extends Fragment {

    private TabLayout tabLayout;
    private RecyclerView leadDetailRecyclerView;
    /**
     * Replaced by a new adapter each time a list tab finishes loading.
     */
    private LeadDetailAdapter leadDetailAdapter;

    private ProgressBar progressBar;

    /**
     * Tab labels double as routing keys: tabSelected compares each tab's text against these, so
     * changing the displayed text changes which data a tab loads.
     */
    private static final String QUALIFIERS = "QUALIFIERS";
    private static final String SURVEYS = "SURVEYS";
    private static final String MEDIA_QUALIFIERS = "MEDIA_QUALIFIERS";
    private static final String NOTES_LABEL = "NOTES"; //used when check what tab is selected
    /**
     * Compared with the inflated root view's tag to detect the layout that carries the self-scan
     * instructions and buttons.
     */
    private static final String TABLET_LAYOUT_TAG = "tablet";
    /**
     * Bundle keys under which the constructor stores the lead and self-scan flag for onAttach to
     * restore.
     */
    private static final String LEAD = "LEAD";
    private static final String SELF_SCAN = "SELF_SCAN";

    private Activity activity;
    private Lead currentLead;
    private boolean selfScan = false;
    private AccessCode accessCode;
    private TextView noQualifierSurveyTV;
    /**
     * Null until the notes tab is first selected, then replaced with a fresh Note on every
     * selection of that tab; onResume relies on the null to skip redrawing.
     */
    protected Note note = null;

    // views for editing Note
    private EditText editTextView;
    private Button editNoteButton;

    /**
     * The host activity cast in onAttach; finish reads the selected media list from it.
     */
    private SelectedMediaProvider selectedMediaProvider;

    /**
     * The system rebuilds a fragment with this no-argument constructor; onAttach then takes the
     * lead and the self-scan flag from the arguments, and the activity and its access code from
     * the host.
     */
    public LeadDetailFragment() {

    }

    /**
     * The fields are usable at once, and the lead and flag are also written to the arguments. The
     * activity and access code are not stored there, so after recreation onAttach takes them from
     * the host.
     */
    public LeadDetailFragment(Activity activity, Lead currentLead, boolean selfScan, AccessCode accessCode) {
        this.activity = activity;
        this.currentLead = currentLead;
        this.selfScan = selfScan;
        this.accessCode = accessCode;
        Bundle arguments = new Bundle();
        arguments.putParcelable(LEAD, currentLead);
        arguments.putBoolean(SELF_SCAN, selfScan);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is null only on the no-argument path, so this branch rebuilds state from the
        // arguments.
        if (activity == null && getArguments() != null) {
            activity = getActivity();
            currentLead = getArguments().getParcelable(LEAD);
            selfScan = getArguments().getBoolean(SELF_SCAN);
            accessCode = ((BaseActivity) activity).getAccessCode();
        }
        // Throws ClassCastException if the host does not implement SelectedMediaProvider.
        selectedMediaProvider = (SelectedMediaProvider) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_lead_detail, container, false);

        this.leadDetailRecyclerView = view.findViewById(R.id.lead_detail_recycler_view);
        this.tabLayout = view.findViewById(R.id.lead_detail_tab_layout);
        this.editTextView = view.findViewById(R.id.textViewNote);
        this.editNoteButton = view.findViewById(R.id.button_edit_note);

        TextView stamp = view.findViewById(R.id.textView_stamp);
        noQualifierSurveyTV = view.findViewById(R.id.no_qualifier_survey_tv);
        // Hidden until tabSelected or a finished load decides there is something to report.
        noQualifierSurveyTV.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.lead_detail_loading_bar);
        progressBar.setVisibility(View.GONE);

        // With no lead or an empty stamp, the stamp view keeps its layout text.
        if (currentLead != null && !TextUtils.isEmpty(currentLead.getStamp()))
            stamp.setText(MessageFormat.format("Scanned: {0}", currentLead.getStamp()));
        // setupTab selects tab 0 before its listener is attached, so that first selection raises
        // no callback; the explicit tabSelected call below is what loads the first tab.
        setupTab(view);

        // Display first tab
        if (tabLayout != null && tabLayout.getTabCount() > 0 && tabLayout.getTabAt(0) != null)
            tabSelected(tabLayout.getTabAt(0));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the note text and button label when the fragment comes back to the foreground,
        // for example after the note editor opened by NoteSupport closes.
        if(note != null) // notes tab has been shown before
            displayNotes();
    }

    /**
     * An empty note leaves the field blank with a hint and labels the button for adding; otherwise
     * the stored text is shown and the button offers editing.
     */
    private void displayNotes() {
        if (TextUtils.isEmpty(note.getNote())) {
            editTextView.setHint(getString(R.string.click_here_to_enter_note));
            editNoteButton.setText("ADD NOTE");
        }
        else {
            editTextView.setText((note.getNote()));
            editNoteButton.setText("EDIT NOTE");
        }
    }

    private void setupTab(View view) {
        //Populate tabs
        if(selfScan) {
            tabLayout.addTab(tabLayout.newTab().setText(MEDIA_QUALIFIERS));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(QUALIFIERS));
            tabLayout.addTab(tabLayout.newTab().setText(SURVEYS));
        }

        tabLayout.addTab(tabLayout.newTab().setText(NOTES_LABEL));

        if(tabLayout.getTabCount() == 0)
            return;

        // A one-element array so the click lambdas can share and change the current tab index,
        // because captured locals must be effectively final.
        final int[] selected = {0};
        tabLayout.getTabAt(selected[0]).select();

        //Toggle self scan back/next buttons.
        if(selfScan && view.getTag().equals(TABLET_LAYOUT_TAG)) {
            TextView instructions = view.findViewById(R.id.self_scan_instructions);
            LinearLayout buttons = view.findViewById(R.id.self_scan_buttons);

            instructions.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);

            Button backButton = view.findViewById(R.id.self_scan_back_button);
            Button nextButton = view.findViewById(R.id.self_scan_next_button);
            Button finishButton = view.findViewById(R.id.self_scan_finish_button);

            // Navigation starts on tab 0, so there is nothing to go back to.
            backButton.setEnabled(false);

            // Self-scan has two tabs (media qualifiers, notes): 0 + 1 >= 2 is false, so next stays
            // enabled.
            if(selected[0] + 1 >= tabLayout.getTabCount())
                nextButton.setEnabled(false);

            backButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);

            backButton.setOnClickListener(v -> {
                selected[0]--;
                // Selecting the tab fires the listener added at the end of setupTab, which runs
                // tabSelected for the new tab.
                tabLayout.getTabAt(selected[0]).select();

                // After stepping back the last tab is no longer current, so next returns and
                // finish hides.
                if(selected[0] < tabLayout.getTabCount()) {
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                }

                if(selected[0] <= 0)
                    backButton.setEnabled(false);

                // save note
                if(note.isModified())
                    note.saveNote();

                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Drops the soft keyboard that may still be open from the note field.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            });


            nextButton.setOnClickListener(v -> {
                selected[0]++;
                tabLayout.getTabAt(selected[0]).select();

                // With two tabs, moving from index 0 to 1 gives 1 + 1 == 2, so next hides and
                // finish takes its place on the notes tab.
                if(selected[0] + 1 == tabLayout.getTabCount()) {
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                }

                if(selected[0] > 0)
                    backButton.setEnabled(true);

                // save note
                if(note.isModified())
                    note.saveNote();

                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            });


            finishButton.setOnClickListener(v -> {
                // The swap happens only inside SelfScanLeadDetailActivity. commit() is
                // asynchronous, so the note save and keyboard steps below still run on this
                // fragment.
                if(activity instanceof SelfScanLeadDetailActivity) {
                    SelfScanLeadDetailFragment selfScanLeadDetailFragment =
                            new SelfScanLeadDetailFragment(activity, selectedMediaProvider.getSelectedMediaList());

                    getParentFragmentManager().beginTransaction().replace(R.id.fragment_container_view, selfScanLeadDetailFragment, null).commit();
                }

                // save note
                if(note.isModified())
                    note.saveNote();

                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            });

        } else if(view.getTag().equals(TABLET_LAYOUT_TAG)) { // tablet layout without self scan
            TextView instructions = view.findViewById(R.id.self_scan_instructions);
            LinearLayout buttons = view.findViewById(R.id.self_scan_buttons);

            instructions.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        }

        // Every later selection, by tap or by the back/next buttons, is routed to tabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A null tab shows an error message in place of content.
     */
    private void tabSelected(TabLayout.Tab tab) {
        if (tab == null) {
            noQualifierSurveyTV.setVisibility(View.VISIBLE);
            noQualifierSurveyTV.setText("Unable to display tab");
            return;
        }

        noQualifierSurveyTV.setVisibility(View.GONE);

        // Fallback for labels the switch below does not map; LoadDetail returns an empty list for
        // any option that is not one of the three subtype codes.
        String tabOption = "-1";

        if(tab.getText() != null && tab.getText().equals(NOTES_LABEL)) {
            editTextView.setVisibility(View.VISIBLE);
            leadDetailRecyclerView.setVisibility(View.GONE);

            // Built from the lead's key id on every visit to this tab, replacing any earlier Note.
            note = new Note(activity.getApplicationContext(), accessCode, currentLead.getKeyId());

            editTextView.setEnabled(true);

            // When ScannerUtils.isLTablet() is true the field is edited in place. Otherwise a tap
            // on the field or the button opens NoteSupport's editor, and on devices where
            // ScannerUtils.isSunmiTablet() is true the field is made unfocusable so a tap reaches
            // the click listener.
            if (ScannerUtils.isLTablet()) {
                editNoteButton.setVisibility(View.GONE);
            } else {
                editNoteButton.setVisibility(View.VISIBLE);
                if (ScannerUtils.isSunmiTablet()) editTextView.setFocusable(false);
                editTextView.setOnClickListener(v -> NoteSupport.openNote(activity, currentLead));

                editNoteButton.setOnClickListener(v -> NoteSupport.openNote(activity, currentLead));
            } 

            editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies each change into the Note and marks it modified, which is what the
                    // back/next/finish handlers check before saving.
                    note.setNote(editTextView.getText().toString());
                    note.setModified(true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            displayNotes();

        } else {
            editTextView.setVisibility(View.GONE);
            editNoteButton.setVisibility(View.GONE);
            leadDetailRecyclerView.setVisibility(View.VISIBLE);

            if (tab.getText() != null) {
                // Maps the tab label to the option code passed to the survey query.
                switch(tab.getText().toString()) {
                    case QUALIFIERS: tabOption = QualifierSurvey.QUALIFIERS_SUBTYPE; break;
                    case SURVEYS: tabOption = QualifierSurvey.SURVEY_SUBTYPE; break;
                    case MEDIA_QUALIFIERS: tabOption = QualifierSurvey.MULTIMEDIA_QUALIFIERS_SUBTYPE; break;
                }
            }

            // Stays visible until the LoadDetail callback runs.
            progressBar.setVisibility(View.VISIBLE);
            // The query runs on a background thread; the callback runs on the main thread through
            // onPostExecute.
            new LoadDetail(activity, accessCode, currentLead, tabOption, result -> {
                progressBar.setVisibility(View.GONE);
                // An empty result shows the message for the tab type, but the code still falls
                // through and installs an adapter over the empty list, clearing rows from the
                // previous tab.
                if (result.size() == 0) {
                    noQualifierSurveyTV.setVisibility(View.VISIBLE);
                    if (tab.getText().toString().equals(QUALIFIERS) || tab.getText().toString().equals(MEDIA_QUALIFIERS))
                        noQualifierSurveyTV.setText("No Qualifiers Added Yet");
                    else if (tab.getText().toString().equals(SURVEYS))
                        noQualifierSurveyTV.setText("No Surveys Added Yet");
                }
                if (activity == null) return;

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
                leadDetailRecyclerView.setLayoutManager(layoutManager);

                leadDetailAdapter = new LeadDetailAdapter(activity, accessCode, result, currentLead.getKeyId());
                leadDetailRecyclerView.setAdapter(leadDetailAdapter);
            }).execute();
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending task does not keep a finished
     * activity reachable; it yields an empty list if the activity is gone.
     */
    public static class LoadDetail extends AsyncTask<Object, Object, List<QualifierSurvey>> {

        private final WeakReference<Activity> activityWeakReference;
        private final AsyncResponse delegate;
        private final Lead currentLead;
        private final String option;
        private final AccessCode accessCode;

        LoadDetail(Activity activity, AccessCode accessCode, Lead currentLead,
                   String option, AsyncResponse response) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.delegate = response;
            this.currentLead = currentLead;
            this.accessCode = accessCode;
            this.option = option;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<QualifierSurvey> doInBackground(Object... params) {
            // Unknown options, including the "-1" fallback, return an empty list without touching
            // the database.
            if (!(option.equalsIgnoreCase(QualifierSurvey.QUALIFIERS_SUBTYPE) || option.equalsIgnoreCase(QualifierSurvey.SURVEY_SUBTYPE) || option.equalsIgnoreCase(QualifierSurvey.MULTIMEDIA_QUALIFIERS_SUBTYPE))) {
                return new ArrayList<>();
            }

            if (activityWeakReference.get() == null) {
                return new ArrayList<>();
            }

            // Fetches the surveys for the option's subtype and every answer checked for this lead;
            // combine merges the two into the list the adapter shows.
            List<QualifierSurvey> qualifierSurveys = QualifierSurveySupport
                    .getSurveyListWithoutArchive(activityWeakReference.get().getApplicationContext(), accessCode, option);
            List<Answer> checkedAnswers = QualifierSurveySupport
                    .getAllCheckedRecords(activityWeakReference.get().getApplicationContext(), accessCode, currentLead.getKeyId());

            return QualifierSurveySupport.combine(qualifierSurveys, checkedAnswers);
        }

        @Override
        protected void onPostExecute(List<QualifierSurvey> result) {
            // Runs on the main thread, so the delegate may update views directly.
            delegate.processFinish(result);
        }

        interface AsyncResponse {
            void processFinish(List<QualifierSurvey> output);
        }
    }
    
    /**
     * Implemented by the host activity; finish passes its media list to the self-scan fragment
     * that replaces this one.
     */
    public interface SelectedMediaProvider {
        public List<MultimediaObject> getSelectedMediaList();
    }
}
