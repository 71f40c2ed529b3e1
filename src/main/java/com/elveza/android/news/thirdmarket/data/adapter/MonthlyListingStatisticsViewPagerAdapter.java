/*
 * Serves fragments from a caller-supplied list by position through FragmentStatePagerAdapter but
 * reports exactly one page, so the pager asks only for the list's first fragment, which must
 * therefore exist.
 */
package com.elveza.android.news.thirdmarket.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * <p>Title: [新三板] 月挂牌统计 ViewPager 适配器</p>
 */

public class MonthlyListingStatisticsViewPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private List<Fragment> fragments;

	public MonthlyListingStatisticsViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return 1;
	}
}
