/*
 * Binds answer rows for the answer screen and supports drag reordering over the list it was given,
 * which the activity also changes. NewItem rows show a fixed prompt with no edit icon and no
 * dragging. Other rows show the answer name, marked with a red [Hidden] label and strike-through
 * when archived. Moves swap items in memory, and onClearView saves every row's index as its
 * display order.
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
import com.jalralor.lrv2.survery.Answer;
import com.jalralor.lrv2.survery.NewItem;
import com.jalralor.lrv2.survery.QualifierSurveySupport;

import java.util.Collections;
import java.util.List;

public class SurveyAnswerAdapter extends RecyclerView.Adapter<SurveyViewHolder> implements ItemTouchHelperAdapter {
	private Context context;
	private AccessCode accessCode;
	private List<Answer> answersList;

	SurveyAnswerAdapter(Context context, AccessCode accessCode,List<Answer> answers) {
		this.answersList = answers;
		this.context = context;
		this.accessCode = accessCode;
	}

	@NonNull
	@Override
	public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_qualifier, parent, false);
		return new SurveyViewHolder(view);
	}

	/**
	 * Strike-through is set or cleared on every bind because view holders are reused. Otherwise a
	 * flag from a previously bound hidden row would carry over.
	 */
	@Override
	public void onBindViewHolder(@NonNull SurveyViewHolder viewHolder, int position) {
		Answer answer = answersList.get(position);
		if (answer instanceof NewItem) {
			StringBuilder label = new StringBuilder();
			label.append("<i><b>Click here to add more<i><b>");
			if (answer.isArchive()) {
				label.append("<font color=\"red\">[Hidden] </font> ");
				viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

			}
			Spanned result = Html.fromHtml(label.toString());

			viewHolder.getQualifierTextView().setText(result);
			viewHolder.getEditQualifierImageView().setVisibility(View.GONE);
			viewHolder.getItemView().setOnLongClickListener(null);
			viewHolder.setDraggable(false);
		} else {
			StringBuilder label = new StringBuilder();
			label.append(answer.getName());
			if (answer.isArchive()) {
				// The label is built as HTML so the [Hidden] marker can be red. The answer name
				// goes into that markup unchanged before Html.fromHtml styles it.
				label.append( " <font color=\"red\">[Hidden] </font> ");
				viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				viewHolder.getQualifierTextView().setPaintFlags(viewHolder.getQualifierTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

			}
			Spanned result = Html.fromHtml(label.toString());

			viewHolder.getQualifierTextView().setText(result);
			viewHolder.getEditQualifierImageView().setVisibility(View.VISIBLE);
			viewHolder.setDraggable(true);
		}
	}

	@Override
	public int getItemCount() {
		return answersList.size();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {

		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(answersList, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(answersList, i, i - 1);
			}

		}
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onClearView() {
		// persist the new order once dragging ends
		for (int i = 0; i < answersList.size(); i++) {
			String answerKey = answersList.get(i).getKeyId();
			QualifierSurveySupport.updateAnswerDisplayOrder(context,accessCode,answerKey, i);
		}
	}

	/**
	 * Replaces the backing list and redraws every row. The activity calls this after changing the
	 * list.
	 */
	public void updateList(List<Answer> list) {
		this.answersList = list;
		notifyDataSetChanged();
	}
}
