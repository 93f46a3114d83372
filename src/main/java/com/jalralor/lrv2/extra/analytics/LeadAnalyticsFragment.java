/*
 * Builds one analytics page: a question title, a pie chart, and a colour legend list. Its position
 * argument selects an entry from the hosting LeadAnalyticsActivity's data list. The chart's data
 * is set on a hidden chart so the chart library fills in its legend labels and colours. Those
 * labels and colours then feed a LeadAnalyticsAdapter, which draws the visible chart in its header
 * row.
 */
package com.jalralor.lrv2.extra.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.jalralor.lrv2.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LeadAnalyticsFragment extends Fragment
{
	public static final String ARGS_POSITION = "ARGS_POSITION";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_lead_analytics, container, false);
		PieChart chart = view.findViewById(R.id.chart_lead_analytics);
		RecyclerView recyclerView = view.findViewById(R.id.rcView_legend);

		if (getArguments() != null) //gets current position of frag which is used to retrieve Pie Data
		{
			int currentPosition = getArguments().getInt(ARGS_POSITION);
			// Assumes the host is a LeadAnalyticsActivity whose list already holds at least
			// currentPosition + 1 entries.
			QuestionAnswerPieData questionAnswerPieData = ((LeadAnalyticsActivity) getActivity()).getQuestionAnswerPieDataArrayList().get(currentPosition);

			if (questionAnswerPieData != null)
			{
				PieData data = questionAnswerPieData.getPieData();
				data.setValueTextSize(11);
				// This chart only serves to compute the legend; the visible chart is drawn by the
				// adapter's header.
				chart.setVisibility(View.GONE);
				chart.setData(data);
				chart.getLegend().setEnabled(false);
				Legend l = chart.getLegend();
				// Drops the final legend label; for labels [A, B, C, D] this keeps [A, B, C].
				String[] labels =Arrays.copyOfRange(l.getLabels(),0,l.getLabels().length-1);
				ArrayList<String> labelList = new ArrayList<>();
				// Placeholder that occupies position 0 for the header; with three kept labels the
				// list is [Header, A, B, C], four rows in total.
				labelList.add("Header");
				labelList.addAll(Arrays.asList(labels));
				LeadAnalyticsAdapter mAdapter = new LeadAnalyticsAdapter(l.getColors(),labelList,data,questionAnswerPieData.getQuestionTitle());
				recyclerView.setAdapter(mAdapter);
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
				recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
			}

		}
		return view;
	}

}
