/*
 * Supplies the analytics pager with a fixed number of pages, set when the adapter is built. Each
 * page is a new LeadAnalyticsFragment carrying only its index. The fragment then reads its own
 * data from the activity.
 */
package com.jalralor.lrv2.extra.analytics;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class LeadAnalyticsPagerAdapter extends FragmentPagerAdapter
{
	private int size;

	LeadAnalyticsPagerAdapter(FragmentManager fm, int size)
	{
		super(fm);
		this.size = size;
	}
	@Override
	public Fragment getItem(int position)
	{
		Fragment leadAnalyticsFragment = new LeadAnalyticsFragment();
		Bundle bundle = new Bundle();
		// The index is the fragment's only input; it is used to look up the page's entry in the
		// activity's data list.
		bundle.putInt(LeadAnalyticsFragment.ARGS_POSITION, position);  //attaching current position to the Fragment args
		leadAnalyticsFragment.setArguments(bundle);
		return leadAnalyticsFragment;
	}

	@Override
	public int getCount()
	{
		return size;
	}

}
