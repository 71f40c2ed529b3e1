/*
 * Combines pull-to-refresh with the load-more list: an EMPtrLayout starts full requests, the
 * owner's adapter is wrapped in a LoadMoreAdapter whose footer asks for more pages, and a loading
 * view covers empty or failed states. Once the owner is set by constructor or setOwner,
 * initWithView or initWithProvider must run before any request, because the model, layouts and
 * adapters are created there. A pull runs the refresh listener and then model.request; the footer
 * runs model.requestMore and then the load-more listener. Model answers reach onNoData4,
 * onSuccess4 and onError4 through dataListener, which end the pull where needed and then forward
 * to an owner that implements EmptyStateView.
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
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.util.ResourceUtil;

/**
 * 下拉刷新
 */
public class PtrListPresenter<M extends DataModel, A extends ListAdapter2> {
	private ListOwner<M, A> owner;
	protected M model;
	protected RecyclerView recyclerView;
	protected LoadMoreAdapter loadMoreAdapter;
	protected A adapter;
	protected EMPtrLayout ptrLayout;
	protected DsyLoadingView loadingView;
	/**
	 * Optional hooks set by setRefreshListener and setLoadMoreListener; either may stay null, and
	 * both are checked before use.
	 */
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreListener;
	/**
	 * 数据状态回调
	 */
	private DataCallback dataListener = new DataCallback() {
		@Override
		public void onNoData(String errMsg) {
			onNoData4();
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onNoData();
			}
		}

