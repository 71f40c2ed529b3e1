/*
 * Adds a load-more footer to the list flow: the owner's adapter is wrapped in a LoadMoreAdapter,
 * the wrapper is what the RecyclerView shows, and reaching the footer calls model.requestMore and
 * then any loadMoreListener. Set the owner by constructor or setOwner, then call initWithView or
 * initWithProvider before anything that touches the model or views. Model answers come back
 * through dataListener, which calls onNoData3, onSuccess3 or onError3 before forwarding to an
 * owner that implements EmptyStateView. The third error flag decides whether a failure is shown in
 * the loading view or in the footer, and the success flags decide whether the footer stays
 * enabled.
 */
package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.display.R;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.util.ResourceUtil;

/**
 * 对ListPresenter功能进行扩充,包含上拉加载更多的功能
 */
public class LoadMoreListPresenter<M extends DataModel, A extends ListAdapter2> {
	private ListOwner<M, A> owner;
	protected M model;
	protected RecyclerView recyclerView;
	/**
	 * The wrapper that the RecyclerView holds; notifyDataChanged and all footer states go through
	 * it.
	 */
	protected LoadMoreAdapter loadMoreAdapter;
	protected A adapter;
	protected DsyLoadingView loadingView;
	private LoadMoreListener loadMoreListener;
	/**
	 * 数据状态回调
	 */
	private DataCallback dataListener = new DataCallback() {
		@Override
		public void onNoData(String what) {
			onNoData3();
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onNoData();
			}
		}

