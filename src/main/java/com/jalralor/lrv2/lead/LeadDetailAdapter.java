/*
 * Shows a lead's qualifier surveys as one flat RecyclerView list: each question becomes a header
 * row followed by one checkbox row per answer. Checking or unchecking an answer writes through
 * QualifierSurveySupport and updates an in-memory map from answer key id to record key. Each bind
 * reads that map to decide whether a box is checked. Items that are neither Question nor Answer
 * fall back to an empty default row.
 */
package com.jalralor.lrv2.lead;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.Answer;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.jalralor.lrv2.survery.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeadDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int QUESTION_VIEW_TYPE = 0;
    private static final int ANSWER_VIEW_TYPE = 1;

    Activity activity;

    /**
     * Holds Question and Answer objects mixed together in display order; an index here is the
     * adapter position.
     */
    private final List<Object> questionAndAnswerList = new ArrayList<>();

    private final String leadKey;

    private final AccessCode accessCode;


    /**
     * Maps answer key id to stored record key; a non-empty value means checked, and a missing or
     * empty one means unchecked.
     */
    private final HashMap<String, String> itemStateHash = new HashMap<>();

    LeadDetailAdapter(Activity activity, AccessCode accessCode, List<QualifierSurvey> qualifierSurveyList, String leadKey) {

        this.activity = activity;
        this.leadKey = leadKey;
        this.accessCode = accessCode;

        // Example: surveys Q1 with answers A and B, and Q2 with answer C, flatten to [Q1, A, B,
        // Q2, C] with view types 0, 1, 1, 0, 1.
        for (QualifierSurvey qualifierSurvey : qualifierSurveyList) {

            questionAndAnswerList.add(qualifierSurvey.getQuestion());

            for (Answer ans : qualifierSurvey.getAnswerList()) {
                questionAndAnswerList.add(ans);
                // Seeds the checked state from each answer's saved key, so boxes start as they
                // were stored.
                itemStateHash.put(ans.getKeyId(), ans.getCheckedKey());
            }
        }

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case QUESTION_VIEW_TYPE: {
                View questionHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lead_detail_question, parent, false);
                return new QuestionViewHolder(questionHeader);
            }

            case ANSWER_VIEW_TYPE: {
                View answerHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lead_detail_check_box, parent, false);
                return new AnswerViewHolder(answerHeader);
            }

        }

        // Reached for view type -1, meaning an item that is neither Question nor Answer.
        View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_default, parent, false);
        return new DefaultViewHolder(defaultView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        Object object = questionAndAnswerList.get(position);

        // Type -1 binds nothing and leaves the default row empty.
        switch (viewType) {
            case QUESTION_VIEW_TYPE:
                QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
                questionViewHolder.bind(object);
                break;

            case ANSWER_VIEW_TYPE:
                AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
                answerViewHolder.bind(object);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {

        // Returns -1 instead of throwing for a position past the end.
        if (position >= questionAndAnswerList.size()) {
            return -1;
        }

        if (questionAndAnswerList.get(position) instanceof Question) {
            return QUESTION_VIEW_TYPE;
        }

        else if (questionAndAnswerList.get(position) instanceof Answer) {
            return ANSWER_VIEW_TYPE;
        }

        return -1;

    }

    @Override
    public int getItemCount() {
        return questionAndAnswerList.size();
    }


    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView questionTextView;

        public QuestionViewHolder(@NonNull View itemView) {

            super(itemView);

            questionTextView = itemView.findViewById(R.id.listHeader_question);
        }

        public void bind(Object headerObject) {
            if (headerObject instanceof Question) {
                Question question = (Question) headerObject;

                questionTextView.setText(question.getName());
            }
        }
    }

    /**
     * Not static, because bind reads the adapter's itemStateHash and calls checkAndUnCheck.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {

        private final TextView answerTextView;
        private final CheckBox checkBox;


        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);

            answerTextView = itemView.findViewById(R.id.txtView_answer_list_group_item);
            checkBox = itemView.findViewById(R.id.checkbox_answer_list_group_item);


        }

        public void bind(Object object) {

            if (object instanceof Answer) {
                Answer answer = (Answer) object;

                answerTextView.setTextColor(Color.BLACK);
                answerTextView.setText(answer.getName());
                // Listeners are set again on every bind because the holder may be recycled for
                // another answer; each lambda captures the current answer.
                checkBox.setOnClickListener(view -> checkAndUnCheck(answer, checkBox));
                // Tapping anywhere on the row toggles the box just as tapping the box itself does.
                itemView.setOnClickListener(view -> checkBox.performClick());

                // setChecked does not fire the OnClickListener, so restoring state here never
                // writes anything.
                checkBox.setChecked(!TextUtils.isEmpty(itemStateHash.get(answer.getKeyId())));


            }
        }


    }


    /**
     * Runs from the click listener after the CheckBox has already toggled, so isChecked is the new
     * state. Checking inserts a record and then looks up its key to store in the map; if that
     * lookup returns empty, the box shows unchecked on the next bind. Unchecking marks every
     * matching record as not checked and drops the map entry.
     */
    private void checkAndUnCheck(Answer answer, CheckBox checkBox) {
        if (checkBox.isChecked()) {

            QualifierSurveySupport.insertRecordForCheckedBox(activity.getApplicationContext(), accessCode, answer.getKeyId(), leadKey, Leads_detail.Type.CHECKBOX);

            String key = QualifierSurveySupport.findCheckBoxRecord(activity.getApplicationContext(), accessCode, answer.getKeyId(), leadKey);

            itemStateHash.put(answer.getKeyId(), key);

        } else {

            List<String> ids = QualifierSurveySupport.findCheckBoxRecords(activity.getApplicationContext(), accessCode, answer.getKeyId(), leadKey);

            for (String id : ids) {
                // Empty ids are skipped, so the map entry is removed only when at least one
                // non-empty id was updated; otherwise the box shows checked again on rebind.
                if(!TextUtils.isEmpty(id)) {
                    QualifierSurveySupport.updateRecordForCheckedBox(activity.getApplicationContext(), accessCode, id, false);
                    itemStateHash.remove(answer.getKeyId());
                }
            }


        }

    }


    /**
     * Holds the empty fallback row and has nothing to bind.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

}
