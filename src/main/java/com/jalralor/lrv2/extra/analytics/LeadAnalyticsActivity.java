/*
 * Shows survey answer analytics as a swipeable set of pie-chart pages. On creation it starts a
 * background task. The task loads the non-archived qualifier surveys and turns them into one
 * QuestionAnswerPieData per question. It returns null instead of an empty list. The result comes
 * back through a callback on the main thread. If there is no data, the callback shows a toast and
 * closes the screen. Otherwise it stores the list, builds a pager adapter sized to it, and binds
 * the pager and dot indicator. Fragments later read their page's data back through
 * getQuestionAnswerPieDataArrayList, so the list must be set before the pager is attached.
 */
package com.jalralor.lrv2.extra.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.QualifierSurvey;
import com.jalralor.lrv2.survery.QualifierSurveySupport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

public class LeadAnalyticsActivity extends BaseActivity
{
	GetLeadAnalyticsTask getLeadAnalyticsTask;
	ArrayList<QuestionAnswerPieData> questionAnswerPieDataArrayList = new ArrayList<>();
	Activity activity;
	ViewPager leadAnalyticsViewPager;
	LeadAnalyticsPagerAdapter leadsAnalyticsPagerAdapter;
	FrameLayout indicatorLayout;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead_analytics);
		activity = this;
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle("Lead Analytics");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		indicatorLayout = findViewById(R.id.frame_container);

		// The callback runs in onPostExecute on the main thread, so it can touch views and replace
		// the list field directly.
		getLeadAnalyticsTask = new GetLeadAnalyticsTask(LeadAnalyticsActivity.this, getAccessCode(), questionAnswerPieDataArrayList -> {

			if (questionAnswerPieDataArrayList == null) //means not enough analytics data to show
			{
				Toast.makeText(activity, "not  enough data to complete the task ", Toast.LENGTH_SHORT).show();
				finish();
			}
			if (questionAnswerPieDataArrayList != null && questionAnswerPieDataArrayList.size() != 0)
			{

				this.questionAnswerPieDataArrayList = questionAnswerPieDataArrayList;
				// With one page there is nothing to swipe between, so the dot indicator container
				// is hidden.
				if (this.questionAnswerPieDataArrayList.size() == 1)
				{
					hideIndicatorDot();
				}

				// The size fixes the page count; the fragments look up their data by index in this
				// same list.
				leadsAnalyticsPagerAdapter = new LeadAnalyticsPagerAdapter(getSupportFragmentManager(), this.questionAnswerPieDataArrayList.size());
				displayUi();
			}

		});
		getLeadAnalyticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Read by each LeadAnalyticsFragment using its page index, so pages can only be built after
	 * the callback has replaced this list.
	 */
	public ArrayList<QuestionAnswerPieData> getQuestionAnswerPieDataArrayList()
	{
		return questionAnswerPieDataArrayList;
	}
	private void displayUi()
	{

		leadAnalyticsViewPager = findViewById(R.id.viewPager_lead_analytics);
		leadAnalyticsViewPager.setAdapter(leadsAnalyticsPagerAdapter);
		leadAnalyticsViewPager.setCurrentItem(0);
		CircleIndicator indicator = findViewById(R.id.circleIndicator_leadAnalytics);
		indicator.setViewPager(leadAnalyticsViewPager);
		// The indicator observes the adapter so its dot count follows any change in page count.
		leadsAnalyticsPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Static with weak references, so a running query does not hold the activity after it is
	 * destroyed.
	 */
	private static class GetLeadAnalyticsTask extends AsyncTask<Void, Void, ArrayList<QuestionAnswerPieData>>
	{
		/**
		 * The progress bar is looked up on the thread that constructs the task. Here that is the
		 * main thread, where onPreExecute and onPostExecute also run, so the value set in the
		 * constructor is visible there.
		 */
		private final ThreadLocal<ProgressBar> progressBarThreadLocal = new ThreadLocal<>();
		private final AsyncResponse delegate;
		WeakReference<Context> contextWeakReference;
		WeakReference<LeadAnalyticsActivity> leadAnalyticsActivityWeakReference;  //used to get reference of progress bar

		AccessCode accessCode;

		GetLeadAnalyticsTask(LeadAnalyticsActivity context, AccessCode accessCode, AsyncResponse delegate)
		{
			this.contextWeakReference = new WeakReference<>(context);
			this.leadAnalyticsActivityWeakReference = new WeakReference<>(context);
			// Needs the activity's layout to be inflated already, since the bar is looked up at
			// construction.
			this.progressBarThreadLocal.set(leadAnalyticsActivityWeakReference.get().findViewById(R.id.progressBar_lead_analytics));
			this.delegate = delegate;
			this.accessCode = accessCode;
		}
		@Override
		protected void onPreExecute()
		{
			if (progressBarThreadLocal.get() != null)
			{
				Objects.requireNonNull(progressBarThreadLocal.get()).setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<QuestionAnswerPieData> doInBackground(Void... params)
		{
			List<QualifierSurvey> surveyList = QualifierSurveySupport.getSurveyListWithoutArchive(contextWeakReference.get(), accessCode, null);
			ArrayList<QuestionAnswerPieData> questionAnswerPieDataArrayList = LeadAnalyticsSupport.generateAnalyticsDataFrom(contextWeakReference.get(), accessCode, surveyList);
			// An empty result is mapped to null, so the callback sees a single "no data" signal
			// and never an empty list.
			return questionAnswerPieDataArrayList.size() == 0 ? null : questionAnswerPieDataArrayList;
		}
		@Override
		protected void onPostExecute(ArrayList<QuestionAnswerPieData> questionAnswerPieDataArrayList)
		{
			if (progressBarThreadLocal.get() != null)
			{
				Objects.requireNonNull(progressBarThreadLocal.get()).setVisibility(View.GONE);
			}
			delegate.processFinish(questionAnswerPieDataArrayList);
		}
		interface AsyncResponse
		{
			void processFinish(ArrayList<QuestionAnswerPieData> output);
		}
	}
	@Override protected void onDestroy()
	{
		super.onDestroy();
		if (getLeadAnalyticsTask != null && (getLeadAnalyticsTask.getStatus() != null && getLeadAnalyticsTask.getStatus().equals(AsyncTask.Status.RUNNING) || getLeadAnalyticsTask.getStatus().equals(AsyncTask.Status.PENDING)))
		{
			// Cancelling with interruption stops a pending or running query, so its callback does
			// not fire on a destroyed activity.
			getLeadAnalyticsTask.cancel(true);
			getLeadAnalyticsTask = null;
		}
	}
	public void hideIndicatorDot()
	{
		indicatorLayout.setVisibility(View.GONE);
	}

}
