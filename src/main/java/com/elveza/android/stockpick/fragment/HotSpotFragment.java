package com.elveza.android.stockpick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.display.fragment.DsyFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.detail.HotSpotPresenter;
import com.elveza.android.stockpick.detail.RecentHotHolder;
import com.elveza.android.stockpick.detail.ThemeListHolder;

/**
 * The hot-spot tab of the theme investing page: the recently hot themes, today's opportunities and
 * the hot themes' list, each loaded when the tab comes to be seen.
 */
public class HotSpotFragment extends DsyFragment {

    private RecentHotHolder recentHot;
    private HotSpotPresenter todayChance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stkpick_fragment_hot_spot, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        recentHot = new RecentHotHolder(this, view.findViewById(R.id.layout_recent_hot), getReqModelManager());
        todayChance = new HotSpotPresenter(this, view.findViewById(R.id.layout_today_chance), getReqModelManager());
        getSegmentManager().addObserver(recentHot);
        getSegmentManager().addObserver(todayChance);
        getSegmentManager().addObserver(new ThemeListHolder(this, view.findViewById(R.id.layout_theme_list), getReqModelManager()));
    }

    /**
     * A theme was followed or unfollowed in one part of the tab: the others that show it follow
     * (today's opportunities, the recently hot themes); the followed themes' tab reloads its list
     * each time it is shown.
     */
    public void updateThemeFocus(String categoryCode, boolean focus, boolean updateToday, boolean updateRecent, boolean updateConcern) {
        if (updateToday && todayChance != null) {
            todayChance.updateFocused(categoryCode, focus);
        }
        if (updateRecent && recentHot != null) {
            recentHot.updateFocused(categoryCode, focus);
        }
    }
}
