/*
 * Fills a RecyclerView with one pie-chart header followed by one legend row per slice. Position 0
 * is always the header: it shows the question title and draws the chart from the given PieData.
 * Every later position binds a legend row. That row takes its swatch colour from the colour list
 * and its text from the label at the same index. A placeholder colour is inserted at index 0, so
 * colours and labels share positions with the header. The caller must likewise put a placeholder
 * label at index 0.
 */
package com.jalralor.lrv2.extra.analytics;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.custom.view.SquareView;

import java.util.ArrayList;
import java.util.List;

public class LeadAnalyticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<Integer> colors = new ArrayList<>();
	private ArrayList<String> labels;
	private PieData pieData;
	private String questionTitle;

	private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on

	private static final int TYPE_ITEM = 1;    // IF the view under inflation and population is header or Item

	LeadAnalyticsAdapter(int[] backingColors, ArrayList<String> labels, PieData pieData, String questionTitle)
	{
		// Shifts every real colour up by one, so colors.get(position) for rows 1..n lines up with
		// labels.get(position); for colours [red, blue] the list becomes [0, red, blue].
		colors.add(0); //dummy field for the header
		for (int color : backingColors)
			colors.add(color);
		this.labels = labels;
		this.pieData = pieData;
		this.questionTitle = questionTitle;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_ITEM)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lead_analytics_legend, parent, false);
			return new ItemViewHolder(v);
		}
		else if (viewType == TYPE_HEADER)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lead_analytics, parent, false);
			return new HeaderItemHolder(v);
		}


		// Only the two view types above are produced by getItemViewType, so this branch is not
		// reached in normal use.
		return null;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position)
	{

		if (recyclerViewHolder instanceof ItemViewHolder) //to set data to item legend views
		{
			LeadAnalyticsAdapter.ItemViewHolder holder = (LeadAnalyticsAdapter.ItemViewHolder) recyclerViewHolder;

			int color = colors.get(position);
			// Labels may carry a value after a pipe: "Yes|12" shows label "Yes" and value "12";
			// "Yes" shows an empty value; "a|b|c" also shows an empty value because only exactly
			// two parts are accepted.
			String[] parts = labels.get(position).split("\\|");
			holder.label.setText(parts.length > 0 ? parts[0] : "");
			holder.value.setText((parts.length == 2) ? parts[1] : ""); //only include value if the label has one (max of two fields)
			holder.color.setShapeColor(color);

		}
		else if (recyclerViewHolder instanceof HeaderItemHolder) //to set data header piechart and question
		{
			LeadAnalyticsAdapter.HeaderItemHolder holder = (LeadAnalyticsAdapter.HeaderItemHolder) recyclerViewHolder;

			holder.questionTitleTextView.setText(questionTitle);

			holder.pieChart.setNoDataTextDescription(" No chart data to display");
			holder.pieChart.setDrawEntryLabels(false);
			// Slice values are shown as percentages of the total rather than raw counts.
			holder.pieChart.setUsePercentValues(true);
			holder.pieChart.setDrawHoleEnabled(true);
			// A zero hole radius with the hole enabled draws a solid pie; the transparent ring is
			// also zeroed so no halo appears.
			holder.pieChart.setHoleRadius(0);
			holder.pieChart.setTransparentCircleRadius(0);
			holder.pieChart.setDescription("");
			holder.pieChart.setRotationEnabled(false);
			holder.pieChart.setDescriptionTextSize(11);
			// The chart's own legend is hidden because the rows below this header serve as the
			// legend.
			holder.pieChart.getLegend().setEnabled(false);  //hide legend
			holder.pieChart.animateY(1000, Easing.EasingOption.EaseInCirc);
			pieData.setValueTextSize(11);
			holder.pieChart.setData(pieData);

		}

	}
	@Override
	public int getItemCount()
	{
		// The count comes from labels, header included, so the label list must hold the
		// placeholder and the colour list must have at least as many entries.
		return labels.size();
	}
	@Override
	public int getItemViewType(int position)
	{
		if (isPositionHeader(position)) return TYPE_HEADER;
		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position)
	{
		return position == 0;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder
	{

		private TextView label;
		public TextView value;
		public SquareView color;

		ItemViewHolder(View itemView)
		{
			super(itemView);
			color = itemView.findViewById(R.id.sqView_color);
			label = itemView.findViewById(R.id.txtView_label);
			label.setTypeface(null, Typeface.BOLD);
			value = itemView.findViewById(R.id.txtView_value);

		}
	}

	class HeaderItemHolder extends RecyclerView.ViewHolder
	{
		TextView questionTitleTextView;
		PieChart pieChart;

		HeaderItemHolder(View itemView)
		{
			super(itemView);
			questionTitleTextView = itemView.findViewById(R.id.textView_lead_analytics_question);
			pieChart = itemView.findViewById(R.id.chart_lead_analytics);
		}
	}

}
