/*
 * Pages through a caller-supplied list of fragments, one page per fragment, and labels each page
 * with the title at the same index after a leading space. When titles is null every label is a
 * single space; otherwise titles needs at least as many entries as fragments.
 */
package com.elveza.android.news.thirdmarket.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableString;

import java.util.List;

/**
 * <p>Title: [新三板] 月成交行情 ViewPager 适配器</p>
 */

public class MonthlyTransactionsViewPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private List<Fragment> fragments;
	private List<String> titles;
	private SpannableString title;

	public MonthlyTransactionsViewPagerAdapter(FragmentManager fm, Context context, List<String> titles, List<Fragment> fragments) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles == null) {
			title = new SpannableString(" ");
		} else {
			// A title "X" becomes " X"; the result is also stored in the title field and replaced
			// on every call.
			title = new SpannableString(" " + titles.get(position));
		}
		return title;
	}
}
