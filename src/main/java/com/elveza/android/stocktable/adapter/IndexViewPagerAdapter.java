package com.elveza.android.stocktable.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.data.DataBundle;
import com.elveza.android.stocktable.ui.view.IndexBlockView;

/**
 * An endless pager of index groups: page p shows group p % groups as one IndexBlockView (a block
 * per index, side by side). A tap on a block gives its group and place in the group.
 * notifyDataSetChanged redraws the pages with the bundles as they are now.
 */
public class IndexViewPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(int group, int index);
    }

    private final Context context;
    private final DataBundle[][] groups;
    private final boolean arrowShow;
    private OnItemClickListener listener;

    public IndexViewPagerAdapter(Context context, DataBundle[][] groups, boolean arrowShow) {
        this.context = context;
        this.groups = groups;
        this.arrowShow = arrowShow;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups == null || groups.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int group = position % groups.length;
        IndexBlockView view = new IndexBlockView(context);
        view.setArrowShow(arrowShow);
        view.setData(groups[group]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexBlockView block = (IndexBlockView) v;
                int index = block.getWhichBlockPressedIndex();
                if (!block.isPressConsumed() && index > -1 && listener != null) {
                    listener.onItemClick(group, index);
                }
                block.clearPressedState();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        ((View) object).invalidate();
        return POSITION_UNCHANGED;
    }
}