		@Override
		public void onSuccess(boolean isSuccess, boolean hasData, boolean what) {
			onSuccess3(isSuccess, hasData, what);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onSuccess(isSuccess, hasData, what);
			}
		}

		@Override
		public void onError(int errorId, String errorMsg, boolean isServer) {
			onError3(errorId, errorMsg, isServer);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onError(errorId, errorMsg, isServer);
			}
		}
	};

	/**
	 * Must run before init when the no-argument constructor is used, because initWithProvider
	 * requires a non-null owner.
	 */
	public void setOwner(ListOwner<M, A> owner) {
		this.owner = owner;
	}

	public LoadMoreListPresenter() {
	}

	/**
	 * @param owner 使用ListPresenter持有者
	 */
	public LoadMoreListPresenter(ListOwner<M, A> owner) {
		this.owner = owner;
	}

	/**
	 * 在此使用展示布局，其中需包含了RecyclerView和LoadingView
	 *
	 * @param view 列表页面View，包含RecyclerView、LoadingView
	 */
	public void initWithView(View view) {
		checkNotNull(view, "to initialized view can not be null!");
		initWithProvider(new LoadMoreViewProvider(view));
	}

	/**
	 * 使用展示提供者初始化，不过一般不需要直接调用
	 *
	 * {@code PlainView}可从layout文件中find得到，或者直接通过{@code View}构造
	 *
	 * @param viewProvider ViewProvider分装了一个展示的组成视图
	 */
	public void initWithProvider(PresenterEvent viewProvider) {
		checkNotNull(owner, "you must provide a nonnull owner before initialize!");
		checkNotNull(viewProvider, "to initialized viewProvider can not be null!");
		model = owner.createRequestModel(dataListener);
		checkNotNull(model, "the owner must provide a nonnull listRequestModel before initialize!");
		recyclerView = viewProvider.getRecyclerView();
		checkNotNull(recyclerView, "the viewProvider must provide a nonnull RecyclerView!");
		adapter = owner.createAdapter();
		checkNotNull(adapter, "the owner must provide a nonnull adapter!");
		adapter.setDataList(model.getDataList());
		// The data adapter is wrapped only after it has the model's list, and the wrapper, not
		// adapter, is set on the RecyclerView below.
		loadMoreAdapter = new LoadMoreAdapter(adapter);
		loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {//加载更多回调
				// The page request is started before the optional listener runs, and a null model
				// or listener is skipped.
				if (model != null) {
					model.requestMore();
				}
				if (loadMoreListener != null) {
					loadMoreListener.onLoadMore(recyclerView);
				}
			}
		});
		owner.bindRecyclerView(recyclerView);
		recyclerView.setAdapter(loadMoreAdapter);
		loadingView = viewProvider.getLoadingView();
		checkNotNull(loadingView, "the viewProvider must provide a nonnull LoadingView!");
		loadingView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
			@Override
			public void onReload() {
				reload();
			}
		});
	}

	private static void checkNotNull(Object object, String message) {
		if (object == null)
			throw new NullPointerException(message);
	}

	protected void onError3(int what, String message, boolean isRefresh) {
		// True means a full request failed, and the model's own emptiness picks between an error
		// page and keeping the rows; false means a page request failed, and only the footer shows
		// the failure text.
		if (isRefresh) {
			if(model.isEmpty())
			loadingView.showMessage(getErrorMessage(what, message));//空白页展示网络错误，重新加载的页面
			else
			loadingView.hide();//非空白页展示网络错误，底部展示错误提示
		} else {
			loadMoreAdapter.showLoadMoreFailed(ResourceUtil.getString(R.string.dsy_tip_load_more_failed));
		}
	}

	protected void onNoData3() {
		// The footer is disabled before the empty text shows; the RecyclerView's visibility is
		// left as it was.
		loadMoreAdapter.setLoadMoreEnabled(false);
		loadingView.showMessage(getEmptyText());
	}

	/**
	 * Example: onSuccess(true, false, x) hides the loading view, and since the base hasMoreData
	 * returns false the footer is disabled instead of showing the no-more text; onSuccess(false,
	 * true, x) leaves the loading view and enables the footer.
	 */
	protected void onSuccess3(boolean dataChanged, boolean hasMore, boolean dataUpdated) {
		if (dataChanged) {
			loadingView.hide();
		}
		if (!hasMore) {//获取完数据没有更多了
			if (hasMoreData()) {//本地有数据，展示没有更多了的提示
				loadMoreAdapter.showNoMoreData(getNoMoreText());
			} else {
				loadMoreAdapter.setLoadMoreEnabled(false);
			}
		} else {
			loadMoreAdapter.setLoadMoreEnabled(true);
		}
	}

	/**
	 * 设置没有更多数据的文案
	 */
	protected String getNoMoreText() {
		return ResourceUtil.getString(R.string.dsy_tip_no_more_data);
	}

	/**
	 * 当前如果有数据,即使没有更多数据需要加载显示"没有更多数据"的提示
	 * 否则不显示
	 * @return boolean
	 */
	protected boolean hasMoreData() {
		// The base answer is false; a subclass returning true makes onSuccess3 show getNoMoreText
		// in the footer when paging ends.
		return false;
	}

	/**
	 * 获取当前页无数据时的默认显示文字
	 * @return String
	 */
	protected String getEmptyText() {
		// Falls back to the dsy_tip_no_data string when the owner is null or gives null or empty
		// text.
		String emptyText = null;
		if (owner != null)
			emptyText = owner.getEmptyText();
		if (TextUtils.isEmpty(emptyText)) {
			emptyText = ResourceUtil.getString(R.string.dsy_tip_no_data);
		}
		return emptyText;
	}

	/**
	 * adapter刷新数据
	 */
	public void notifyDataChanged() {
		// Does nothing before init, while the wrapper is still null.
		if (loadMoreAdapter != null) {
			loadMoreAdapter.notifyDataSetChanged();
		}
	}

	protected String getErrorMessage(int errorCode, String errorMessage) {
		// Unlike ListPresenter, error codes here are mapped through NetworkErrors.
		return NetworkErrors.getErrorMessage(errorCode, errorMessage);
	}

	/**
	 * 刷新数据，列表为空时才切换到loading状态
	 */
	public void refresh() {
		// The spinner only covers an empty list; otherwise the rows stay visible while the request
		// runs.
		if (adapter.isEmpty()) {
			loadingView.showLoading();
		}
		model.request();
	}

	/**
	 * 显示加载更多失败状态下的提示数据信息，必须在错误回调之后使用
	 *
	 * @param message 提示信息
	 */
	public void showFooterMessage(String message) {
		if (loadMoreAdapter != null) {
			// Stops the footer's spinner and puts message in its place.
			loadMoreAdapter.setFooterLoading(false);
			loadMoreAdapter.setFooterText(message);
		}
	}

	/**
	 * 重新请求数据，会切换到loading状态
	 */
	public void reload() {
		// Always shows the spinner; unlike ListPresenter.reload, the list's visibility is not
		// touched.
		loadingView.showLoading();
		model.request();
	}

	/**
	 * 重新请求数据，加载更多需要重置首页数据，否则将会加载到未加载过的页面。
	 */
	public void resetLoadMore() {
		if (model != null) {
			// Resetting the page makes the next load-more start from the first page again; the
			// footer stays off until a success with more pages turns it back on.
			model.resetPage();
		}
		if (loadMoreAdapter != null) {
			loadMoreAdapter.setLoadMoreEnabled(false);
		}
	}

	/**
	 * 获取关联的数据模块
	 * @return M
	 */
	public M getModel() {
		return model;
	}

	/**
	 * 获取RecyclerView负责处理的Adapter对应的纯数据Adapter
	 * 需注意添加、改变（增删数据后使用）后要及时使用notify。
	 *
	 * @return A
	 */
	public A getAdapter() {
		return adapter;
	}

	/**
	 * 获取RecyclerView的adapter
	 * @return LoadMoreAdapter
	 */
	public LoadMoreAdapter getLoadMoreAdapter() {
		return loadMoreAdapter;
	}

	/**
	 * 获取RecyclerView
	 */
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public DsyLoadingView getLoadingView() {
		return loadingView;
	}

	/**
	 * 隐藏列表和LoadingView
	 */
	public void hideContent() {
		// Both views go GONE; showContent brings back only the list and leaves the loading view
		// hidden.
		if (recyclerView.getVisibility() != View.GONE) {
			recyclerView.setVisibility(View.GONE);
		}
		if (loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 只显示列表，不显示loadingView
	 */
	public void showContent() {
		if (recyclerView.getVisibility() != View.VISIBLE) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
}
