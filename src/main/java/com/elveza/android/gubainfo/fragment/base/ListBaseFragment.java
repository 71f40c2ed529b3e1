/*
 * Drives a paged list screen that loads pages over HTTP and shows a login panel, an error panel or
 * an end-of-list footer. Subclasses supply the page URLs, loadData, isListEmpty and
 * lastRequestHasData. doRefresh resets to page 1 and doGetDown advances one page; both go through
 * send, and mPageChangeFlag tells the later result handling which of the two is running. The first
 * load is lazy: onActivityCreated and setUserVisibleHint both call lazyLoadData, which acts only
 * once the view exists and the page is visible. A local broadcast receiver is registered on resume
 * and unregistered on pause, so other screens can trigger a refresh.
 */
package com.elveza.android.gubainfo.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.network.req.ReqPackage;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.ui.ListRefreshResult;
import com.elveza.android.gubainfo.ui.LoginLayout;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.pullablelist.PullableListListener;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.AppContext;
import com.elveza.service.guba.manager.GubaRequestManager;

public abstract class ListBaseFragment extends ParentFragment {

	/** fragment绑定参数 **/
	/** list页面刷新ID标识 **/
	public static final String TAG_REFRESH_ID = "refreshId";
	/** 刷新GubaTab动作 **/
	public static final String ACTION_REFRESH = "com.action.gubainfo.refresh";
	/** 刷新结束动作 **/
	public static final String ACTION_REFRESH_END = "com.action.gubainfo.refresh.end";

	/**
	 * Resolved from the runtime subclass, so each subclass gets its own prefix for getKey.
	 */
	protected final String KEY_HEAD = getClass().getSimpleName();
	protected View mRoot;
	/** 刷新编号 **/
	protected int mRefreshId;
	/** 刷新时第一个请求的Id **/
	protected int mFirstRequestId;
	/** 页码变动Flag,0=刷新,1=加载更多 **/
	protected int mPageChangeFlag = 0;
	/** 当前页码 **/
	public int mPageId = 1;
	/** 每页数量 **/
	protected final int PAGECOUNT = 20;
	/** 加载更多时传给getOnGetDownUrl的最后一条Id **/
	protected String mLastGetId;
	protected HttpRequest mRequest;
	protected GListView mListView;

	protected LayoutInflater inflater;
	protected EMPtrLayout mPtrLayout;
	/**
	 * 是否已加载过
	 */
	protected boolean mHasLoadedOnce;
	/** listview经常出现的tips **/
	protected ErrorLayout mViewError;
	/** 请求要先登录的情况 **/
	protected LoginLayout loginLayout;

	protected PullableListListener mListener;

	protected FrameLayout flListHeadView;
	protected RelativeLayout rlListLayout;

	private Button mTopBtn;


