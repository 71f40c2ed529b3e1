package com.elveza.android.porfolio.app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.porfolio.R;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;

/**
 * A pulled-to-refresh list of portfolios: the subclass makes the model and the adapter, the base
 * finds the list, the loading view and the pull layout ({@link #initView}) and hands each load's
 * outcome to {@link #onLoadSuccess}, {@link #onLoadEmpty} or {@link #onLoadError}.
 */
public abstract class PfListBaseFragment<M extends DataModel, A extends BaseAdapter> extends PfBaseFragment {

    protected M model;
    protected A adapter;
    protected ListView listView;
    protected DsyLoadingView loadingView;
    protected EMPtrLayout refreshView;

    private final DataCallback callback = new DataCallback() {
        @Override
        public void onNoData(String message) {
            onLoadEmpty();
        }

        @Override
        public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
            onLoadSuccess(model.isEmpty(), !hasMore);
        }

        @Override
        public void onError(int code, String message, boolean refresh) {
            onLoadError(NetworkErrors.getErrorMessage(code, message), !adapter.isEmpty());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel(callback);
        initAdapter();
    }

    protected abstract void initModel(DataCallback callback);

    protected abstract void initAdapter();

    /** Finds the list views in the page's view and shows the adapter; pulling the list refreshes it. */
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_pf);
        loadingView = (DsyLoadingView) view.findViewById(R.id.v_pf_loading);
        refreshView = (EMPtrLayout) view.findViewById(R.id.ptr_pf);
        listView.setAdapter(adapter);
        loadingView.setOnReloadListener(new com.elveza.android.display.ui.ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                refresh();
            }
        });
        refreshView.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    public abstract void refresh();

    protected abstract void onLoadSuccess(boolean empty, boolean topFull);

    protected abstract void onLoadEmpty();

    /** With rows shown the error is a toast; else the loading view tells it, and a tap reloads. */
    protected void onLoadError(String errorTip, boolean isToastTip) {
        refreshView.completeRefresh();
        if (isToastTip) {
            loadingView.hide();
            Toast.makeText(activity, errorTip, Toast.LENGTH_SHORT).show();
        } else {
            loadingView.showMessage(errorTip);
        }
    }
}
