/*
 * Shows one forum post: a header with author info and like button, the post body as HTML in an
 * embedded WebView, a reply-list child fragment, and a bottom bar for share, jumping to comments,
 * replying and a "more" menu. loadData first fills the screen from the session cache and then asks
 * GubaRequestManager for fresh content and HTML; results come back through onEvent. onEvent
 * matches each result to the request id saved when the request was sent, then caches and renders
 * it. Links tapped inside the HTML go through MyWebViewClient to handUrl, which parses
 * app-specific link formats and opens the matching screen. The loading cover is removed only after
 * both the content header and the WebView measurement have finished.
 */
package com.elveza.android.gubainfo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountInfo;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.activity.GubaWebViewAcitivity;
import com.elveza.android.gubainfo.activity.ReplyDialogActivity;
import com.elveza.android.gubainfo.db.manager.GubaSessionManager;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.init.RegisterInit;
import com.elveza.android.gubainfo.manager.ContentBannerManager;
import com.elveza.android.gubainfo.manager.GubaReplyCommonManager;
import com.elveza.android.gubainfo.manager.GubaVoteManager;
import com.elveza.android.gubainfo.network.bean.ArticleContent;
import com.elveza.android.gubainfo.network.bean.ArticleContentPost;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.ReplyComment;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.android.gubainfo.network.util.ArticleContentPostUtils;
import com.elveza.android.gubainfo.text.span.MyReplaceSpan;
import com.elveza.android.gubainfo.ui.BottomMorePopWindow;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubainfo.ui.GubaArcicleWebView;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubainfo.util.db.DraftsDataCache;
import com.elveza.android.gubalib.R;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebViewHolder;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.lib.attachment.AttachmentViewer;
import com.elveza.android.lib.h5.WebH5JsPresenter;
import com.elveza.android.lib.h5.util.Debug;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.ui.LKHScrollView;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.config.GubaConfig;
import com.elveza.config.JuBaoConfig;
import com.elveza.service.guba.api.GubaFragmentType;
import com.elveza.service.guba.api.GubaFunction;
import com.elveza.service.guba.api.GubaInvoker;
import com.elveza.service.guba.api.GubaInvokerFactory;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.api.commands.Command;
import com.elveza.service.guba.event.GubaEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import org.json.JSONObject;

import java.util.ArrayList;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 文章内容页
 */
public class GubaContentFragment extends ParentFragment {

	/**
	 * Argument keys. onAttach reads the post id, type, comment flag and fake-post flag from them,
	 * and onActivityCreated reuses several of them to build the reply-list child's arguments.
	 */
	public static final String TAG_IS_COMMENT = "isComment";
	public static final String TAG_NEWS_POST_TYPE = "posttype";
	public static final String TAG_POST_TYPE = "type";
	public static final String TAG_POST_ID = "mainpostid";
	public static final String TAG_IS_GUBACONTENT = "is_gubacontent";
	public static final String TAG_FORWARD_COUNT = "forward_count";
	public static final String TAG_COMMENT_COUNT = "commen_tcount";
	public static final String TAG_IS_FAKE_POST = "isFakePost";
	/**
	 * Uses the runtime class name, so a subclass gets its own cache keys and never reads this
	 * class's cached entries.
	 */
	protected final String KEY_HEAD = getClass().getSimpleName();
	protected final String KEY_CONTENT = KEY_HEAD + "_content";
	protected final String KEY_CONTENT_HTML = KEY_HEAD + "_contentHtml";
	protected View mRoot;
	/**
	 * mPostId comes from the arguments. mPostIdReturn is the id the server returns in the post,
	 * and it is used for sharing, liking and the report page URL.
	 */
	protected String mPostId, mPostIdReturn;
	protected String mPostType;

	protected GTitleBar mTitleBar;
	protected FrameLayout frameLayout;
	protected GubaSessionManager sessionManager;
	protected ArticleContent mArticleContent;
	protected Bitmap share_bitmap = null;
	protected InputMethodManager mInputMethodManager;

	protected ErrorLayout mViewError;

	protected String mCommentCount, mForwardCount, mReadCount;
	/**
	 * Look-author mode, toggled from the more menu and passed to the reply list with
	 * SET_LOOK_AUTHOR.
	 */
	protected int mSort = -1;
	protected boolean mIsComment;
	protected boolean mIsCollected, mIsLiked;
	protected boolean mIsLookAuthor = false;
	/**
	 * Set to false for 500 ms by sendForwardClickHandler after any handled in-page link. A forward
	 * link that arrives while it is false is not handled as a forward.
	 */
	protected boolean isForwardCanClick = true;
	protected boolean isDataCompleted = false;
	protected boolean isNetError = false;
	protected boolean isWebError = false;

	protected BottomMorePopWindow mPopWindow;
	private View mContainerView;
	protected View mHeadView;
	protected LinearLayout mHeadLLTop;
	protected ImageView mHeadImgLogo;
	protected TextView mHeadTxtName;
	protected ImageView mHeadImgArrow;
	protected TextView mHeadTxtLevel;
	protected TextView mHeadTxtGuba;
	protected TextView mHeadTxtGubaReadCount;
	protected TextView mHeadTxtTime;
	protected TextView mHeadTxtFrom;
	protected GubaArcicleWebView mHeadWebView;
	protected RelativeLayout mHeadTop;
	protected LinearLayout mHeadUserInflu;
	protected RatingBar mHeadUserInfluLevel;
	protected LinearLayout mHeadUserInfluTxt;
	protected TextView mHeadUserAge;
	protected TextView mHeadUserBlackType;
	protected LinearLayout mHeadUserLike;
	protected ImageView mHeadLikePicture;
	protected TextView mHeadLikeCounts;
	protected View mBottomView;
	protected LinearLayout mBottomShare;
	protected LinearLayout mBottomPinglun;
	protected TextView mBottomPinglunCount;
	protected LinearLayout mBottomReply;
	protected LinearLayout mBottomMore;
	protected ImageView mBootomMoreImg;
	LKHScrollView mScrollView;
	int mLastSy;

	private GubaInvoker mReplyListFragmentCommon;
	private ContentBannerManager mContentBannerManager;
	protected DraftsDataCache mDraftsDataCache;
	protected String mContentHtml;

	/**
	 * Ids of the latest request of each kind. onEvent drops any event whose requestId does not
	 * match, so results of older or foreign requests are ignored; each new send overwrites the
	 * stored id.
	 */
	private int mContentReqId;
	private int mContentHtmlReqId;
	private int mDeleteArticleReqId;
	private int mCollectArticleReqId;
	private int mCancelCollectArticleReqId;
	private int mRePortPostReqId;
	private int mReplyAuthorityReqId;

	/**
	 * Both flags must be true before hideLoadingPage reveals the page. They are set by
	 * handerContent and by the WebView's measured-size callback, which can finish in either order.
	 */
	private boolean mIsContentLoaded;
	private boolean mIsWebLoaded;
	// 是否允许回帖
	private boolean mIsReplyAuthorityEnable = true;
	/**
	 * Fake posts load from a separate HTML endpoint, get no reply list, bottom bar or like action,
	 * and show a separate header label.
	 */
	private boolean mIsFakePost = false;

	/**
	 * Abstract text of the last share, kept so doShareReport can send it once the share event
	 * arrives.
	 */
	private String mCurrentShareContent;

