package com.elveza.android.ui.view.sliding;

/** A tap on a page of a {@link SlidingPlayView}. */
public interface SlidingItemClickListener {

    void onClick(int position);
}