	@Override
	public void onAttach(Activity activity) {
		// Without arguments mRefreshId stays at 0 until a refresh broadcast sets it.
		super.onAttach(activity);
		Bundle datas = getArguments();
		if (datas != null) {
			mRefreshId = datas.getInt(TAG_REFRESH_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The root view is inflated once and reused when the view is recreated; on reuse initView
		// is skipped and the list is scrolled back to its first row instead.
		if (mRoot == null) {
			mRoot = this.inflater.inflate(R.layout.fragment_gubainfo_base_list, container, false);
			initView();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mListView.setSelection(0);
				}
			});
		}
		// A reused root may still be attached to its old container, and Android rejects adding a
		// view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRoot.getParent();
		if (parent != null) {
			parent.removeView(mRoot);
		}
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle outState) {
		super.onActivityCreated(outState);
		lazyLoadData();
	}

	@Override
	public void onCustomResumed() {
		super.onCustomResumed();
		// A list that needs login hides the list and error panel and shows the login panel;
		// otherwise the list returns, and if the login panel had been showing the pull layout
		// scrolls to top.
		if (!isLogin() && mustLogin()) {
			if (!isLogin() && mustLogin()) {
				mListView.setVisibility(View.GONE);
				mViewError.setVisibility(View.GONE);
				setLoginLayoutvisable(View.VISIBLE);
			}
		} else {
			mListView.setVisibility(View.VISIBLE);
			if (loginLayout.getVisibility() == View.VISIBLE) {
				mPtrLayout.scrollToTop();
			}
			setLoginLayoutvisable(View.GONE);
		}
		try {
			if (mActivity != null) {
				IntentFilter filter = new IntentFilter(ACTION_REFRESH);
				LocalBroadcastUtil.registerReceiver(mActivity.getApplicationContext(), receiver,
						filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			lazyLoadData();
		}
	}

	/**
	 * 数据懒加载
	 */
	protected void lazyLoadData() {
		// The flag is set before loading so later visibility changes never load again; getView is
		// null until onCreateView returns, which is why both lifecycle paths call this.
		if (!mHasLoadedOnce && getUserVisibleHint() && getView() != null) {
			mHasLoadedOnce = true;

			if (!isLogin() && mustLogin()) {
				mListView.setVisibility(View.GONE);
				setLoginLayoutvisable(View.VISIBLE);
			} else if (canRefreshAuto()) {
				loadData();
				mPtrLayout.scrollToTop();
			}
		}
	}

	protected abstract void loadData();

	protected boolean mustLogin() {
		// Types 1, 2, 4 and 6 load without login; every other type, including the default 0 from
		// getListType, requires it.
		return getListType() != 1 && getListType() != 2 && getListType() != 4
				&& getListType() != 6;
	}

	@Override
	public void onCustomPaused() {
		super.onCustomPaused();
		if (mPtrLayout != null) {
			// A pending pull refresh is cancelled on pause; during load-more a spinning footer is
			// reset by re-enabling load-more.
			if (mPageChangeFlag == 0) {
				mPtrLayout.cancelRefresh();
			} else {
				if (mPtrLayout.isFooterLoading()) {
					mPtrLayout.setLoadMoreEnabled(true);
				}
			}
		}
		LocalBroadcastUtil.unregisterReceiver(mActivity.getApplicationContext(), receiver);
	}

	protected String getKey(String keyHead) {
		// Example: a subclass named NewsFragment on page 1 gets "NewsFragment" followed by its
		// refresh URL for 20 rows, page 1.
		return keyHead + getOnRefreshUrl(PAGECOUNT, mPageId);
	}

	public abstract String getOnRefreshUrl(int countPerPage, int pageId);

	public abstract String getOnGetDownUrl(int countPerPage, int pageId, String lastId);

	protected abstract boolean isListEmpty();

	private void initView() {
		mTopBtn = (Button) mRoot.findViewById(R.id.gubainfo_list_top_btn);
		mPtrLayout = (EMPtrLayout) mRoot.findViewById(R.id.ptr_frame_layout);
		mPtrLayout.setLastUpdateTimeRelateObject(this);
		mListView = (GListView) mRoot.findViewById(R.id.listview);
		rlListLayout = (RelativeLayout) mRoot.findViewById(R.id.rlList);
		flListHeadView = (FrameLayout) mRoot.findViewById(R.id.flListHeadView);
		initTip();
		initListView();
	}

	private void initTip() {
		mViewError = (ErrorLayout) mRoot.findViewById(R.id.view_error);
		if (!isViewErrorInCenter()) {
			mViewError.setNotInCenter();
		}
		mViewError.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewError.setVisibility(View.GONE);
				refresh();
			}
		});
		loginLayout = (LoginLayout) mRoot.findViewById(R.id.gubainfo_login_layout);
		loginLayout.setActivity(getActivity());
	}

	protected abstract void initListView();

	public void doRefresh() {
		mPageChangeFlag = 0;
		mPageId = 1;
		send();
	}

	public void doGetDown() {
		// The page is advanced before sending; handTip steps it back if the load fails, so a retry
		// asks for the same page.
		mPageId += 1;
		mPageChangeFlag = 1;
		send();
	}

	protected void send() {
		String pUrl;
		// On load-more, an empty down URL falls back to the refresh URL with the already advanced
		// page number, so paging also works for lists that ignore mLastGetId.
		if (mPageChangeFlag == 0) {
			pUrl = getOnRefreshUrl(PAGECOUNT, mPageId);
		} else {
			pUrl = getOnGetDownUrl(PAGECOUNT, mPageId, mLastGetId);
			if (StringUtils.isEmpty(pUrl)) {
				pUrl = getOnRefreshUrl(PAGECOUNT, mPageId);
			}
		}
		String orgUrl  = ReqPackage.getEndUrl(pUrl);
		mRequest = GubaRequestManager.getInstance().request(
				orgUrl, ReqPackage.getParams(pUrl));
		// Only a refresh records its request id, so the first-page request can be told apart from
		// later load-more requests.
		if (mPageChangeFlag == 0) {
			mFirstRequestId = mRequest.requestId;
		}
	}

	protected abstract boolean lastRequestHasData();

	public void refresh() {
		// Only scrolls the pull layout to the top; it does not call doRefresh or send itself.
		if (mListView != null) {
			mPtrLayout.scrollToTop();
		}
	}

	public String getErrorBtnText() {
		return "点击重试";
	}

	public String getErrorTxtText() {
		return "数据加载失败";
	}

	protected boolean canViewErrorShow() {
		// List type 4 never shows the full-size error panel and falls back to footer messages.
		return getListType() != 4;
	}

	protected boolean isViewErrorInCenter() {
		return true;
	}

	protected boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * 是否允许第一次加载完成后把ListView的Handler设为空
	 */
	protected boolean canPassHandlerListView() {
		return true;
	}

	protected boolean mustShowTheEndTip() {
		return !isListEmpty();
	}

	public boolean canRefreshAuto() {
		return true;
	}

	protected boolean isNotPassedHandlerListView = false;
	/**
	 * Network failure path: broadcasts ACTION_REFRESH_END with mRefreshId so the screen that asked
	 * for the refresh can stop waiting, ends the pull or re-enables load-more depending on
	 * mPageChangeFlag, then shows the tip and reports -1 to the listener.
	 */
	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(ACTION_REFRESH_END);
			i.putExtra(TAG_REFRESH_ID, mRefreshId);
			LocalBroadcastUtil.sendBroadcast(mActivity, i);
			if (mListView != null) {
				if (mPageChangeFlag == 0) {
					mPtrLayout.finishRefresh(false);
				} else {
					mPtrLayout.setLoadMoreEnabled(true);
				}

			}
			handTip(ErrorType.NET_ERROR);
			if (mListener != null) {
				mListener.onMoreDataLoadComplete(-1);
			}
		}
	};

	/**
	 * Same sequence as exceptionHandler, but the tip shown is DATA_ERROR.
	 */
	protected Handler dataErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(ACTION_REFRESH_END);
			i.putExtra(TAG_REFRESH_ID, mRefreshId);
			LocalBroadcastUtil.sendBroadcast(mActivity, i);
			int type = msg.what;
			if (mListView != null) {
				if (mPageChangeFlag == 0) {
					mPtrLayout.finishRefresh(false);
				} else {
					mPtrLayout.setLoadMoreEnabled(true);
				}
			}
			handTip(ErrorType.DATA_ERROR);
			if (mListener != null) {
				mListener.onMoreDataLoadComplete(-1);
			}
		}
	};

	public void setLoginLayoutvisable(int vis) {
		loginLayout.setVisibility(vis);
	}

	/**
	 * 刷新广播接收
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// The broadcast's refresh id, or 0 if absent, replaces mRefreshId, so the next
		// ACTION_REFRESH_END this fragment sends carries the id of the request it answers.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_REFRESH)) {
				// refreshId 指当前传递回来的广播里面所包含的刷新编号,即需要刷新的队列id.
				mRefreshId = intent.getIntExtra(TAG_REFRESH_ID, 0);
				refresh();
			}
		}

	};
	/**
	 * list的类型
	 */
	public int getListType() {
		// The default 0 makes mustLogin true and canViewErrorShow true; subclasses override it to
		// change both.
		return 0;
	}

	/**
	 * 样式类型
	 */
	public int getStyleType() {
		return 0;
	}

	/**
	 * listview经常出现的tips的类型
	 */
	public static enum ErrorType {
		/** 网络错误 **/
		NET_ERROR,
		/** 数据错误 **/
		DATA_ERROR,
		/** 正常 **/
		NORMAL
	}

	/**
	 * 数据处理-tip
	 */
	protected final void handTip(ErrorType errorType) {
		// Does nothing before the view exists, and nothing while the login panel is showing for a
		// list that needs login, so no tip covers that panel.
		if (mListView != null) {
			if (mustLogin() && !isLogin() && loginLayout.getVisibility() == View.VISIBLE) {
				return;
			}

			switch (errorType) {
			case NET_ERROR:
				// An empty list gets the full error panel and load-more is turned off. Otherwise
				// the page rolls back and never goes below 1: a failed load-more of page 3 leaves
				// mPageId at 2, so the next doGetDown asks for page 3 again.
				if (isListEmpty() && canViewErrorShow()) {
					if (mViewError != null) {
						mViewError.showNetError();
					}
					mPtrLayout.setLoadMoreEnabled(false);
				} else {
					mPageId -= 1;
					if (mPageId < 1) {
						mPageId = 1;
					}
					mPtrLayout.showFooterMessage("加载失败，点击重试~");
					if (mViewError != null) {
						mViewError.setVisibility(View.GONE);
					}
				}
				break;
			case DATA_ERROR:
				if (isListEmpty() && canViewErrorShow()) {
					if (mViewError != null) {
						mViewError.showNoData(getErrorTxtText(), getErrorBtnText());
					}
					mPtrLayout.setLoadMoreEnabled(false);
				} else {
					mPageId -= 1;
					if (mPageId < 1) {
						mPageId = 1;
					}

					mPtrLayout.showFooterMessage(getErrorTxtText());
					if (mViewError != null) {
						mViewError.setVisibility(View.GONE);
					}
				}
				break;
			case NORMAL:
				if (isListEmpty() && canViewErrorShow()) {
					if (mViewError != null) {
						mViewError.showNoData(getErrorTxtText(), getErrorBtnText());
					}
					mPtrLayout.setLoadMoreEnabled(false);
				} else {
					// When the last request brought no rows, an end footer is shown if
					// mustShowTheEndTip holds or auto load-more is off; the fallback texts apply
					// only when a subclass makes getErrorTxtText return empty text.
					if (!lastRequestHasData()) {
						if (mustShowTheEndTip() || !mPtrLayout.isAutoLoadMore()) {
							String endTip = getErrorTxtText();
							if (TextUtils.isEmpty(endTip)) {
								endTip = "到底啦";
							}
							mPtrLayout.showFooterEnd(endTip);
						} else {
							// Reached when mustShowTheEndTip is false and auto load-more is on;
							// with the default mustShowTheEndTip that means the list is empty and
							// canViewErrorShow returned false.
							if (isListEmpty()) {
								String endTip = getErrorTxtText();
								if (TextUtils.isEmpty(endTip)) {
									endTip = "没数据哦";
								}
								mPtrLayout.showFooterEnd(endTip);
							} else {
								mPtrLayout.setLoadMoreEnabled(false);
							}
						}
					} else {
						// The last page had rows, so more may follow and load-more stays on.
						mPtrLayout.setLoadMoreEnabled(true);
					}
					if (mViewError != null) {
						mViewError.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}

	protected Button getTopBtn() {
		// The button is looked up again if it was not found when the view was set up.
		if (mTopBtn == null) {
			mTopBtn = (Button) mRoot.findViewById(R.id.gubainfo_list_top_btn);
		}
		return mTopBtn;
	}

    protected boolean mRefreshPopEnable = false;
    
    public void setRefreshPopEnable(boolean v){
    	this.mRefreshPopEnable = v;
    }
    
    boolean isResultAnimationComplete = true;
    protected void showListRefreshPopResult(CharSequence msg){
    	// The flag allows only one result popup at a time; it is cleared only when the animation
    	// ends and the popup is removed.
    	if(isResultAnimationComplete){
    		isResultAnimationComplete = false;
    		final ListRefreshResult llResult = new ListRefreshResult(mActivity,msg);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The popup is measured without limits to get its natural height h, which sets both
			// the layout shift and the scroll distance.
			llResult.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			final int h = llResult.getMeasuredHeight();
			final Scroller scroller = new Scroller(AppContext.getContext());
			((ViewGroup) mRoot).addView(llResult, params);

            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPtrLayout.getLayoutParams();
            final int lastTopMargin = layoutParams.topMargin;
            final int lastBottomMargin = layoutParams.bottomMargin;
			// The pull layout moves down by h while its bottom margin becomes -h, so it slides
			// without shrinking and the popup fills the gap above it.
			layoutParams.topMargin = lastTopMargin+h;
			layoutParams.bottomMargin = -h + lastBottomMargin;
			mPtrLayout.setLayoutParams(layoutParams);
            final int top = mPtrLayout.getTop();
            final int bottom = mPtrLayout.getBottom();
            final int left = mPtrLayout.getLeft();
            final int right = mPtrLayout.getRight();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 100){
						// Message 100 arrives 2000 ms after the popup appears and starts a 1000 ms
						// scroll over h.
						scroller.startScroll(0, 0, 0, h, 1000);
						sendEmptyMessage(0);
					}else{
						// Each frame lays out both views by hand and posts itself again until the
						// scroll ends or the fragment is hidden. Example with h = 60: at currY 30
						// the pull layout sits 30 below its top and the popup spans -30 to 30.
						if(isVisible() && scroller.computeScrollOffset() && !scroller.isFinished()){
							final int currY = scroller.getCurrY();
							final int offset = h - scroller.getCurrY();
							mPtrLayout.layout(left, top + offset, right, bottom + offset);
							llResult.layout(left, -currY, right, h - currY);
							sendEmptyMessage(0);
						}else{
							// Restoring the saved margins and removing the popup returns the
							// layout to its state before the popup.
							layoutParams.topMargin = lastTopMargin;
							layoutParams.bottomMargin = lastBottomMargin;
							mPtrLayout.setLayoutParams(layoutParams);
							((ViewGroup) mRoot).removeView(llResult);
							isResultAnimationComplete = true;
						}
					}
				}
			};
			handler.sendEmptyMessageDelayed(100, 2000);
    	}
	}

}
