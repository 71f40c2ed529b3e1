/*
 * Hosts two search pages under a rectangular tab bar, swapping the child fragment in frag_content
 * when a tab is picked. The ChangeFragmentManager builds a fresh fragment for an index. It
 * receives the child fragment manager, the tags "reply" and "user" and the container once the
 * activity exists, and then tab 0 is selected.
 */
package com.elveza.android.gubainfo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.gubainfo.manager.ChangeFragmentManager;
import com.elveza.android.gubainfo.ui.GubaTabBarBase;
import com.elveza.android.gubainfo.ui.GubaTabBarRect;
import com.elveza.android.gubalib.R;

/**
 * The research report search (dfcft://report/reportSearcher): the replies to reports
 * ({@link ReportSearchReplyFragment}) and the reports by their authors
 * ({@link ReportSearchUserFragment}) under two tabs, the first shown.
 */
public class ReportSearchFragment extends Fragment {

    private GubaTabBarRect tabBar;

    private final ChangeFragmentManager changeFragmentManager = new ChangeFragmentManager() {
        @Override
        public Fragment getFragment(int index) {
            // Index 0 gives the reply search; any other index gives the user search.
            return index == 0 ? new ReportSearchReplyFragment() : new ReportSearchUserFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report_search, container, false);
        tabBar = (GubaTabBarRect) root.findViewById(R.id.tabBar);
        tabBar.initTabs(getResources().getStringArray(R.array.gubainfo_report_search_tabs));
        tabBar.setOnCheckedChangedListener(new GubaTabBarBase.CheckedChangedListener() {
            @Override
            public void onCheckedChanged(View view, int position) {
                // Each tab change hands the picked position to the manager, which replaces the
                // shown child.
                changeFragmentManager.replaceFragment(position);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up here, after onCreateView has wired the tab listener and before tab 0 is selected,
        // so the manager has its fragment manager, tags and container when the first selection
        // arrives.
        changeFragmentManager.init(getChildFragmentManager(), new String[]{"reply", "user"}, R.id.frag_content);
        tabBar.setItemClicked(0);
    }
}
