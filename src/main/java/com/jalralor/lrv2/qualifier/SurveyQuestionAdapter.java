/*
 * Binds question rows for the question list screen and supports drag reordering. Each row shows
 * the question name, with a red [Hidden] marker and strike-through when the question is archived.
 * Moves swap entries of the list in memory. When the drag ends, onClearView stores every
 * question's index as its position.
 */
package com.jalralor.lrv2.qualifier;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.custom.view.ItemTouchHelperAdapter;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;
import com.jalralor.lrv2.survery.Question;

import java.util.Collections;
import java.util.List;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyViewHolder> implements ItemTouchHelperAdapter {
	private final Context context;
	private final AccessCode accessCode;
	private List<QualifierSurvey> qualifierSurveys;

	SurveyQuestionAdapter(Context context, AccessCode accessCode, List<QualifierSurvey> qualifierSurveys) {
		this.qualifierSurveys = qualifierSurveys;
		this.context = context;
		this.accessCode = accessCode;
	}

	@NonNull
	@Override
	public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_qualifier, parent, false);
		return new SurveyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull SurveyViewHolder viewHolder, int position) {
		Question question = qualifierSurveys.get(position).getQuestion();
		StringBuilder label = new StringBuilder();
		label.append(question.getName());
		if (question.isArchive()) {
			label.append( " <font color=\"red\">[Hidden] </font> ");
			viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		}
		Spanned result = Html.fromHtml(label.toString());
		viewHolder.getQualifierTextView().setText(result);
	}

	@Override
	public int getItemCount() {
		return qualifierSurveys.size();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(qualifierSurveys, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(qualifierSurveys, i, i - 1);
			}

		}
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onClearView() {
		// persist the new order once dragging ends
		for (int i = 0; i < qualifierSurveys.size(); i++) {
			String questionKey = qualifierSurveys.get(i).getQuestion().getKeyId();
			QualifierSurveySupport.updateQuestionPosition(context, accessCode, questionKey, i);
		}
	}

	/**
	 * Used after the activity reloads the list. The new list replaces the old one and all rows
	 * redraw.
	 */
	public void refreshList(List<QualifierSurvey> qualifierSurveys){
		this.qualifierSurveys = qualifierSurveys;
		notifyDataSetChanged();
	}
}
