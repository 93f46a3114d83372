/*
 * Shows the answer options of one qualifier or survey question and lets the user add, rename, hide
 * and reorder them. onCreate loads the question by the key from the launching Intent, appends a
 * NewItem placeholder to the survey's answer list, and hands that same list to
 * SurveyAnswerAdapter, so the activity and the adapter read and change one shared list. Row clicks
 * branch on the row type: the placeholder opens the add dialog and any other row opens the rename
 * dialog. Each dialog's positive button saves through QualifierSurveySupport and then updates the
 * in-memory list or title to match.
 */
package com.jalralor.lrv2.qualifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.custom.view.ItemClickSupport;
import com.jalralor.lrv2.survery.Answer;
import com.jalralor.lrv2.survery.NewItem;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;

public class QualifierSurveyAnswerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys read in onCreate. QUESTION_KEY selects the question, and EDIT_HEADING
	 * decides whether tapping the title opens the rename dialog.
	 */
	public static final String QUESTION_KEY = "QUESTION_KEY";
	public static final String EDIT_HEADING = "EDIT_HEADING";
	RecyclerView surveyRecyclerView;
	TextView titleTextView;
	Activity activity;
	private QualifierSurvey qualifierSurvey;
	private String questionKey = null;
	private boolean editHeading = false;
	private SurveyAnswerAdapter surveyAnswerAdapter;
	/**
	 * A single placeholder instance is kept as the last element of the answer list.
	 * addNewQualifierOptionToDatabase removes and re-adds this same object so that it stays last.
	 */
	NewItem newItem = new NewItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_answer);
		activity = this;
		surveyRecyclerView = findViewById(R.id.recycylerViewEditQualifiers);

		titleTextView = findViewById(R.id.textView_title);
		Intent intent = getIntent();
		if (intent != null) {
			// Without an Intent or the extra, questionKey stays null. The lookup below still runs
			// with it, and the save paths later skip persistence when it is null.
			questionKey = intent.getStringExtra(QUESTION_KEY);
			editHeading = intent.getBooleanExtra(EDIT_HEADING, false);
		}
		qualifierSurvey = QualifierSurveySupport.getSurveyByQuestionKey(activity.getApplicationContext(), getAccessCode(), questionKey);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Back");
		}
		// When editHeading is false, the click listener is set to null so the title does nothing
		// when tapped.
		titleTextView.setText(qualifierSurvey.getQuestion().getName());
		if (editHeading) {
			titleTextView.setOnClickListener(view -> openRenameQuestionDialog(qualifierSurvey));
		} else {
			titleTextView.setOnClickListener(null);
		}
		// trailing placeholder row that opens the "add option" dialog
		qualifierSurvey.getAnswerList().add(newItem);
		// The adapter receives the survey's own list, placeholder included. Later add and remove
		// calls on qualifierSurvey.getAnswerList() therefore change what the adapter shows.
		surveyAnswerAdapter = new SurveyAnswerAdapter(this, getAccessCode(), qualifierSurvey.getAnswerList());
		surveyRecyclerView.setAdapter(surveyAnswerAdapter);
		surveyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		surveyRecyclerView.setHasFixedSize(true);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		surveyRecyclerView.addItemDecoration(dividerItemDecoration);

		ItemClickSupport.addTo(surveyRecyclerView).setOnItemClickListener((recyclerView, position, v) -> {
			// Position indexes the same list the adapter draws, so the instanceof check separates
			// the placeholder row from real answers.
			if (qualifierSurvey.getAnswerList().get(position) instanceof NewItem) {
				openAddNewQualifierOption();
			} else {
				openRenameQualifierOptionDialog(position);
			}
		});
		// Drag-to-reorder calls SurveyAnswerAdapter.onItemMove while the row moves and onClearView
		// when it is dropped, which writes the new order.
		ItemTouchHelper.Callback ithCallback = new SimpleItemTouchHelperCallback(surveyAnswerAdapter);
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(ithCallback);
		mItemTouchHelper.attachToRecyclerView(surveyRecyclerView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_qualifier, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Builds the add dialog from dialog_edit_text with the hide checkbox removed. The default text
	 * is prefilled and selected so typing replaces it. Empty input is ignored, and otherwise
	 * addNewQualifierOptionToDatabase does the insert.
	 */
	private void openAddNewQualifierOption() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_edit_text, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final TextView labelView = promptsView.findViewById(R.id.textView1);
		final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
		final CheckBox checkBoxHide = promptsView.findViewById(R.id.checkBoxHide);
		checkBoxHide.setVisibility(View.GONE);
		labelView.setText("Add Option");
		userInput.setText("New Option");
		userInput.setSelectAllOnFocus(true);
		userInput.selectAll();
		alertDialogBuilder
				.setPositiveButton("Add", (dialog, id) -> {
					String questionLabel = userInput.getText().toString();
					if (!TextUtils.isEmpty(questionLabel)) {
						addNewQualifierOptionToDatabase(questionLabel);
					}
				})
				.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

		final AlertDialog alertDialog = alertDialogBuilder.create();

		// The soft-input mode is set on the dialog's window so the keyboard opens with the dialog.
		// The dialog is shown only when that window exists.
		if (alertDialog != null && alertDialog.getWindow() != null) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.show();
		}
	}

	/**
	 * Opens a rename dialog for the answer at position, prefilled with its name (cursor at the
	 * end) and its hidden state. It returns without a dialog when the survey gives no answer for
	 * that position. Unlike the heading dialog, an empty name is passed on as it is.
	 */
	private void openRenameQualifierOptionDialog(final int position) {
		if (qualifierSurvey.getAnswerByPosition(position) == null) {
			return;
		}
		final Answer answer = qualifierSurvey.getAnswerByPosition(position);
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.dialog_edit_text, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setView(promptsView);

		final TextView labelView = promptsView.findViewById(R.id.textView1);
		final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
		final CheckBox checkBoxHide = promptsView.findViewById(R.id.checkBoxHide);
		checkBoxHide.setChecked(answer.isArchive());
		labelView.setText("Rename Option");
		userInput.setText(answer.getName());
		userInput.setSelection(userInput.getText().length());
		alertDialogBuilder
				.setPositiveButton("Save", (dialog, id) -> {
					// The checkbox state becomes 1 or 0 for the hidden flag before saving.
					int isArchive = checkBoxHide.isChecked() ? 1 : 0;
					String questionLabel = userInput.getText().toString();
					updateQualifierLabelToDatabase(position, questionLabel, isArchive);


				})
				.setNegativeButton("Cancel", (dialog, id) -> {

				});

		final AlertDialog alertDialog = alertDialogBuilder.create();

		if (alertDialog != null && alertDialog.getWindow() != null) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.show();
		}
	}

	/**
	 * Renames the question heading and sets its hidden flag. An empty entry falls back to the
	 * current name, so the heading text is never blanked. The hidden flag is saved either way, and
	 * the title view is updated right after the save call.
	 */
	private void openRenameQuestionDialog(final QualifierSurvey qualifierSurvey) {
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.dialog_edit_text, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final TextView labelView = promptsView.findViewById(R.id.textView1);
		final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
		final CheckBox checkBoxHide = promptsView.findViewById(R.id.checkBoxHide);
		checkBoxHide.setChecked(qualifierSurvey.getQuestion().isArchive());
		labelView.setText("Edit Heading Name");
		userInput.setText(qualifierSurvey.getQuestion().getName());
		userInput.setSelection(qualifierSurvey.getQuestion().getName().length());
		alertDialogBuilder
				.setPositiveButton("Save", (dialog, id) -> {
					String questionLabel = userInput.getText().toString();
					int isArchive = checkBoxHide.isChecked() ? 1 : 0;
					if (TextUtils.isEmpty(questionLabel)) {
						questionLabel = qualifierSurvey.getQuestion().getName();
					}

					QualifierSurveySupport.updateQuestion(activity.getApplicationContext(), getAccessCode(), qualifierSurvey.getQuestion(), questionLabel, isArchive);
					titleTextView.setText(questionLabel);
				})
				.setNegativeButton("Cancel", (dialog, id) -> {

				});

		final AlertDialog alertDialog = alertDialogBuilder.create();

		if (alertDialog != null && alertDialog.getWindow() != null) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Appends a new answer while keeping the placeholder last. Example: with [A, B, placeholder],
	 * surveyArrayIndex is 3. After remove, add and re-add, the list is [A, B, New, placeholder],
	 * and updateList makes the adapter redraw it. The answer is saved with the value from
	 * getHighestDisplayOrderAnswer, and only when questionKey is set and the survey has an answer
	 * at surveyArrayIndex. A failing save is logged, and the row stays on screen.
	 */
	private void addNewQualifierOptionToDatabase(String questionLabel) {
		Answer answer = new Answer();
		answer.setName(questionLabel);
		int surveyArrayIndex = surveyAnswerAdapter.getItemCount();
		// keep the placeholder row at the end of the list
		qualifierSurvey.getAnswerList().remove(newItem);
		qualifierSurvey.getAnswerList().add(answer);
		surveyAnswerAdapter.notifyItemInserted(qualifierSurvey.getAnswerList().size());
		qualifierSurvey.getAnswerList().add(newItem);
		surveyAnswerAdapter.notifyItemInserted(qualifierSurvey.getAnswerList().size());
		surveyAnswerAdapter.updateList(qualifierSurvey.getAnswerList());
		int highestPos = QualifierSurveySupport.getHighestDisplayOrderAnswer(activity.getApplicationContext(), getAccessCode(), questionKey);
		if (questionKey != null && qualifierSurvey.getAnswerByPosition(surveyArrayIndex) != null) {
			try {
				QualifierSurveySupport.addAnswer(activity.getApplication(), getAccessCode(), answer, questionKey, highestPos);
			} catch (Exception e) {
				Log.e("fail saving answer ", e.getMessage());
			}
		}

	}

	/**
	 * Sets the name and hidden flag on the in-memory answer first, then saves them with the
	 * answer's key, the question key and the row position. The row is redrawn only if updateAnswer
	 * returns normally. On an exception the failure is logged and the change remains only in
	 * memory.
	 */
	private void updateQualifierLabelToDatabase(int position, String questionLabel, int isArchive) {
		if (qualifierSurvey.getAnswerByPosition(position) != null) {
			qualifierSurvey.getAnswerByPosition(position).setName(questionLabel);
			qualifierSurvey.getAnswerByPosition(position).setArchive(isArchive);
			if (questionKey != null) {
				try {
					QualifierSurveySupport.updateAnswer(activity.getApplicationContext(),
							getAccessCode(),
							qualifierSurvey.getAnswerByPosition(position).getName(),
							isArchive,
							qualifierSurvey.getAnswerByPosition(position).getKeyId(),
							questionKey,
							position);
					surveyAnswerAdapter.notifyItemChanged(position);
				} catch (Exception e) {
					Log.e("Updating Qualifier", e.getMessage());
				}
			}
		}
	}

}
