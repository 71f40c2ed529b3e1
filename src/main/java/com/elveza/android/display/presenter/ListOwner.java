package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;

/**
 * 持有一个列表数据的累，比如Activity、Fragment
 */
public interface ListOwner<M extends DataModel, A extends ListAdapter2> {
    /**
     * 创建listAdapter
     * @return listAdapter
     */
    A createAdapter();

    /**
     * Presenters call this before the adapter is attached, so the layout manager and decorations
     * can be set here.
     */
    void bindRecyclerView(RecyclerView recyclerView);

    /**
     * 创建{@code ListRequestModel}
     * @param callback 数据回调
     * @return listRequestModel
     */
    M createRequestModel(DataCallback callback);

    /**
     * 获取当前页无数据时的默认显示文字
     * @return String
     */
    String getEmptyText();

}
