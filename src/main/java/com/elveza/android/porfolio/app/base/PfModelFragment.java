package com.elveza.android.porfolio.app.base;

import android.support.v7.widget.RecyclerView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.base.BaseFragment;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.ModelManager;
import com.elveza.android.display.model.callback.DataCallback;

/**
 * A portfolio page whose lists load through display models: the models it makes are kept by its
 * {@link ModelManager} and let go with the page. As the owner of a list presenter it hands on the
 * presenter's calls to its own hooks: the list's model, adapter and setup, and each load's outcome
 * ({@code onLoad...} and {@code onRequest...}).
 */
public abstract class PfModelFragment extends BaseFragment {

    private final ModelManager modelManager = new ModelManager();

    public ModelManager getModelManager() {
        return modelManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        modelManager.release();
    }

    public DataModel createRequestModel(DataCallback callback) {
        return onCreateModel(callback);
    }

    public ListAdapter2 createAdapter() {
        return onCreateAdapter();
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        onSetupRecyclerView(recyclerView);
    }

    public String getEmptyText() {
        return null;
    }

    public DataModel onCreateModel(DataCallback callback) {
        return null;
    }

    public ListAdapter2 onCreateAdapter() {
        return null;
    }

    public void onSetupRecyclerView(RecyclerView recyclerView) {
    }

    /** The key under which the list keeps its paging, or null for none. */
    public String getLoadMoreKey() {
        return null;
    }

    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        onRequestSuccess(refresh, hasMore, dataChanged);
        onLoadSuccess(refresh, hasMore, dataChanged);
    }

    public void onNoData() {
        onRequestNoData();
        onLoadEmpty();
    }

    public void onError(int code, String message, boolean refresh) {
        onRequestError(code, message, refresh);
        onLoadError(code, message, refresh);
    }

    public void onRequestSuccess(boolean isRefresh, boolean isForce, boolean isCache) {
    }

    public void onRequestNoData() {
    }

    public void onRequestError(int errorCode, String errorMessage, boolean isRefresh) {
    }

    public void onLoadSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
    }

    public void onLoadEmpty() {
    }

    public void onLoadError(int errorCode, String message, boolean refresh) {
    }
}
