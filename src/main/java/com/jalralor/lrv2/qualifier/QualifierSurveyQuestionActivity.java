/*
 * Lists the qualifier or survey questions of one subtype, chosen by an Intent extra. The user can
 * reorder them, open one to edit its answers, and, for surveys only, create a new one. onCreate
 * loads the list through QualifierSurveySupport and either shows an empty-state message or sets up
 * the RecyclerView with SurveyQuestionAdapter, click handling and drag support. The create dialog
 * saves a default survey and reloads the list. It then refreshes the adapter, or recreates the
 * activity when no adapter was built.
 */
package com.jalralor.lrv2.qualifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.NavSupport;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.custom.view.ItemClickSupport;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.jalralor.lrv2.survery.Question;

import java.util.ArrayList;
import java.util.List;

public class QualifierSurveyQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra holding the subtype string, which is compared against
	 * QualifierSurvey.QUALIFIERS_SUBTYPE and SURVEY_SUBTYPE.
	 */
	public static final String QUALIFIER_SURVEY_SUBTYPE = "QUALIFIER_SURVEY_SUBTYPE";
	/**
	 * Current question list. It is replaced by a fresh load after a survey is created, and the
	 * click handler reads it to find the tapped question.
	 */
	private List<QualifierSurvey> qualifierSurveyList = new ArrayList<>();
	private TextView noQualifierSurveyTV;
	private Activity activity;
	/**
	 * Stays null when the first load is empty. openNewSurveyDialog checks this to choose between
	 * refreshing the adapter and recreating the activity.
	 */
	private SurveyQuestionAdapter surveyQuestionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_question);
		activity = this;
		RecyclerView mRecyclerView = findViewById(R.id.recycylerViewEditQualifiers);
		noQualifierSurveyTV = findViewById(R.id.no_qualifier_survey_tv);
		// Defaults to an empty string when the extra is absent. In that case the equals checks
		// below match neither subtype, and no title or empty-state text is set.
		String qualifierSurveySubType = "";
		Intent intent = getIntent();
		if (intent.hasExtra(QUALIFIER_SURVEY_SUBTYPE)) {
			qualifierSurveySubType = intent.getStringExtra(QUALIFIER_SURVEY_SUBTYPE);
		}
		// subtype "1" = qualifiers, "2" = surveys
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (qualifierSurveySubType.equals(QualifierSurvey.QUALIFIERS_SUBTYPE)) {
				getSupportActionBar().setTitle("Qualifiers");
			} else if (qualifierSurveySubType.equals(QualifierSurvey.SURVEY_SUBTYPE)) {
				getSupportActionBar().setTitle("Surveys");
			}
		}
		qualifierSurveyList = QualifierSurveySupport.getQualifierSurveyList(getApplicationContext(), getAccessCode(), qualifierSurveySubType);
		// With an empty list only the message is shown. The RecyclerView gets no adapter, click
		// listener or drag helper.
		if (qualifierSurveyList.size() == 0) {
			noQualifierSurveyTV.setVisibility(View.VISIBLE);
			if (qualifierSurveySubType.equals(QualifierSurvey.QUALIFIERS_SUBTYPE)) {
				noQualifierSurveyTV.setText("No Qualifiers Added Yet");
			} else if (qualifierSurveySubType.equals(QualifierSurvey.SURVEY_SUBTYPE)) {
				noQualifierSurveyTV.setText("No Surveys Added Yet");
			}
		} else {
			noQualifierSurveyTV.setVisibility(View.GONE);
			surveyQuestionAdapter = new SurveyQuestionAdapter(this, getAccessCode(), qualifierSurveyList);
			mRecyclerView.setAdapter(surveyQuestionAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setHasFixedSize(true);
			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
			mRecyclerView.addItemDecoration(dividerItemDecoration);
			surveyQuestionAdapter.refreshList(qualifierSurveyList);

			// Position indexes qualifierSurveyList, which is the list the adapter draws, so the
			// tapped row's question is passed on to open its answers.
			ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener((recyclerView, position, v) -> {
				Question question = qualifierSurveyList.get(position).getQuestion();
				NavSupport.openQualifierSurveyAnswerActivity(activity, question, true);

			});

			// Drag reorder calls SurveyQuestionAdapter.onItemMove while moving and onClearView
			// afterwards to save each question's new position.
			ItemTouchHelper.Callback ithCallback = new SimpleItemTouchHelperCallback(surveyQuestionAdapter);
			ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(ithCallback);
			mItemTouchHelper.attachToRecyclerView(mRecyclerView);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The create action is visible only when the Intent's subtype equals SURVEY_SUBTYPE. For
	 * qualifiers, or when the extra is missing, it stays hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_qualifier_question, menu);
		boolean show = false;
		if (getIntent().hasExtra(QUALIFIER_SURVEY_SUBTYPE)) {
			String subType = getIntent().getStringExtra(QUALIFIER_SURVEY_SUBTYPE);
			if (subType.equals(QualifierSurvey.SURVEY_SUBTYPE)) {
				show = true;
			}
		}
		menu.findItem(R.id.action_create_qualifier).setVisible(show);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_create_qualifier:
                openNewSurveyDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for a question name, with an optional hide checkbox. An empty name closes the dialog
     * without creating anything.
     */
    private void openNewSurveyDialog() {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_edit_text, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final TextView labelView = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        final CheckBox checkBoxHide = promptsView.findViewById(R.id.checkBoxHide);
        labelView.setText("Add Survey");
        userInput.setHint("Question");
        alertDialogBuilder
                .setPositiveButton("Create", (dialog, id) -> {
                    String questionLabel = userInput.getText().toString();
                    if (TextUtils.isEmpty(questionLabel)) {
                        return;
                    }
                    // The list is reloaded for SURVEY_SUBTYPE, which matches the only case where
                    // the create action is visible.
                    QualifierSurveySupport.createDefaultSurvey(activity.getApplicationContext(), getAccessCode(), questionLabel, checkBoxHide.isChecked());
                    noQualifierSurveyTV.setVisibility(View.GONE);
                    qualifierSurveyList = QualifierSurveySupport.getQualifierSurveyList(getApplicationContext(), getAccessCode(), QualifierSurvey.SURVEY_SUBTYPE);
                    if (surveyQuestionAdapter != null) {
                        surveyQuestionAdapter.refreshList(qualifierSurveyList);
                    } else {
                        // list was empty, so the list view was never set up
                        recreate();
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> {

                });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Same window check as the other dialogs: the keyboard mode is set on the window before
        // the dialog is shown.
        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.show();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


}