	/**
	 * Receives the WebView's page, chrome, download, lifecycle and activity-result callbacks so
	 * the H5 bridge can act on the embedded page.
	 */
	private WebH5JsPresenter webH5JSPresenter = new WebH5JsPresenter();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Called before the arguments are read, so whatever it sets up is in place before any
		// request is built.
		RegisterInit.init();
		Bundle b = getArguments();
		if (b != null) {
			mPostId = b.getString(TAG_POST_ID);
			mIsComment = b.getBoolean(TAG_IS_COMMENT, false);
			mPostType = b.getString(TAG_NEWS_POST_TYPE);
			// Post type falls back from the news key to the plain key, then to "0". For example,
			// arguments with only type="2" give mPostType "2", and no type at all gives "0".
			if (TextUtils.isEmpty(mPostType))
				mPostType = b.getString(TAG_POST_TYPE);
			if (TextUtils.isEmpty(mPostType))
				mPostType = "0";
			mIsFakePost = b.getBoolean(TAG_IS_FAKE_POST, false);
		}
		mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, so initView runs only once per
		// fragment instance.
		if (mRoot == null) {
			mRoot = inflater.inflate(R.layout.fragment_gubainfo_content, container, false);
			initView();
		}
		ViewGroup parent = (ViewGroup) mRoot.getParent();
		// A reused root may still be attached to the previous container. It is detached here
		// because a view can have only one parent.
		if (parent != null) {
			parent.removeView(mRoot);
		}
		// Created on every onCreateView and closed in onDestroy. loadData, which runs next in
		// onActivityCreated, depends on it.
		sessionManager = new GubaSessionManager(mActivity);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleBar.startTitleProgress();
		// loadData runs before the reply list exists, so any handerContent call it makes from
		// cache skips the child commands. The child sees those cached counts only through the
		// bundle built below.
		loadData();
		// The reply list is not built for fake posts, so mReplyListFragmentCommon stays null and
		// every child command later in this class is skipped.
		if (!mIsFakePost) {

			mReplyListFragmentCommon = GubaInvokerFactory.getInstance().create(GubaFragmentType.REPLY_LIST);
			Bundle b = new Bundle();
			b.putString(TAG_POST_ID, mPostId);
			b.putString(TAG_POST_TYPE, mPostType);
			// These counts are set only if cached content was rendered during loadData; otherwise
			// they are null. Later renders push updated counts through SET_COUNTS.
			b.putString(TAG_COMMENT_COUNT, mCommentCount);
			b.putString(TAG_FORWARD_COUNT, mForwardCount);
			b.putBoolean(TAG_IS_GUBACONTENT, true);

			Fragment fragment = mReplyListFragmentCommon.invoke(Command.FRAGMENT, (Void) null);
			fragment.setArguments(b);

			// Lets the child drive this fragment's title-bar spinner. Other commands from the
			// child are ignored and return null.
			mReplyListFragmentCommon.invoke(Command.SET_LISTENER, new GubaInvoker() {
				@Override
				public <I, O> O invoke(GubaFunction<I, O> function, I input) {
					if (function == Command.START_PROGRESS) {
						mTitleBar.startTitleProgress();
					} else if (function == Command.CLOSE_PROGRESS) {
						mTitleBar.closeTitleProgress();
					}
					return null;
				}
			});

			// Places the reply list inside the R.id.container view, which initListView stores as
			// mContainerView for show and hide.
			getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	protected void onCustomResumed() {
		super.onCustomResumed();
		// Forwards the custom resume and pause hooks so the H5 presenter follows the fragment's
		// visibility.
		webH5JSPresenter.onResume();
	}

	@Override
	public void onCustomPaused() {
		super.onCustomPaused();
		webH5JSPresenter.onPause();
		if (mTitleBar != null) {
			// Stops a spinner left running by a request that has not yet completed when the page
			// is paused.
			mTitleBar.closeTitleProgress();
		}
	}

	protected void loadData() {
		// Runs first because its return value picks the HTML staleness limit. With no cached
		// content it returns false, so the shorter limit applies.
		boolean isNormalType = loadContentData();
		mContentHtml = sessionManager.select(getKey(KEY_CONTENT_HTML), String.class);
		// Cached HTML is shown at once and refetched only if too old: after 86,400,000 ms (24
		// hours) for a normal post and 300,000 ms (5 minutes) otherwise. Without a cache the HTML
		// is always requested.
		if (StringUtils.isNotBlank(mContentHtml)) {
			handerContentHtml();
			long saveTime = sessionManager.getSaveTime(getKey(KEY_CONTENT_HTML));
			if (isNormalType && GubaUtils.isSaveTooLong(saveTime, 86400000L)) {
				sendContentHtml();
			} else if (!isNormalType && GubaUtils.isSaveTooLong(saveTime, 300000L)) {
				sendContentHtml();
			}
		} else {
			sendContentHtml();
		}

	}

	/**
	 * Cached content, if present, is rendered right away together with its liked and collected
	 * flags. A fresh content request is sent in both branches, so the screen always refreshes from
	 * the server.
	 */
	protected boolean loadContentData() {
		boolean isNormalType = false;
		mArticleContent = sessionManager.select(getKey(KEY_CONTENT), ArticleContent.class);
		if (mArticleContent != null && mArticleContent.getPost() != null) {
			isNormalType = mArticleContent.getPost().isNormalType();
			mIsCollected = Boolean.parseBoolean(mArticleContent.getPost().getPost_is_collected());
			mIsLiked = Boolean.parseBoolean(mArticleContent.getPost().getPost_is_like());
			handerContent();
			sendContent();
		} else {
			sendContent();
		}
		return isNormalType;
	}

	/**
	 * Only the HTML key gets the theme name, so each skin has its own cached HTML. For this class,
	 * post "123", white theme and not fake: "GubaContentFragment_contentHtmlwhite123false"; the
	 * content key is "GubaContentFragment_content123false".
	 */
	protected String getKey(String str) {
		if (KEY_CONTENT_HTML.endsWith(str)) {
			str += getThemeParams();
		}
		return str + mPostId + mIsFakePost;
	}

	protected void sendDeletePost() {
		mDeleteArticleReqId = GubaRequestManager.getInstance().deleteArticle(mPostId).requestId;
	}

	/**
	 * Fake posts use a separate HTML request. Both requests carry the theme name so the server
	 * returns HTML styled for the current skin.
	 */
	protected void sendContentHtml() {
		String param = getThemeParams();
		if (mIsFakePost) {
			mContentHtmlReqId = GubaRequestManager.getInstance().requestFakeArticleContentHtml(mPostId, mPostType, param).requestId;
		} else {
			mContentHtmlReqId = GubaRequestManager.getInstance().requestArticleContentHtml(mPostId, mPostType, param).requestId;
		}

	}

	@NonNull
	private String getThemeParams() {
		return SkinManager.getTheme() == SkinTheme.WHITE ? "white"
				: (SkinManager.getTheme() == SkinTheme.BLACK ? "black" : "classic");
	}

	protected void sendContent() {
		mContentReqId = GubaRequestManager.getInstance().requestArticleContent(mPostId, mPostType).requestId;
	}

	protected void sendCollectArticle() {
		mCollectArticleReqId = GubaRequestManager.getInstance().collectArticle(mPostId, mPostType).requestId;
	}

	protected void sendCancelCollectArticle() {
		mCancelCollectArticleReqId = GubaRequestManager.getInstance().cancelCollectArticle(mPostId, mPostType).requestId;
	}

	/**
	 * Index of the last tapped report reason. It starts at 0, matching the item the dialog checks
	 * by default.
	 */
	private int selectedIndex = 0;

	protected void initView() {
		// Order matters: the scroll view must exist before initHeadView hands it to the WebView,
		// the popup must exist before any handerContent call, and initAd needs mHeadLLTop from
		// initHeadView.
		initScrollView();
		initTip();
		initTitleBar();
		initMorePop();
		initHeadView();
		initListView();
		initBottomView();
		initAd();
	}

	private void initAd() {
		mContentBannerManager = new ContentBannerManager(mActivity);
		// The banner view is inserted at the top of the header only when the manager reports one.
		// The title-bar refresh asks it to reload.
		if (mContentBannerManager.hasBanner()) {
			mHeadLLTop.addView(mContentBannerManager.getView());
		}
	}

	protected void initTip() {
		frameLayout = (FrameLayout) mRoot.findViewById(R.id.fl_loading_content);
		mViewError = (ErrorLayout) mRoot.findViewById(R.id.view_error);
		mViewError.setOnBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the error view, shows the loading cover again and repeats the full
				// cache-then-network load.
				mViewError.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
				mTitleBar.startTitleProgress();
				loadData();
			}
		});
	}

	protected void initMorePop() {
		mPopWindow = new BottomMorePopWindow(mActivity);
		mPopWindow.getTxtCollect().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EMLogEvent.w(mActivity, "zhengwen.more.collect");
				// Login and authorization dialogs take priority. If either opens, the popup stays
				// up and nothing is sent. Otherwise the request toggles on mIsCollected, and the
				// flag changes only when onEvent reports success.
				if (openLoginDialog() || openAuthDialog()) {
					return;
				}
				mPopWindow.dismiss();
				if (mIsCollected) {
					sendCancelCollectArticle();// 取消收藏
				} else {
					sendCollectArticle();
				}
			}
		});
		mPopWindow.getTxtLookAuthor().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EMLogEvent.w(mActivity, "zhengwen.more.louzhu");
				mPopWindow.dismiss();
				// Scrolls to the reply list before switching modes, so the filtered list is in
				// view. The popup label and the child are updated to the same new value.
				mScrollView.smoothScrollTo(0, getBottomScrollY());
				mIsLookAuthor = !mIsLookAuthor;
				mPopWindow.setLookAuthor(mIsLookAuthor);
				if (null != mReplyListFragmentCommon) {
					mReplyListFragmentCommon.invoke(Command.SET_LOOK_AUTHOR, mIsLookAuthor);
				}
			}
		});
		mPopWindow.getTxtDel().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				showDialogDeletePostComfirm();
			}
		});

		// Runs after a successful login from the switch-reply item. The post's author gets the
		// reply-authority toggle; anyone else gets the report flow. If the author id cannot be
		// read, the report flow is used.
		LoginCallback loginCallBack = new LoginCallback() {
			@Override
			public void onFinish() {
				mPopWindow.dismiss();
				String authorId = null;
				try {
					authorId = mArticleContent.getPost().getPost_user().getUser_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(authorId) && authorId.equals(AccountInfo.currentUser.getUID())) {
					// 作者更改回帖权限服务
					sendReplyAuthority();
				} else {
					EMLogEvent.w(mRoot, "gb.zhengwen.more.report");
					// A config flag chooses between an H5 report page, which gets the server post
					// id as its uid parameter, and the local reason dialog.
					if (JuBaoConfig.isNewPage.get()) {
						String url = GubaConfig.reportH5Url.get() + "?report_type=article" + "&uid=" + mPostIdReturn;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						ModuleRouter.open(AppContext.getContext(), AppModuleConstants.MODULE_WEB_H5, bundle);
					} else {
						selectedReason();
					}
				}
			}
		};
		mPopWindow.getTxtSwitchReply().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openLoginDialog(loginCallBack);
			}
		});
		mPopWindow.getTxtEdit().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				// Opens the post editor with the id, title and current reply permission.
				// mArticleContent must already be loaded here.
				Intent intent = new Intent(mActivity, GubaInfoProjPostActivity.class);
				intent.putExtra("intent_update_blog_id", mPostId);
				intent.putExtra("intent_update_blog_title", mArticleContent.getPost().getPost_title());
				intent.putExtra("intent_update_blog_enable_reply", mIsReplyAuthorityEnable);
				startActivity(intent);
			}
		});
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup in any way clears the highlight applied when the more button
				// opened it.
				mBottomView.setSelected(false);
				mBootomMoreImg.setColorFilter(0);
			}
		});

	}

	protected void initTitleBar() {
		mTitleBar = (GTitleBar) mRoot.findViewById(R.id.gtitle_bar);
		mTitleBar.setTitleName("");
		mTitleBar.setActivity(mActivity);
		mTitleBar.setRightButtonVisibility(View.GONE);
		mTitleBar.setProgressBarInTitle(false);
		// Manual refresh skips the cache and requests content and HTML again, then asks the reply
		// list and the banner to reload. An error view, if shown, is swapped back to the loading
		// cover first.
		mTitleBar.setSecondToRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EMLogEvent.w(mActivity, "guba.zhengwen.refresh");
				mTitleBar.startTitleProgress();
				if (mViewError.getVisibility() == View.VISIBLE) {
					mViewError.setVisibility(View.GONE);
					frameLayout.setVisibility(View.VISIBLE);
				}
				sendContent();
				sendContentHtml();
				if (mReplyListFragmentCommon != null) {
					mReplyListFragmentCommon.invoke(Command.REFRESH, (Void) null);
				}
				if (mContentBannerManager != null) {
					mContentBannerManager.refreshAd();
				}
			}
		});
	}

	protected void initHeadView() {
		mHeadView = mRoot.findViewById(R.id.view_head);
		mHeadLLTop = (LinearLayout) mHeadView.findViewById(R.id.ll_head_top);
		mHeadImgLogo = (ImageView) mHeadView.findViewById(R.id.img_logo);
		mHeadTxtName = (TextView) mHeadView.findViewById(R.id.txt_name);
		mHeadImgArrow = (ImageView) mHeadView.findViewById(R.id.select_arrow);
		mHeadWebView = (GubaArcicleWebView) mHeadView.findViewById(R.id.webview);
		mHeadTop = (RelativeLayout) mHeadView.findViewById(R.id.ll_top);

		mHeadTxtLevel = (TextView) mHeadView.findViewById(R.id.txt_level);
		mHeadTxtGuba = (TextView) mHeadView.findViewById(R.id.txt_guba);
		mHeadTxtGubaReadCount = (TextView) mHeadView.findViewById(R.id.txt_guba_read_count);
		mHeadUserAge = (TextView) mHeadView.findViewById(R.id.user_age);
		mHeadUserInfluLevel = (RatingBar) mHeadView.findViewById(R.id.influ_level);
		mHeadUserInflu = (LinearLayout) mHeadView.findViewById(R.id.influ);
		mHeadUserInfluTxt = (LinearLayout) mHeadView.findViewById(R.id.influ_txt);
		mHeadUserBlackType = (TextView) mHeadView.findViewById(R.id.user_black_type);
		mHeadUserLike = (LinearLayout) mHeadView.findViewById(R.id.circle_zan);
		mHeadLikePicture = (ImageView) mHeadView.findViewById(R.id.zan_picture);
		mHeadLikeCounts = (TextView) mHeadView.findViewById(R.id.like_count);
		mHeadUserLike.setOnClickListener(onClickListener);

		mHeadTxtTime = (TextView) mHeadView.findViewById(R.id.txt_time);
		mHeadTxtFrom = (TextView) mHeadView.findViewById(R.id.txt_from);

		// Fake posts hide the normal info block and show their own label instead. This view is
		// looked up only in this case.
		if (mIsFakePost) {
			mHeadTxtFakePost = (TextView) mHeadView.findViewById(R.id.txt_fake_post);
			mHeadView.findViewById(R.id.layout_info).setVisibility(View.GONE);
			mHeadTxtFakePost.setVisibility(View.VISIBLE);

		}

		// Gives the H5 presenter the host activity and the fragment's arguments on demand, rather
		// than a copy taken at this moment.
		H5RootActivityProvider activityProvider = new H5RootActivityProvider() {
			@Override
			public Activity getRootActivity() {
				return getActivity();
			}

			@Override
			public Bundle getFragmentArguments() {
				return getArguments();
			}
		};
		webH5JSPresenter.init(new H5WebViewHolder(mHeadWebView, activityProvider), activityProvider, getArguments());
		// Scripts and network images are on because the article HTML relies on them. Mixed content
		// is allowed on Lollipop and later, where the setting exists.
		mHeadWebView.getSettings().setJavaScriptEnabled(true);
		mHeadWebView.getSettings().setBlockNetworkImage(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mHeadWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mHeadWebView.getSettings().setSavePassword(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Removes these three script interface names from the WebView so page script cannot
			// reach objects registered under them. The API exists only from Honeycomb on.
			mHeadWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mHeadWebView.removeJavascriptInterface("accessibilityTraversal");
			mHeadWebView.removeJavascriptInterface("accessibility");
		}
		mHeadWebView.setWebViewClient(new MyWebViewClient());
		mHeadWebView.setWebChromeClient(new MyWebChromeClient());
		// 设置文件下载监听器
		mHeadWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads started by the page are handed to the H5 presenter, which decides how
				// to handle the file.
				webH5JSPresenter.isHandledownloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});

		// Gives the WebView the outer scroll view so it can work with it when the page is
		// scrolled.
		mHeadWebView.setParentListview(mScrollView);
		if (DeviceInfo.isKitKatOrLater()) {
			mHeadWebView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		mHeadWebView.setBackgroundColor(Color.TRANSPARENT);

		mHeadImgLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until content with a user is loaded. A post whose user_is_majia is
				// "true" opens the stock-bar home of the post's bar; otherwise it opens the
				// author's home page. The name click below does the same.
				if (mArticleContent == null || mArticleContent.getPost() == null || mArticleContent.getPost().getPost_user() == null)
					return;
				ArticleContentPost post = mArticleContent.getPost();
				if ("true".equals(post.getPost_user().getUser_is_majia())) {
					if (StartActivityUtils.startStockHome(mActivity, post.getPost_guba()) == 0) {
					}

				} else {
					if (StartActivityUtils.startUserHome(mActivity, post.getPost_user().getUser_id()) == 0) {
					}
				}
			}
		});

		mHeadTxtName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mArticleContent == null || mArticleContent.getPost() == null || mArticleContent.getPost().getPost_user() == null)
					return;
				ArticleContentPost post = mArticleContent.getPost();
				if ("true".equals(post.getPost_user().getUser_is_majia())) {
					if (StartActivityUtils.startStockHome(mActivity, post.getPost_guba()) == 0) {
					}

				} else {
					if (StartActivityUtils.startUserHome(mActivity, post.getPost_user().getUser_id()) == 0) {
					}
				}
			}
		});

		// Fires once the WebView has measured its content. It triggers the optional jump to
		// comments, marks the web part done and tries to reveal the page.
		mHeadWebView.setOnMeasuredSizeCompleted(new GubaArcicleWebView.OnMeasuredSizeCompleted() {

			@Override
			public void completed(int width, int height) {
				scrollToHandler.sendEmptyMessage(1000);
				mIsWebLoaded = true;
				hideLoadingPage();
				if (mTitleBar != null) {
					mTitleBar.closeTitleProgress();
				}
			}
		});
	}

	protected void initListView() {
		mContainerView = mRoot.findViewById(R.id.container);
	}

	protected void initBottomView() {
		mBottomView = mRoot.findViewById(R.id.view_bottom);
		mBottomShare = (LinearLayout) mBottomView.findViewById(R.id.ll_share);
		mBottomShare.setOnClickListener(onClickListener);
		mBottomPinglun = (LinearLayout) mBottomView.findViewById(R.id.ll_pinglun);
		mBottomPinglun.setOnClickListener(onClickListener);
		mBottomReply = (LinearLayout) mBottomView.findViewById(R.id.ll_reply);
		mBottomReply.setOnClickListener(onClickListener);
		mBottomMore = (LinearLayout) mBottomView.findViewById(R.id.ll_more);
		mBottomMore.setOnClickListener(onClickListener);
		mBottomPinglunCount = (TextView) mBottomView.findViewById(R.id.tv_pinglun_count);
		mBootomMoreImg = (ImageView) mBottomView.findViewById(R.id.img_more);
	}

	/**
	 * Shared by the like button and all bottom-bar buttons. Every action is ignored until post
	 * content is loaded.
	 */
	protected View.OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mArticleContent == null || mArticleContent.getPost() == null)
				return;

			int id = v.getId();
			if (id == R.id.ll_share) {
				// Blocks double taps for 500 ms, as the comment-jump and reply buttons also do.
				ViewUtils.disableViewTemporarily(v, 500);

				EMLogEvent.w(mActivity, "guba.zhw.tab.fenxiang");
				int[] excludes = {};
				// The default share image is decoded once and reused. onDestroy recycles it.
				if (share_bitmap == null) {
					share_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_default_image);
				}
				String url = GubaConfig.createShareUrl(mPostIdReturn);

				String content = NumberFormatUtil.formatText(mArticleContent.getPost().getPost_abstract());
				// The share text is capped at 100 characters: a 130-character abstract becomes its
				// first 100 characters plus "...".
				if (content.length() > 100) {
					content = content.substring(0, 100) + "...";
				}
				String shareTitle = GubaUtils.getShareTitle_WX_PYQ(ArticleContentPostUtils.getPostUserNameFormat(mArticleContent.getPost()),
						mArticleContent.getPost().getStockBarNameFormat(), content, mArticleContent.getPost().getPost_title(),
						mArticleContent.getPost().getSource_post_id());
				mCurrentShareContent = content;
				ShareHelper.share(excludes, mActivity, url, shareTitle, content, share_bitmap, null, null, shareCallback);
			} else if (id == R.id.ll_pinglun) {
				ViewUtils.disableViewTemporarily(v, 500);

				int sy = mScrollView.getScrollY();
				int bs = getBottomScrollY();
				// Toggles between the comments and the reading position. For example, from y=400
				// with bottom 2040, it saves 400 and scrolls to 2040; a second tap, now at or past
				// 2040, returns to 400.
				if (sy >= bs) {
					mScrollView.smoothScrollTo(0, mLastSy);
				} else {
					mLastSy = sy;
					mScrollView.smoothScrollTo(0, getBottomScrollY());
				}
			} else if (id == R.id.ll_reply) {
				if (mArticleContent == null || mArticleContent.getPost() == null)
					return;
				ViewUtils.disableViewTemporarily(v, 500);

				EMLogEvent.w(mActivity, "guba.zhw.tab.pinglun");
				int posttype = 0;
				try {
					// A non-numeric post type falls back to 0 for the reply dialog.
					posttype = Integer.parseInt(mPostType);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				Intent intent = StartActivityUtils.getStartReplyDialogIntent(mActivity, mPostId, posttype, null,
						ArticleContentPostUtils.getPostUserNameFormat(mArticleContent.getPost()), getDraftsData(), true);
				// Request code 100 is the one onActivityResult uses to add the new reply to the
				// list.
				startActivityForResult(intent, 100);
			} else if (id == R.id.ll_more) {
				mBottomView.setSelected(true);
				// Highlights the more button while the popup is open. The popup's dismiss listener
				// clears this.
				mBootomMoreImg.setColorFilter(SkinManager.getSkin().getColor(R.color.em_skin_color_21_1));
				mPopWindow.show(mBottomView);
			} else if (id == R.id.circle_zan) {
				// Fake posts cannot be liked; a toast says the post is under review. Otherwise
				// login and authorization come first, then like toggles on mIsLiked.
				if (mIsFakePost) {
					Toast.makeText(AppContext.getContext(), getStrResoure(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
				} else {
					EMLogEvent.w(mActivity, "");
					if (openLoginDialog() || openAuthDialog())
						return;

					ArticleContentPost post = mArticleContent.getPost();
					if (mIsLiked) {
						sendCancelLike(post);
					} else {
						sendLike(post);
					}
				}
			}
		}
	};

	protected void sendLike(ArticleContentPost post) {
		// The UI and mIsLiked change before the request is sent, and no response is awaited.
		// Nothing happens if the post has no bar object.
		if (post != null && post.getPost_guba() != null) {
			mIsLiked = true;
			setContentLikeView(mIsLiked);
			GubaRequestManager.getInstance().likeArticle(mPostIdReturn, 0);
		}
	}

	protected void sendCancelLike(ArticleContentPost post) {
		if (post != null && post.getPost_guba() != null) {
			mIsLiked = false;
			setContentLikeView(mIsLiked);
			GubaRequestManager.getInstance().cancelLikeArticle(mPostIdReturn, 0);
		}
	}

	protected void sendForwardClickHandler() {
		isForwardCanClick = false;
		// Any pending re-enable message is cleared first, so the 500 ms window always starts again
		// from the latest link click.
		forwardClickHandler.removeMessages(0);
		forwardClickHandler.sendEmptyMessageDelayed(0, 500);
	}

	protected DraftsData getDraftsData() {
		// Seeds the reply draft with the bar code, the author's formatted name, the title and
		// plain-text body. It returns an empty draft when content is missing.
		DraftsData data = new DraftsData();
		if (mArticleContent != null && mArticleContent.getPost() != null) {
			data.setCode(mArticleContent.getPost().getPost_guba().getStockbar_code());
			data.setAtText(ArticleContentPostUtils.getPostUserNameFormat(mArticleContent.getPost()));
			data.setPostTitle(mArticleContent.getPost().getPost_title());
			data.setPostText(NumberFormatUtil.formatText(mArticleContent.getPost().getPost_content()));
		}
		return data;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the H5 presenter, draft cache, session store and share bitmap. The WebView is
		// destroyed only after the header has been emptied, and only if the header was built.
		webH5JSPresenter.onDestroy();
		if (mDraftsDataCache != null) {
			mDraftsDataCache.close();
			mDraftsDataCache = null;
		}
		if (sessionManager != null) {
			sessionManager.close(sessionManager.getGubaDao());
		}
		if (share_bitmap != null && !share_bitmap.isRecycled()) {
			share_bitmap.recycle();
		}
		if (mHeadLLTop != null) {
			mHeadLLTop.removeAllViews();
			if (mHeadWebView != null) {
				mHeadWebView.removeAllViews();
				mHeadWebView.destroy();
			}
		}
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
	}

	/**
	 * Matches the lowercased URL against the app's link prefixes, but cuts field values out of the
	 * original URL between fixed markers, such as from after "url=" up to the first ")". Markers
	 * are therefore case-sensitive. It returns false only when no branch matches.
	 */
	private boolean handUrl(String url) {
		boolean isHandled = true;
		String trimUrl = url.toLowerCase();
		if (trimUrl.trim().startsWith("EastMoneyApp:image".toLowerCase())) {
			sendForwardClickHandler();
			// For a link such as ...position=3url=a.jpg), the position field is "3" and the url
			// field is "a.jpg", both then URL-decoded. A non-numeric position falls back to 0.
			int start_p = url.indexOf("position=") + "position=".length();
			int end_p = url.indexOf("url=");

			int start_u = url.indexOf("url=") + "url=".length();
			int end_u = url.indexOf(")");

			String pos_str = url.substring(start_p, end_p).trim();
			String u_str = url.substring(start_u, end_u).trim();

			pos_str = GubaUtils.decodeUrl(pos_str);
			u_str = GubaUtils.decodeUrl(u_str);

			int pos = 0;
			try {
				pos = Integer.parseInt(pos_str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			ArticleContentPost post = null;
			if (mArticleContent != null) {
				post = mArticleContent.getPost();
			}
			String[] urls = null;
			if (post != null) {
				ArrayList<String> post_pics = null;
				ArrayList<String> source_post_pics = null;

				post_pics = post.getPost_pic_url();
				source_post_pics = post.getSource_post_pic_url();

				ArrayList<String> url_temp = new ArrayList<String>();
				if (post_pics != null) {
					url_temp.addAll(post_pics);
				}
				if (source_post_pics != null) {
					url_temp.addAll(source_post_pics);
				}
				// The post's pictures and the source post's pictures are merged, in that order.
				// The gallery uses that list only if the position falls inside it; otherwise it
				// shows just the tapped URL from position 0.
				if (url_temp.size() > pos) {
					urls = url_temp.toArray(new String[url_temp.size()]);
				}

			}
			if (urls == null && !TextUtils.isEmpty(u_str)) {
				pos = 0;
				urls = new String[] { u_str };
			}
			if (urls != null && urls.length > 0) {
				Intent intent = new Intent();
				intent.putExtra("imageUrls", urls);
				intent.putExtra("pos", pos);
				intent.setClassName(mActivity, "com.elveza.android.news.activity.NewsImageViewerActivity");
				startActivity(intent);
			}
		} else if (trimUrl.trim().startsWith("EastMoneyApp:picture".toLowerCase())) {
			sendForwardClickHandler();
			try {
				int start_u = url.indexOf("url=") + "url=".length();
				int end_u = url.indexOf(")");

				String u_str = url.substring(start_u, end_u).trim();

				u_str = GubaUtils.decodeUrl(u_str);

				u_str = u_str.replace("size500/", "");

				int pos = 0;
				ArticleContentPost post = null;
				if (mArticleContent != null) {
					post = mArticleContent.getPost();
				}
				String[] urls = null;
				boolean flag = false;
				if (post != null) {
					ArrayList<String> post_pics = null;

					post_pics = post.getPost_pic_url();
					if (post_pics != null) {
						urls = new String[post_pics.size()];
						for (int i = 0; i < urls.length; i++) {
							urls[i] = post_pics.get(i).replace("size100/", "");
							if (urls[i].equals(u_str)) {
								pos = i;
								flag = true;
							}
						}
					}
					// Source-post pictures are searched only if the tapped URL is not among the
					// post's own. The gallery then holds just that list, so the index is within
					// it.
					if (!flag) {
						ArrayList<String> source_post_pics = post.getSource_post_pic_url();
						if (source_post_pics != null) {
							urls = new String[source_post_pics.size()];
							for (int i = 0; i < urls.length; i++) {
								urls[i] = source_post_pics.get(i).replace("size100/", "");
								if (urls[i].equals(u_str)) {
									pos = i;
									flag = true;
								}
							}
						}
					}
				}
				// If no list contains the tapped URL, only that one image is shown.
				if (!flag) {
					// 如果大图浏览不进来，只能把这个图片作为被浏览的惟一一步
					pos = 0;
					urls = new String[] { u_str };
				}
				if (urls != null && urls.length > 0) {
					Intent intent = new Intent();
					intent.putExtra("imageUrls", urls);
					intent.putExtra("pos", pos);
					intent.setClassName(mActivity, "com.elveza.android.news.activity.NewsImageViewerActivity");
					startActivity(intent);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (trimUrl.trim().startsWith("EastMoneyApp:url".toLowerCase())) {
			sendForwardClickHandler();
			// Plain web links open in the in-app browser activity, not in the article WebView.
			int start_u = url.indexOf("url=") + "url=".length();
			int end_u = url.indexOf(")");

			String u_str = url.substring(start_u, end_u).trim();

			u_str = GubaUtils.decodeUrl(u_str);

			Intent intent = new Intent(mActivity, GubaWebViewAcitivity.class);
			intent.putExtra("url", u_str);
			mActivity.startActivity(intent);

		} else if (trimUrl.trim().startsWith("EastMoneyApp:at".toLowerCase())) {
			sendForwardClickHandler();
			// Mention links carry an account id and a nickname. The account id opens that user's
			// home page.
			int start_a = url.indexOf("accountid=") + "accountid=".length();
			int end_a = url.indexOf("nickname=");

			int start_s = url.indexOf("nickname=") + "nickname=".length();
			int end_s = url.indexOf(")");

			String account_str = url.substring(start_a, end_a).trim();
			String nickname_str = url.substring(start_s, end_s).trim();

			account_str = GubaUtils.decodeUrl(account_str);
			nickname_str = GubaUtils.decodeUrl(nickname_str);

			boolean gray = nickname_str != null && nickname_str.endsWith("");
			if (!gray) {
				StartActivityUtils.startUserHome(mActivity, account_str.trim());
			}

		} else if (trimUrl.trim().startsWith("EastMoneyApp:stockQuote".toLowerCase())) {
			sendForwardClickHandler();
			// A stock screen opens only when both code and name are non-empty after decoding and
			// trimming.
			int start_a = url.indexOf("stockcode=") + "stockcode=".length();
			int end_a = url.indexOf("stockname=");

			int start_s = url.indexOf("stockname=") + "stockname=".length();
			int end_s = url.indexOf(")");

			String stockcode_str = url.substring(start_a, end_a).trim();
			String stockname_str = url.substring(start_s, end_s).trim();

			stockcode_str = GubaUtils.decodeUrl(stockcode_str);
			stockcode_str = stockcode_str.trim();
			stockname_str = GubaUtils.decodeUrl(stockname_str);
			stockname_str = stockname_str.trim();

			if (!TextUtils.isEmpty(stockcode_str) && !TextUtils.isEmpty(stockname_str)) {
				StartActivityUtils.openStockActivity(mActivity, stockcode_str, stockname_str);
			}

		} else if (trimUrl.trim().startsWith("EastMoneyApp:forward".toLowerCase()) && isForwardCanClick) {
			int start_u = url.indexOf("sourceId=") + "sourceId=".length();
			int end_u = url.indexOf(")");

			String u_str = url.substring(start_u, end_u).trim();

			u_str = GubaUtils.decodeUrl(u_str);

			String source_post_type = "0";
			if (mArticleContent != null && mArticleContent.getPost() != null && !TextUtils.isEmpty(mArticleContent.getPost().getSource_post_type())) {
				source_post_type = mArticleContent.getPost().getSource_post_type();
			}
			StartActivityUtils.startGubaContent(mActivity, u_str, source_post_type);
		} else if (trimUrl.trim().startsWith("EastMoneyApp:pdf".toLowerCase())) {
			sendForwardClickHandler();
			int start_u = url.indexOf("url=") + "url=".length();
			int end_u = url.indexOf(")");

			String u_str = url.substring(start_u, end_u).trim();

			u_str = GubaUtils.decodeUrl(u_str);
			AttachmentViewer.open(mActivity, u_str);

		} else if (trimUrl.trim().startsWith("EastMoneyApp:article".toLowerCase())) {
			sendForwardClickHandler();
			// Article links always open with post type "0".
			int start_u = url.indexOf("articleid=") + "articleid=".length();
			int end_u = url.indexOf(")");

			String u_str = url.substring(start_u, end_u).trim();

			u_str = GubaUtils.decodeUrl(u_str);

			StartActivityUtils.startGubaContent(mActivity, u_str, "0");
		} else if (trimUrl.trim().startsWith("EastMoneyApp:report".toLowerCase())) {
			// Opens the local report reason dialog for this post.
			EMLogEvent.w(AppContext.getContext(), "");
			sendForwardClickHandler();

			selectedReason();
		} else if (trimUrl.trim().startsWith("EastMoneyApp:vote".toLowerCase())) {
			sendForwardClickHandler();

			// Vote links carry a post id and selected items. If parsing fails, both may stay null,
			// and votePost then returns without sending.
			int start_a = url.indexOf("postid=") + "postid=".length();
			int end_a = url.indexOf("selectitems=");
			int start_b = url.indexOf("selectitems=") + "selectitems=".length();
			int end_b = url.indexOf(")");
			String postid = null;
			String selectitems = null;
			try {
				postid = url.substring(start_a, end_a).trim();
				selectitems = url.substring(start_b, end_b).trim();
				postid = GubaUtils.decodeUrl(postid);
				selectitems = GubaUtils.decodeUrl(selectitems);
			} catch (Exception e) {
				e.printStackTrace();
			}
			votePost(postid, selectitems);
		} else if (trimUrl.trim().startsWith("EastMoneyApp:platUrl".toLowerCase())) {
			sendForwardClickHandler();

			// Only the part after "android=" is passed to CustomURL, and only if it can handle it.
			// The interceptor adds the current activity to the params and returns false.
			int start_a = url.indexOf("android=") + "android=".length();
			int end_a = url.indexOf("");
			String android = url.substring(start_a, end_a).trim();

			if (CustomURL.canHandle(android)) {
				CustomURL.handle(android, new CustomURL.UrlInterceptor() {

					@Override
					public boolean onHandle(CustomURL url, String action, CustomURL.UrlParams params) {
						params.put("CONTEXT_KEY_ACTIVITY_INSTANCE", mActivity);
						return false;
					}
				});
			}
		} else if (trimUrl.trim().startsWith("EastMoneyApp:source".toLowerCase())) {
			// 动态内容图片,附件下载
			sendForwardClickHandler();

			// Attachment links carry a URL and a mime type. Only the decoded URL is passed to the
			// attachment viewer.
			int start_a = url.indexOf("url=") + "url=".length();
			int end_a = url.indexOf("mimetype=");
			int start_b = url.indexOf("mimetype=") + "mimetype=".length();
			int end_b = url.indexOf(")");

			String url_str = url.substring(start_a, end_a).trim();
			String mimetype_str = url.substring(start_b, end_b).trim();

			url_str = GubaUtils.decodeUrl(url_str);
			AttachmentViewer.open(mActivity, url_str);

		} else if (CustomURL.canHandle(url)) {
			sendForwardClickHandler();
			CustomURL.handle(url, new CustomURL.UrlInterceptor() {

				@Override
				public boolean onHandle(CustomURL url, String action, CustomURL.UrlParams params) {
					params.put("CONTEXT_KEY_ACTIVITY_INSTANCE", mActivity);
					return false;
				}
			});
		} else {
			isHandled = false;
		}
		return isHandled;
	}

	/**
	 * Parses and caches server results. Content is cached only when its rc is "1" and it has a
	 * post; any other rc posts to dataErrorHandler, so the error screen is chosen after this call
	 * returns.
	 */
	private void mainCompleted(int id, String data) {
		switch (id) {
		case 11:
			mArticleContent = ArticleContent.parseData(data);
			if (mArticleContent != null && mArticleContent.getRc().equals("1")) {
				if (mArticleContent != null && mArticleContent.getPost() != null) {
					mIsCollected = Boolean.parseBoolean(mArticleContent.getPost().getPost_is_collected());
					mIsLiked = Boolean.parseBoolean(mArticleContent.getPost().getPost_is_like());

					// Collected and liked flags are refreshed from the server copy before caching,
					// so the next render shows them.
					sessionManager.insert(getKey(KEY_CONTENT), mArticleContent, 7);
				}
			} else {
				dataErrorHandler.sendEmptyMessage(0);
			}
			break;
		case 105:
		case 106:
			Log.i(TAG, "content--------" + data);
			// Both HTML event types store the same field. A blank result is not cached.
			mContentHtml = data;
			if (StringUtils.isNotBlank(mContentHtml)) {
				sessionManager.insert(getKey(KEY_CONTENT_HTML), mContentHtml, 7);
			}
			break;
		}
	}

	protected void handerContentHtml() {
		try {
			if (mContentHtml != null && mHeadWebView != null) {
				String baseUrl = GubaConfig.baseUrl.get();
				// The base URL is the server page the HTML belongs to, so relative links and
				// resources in the HTML resolve against it. Fake and normal posts use different
				// pages.
				String url = mIsFakePost ? baseUrl + "/pages/Article/Content/FakeArticleContent.aspx" : baseUrl
						+ "/pages/Article/Content/ArticleContent.aspx";
				url = NumberFormatUtil.formatUrl(url);
				// The presenter is told before loadDataWithBaseURL starts. Any exception here is
				// only logged.
				webH5JSPresenter.onLoadContent();
				mHeadWebView.loadDataWithBaseURL(url, mContentHtml, "text/html", "utf-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void handerContent() {
		// Does nothing unless the fragment is attached and the post, its user and its bar are all
		// present. This method can run from cache during loadData and again on each content
		// response.
		if (getActivity() == null || mArticleContent == null || mArticleContent.getPost() == null
				|| mArticleContent.getPost().getPost_user() == null)
			return;
		final ArticleContentPost post = mArticleContent.getPost();
		if (post == null)
			return;
		final Guba guba = post.getPost_guba();
		if (guba == null)
			return;

		if (mReplyListFragmentCommon != null) {
			mReplyListFragmentCommon.invoke(Command.SET_AUTHOR_ID, mArticleContent.getPost().getPost_user().getUser_id());
		}
		// Server post id used later for sharing, liking, forwarding and the report page.
		mPostIdReturn = post.getPost_id();
		String postName = ArticleContentPostUtils.getPostUserNameFormat(post);
		mHeadTxtName.setText(postName);

		// The influence block is hidden when the post has no user id or getUserIsMaJia() is true.
		if (StringUtils.isBlank(post.getUserId())) {
			mHeadUserInflu.setVisibility(View.GONE);
		} else if (post.getUserIsMaJia()) {
			mHeadUserInflu.setVisibility(View.GONE);
		} else {
			mHeadUserInflu.setVisibility(View.VISIBLE);
		}
		mHeadUserAge.setText(post.getUserAge());

		// The server level is halved for the rating bar: level 7 shows 3.5 stars.
		float lvl = post.getUserInfluLevel() / 2.0f;
		mHeadUserInfluLevel.setRating(lvl);

		if (StringUtils.isBlank(post.getPost_user().getUserLevelFormat()))
			mHeadTxtLevel.setVisibility(View.INVISIBLE);
		else {
			mHeadTxtLevel.setVisibility(View.GONE);
			mHeadTxtLevel.setText(post.getPost_user().getUserLevelFormat());
		}
		// 设置时间
		mHeadTxtTime.setText(DataDefaults.formatPublishTime(post.getPost_publish_time()));
		// 设置来自
		mHeadTxtFrom.setText(post.getPost_from());
		// 设置回复数
		mBottomPinglunCount.setText(post.getPostCommentCountFormat());
		// 设置评论
		mCommentCount = NumberFormatUtil.formatCount(post.getPost_comment_count());
		// 设置转发数
		mForwardCount = post.getPostForwardFormat();
		// 浏览量
		mReadCount = post.getPostClickFormat();
		// The read count is hidden when its formatted value is empty.
		if (TextUtils.isEmpty(mReadCount)) {
			mHeadTxtGubaReadCount.setVisibility(View.GONE);
		} else {
			mHeadTxtGubaReadCount.setVisibility(View.VISIBLE);
			mHeadTxtGubaReadCount.setText(mReadCount);
		}

		// Only calls after the reply list exists reach it. A render from cache during loadData
		// skips this, and the counts reach the child through its arguments.
		if (mReplyListFragmentCommon != null) {
			mReplyListFragmentCommon.invoke(Command.SET_COUNTS, new Command.CountsData(mCommentCount,
					mForwardCount));
		}

		AvatarLoader.loadAvatar(mHeadImgLogo, 10, R.drawable.guba_icon_default_head, post.getPost_user().getUser_id(),
				GubaUtils.getVLevel(post.getPost_user().getUser_v()), 0);
		// Without a user id the arrow is hidden and the header top is disabled.
		if (StringUtils.isBlank(post.getPost_user().getUser_id())) {
			mHeadImgArrow.setVisibility(View.INVISIBLE);
			mHeadTop.setEnabled(false);
		}

		// Each popup item is configured from the author id: the popup decides on its own which
		// items the current user sees. The switch-reply item gets the current reply permission.
		mPopWindow.setCollectView(mIsCollected);
		mPopWindow.initTxtDelete(post.getPost_user().getUser_id());
		mPopWindow.initTxtLookAuthor(post.getPost_user().getUser_id());
		mPopWindow.TxtLookAuthorVisibleOrGone(post.getUserId());
		mPopWindow.initTxtEdit(post.getPost_user().getUser_id(), post.getPost_type());
		mPopWindow.initTxtSwitchReply(post.getPost_user().getUser_id(), !post.cannotReply());

		if (post.cannotReply()) {
			mIsReplyAuthorityEnable = false;
		} else {
			mIsReplyAuthorityEnable = true;
		}

		int likeCount = Integer.parseInt(mArticleContent.getPost().getPost_like_count());
		setLikeStyle(mIsLiked, likeCount);

		// Posts of type "7" get an empty title. Others show the bar name, or empty if it has none.
		if ("7".equals(post.getPost_type())) {
			mTitleBar.setTitleName("");
		} else {
			String stockbarName = post.getStockBarNameFormat();
			stockbarName = TextUtils.isEmpty(stockbarName) ? "" : stockbarName;
			mTitleBar.setTitleName(stockbarName);
		}
		mTitleBar.setTitleBarProgressVisibility(View.GONE);

		// The bar label is hidden when getStockNameGray() is true or the name is empty. Its click
		// opens the source post's bar when the bar is both gray and a refer bar; otherwise it
		// opens the post's own bar.
		if (post.getStockNameGray()) {
			mHeadTxtGuba.setVisibility(View.GONE);
		} else {
			String t = post.getStockBarNameFormat();
			if (TextUtils.isEmpty(t)) {
				mHeadTxtGuba.setVisibility(View.GONE);
			} else {
				t = "" + t;
				SpannableString spannableString = new SpannableString(t);
				MyReplaceSpan span = new MyReplaceSpan(post.getStockBarNameFormat());
				spannableString.setSpan(span, "".length(), t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHeadTxtGuba.setText(spannableString);
				mHeadTxtGuba.setVisibility(View.VISIBLE);
				mHeadTxtGuba.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (guba.isGray() && guba.isRefer()) {
							StartActivityUtils.startStockHome(mActivity, post.getSource_post_guba());
						} else {
							StartActivityUtils.startStockHome(mActivity, guba);
						}

					}
				});
			}
		}
		// Marks the header as done, so the page appears once the WebView has also measured.
		mIsContentLoaded = true;

		hideLoadingPage();
	}

	/**
	 * Runs when the content request fails. The error view appears only if content or HTML is still
	 * missing; otherwise cached data stays visible and the bottom bar returns if content was
	 * rendered.
	 */
	protected void handleException() {
		closeProgress();
		mTitleBar.closeTitleProgress();

		if (frameLayout != null) {
			frameLayout.setVisibility(View.GONE);
		}

		if ((mArticleContent == null || StringUtils.isBlank(mContentHtml)) && mViewError != null) {
			mViewError.showNetError();
			if (mHeadView != null) {
				mHeadView.setVisibility(View.INVISIBLE);
			}
			if (mContainerView != null) {
				mContainerView.setVisibility(View.GONE);
			}

		} else {
			if (mViewError != null) {
				mViewError.setVisibility(View.GONE);
			}
			if (mBottomView != null && mIsContentLoaded && !mIsFakePost) {
				mBottomView.setVisibility(View.VISIBLE);
			}
			if (mHeadView != null) {
				mHeadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Re-enables forward links. Its messages come only from sendForwardClickHandler.
	 */
	protected Handler forwardClickHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isForwardCanClick = true;
		};
	};

	public void setContentLikeView(boolean isAdd) {
		// Adjusts the post's like count by one around the value it held before: 5 becomes 6 on
		// like and 4 on unlike. It plays the scale animation and saves the updated post to the
		// cache so the change survives reloads.
		if (getActivity() != null && mArticleContent != null) {
			int likeCount = Integer.parseInt(mArticleContent.getPost().getPost_like_count());
			if (isAdd) {
				likeCount = likeCount + 1;
			} else {
				likeCount = likeCount - 1;
			}
			setLikeStyle(isAdd, likeCount);
			Animation anim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.scale_animation);
			mHeadLikePicture.startAnimation(anim);
			mArticleContent.getPost().setPost_like_count(likeCount + "");
			mArticleContent.getPost().setPost_is_like(isAdd + "");
			sessionManager.insert(getKey(KEY_CONTENT), mArticleContent, 7);
		}
	}

	/**
	 * Liked style always shows the count in highlight colors. Unliked style shows the count only
	 * when it is above 0 and removes the top padding when it is hidden.
	 */
	private void setLikeStyle(boolean isAdd, int like) {
		if (isAdd) {
			mHeadLikePicture.setPadding(0, DensityUtil.dpToPx(3.0F), 0, 0);
			mHeadUserLike.setBackgroundDrawable(SkinManager.getSkin().getDrawable(R.drawable.guba_circle_btn_selected));
			mHeadLikePicture.setImageResource(R.drawable.guba_zan_selected);
			mHeadLikeCounts.setVisibility(View.VISIBLE);
			mHeadLikeCounts.setText(NumberFormatUtil.formatNumber(like));
			mHeadLikeCounts.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_3));
			mHeadLikePicture.setColorFilter(SkinManager.getSkin().getColor(R.color.em_skin_color_3));
		} else {
			if (like > 0) {
				mHeadLikePicture.setPadding(0, DensityUtil.dpToPx(3.0F), 0, 0);
				mHeadLikeCounts.setVisibility(View.VISIBLE);
				mHeadLikeCounts.setText(NumberFormatUtil.formatNumber(like));
			} else {
				mHeadLikePicture.setPadding(0, 0, 0, 0);
				mHeadLikeCounts.setVisibility(View.GONE);
			}

			mHeadLikeCounts.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_17));
			mHeadUserLike.setBackgroundDrawable(SkinManager.getSkin().getDrawable(R.drawable.guba_circle_btn_unselect));
			mHeadLikePicture.setImageResource(R.drawable.guba_zan_unselect);
			mHeadLikePicture.setColorFilter(SkinManager.getSkin().getColor(R.color.em_skin_color_17));
		}
	}

	/**
	 * Chooses among three states. Missing content or HTML gives the network error view. Content
	 * whose rc is not "1" gives the no-data view with the server message and a retry label.
	 * Otherwise any error view is hidden.
	 */
	protected Handler dataErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgress();
			mTitleBar.closeTitleProgress();

			if (frameLayout != null) {
				frameLayout.setVisibility(View.GONE);
			}

			if ((mArticleContent == null || StringUtils.isBlank(mContentHtml)) && mViewError != null) {
				mViewError.showNetError();
				if (mHeadView != null) {
					mHeadView.setVisibility(View.INVISIBLE);
				}
				if (mContainerView != null) {
					mContainerView.setVisibility(View.GONE);
				}
			} else if (mArticleContent != null && !mArticleContent.getRc().equals("1") && mViewError != null) {
				mViewError.showNoData(mArticleContent.getMe(), getStrResoure(R.string.guba_info_internet_error_retry));
				if (mHeadView != null) {
					mHeadView.setVisibility(View.INVISIBLE);
				}
				if (mContainerView != null) {
					mContainerView.setVisibility(View.GONE);
				}
			} else if (mViewError != null) {
				mViewError.setVisibility(View.GONE);
			}

		};
	};

	protected void hideLoadingPage() {
		// Returns until both the header and the WebView are done, so whichever finishes second
		// reveals the page. Fake posts keep the bottom bar and reply list hidden and show their
		// own reply notice.
		if (!mIsWebLoaded || !mIsContentLoaded) {
			return;
		}

		if (frameLayout != null) {
			frameLayout.setVisibility(View.GONE);
		}
		if (mViewError != null) {
			mViewError.setVisibility(View.GONE);
		}
		if (mBottomView != null && !mIsFakePost) {
			mBottomView.setVisibility(View.VISIBLE);
		}
		if (mHeadView != null) {
			mHeadView.setVisibility(View.VISIBLE);
		}
		if (mContainerView != null && !mIsFakePost) {
			mContainerView.setVisibility(View.VISIBLE);
		}

		if (mIsFakePost) {
			mRoot.findViewById(R.id.txt_reply_fake).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 100 (the reply dialog) add a reply locally. Every result
		// is also passed to the H5 presenter.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			addFackData(data);
		}
		webH5JSPresenter.onActivityResult(requestCode, resultCode, data);
	}

	private void addFackData(Intent data) {
		if (mReplyListFragmentCommon != null) {
			// The reply list reports whether it added the reply. Only then is the post's comment
			// count raised and the bottom label refreshed. This method is also used by autoReply
			// with a synthetic intent.
			Boolean isAddFakeReplyComplete = mReplyListFragmentCommon.invoke(Command.ADD_REPLY, data);
			if (isAddFakeReplyComplete && mArticleContent != null) {
				ArticleContentPost post = mArticleContent.getPost();
				if (post != null) {
					post.incPostComment();
					mBottomPinglunCount.setText(post.getPostCommentCountFormat());
				}
			}
		}
	}

	protected void showDialogDeletePostComfirm() {
		DialogUtils.showTwoButtonDialog(mActivity, getStrResoure(R.string.ac_alter_personal_remind_title),
				getStrResoure(R.string.frg_content_delete_makesure), getStrResoure(R.string.gubainfo_double_dialog_tv_sure),
				getStrResoure(R.string.gubainfo_btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sends the delete request. onEvent finishes the activity with
						// RESULT_OK and isSuccess=true once the delete succeeds.
						sendDeletePost();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	/**
	 * 关闭 popupwindow
	 * 
	 * @return true 已关闭 popupwindow，false 未关闭
	 */
	public boolean setPopWindowDismiss() {
		boolean isdismiss = false;
		// Returns true only if this call actually dismissed a showing popup.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			isdismiss = true;
		}

		return isdismiss;
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webH5JSPresenter.onPageStarted(view, url, favicon);
		}

		/**
		 * URLs go first to handUrl. If it throws, the error is logged and the URL falls through to
		 * the H5 presenter as if unhandled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug("url", "url=" + url);
			if (!TextUtils.isEmpty(url)) {
				try {
					boolean handled = handUrl(url);
					if (handled) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (webH5JSPresenter.shouldOverrideUrlLoading(view, url))
					return true;
			}
			// Every path returns true, so the WebView itself never navigates away from the loaded
			// article; links take effect only through handUrl or the presenter.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webH5JSPresenter.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Records that the page had a load error before passing the error on to the presenter.
			isWebError = true;
			webH5JSPresenter.onReceivedError(view, errorCode, description, failingUrl);
		}

		// This method is called for every resource loaded
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			webH5JSPresenter.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			webH5JSPresenter.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	protected class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			webH5JSPresenter.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Debug.log("onProgressChanged  newProgress:" + newProgress);

			webH5JSPresenter.onProgressChanged(newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// The presenter handles prompts first; the default handling runs only if it declines.
			// True is returned either way, so the WebView shows no prompt dialog of its own.
			if (!webH5JSPresenter.onJsPrompt(view, url, message, defaultValue, result))
				super.onJsPrompt(view, url, message, defaultValue, result);
			return true;
		}

		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			// Console messages the presenter does not take fall back to the default handling.
			return webH5JSPresenter.onConsoleMessage(consoleMessage) ? true : super.onConsoleMessage(consoleMessage);
		}
	}

	private void rePortPost(int rptype) {
		if (mArticleContent != null) {
			final ArticleContentPost post = mArticleContent.getPost();
			// Reports the server post id with the chosen reason type. onEvent only shows the
			// server message for the matching request.
			mRePortPostReqId = GubaRequestManager.getInstance().reportPost(post.getPost_id(), null, rptype, null, null, null, null).requestId;
		}

	}

	private void votePost(final String postId, final String selectitems) {
		// Missing post id or items means no vote is sent.
		if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(selectitems)) {
			return;
		}

		GubaVoteManager manager = GubaVoteManager.getInatance(postId, selectitems);
		// The result handler runs on the main looper because it shows toasts and dialogs.
		manager.send(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = (Bundle) msg.obj;
				boolean success = b.getBoolean("isSuccess", false);

				WriteRespData data = (WriteRespData) b.getSerializable("WriteRespData");
				if (data != null) {
					Toast.makeText(mActivity, data.getMe(), Toast.LENGTH_SHORT).show();
				}

				// After a successful vote, the HTML is refetched to show new results. If the
				// server returns a vote reply text, a dialog offers to post it at once (autoReply)
				// or to edit it first (startReplyVote).
				if (success && data != null) {
					sendContentHtml();
					JSONObject json = data.getData();
					if (json != null) {
						final String replytext = json.optString("votereplytext");
						if (!TextUtils.isEmpty(replytext)) {
							// make sure dialog
							AlertDialogUtils.showDialog(mActivity, null, "",
									"你是否要填写投票理由？", "", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											autoReply(postId, replytext);
										}
									}, null, null, "", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startReplyVote(postId, replytext);
										}
									});
						}
					}
				}

			}

		});
	}

	private void startReplyVote(String postId, String replytext) {
		if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(replytext)) {
			return;
		}

		if (openAuthDialog()) {
			return;
		}

		// Opens the reply dialog prefilled with the vote text and the post's draft data. Request
		// code 100 makes onActivityResult add the reply locally.
		Intent i = new Intent(mActivity, ReplyDialogActivity.class);
		String hint = "";
		i.putExtra("intent_tid", postId);
		i.putExtra("intent_draftsdata", getDraftsData());
		i.putExtra("intent_hint_text", hint);
		i.putExtra("intent_pre_text", replytext + "");
		startActivityForResult(i, 100);
	}

	private void autoReply(String postId, String replytext) {
		if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(replytext)) {
			return;
		}

		// Posts the vote text as a reply without a dialog. On success the returned reply goes
		// through addFackData, as if it came from the reply dialog.
		GubaReplyCommonManager replyManager = GubaReplyCommonManager.getInatance(10, postId, 0, "", replytext, false);
		replyManager.send(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = (Bundle) msg.obj;
				if (b != null) {
					boolean success = b.getBoolean("isSuccess");
					ReplyComment replyData = (ReplyComment) b.getSerializable("mReplyData");
					if (success && replyData != null) {
						Intent intent = new Intent();
						intent.putExtra("REPLY_DATA", replyData.reply);
						addFackData(intent);
					}
				}
			}
		});
	}

	private void makeSure(final int rptype) {
		DialogUtils.showTemplateDialog("", getStrResoure(R.string.frg_content_report_post_remind),
				getStrResoure(R.string.gubainfo_double_dialog_tv_sure), getStrResoure(R.string.gubainfo_btn_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The chosen reason is sent only after this second confirmation. Cancel
						// does nothing.
						rePortPost(rptype);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int witch) {

					}
				});
	}

	// ReasonSelected
	private void selectedReason() {
		// Three fixed reasons. The positive button turns the list index into report type index +
		// 1, so the types are 1 to 3, and then asks for confirmation.
		final String[] singleListeItems = new String[] { getStrResoure(R.string.frg_content_report_reason1),
				getStrResoure(R.string.frg_content_report_reason2), getStrResoure(R.string.frg_content_report_reason3) };

		new AlertDialog.Builder(mActivity, R.style.EMDialogListTheme).setTitle(getStrResoure(R.string.frg_content_report_selected_report_reason))
				.setSingleChoiceItems(singleListeItems, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				}).setPositiveButton(getStrResoure(R.string.gubainfo_double_dialog_tv_sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int rptype = selectedIndex + 1;

						makeSure(rptype);

						dialog.dismiss();
					}
				}).setNegativeButton(getStrResoure(R.string.gubainfo_btn_cancel), null).create().show();

	}

	private void initScrollView() {
		mScrollView = (LKHScrollView) mRoot.findViewById(R.id.scrollView);
		observerViewHeight(mScrollView, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The observed height is passed in msg.what. The reply container is sized to the
				// scroll view's height plus 10 dp, so the list can fill a whole screen when
				// scrolled to the bottom.
				int height = msg.what;
				ViewGroup container = (ViewGroup) mRoot.findViewById(R.id.container);
				mScrollView.setContainerHeight(container, height + DensityUtil.dpToPx(10.0F));
			}
		});
	}

	/**
	 * 监听组件高度变化
	 * 
	 * @param view
	 *            组件
	 * @param handler
	 *            监听事件
	 */
	public static void observerViewHeight(final View view, final Handler handler) {
		// The listener is never removed, so it fires on every layout pass. Heights of 0, before
		// the first layout, are skipped.
		if (view != null) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int height = view.getHeight();
					if (handler != null && height > 0) {
						handler.sendEmptyMessage(height);
					}
				}
			});
		}
	}

	private void sendReplyAuthority() {
		// While replies are allowed, the request sends "3" to block them; otherwise it sends "0"
		// to allow them. onEvent reads that same value back to update the state.
		if (mIsReplyAuthorityEnable) {
			// 禁止回帖
			mReplyAuthorityReqId = GubaRequestManager.getInstance().setReplyAuthority(mPostId, mPostType, "3").requestId;
		} else {
			// 删除禁止回帖权限
			mReplyAuthorityReqId = GubaRequestManager.getInstance().setReplyAuthority(mPostId, mPostType, "0").requestId;
		}
	}

	@Override
	public void onEvent(final GubaEvent event) {
		final int type = event.type;
		boolean success = event.success;
		String message = event.message;

		switch (type) {
		case 105:
		case 106:
			// HTML result. A non-blank result is cached even if success is false. The WebView is
			// reloaded only on success and only if mainCompleted did not throw.
			if (mContentHtmlReqId != event.requestId)
				return;
			String result = (String) event.data;

			if (StringUtils.isNotBlank(result)) {
				mContentHtml = result;
				sessionManager.insert(getKey(KEY_CONTENT_HTML), mContentHtml, 7);
			}
			if (success) {
				mTitleBar.closeTitleProgress();
				try {
					mainCompleted(type, result);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				handerContentHtml();
			}
			break;
		case 11:
			// Content result. A non-blank body is parsed and cached by mainCompleted. Success
			// renders the header; failure flags isNetError and shows cached data or the error
			// view.
			if (mContentReqId != event.requestId)
				return;
			String result3 = (String) event.data;
			if (StringUtils.isNotBlank(result3)) {
				mTitleBar.closeTitleProgress();
				try {

					mainCompleted(type, result3);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if (success) {
				handerContent();
			} else {
				isNetError = true;
				handleException();
			}
			break;
		case 78:
			// Delete result. The server message is always shown. On success the activity returns
			// RESULT_OK with isSuccess=true and finishes.
			if (mDeleteArticleReqId != event.requestId)
				return;
			if (StringUtils.isNotBlank(message)) {
				Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
			}

			if (success) {
				Intent i = new Intent();
				i.putExtra("isSuccess", true);
				mActivity.setResult(Activity.RESULT_OK, i);
				if (!mActivity.isFinishing()) {
					mActivity.finish();
				}
			}
			break;
		// Collect result. Only success changes mIsCollected and the popup label, and the cached
		// post is updated so the state is kept.
		case 68:
			if (mCollectArticleReqId != event.requestId)
				return;
			if (StringUtils.isNotBlank(message)) {
				Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
			}
			if (success && mPopWindow != null) {
				mIsCollected = true;
				mPopWindow.setCollectView(true);
				if (mArticleContent != null && sessionManager != null) {
					mArticleContent.getPost().setPost_is_collected(mIsCollected + "");
					sessionManager.insert(getKey(KEY_CONTENT), mArticleContent, 7);
				}
			}
			break;
		// Cancel-collect result, the mirror of the collect case.
		case 67:
			if (mCancelCollectArticleReqId != event.requestId) {
				return;
			}
			if (StringUtils.isNotBlank(message)) {
				Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
			}
			if (success && mPopWindow != null) {
				mIsCollected = false;
				mPopWindow.setCollectView(false);
				if (mArticleContent != null && sessionManager != null) {
					mArticleContent.getPost().setPost_is_collected(mIsCollected + "");
					sessionManager.insert(getKey(KEY_CONTENT), mArticleContent, 7);
				}
			}
			break;
		case 91:
			// Report result. Only the server message is shown.
			if (mRePortPostReqId == event.requestId && StringUtils.isNotBlank(message)) {
				Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
			}
			break;
		case 95:
			// Reply-authority result. The echoed value, "3" or "0", sets the permission and popup
			// state and is stored in the cached post as its comment authority.
			if (mReplyAuthorityReqId == event.requestId) {
				if (StringUtils.isNotBlank(message)) {
					Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
				}
				if (success) {
					if ("3".equals(event.value)) {
						mIsReplyAuthorityEnable = false;
						mPopWindow.setSwitchReply(false);
					} else if ("0".equals(event.value)) {
						mIsReplyAuthorityEnable = true;
						mPopWindow.setSwitchReply(true);
					}
					if (mArticleContent != null && sessionManager != null) {
						mArticleContent.getPost().setPost_comment_authority((String) event.value);
						sessionManager.insert(getKey(KEY_CONTENT), mArticleContent, 7);
					}
				}
			}
			break;
		}
	}

	public void onEvent(ShareBusEvent event) {
		// Only type-0 share events are handled, with id 0 or id equal to this activity's hash
		// code. The platform number is then turned into a report code for doShareReport; unknown
		// platforms are ignored.
		if (event == null) {
			return;
		}
		if (event.getType() != 0) {
			return;
		}

		if (event.getId() != 0 && event.getId() != mActivity.hashCode()) {
			return;
		}

		int platform = event.getPlatform();

		LogUtil.debug("EMShare", "EMShareEvent accepted !");
		switch (platform) {
		case 1:
			doShareReport(3);
			break;

		case 2:
			doShareReport(2);
			break;

		case 3:
			doShareReport(41);
			break;

		case 4:
			doShareReport(15);
			break;
		}
	}

	private void doShareReport(int type) {
		// Reports the share with the abstract saved when the share began.
		GubaRequestManager.getInstance().reportShare(mPostId, mPostType, mCurrentShareContent, type);
	}

	ShareHelper.OnShareListener shareCallback = new ShareHelper.OnShareListener() {

		@Override
		public void onItemShared(int platformIndex) {
			// Each platform index gets an analytics event. Index 9 also opens the refer screen for
			// this post, after login and authorization checks, with its bar code, server id,
			// author, title, body and avatar URL.
			switch (platformIndex) {
			case 0:
				EMLogEvent.w(mActivity, "gb.share.zhw.qzone");
				EMLogEvent.w(mActivity, "gb.share.zhw.mail");
				EMLogEvent.w(mActivity, "gb.share.zhw.message");
				break;
			case 1:
				EMLogEvent.w(mRoot, "", mPostId);
				break;
			case 2:
				EMLogEvent.w(mRoot, "", mPostId);
				break;
			case 3:
				EMLogEvent.w(mRoot, "", mPostId);
				break;
			case 9:
				EMLogEvent.w(mRoot, "", mPostId);
				if (openLoginDialog() || openAuthDialog()) {
					return;
				}
				ArticleContentPost post = mArticleContent.getPost();
				StartActivityUtils.startRefer(mActivity, post.getPost_guba().getStockbar_code(), mPostIdReturn,
						ArticleContentPostUtils.getPostUserNameFormat(post), post.getPost_title(),
						NumberFormatUtil.formatText(mArticleContent.getPost().getPost_content()), AvatarLoader.getAvatarUrl(post.getPost_user().getUser_id()));
				break;
			}
		}
	};
	private TextView mHeadTxtFakePost;

	private int getBottomScrollY() {
		// Largest useful scroll offset: content height minus the scroll view's inner height. With
		// content 3000 px, view 1000 px and 20 px top and bottom padding, it is 3000 - 960 = 2040.
		int h = mScrollView.getChildAt(0).getHeight();
		int bottom = h - (mScrollView.getHeight() - mScrollView.getPaddingTop() - mScrollView.getPaddingBottom());
		return bottom;
	}

	protected Handler scrollToHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Sent once the WebView has measured its content. The jump to the comments happens
			// only when the fragment was opened with isComment true, and then on every later
			// measurement too.
			if (mIsComment && mScrollView != null) {
				mScrollView.smoothScrollTo(0, getBottomScrollY());
			}
		}
	};

}
