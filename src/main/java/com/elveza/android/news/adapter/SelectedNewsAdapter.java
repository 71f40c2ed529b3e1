package com.elveza.android.news.adapter;

/**
 * The selected news kept for offline reading: the rows of a column's news list.
 */
public abstract class SelectedNewsAdapter extends NewsGroupAdapter {
}
