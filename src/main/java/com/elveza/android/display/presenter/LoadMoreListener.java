package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the list asks for its next page.
 */
public interface LoadMoreListener {
    void onLoadMore(RecyclerView recyclerView);
}
