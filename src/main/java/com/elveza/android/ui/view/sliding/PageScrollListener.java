package com.elveza.android.ui.view.sliding;

/** What a {@link SlidingPlayView}'s pages do while the user or the play moves them. */
public interface PageScrollListener {

    /** The first page is reached. */
    void onScrollToLeft();

    /** The last page is reached. */
    void onScrollToRight();

    /** The pages are moving, by the percent of a page. */
    void onScroll(int percent);

    /** The pages came to rest. */
    void onScrollStoped();
}
