/*
 * Builds, in code, a vertical stack inside a scroll view: a web view container, a recycler view,
 * and a second screen that holds the comment container, each full width with wrapped height.
 * Callers fill the containers through the getters and find the comment list by searching the
 * container's view tree. They show or hide the second screen, and every scroll change goes to one
 * optional listener.
 */
package com.elveza.android.news.article.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * The scrolling page of an article: the article's web view container, the list of similar news
 * under it, and the second screen with the comments' container.
 */
public class ArticleRootView extends ScrollView {

    /**
     * Gets the same four values the scroll view's own onScrollChanged receives: the new scroll
     * offsets, then the old ones.
     */
    public interface OnRootViewScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private final FrameLayout webViewContainer;
    private final RecyclerView recyclerView;
    private final LinearLayout secondScreen;
    private final FrameLayout container;
    private OnRootViewScrollListener scrollListener;

    public ArticleRootView(Context context) {
        this(context, null);
    }

    public ArticleRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the child to at least the scroll view's height, so a short
        // article still fills the screen.
        setFillViewport(true);
        // A ScrollView takes a single direct child, so all three parts go into this one vertical
        // LinearLayout, which is added at the end.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        webViewContainer = new FrameLayout(context);
        // A generated id lets this container be looked up or targeted by id; its height wraps
        // whatever is put in it.
        webViewContainer.setId(View.generateViewId());
        content.addView(webViewContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        secondScreen = new LinearLayout(context);
        secondScreen.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(context);
        // The comment container gets a generated id too, so a fragment can be placed into it, as
        // its getter says.
        container.setId(View.generateViewId());
        secondScreen.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(secondScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getWebViewContainer() {
        return webViewContainer;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getSecondScreen() {
        return secondScreen;
    }

    /** The container of the comment list's fragment. */
    public FrameLayout getContainer() {
        return container;
    }

    /** The comment list, once its fragment shows one. */
    public ListView getListView() {
        return findListView(container);
    }

    /**
     * Searches depth first. It returns the view itself if it is a ListView, otherwise the first
     * ListView found among the children in order. It returns null when there is none, for example
     * before the fragment's view is added.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void hideCommentArea() {
        // GONE, not INVISIBLE, so the second screen takes no space and the scroll range ends at
        // the recycler view.
        secondScreen.setVisibility(GONE);
    }

    public void showCommentArea() {
        secondScreen.setVisibility(VISIBLE);
    }

    public void setOnRootViewSrcollListener(OnRootViewScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The scroll view's own handling runs first; the listener is told only when one is set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
