package com.elveza.android.gubainfo.adapter;

import com.elveza.android.gubainfo.list.GInfoData;
import com.elveza.android.gubainfo.list.GListAdapter;
import com.elveza.android.gubainfo.network.bean.PostArticle;

import java.util.List;

/**
 * The rows of a post list fragment over its two lists (posts and their rows, kept in step by the
 * fragment), told when rows were added, changed or removed.
 */
public class PostListAdapter {

    private final GListAdapter listAdapter;

    public PostListAdapter(List<PostArticle> articles, List<GInfoData> infos) {
        listAdapter = new GListAdapter(articles, infos);
    }

    public GListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListType(int listType) {
        listAdapter.setListType(listType);
    }

    public void setStyleType(int styleType) {
        listAdapter.setStyleType(styleType);
    }

    public void notifyDataAddAll() {
        listAdapter.notifyDataSetChanged();
    }

    public void notifyDataChangedIndex(int position) {
        listAdapter.notifyDataSetChanged();
    }

    public void notifyDataDelete2Index(int position) {
        listAdapter.notifyDataSetChanged();
    }
}