		@Override
		public void onSuccess(boolean fromInit, boolean hasMore, boolean dataChanged) {
			// The first success flag is passed to onSuccess4 as its dataChanged argument; the
			// third flag only reaches the owner.
			onSuccess4(fromInit, hasMore);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onSuccess(fromInit, hasMore, dataChanged);
			}
		}

		@Override
		public void onError(int what, String errorMsg, boolean isServer) {
			onError4(what, errorMsg, isServer);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onError(what, errorMsg, isServer);
			}
		}
	};

	public void setOwner(ListOwner<M, A> owner) {
		this.owner = owner;
	}

	public PtrListPresenter() {
	}

	/**
	 * @param owner 使用ListPresenter持有者
	 */
	public PtrListPresenter(ListOwner<M, A> owner) {
		this.owner = owner;
	}

	/**
	 * 在此使用展示布局，其中需包含了RecyclerView和LoadingView
	 *
	 * @param view 下拉刷新页面View，包含RecyclerView、LoadingView
	 */
	public void initWithView(View view) {
		checkNotNull(view, "to initialized view can not be null!");
		// A LoadMoreViewProvider is passed where a PtrViewProvider is required, so it has to be of
		// that type and supply the pull layout as well.
		initWithProvider(new LoadMoreViewProvider(view));
	}

	/**
	 * 使用展示提供者初始化，不过一般不需要直接调用
	 *
	 * {@code PlainView}可从layout文件中find得到，或者直接通过{@code View}构造
	 *
	 * @param viewProvider PtrViewProvider分装了一个展示的组成视图
	 */
	public void initWithProvider(PtrViewProvider viewProvider) {
		checkNotNull(owner, "you must provide a nonnull owner before initialize!");
		checkNotNull(viewProvider, "to initialized viewProvider can not be null!");
		model = owner.createRequestModel(dataListener);
		checkNotNull(model, "the owner must provide a nonnull listRequestModel before initialize!");
		ptrLayout = viewProvider.getPtrLayout();
		checkNotNull(ptrLayout, "the viewProvider must provide a nonnull EMPtrLayout!");
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The refresh listener runs before model.request, and either may be absent.
				if (refreshListener != null) {
					refreshListener.onRefresh(ptrLayout);
				}
				if (model != null) {
					model.request();
				}
			}
		});
		recyclerView = viewProvider.getRecyclerView();
		checkNotNull(recyclerView, "the viewProvider must provide a nonnull RecyclerView!");
		adapter = owner.createAdapter();
		checkNotNull(adapter, "the owner must provide a nonnull adapter!");
		// The adapter shares the model's list and is then wrapped; only the wrapper is set on the
		// RecyclerView.
		adapter.setDataList(model.getDataList());
		loadMoreAdapter = new LoadMoreAdapter(adapter);
		loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {//加载更多回调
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
		// The loading view's reload action shows the spinner and requests again without starting
		// the pull.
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

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	protected void onError4(int what, String message, boolean isRefresh) {
		if (isRefresh) {
			// A failed full request always ends the pull with a failure result before choosing the
			// error page or keeping the rows; a failed page request leaves the pull untouched and
			// marks only the footer.
			ptrLayout.finishRefresh(false);
			if (adapter.isEmpty()) {
				loadingView.showMessage(getErrorMessage(what, message));//空白页展示网络错误，重新加载的页面
			} else {
				loadingView.hide();//非空白页展示网络错误，底部展示错误提示
			}
		} else {
			loadMoreAdapter.showLoadMoreFailed(ResourceUtil.getString(R.string.dsy_tip_load_more_failed));
		}
	}

	protected void onNoData4() {
		// Ends the pull, disables the footer and then shows the empty text from getEmptyText.
		ptrLayout.refreshComplete();
		loadMoreAdapter.setLoadMoreEnabled(false);
		loadingView.showMessage(getEmptyText());
	}

	/**
	 * 获取当前页无数据时的默认显示文字
	 * @return String
	 */
	protected String getEmptyText() {
		String emptyText = null;
		if (owner != null)
			emptyText = owner.getEmptyText();
		if (TextUtils.isEmpty(emptyText)) {
			// Falls back to the dsy_tip_no_data string when the owner is null or gives null or
			// empty text.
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

	/**
	 * 重新请求数据，加载更多需要重置首页数据，否则将会加载到未加载过的页面。
	 */
	public void resetLoadMore() {
		if (model != null) {
			// The next load-more starts from the first page again, and the footer stays off until
			// a success with more pages.
			model.resetPage();
		}
		if (loadMoreAdapter != null) {
			loadMoreAdapter.setLoadMoreEnabled(false);
		}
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
	 * Forgets the loaded rows (the model's list and the time of its last answer) and redraws.
	 */
	public void clearData() {
		// Requires init to have run, since model is used without a null check.
		model.reset();
		notifyDataChanged();
	}

	/**
	 * 获取LoadingView，一般在第一次请求无数据的情况下使用
	 */
	public DsyLoadingView getLoadingView() {
		return loadingView;
	}

	protected String getErrorMessage(int errorCode, String errorMessage) {
		return NetworkErrors.getErrorMessage(errorCode, errorMessage);
	}

	protected void onSuccess4(boolean dataChanged, boolean hasMore) {
		// Only a success whose first flag is set completes the pull and hides the loading view;
		// example: onSuccess(true, true, x) completes the pull, hides the loading view and enables
		// the footer.
		if (dataChanged) {
			ptrLayout.refreshComplete();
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
	 * The base returns false, so when paging ends the footer is disabled; a subclass returning
	 * true shows the no-more text instead.
	 */
	protected boolean hasMoreData() {
		return false;
	}

	protected String getNoMoreText() {
		return ResourceUtil.getString(R.string.dsy_tip_no_more_data);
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
	 * 获取RecyclerView
	 */
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * 获取PtrLayout
	 * @return EMPtrLayout
	 */
	public EMPtrLayout getPtrLayout() {
		return ptrLayout;
	}

	/**
	 * 获取关联的数据模块
	 * @return M
	 */
	public M getModel() {
		return model;
	}

	/**
	 * 用于页面为空，切换不同的显示
	 * 判断依据为纯数据列表适配器的数据是否为空
	 * @return boolean
	 */
	public boolean isEmpty2() {
		// Also true before init, while adapter is still null.
		return adapter == null || adapter.isEmpty();
	}

	/**
	 * 重新请求数据，会切换到loading状态
	 */
	public void reload() {
		// The spinner is shown whatever the list holds, and the pull layout is not started.
		loadingView.showLoading();
		model.request();
	}
}
