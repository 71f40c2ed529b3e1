package com.elveza.android.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elveza.android.stocktable.ui.fragment.quote.quote.QuoteFragment;

import java.util.List;

/**
 * The pages of a sliding tab bar: page i is fragment i of the list, as the quote page's
 * {@link QuoteFragment.QuotePagerAdapter} gives them.
 */
public class AbFragmentPagerAdapter extends QuoteFragment.QuotePagerAdapter {

    public AbFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
