/*
 * Binds a data model and an adapter, both supplied by the owner, to a RecyclerView and a loading
 * view, and switches between list, spinner and message as the model reports results. Construct it
 * with an owner, then call initWithView or initWithProvider before refresh, reload or any
 * callback, because those rely on fields set there. The model is given the private dataListener,
 * which sends each result to this presenter's handler first and then, if the owner implements
 * EmptyStateView, to the owner. The adapter gets the model's data list, so rows change through the
 * model and show after notifyDataSetChanged.
 */
package com.elveza.android.display.presenter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.R;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.util.ResourceUtil;

/**
 * 负责列表页相关，不负责分页
 *
 * 需要分步骤初始化：
 * 1.设置拥有者{@code Owner};
 * 2.初始化，传入一个{@code PlainView};
 */
public class ListPresenter<M extends DataModel, A extends ListAdapter2> {
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * initWithProvider throws.
	 */
	private ListOwner<M, A> owner;
	protected M model;
	protected RecyclerView recyclerView;
	protected A adapter;
	protected DsyLoadingView loadingView;

	/**
	 * 数据状态回调
	 */
	private DataCallback dataListener = new DataCallback() {
		@Override
		public void onNoData(String message) {
			// The message argument is dropped; the text shown comes from getEmptyText.
			onNoData2();
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onNoData();
			}
		}

		@Override
		public void onSuccess(boolean success, boolean loadMoreEnabled, boolean dataChanged) {
			// Only dataChanged reaches onSuccess2, while the owner still receives all three flags.
			onSuccess2(dataChanged);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onSuccess(success, loadMoreEnabled, dataChanged);
			}
		}

		@Override
		public void onError(int what, String errorMsg, boolean success) {
			onError2(what, errorMsg, success);
			if (owner != null && owner instanceof EmptyStateView) {
				((EmptyStateView) owner).onError(what, errorMsg, success);
			}
		}
	};

	public ListPresenter() {
	}

	/**
	 * @param owner 使用ListPresenter持有者
	 */
	public ListPresenter(ListOwner<M, A> owner) {
		this.owner = owner;
	}

	/**
	 * 在此使用展示布局，其中需包含了RecyclerView和LoadingView
	 *
	 * 一般在Activity的onCreate和Fragment的onCreateView回调中调用初始化
	 *
	 * @param view 列表页面View，包含RecyclerView、LoadingView
	 */
	public void initWithView(View view) {
		checkNotNull(view, "to initialized view can not be null!");
		initWithProvider(new PlainViewProvider(view));
	}

	/**
	 * 使用展示提供者初始化，不过一般不需要直接调用
	 *
	 * {@code PlainView}可从layout文件中find得到，或者直接通过{@code View}构造
	 *
	 * @param viewProvider PlainView分装了一个展示的组成视图
	 */
	public void initWithProvider(PresenterEvent viewProvider) {
		checkNotNull(owner, "you must provide a nonnull owner before initialize!");
		checkNotNull(viewProvider, "to initialized viewProvider can not be null!");
		// Giving dataListener to the model is what routes its answers back to this presenter.
		model = owner.createRequestModel(dataListener);
		checkNotNull(model, "the owner must provide a nonnull listRequestModel before initialize!");
		recyclerView = viewProvider.getRecyclerView();
		checkNotNull(recyclerView, "the viewProvider must provide a nonnull RecyclerView!");
		adapter = owner.createAdapter();
		checkNotNull(adapter, "the owner must provide a nonnull adapter!");
		// Adapter and model share one list, so the adapter sees whatever the model loads.
		adapter.setDataList(model.getDataList());
		// The owner configures the RecyclerView before the adapter is attached to it.
		owner.bindRecyclerView(recyclerView);
		recyclerView.setAdapter(adapter);
		loadingView = viewProvider.getLoadingView();
		checkNotNull(loadingView, "the viewProvider must provide a nonnull LoadingView!");
		// The loading view's reload action runs reload, which hides the list until the next
		// answer.
		loadingView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
			@Override
			public void onReload() {
				reload();
			}
		});
	}

	/**
	 * Fails early with a descriptive NullPointerException, so a wrong setup order shows up during
	 * init instead of later.
	 */
	private static void checkNotNull(Object object, String message) {
		if (object == null)
			throw new NullPointerException(message);
	}

	/**
	 * 请求失败状态，使用不同的loadingView展示
	 *
	 * @param errCode 请求失败码
	 * @param msg 请求失败消息
	 */
	protected void onError2(int errCode, String msg, boolean isRealTime) {
		// The error is shown only when the list is empty. With rows present, the list shows the
		// old data and no error is shown; isRealTime is ignored.
		if (adapter.isEmpty()) {
			loadingView.showMessage(getErrorMessage(errCode, msg));
			if (recyclerView.getVisibility() != View.GONE)
				recyclerView.setVisibility(View.GONE);
		} else {
			if (recyclerView.getVisibility() != View.VISIBLE)
				recyclerView.setVisibility(View.VISIBLE);
			loadingView.hide();
		}
	}

	/**
	 * 无数据，使用不同的loadingView展示
	 */
	protected void onNoData2() {
		// The list is hidden and the adapter notified so it matches the model's list before the
		// empty text appears.
		if (recyclerView.getVisibility() != View.GONE)
			recyclerView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		loadingView.showMessage(getEmptyText());
	}

	/**
	 * 获取当前页无数据时的默认显示文字
	 * @return String
	 */
	protected String getEmptyText() {
		// The owner's text wins; a null owner, or null or empty text, falls back to the
		// dsy_tip_no_data string.
		String emptyText = null;
		if (owner != null)
			emptyText = owner.getEmptyText();
		if (TextUtils.isEmpty(emptyText)) {
			emptyText = ResourceUtil.getString(R.string.dsy_tip_no_data);
		}
		return emptyText;
	}

	/**
	 * 获取错误信息
	 */
	protected String getErrorMessage(int errorCode, String errorMessage) {
		// Returns the message as given; a subclass may override this to turn codes into text.
		return errorMessage;
	}

	/**
	 * 请求成功、有数据的情况
	 *
	 * @param dataChanged 数据是否已更新
	 */
	protected void onSuccess2(boolean dataChanged) {
		// Any success shows the list, hides the loading view and redraws, whatever dataChanged
		// says.
		if (recyclerView.getVisibility() != View.VISIBLE)
			recyclerView.setVisibility(View.VISIBLE);
		loadingView.hide();
		adapter.notifyDataSetChanged();
	}

	public DsyLoadingView getLoadingView() {
		return loadingView;
	}

	public A getAdapter() {
		return adapter;
	}

	/**
	 * 获取关联的数据模块
	 * @return M
	 */
	public M getModel() {
		return model;
	}

	/**
	 * 刷新数据，列表为空时才切换到loading状态
	 */
	public void refresh() {
		// With rows present the old list stays visible during the request instead of a spinner.
		if (adapter.isEmpty()) {
			loadingView.showLoading();
		}
		model.request();
	}

	/**
	 * 重新请求数据，会切换到loading状态
	 */
	public void reload() {
		// Unlike refresh, the list is hidden whatever it holds, so the spinner stands alone until
		// a callback arrives.
		loadingView.showLoading();
		if (recyclerView.getVisibility() != View.GONE)
			recyclerView.setVisibility(View.GONE);
		model.request();
	}
}
