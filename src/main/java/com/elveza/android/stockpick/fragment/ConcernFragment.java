/*
 * Shows followed themes and their news, switching between the content and a state view for
 * loading, empty and error. Two observers registered on the segment manager do the work: a
 * ConcernTopicPage given the content view, and a RelevantNewsHolder whose news load from category
 * codes passed to setCategoryCodes. A reload from the state view reruns onCustomResumed.
 */
package com.elveza.android.stockpick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.display.fragment.DsyFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.detail.ConcernTopicPage;
import com.elveza.android.stockpick.detail.RelevantNewsHolder;
import com.elveza.android.stockpick.ui.InvestLoadingView;

/**
 * The followed-themes tab of the theme investing page: the themes the user follows (signed in),
 * and the news of those themes; signed out, or following none, it says so.
 */
public class ConcernFragment extends DsyFragment {

    private View content;
    private InvestLoadingView stateView;
    private RelevantNewsHolder news;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stkpick_fragment_concern, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        content = getView().findViewById(R.id.ll_main_layout);
        stateView = (InvestLoadingView) getView().findViewById(R.id.v_loading);
        stateView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                onCustomResumed();
            }
        });
        // Built here, so setCategoryCodes, which uses it, works only after onActivityCreated has
        // run.
        news = new RelevantNewsHolder(this, getView().findViewById(R.id.layout_relevant_news), getReqModelManager(), 0);
        getSegmentManager().addObserver(new ConcernTopicPage(this, content, getReqModelManager()));
        getSegmentManager().addObserver(news);
    }

    /**
     * Each of these states hides the content first, so only the state view shows. showContent is
     * the only one that makes the content visible again.
     */
    public void showEmpty() {
        content.setVisibility(View.GONE);
        stateView.showMessage("暂无关注的主题");
    }

    public void showLoading() {
        content.setVisibility(View.GONE);
        stateView.showLoading();
    }

    public void showContent() {
        stateView.hide();
        content.setVisibility(View.VISIBLE);
    }

    public void showError(String message) {
        content.setVisibility(View.GONE);
        stateView.showError(message);
    }

    /** The followed themes (codes joined by commas), whose news are shown. */
    public void setCategoryCodes(String categoryCodes) {
        news.loadNews(categoryCodes);
    }
}
