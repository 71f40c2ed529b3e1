/*
 * Builds a discovery screen: a header inside a pull-to-refresh list holds a banner carousel and
 * five sections (hot articles, hot stock bars, hot topics, active users, known users). On creation
 * it shows a one-item placeholder banner and fills each section from lists cached in ShareManager,
 * or a loading row where no cache exists. Pulling to refresh sends a request per section; onEvent
 * matches each GubaEvent to its section by request id and posts a message to a Handler. The
 * Handler rebuilds the section, or falls back to the cache, or shows an error row with a retry
 * button. Local broadcasts report when loading starts and ends.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.gubainfo.activity.HotGuBaActivity;
import com.elveza.android.gubainfo.activity.HotPostActivity;
import com.elveza.android.gubainfo.activity.HotTopicActivity;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.network.bean.BannerList;
import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.GubaListData;
import com.elveza.android.gubainfo.network.bean.GubaUserDataList;
import com.elveza.android.gubainfo.network.bean.TopPostTitleData;
import com.elveza.android.gubainfo.network.resp.RespBannerList;
import com.elveza.android.gubainfo.network.resp.RespGubaListData;
import com.elveza.android.gubainfo.network.resp.RespTopPostTitleData;
import com.elveza.android.gubainfo.network.resp.RespUserDataList;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubainfo.util.db.ShareManager;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.view.sliding.PageScrollListener;
import com.elveza.android.ui.view.sliding.SlidingItemClickListener;
import com.elveza.android.ui.view.sliding.SlidingPlayView;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends ParentFragment {

    /**
     * Action of the local broadcast whose "iscomplete" extra is 0 when a pull-to-refresh begins
     * and 1 on resume and whenever the Handler processes a message.
     */
    public static final String COMPLETEDACTIOM = "COMPLETEDACTIOM";
    /**
     * Action listened for only between onCustomResumed and onCustomPaused; with "isRefresh" true
     * it scrolls the list to the top.
     */
    public static final String REFRESH_ACTION = "com.elveza.android.selfstock.REFRESHINGACTION";

    private EMPtrLayout mPtrLayout;
    private GListView mListView;

    /**
     * Set true so that the first onScroll callback of the carousel starts auto-play; after that,
     * onScroll stops play.
     */
    private boolean isFirstPlay = true;

    // 未登录
    private RelativeLayout mLoginLayout;
    private Button mLoginBtn;
    private TextView mLogonTv;

    private LayoutInflater mInflater;
    private View mView;

    private ScrollView mScrollView;
    private RelativeLayout rlSearchLayout;

    // 滚动版
    private LinearLayout mPagerLayout;
    private SlidingPlayView mSlidingPlayView;

    // 热门文章
    private TextView mHotGubaArticleMoreTv;
    private LinearLayout mHotGubaArticleListLayout;

    // 热点股吧
    private TextView mHotGubaMoreTv;
    private LinearLayout mHotGubaListLayout;

    // 热门话题
    private TextView mHotTopicMoreTv;
    private LinearLayout mHotTopicListLayout;

    // 活跃用户
    private TextView mHotUserMoreTv;
    private LinearLayout mHotUserListLayout;

    // 知名用户
    private TextView mFavUserMoreTv;
    private LinearLayout mFavUserListLayout;

    /**
     * Section ids. They are passed as message tags, used as the loadEnd switch values, and used by
     * the retry button to choose which request to send again, so the five values must stay in step
     * across all three places.
     */
    private static final int SHOW_HOT_GUBA_ARTICLE_ID = 0;// 热门文章
    private static final int GUBA_HOT_ID = 1;// 热点股吧
    private static final int HOT_TOPIC_ID = 2;// 热门话题
    private static final int HOT_USER_ID = 3;// 活跃用户
    private static final int FAV_USER_ID = 4;// 知名用户

    /**
     * Cache of the last good list per section. insert stores it under the same string key that
     * select reads back, such as "GUBA_HOT_ID".
     */
    private ShareManager sessionManager;

    /**
     * Message "what" codes for failures. ERROR messages carry the section id in arg1 and a server
     * hint in obj. EXCEPTION messages carry the section id, boxed, in obj.
     */
    private final int ERROR = 404;
    private final int EXCEPTION = 202;

    /**
     * Handle of the latest request for each section. onEvent acts only on events whose requestId
     * equals the stored one, so a reply to a request that a newer one has replaced is ignored.
     */
    private HttpRequest mBannerListRequest;
    private HttpRequest mHotGubaArticlesRequest;
    private HttpRequest mHotGubaRequest;
    private HttpRequest mHotTopicsRequest;
    private HttpRequest mHotUserRequest;
    private HttpRequest mFavUserRequest;

    /**
     * A single params object, built in onCreateView and reused on every resume; only its
     * bottomMargin changes before it is applied to the list.
     */
    private RelativeLayout.LayoutParams mLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is inflated without attaching, so the container decides how it is added. The
        // rest of the setup below reads the views found inside it.
        mView = mInflater.inflate(R.layout.activity_scroll_listview, container, false);
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The session manager must exist before initView, because later cache reads and writes go
        // through it.
        sessionManager = ShareManager.getInstance(mActivity);
        initView();
        return mView;
    }

    @Override
    public void onCustomResumed() {
        // Reports loading as complete (1) when the screen comes back, so any listener left waiting
        // on an earlier refresh is released.
        Intent intent = new Intent(COMPLETEDACTIOM);
        intent.putExtra("iscomplete", 1);
        LocalBroadcastUtil.sendBroadcast(mActivity, intent);
        super.onCustomResumed();
        // With no login, a 50dp bottom margin keeps the list clear of the login bar, which is made
        // visible. Logged-in users get a zero margin and no bar.
        if (!isLogin()) {
            mLayoutParams.bottomMargin = DensityUtil.dip2px(50F);
            mLoginLayout.setVisibility(View.VISIBLE);
        } else {
            mLayoutParams.bottomMargin = DensityUtil.dip2px(0F);
            mLoginLayout.setVisibility(View.GONE);
        }
        mListView.setLayoutParams(mLayoutParams);
        // Registered on every resume and unregistered in onCustomPaused, so the receiver is active
        // only while the fragment is resumed.
        IntentFilter filter = new IntentFilter(REFRESH_ACTION);
        LocalBroadcastUtil.registerReceiver(mActivity, receiver, filter);
    }

    @Override
    public void onCustomPaused() {
        // Pausing stops the carousel timer, ends any running pull-to-refresh animation and drops
        // the refresh receiver.
        super.onCustomPaused();
        // 停止滚动版轮播
        if (mSlidingPlayView != null) {
            mSlidingPlayView.stopPlay();
        }
        // 下拉列表状态
        if (mListView != null) {
            mPtrLayout.refreshComplete();
        }
        LocalBroadcastUtil.unregisterReceiver(mActivity, receiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The placeholder banner is shown first so the carousel area has content before any banner
        // reply. sendLoadDiscover only reads the cache; network requests go out from sendDiscover,
        // which the shown code calls from the pull-to-refresh handler.
        super.onActivityCreated(savedInstanceState);
        // 滚动版默认图片
        sendModelBulletinBoard();
        // 数据加载
        sendLoadDiscover();
    }

    private void initView() {
        mPtrLayout = (EMPtrLayout) mView.findViewById(R.id.ptr_frame_layout);
        mListView = (GListView) mView.findViewById(R.id.listview);
        mLoginLayout = (RelativeLayout) mView.findViewById(R.id.tab_main_no_login);
        mLoginBtn = (Button) mView.findViewById(R.id.tab_main_login_btn);
        mLogonTv = (TextView) mView.findViewById(R.id.tab_main_logon);
        // Passes this fragment as the object that the layout ties its last-update time to.
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        // On pull, the handler broadcasts "iscomplete" 0, hides the refresh indicator after 200 ms
        // and sends all requests after 500 ms. The results then arrive asynchronously through
        // onEvent.
        mPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Intent intent = new Intent(COMPLETEDACTIOM);
                intent.putExtra("iscomplete", 0);
                LocalBroadcastUtil.sendBroadcast(mActivity, intent);
                // The indicator is dismissed on a fixed delay and does not wait for any reply.
                // Each section shows its own result later.
                uiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrLayout.refreshComplete();
                    }
                }, 200);
                // 获取数据
                uiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendDiscover();
                    }
                }, 500);
            }
        });
        // Must run after mListView is found above, because initHeadView adds the header to that
        // list.
        initHeadView();
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account module at its "login" page through the module router.
                ModuleRouter.open(mActivity, AppModuleConstants.ACCOUNT_MODULE, "login");
            }
        });
        mLogonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same login page is opened with "register" set to true in the bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("register", true);
                ModuleRouter.open(mActivity, AppModuleConstants.ACCOUNT_MODULE, "login", bundle);
            }
        });
    }

    private void initHeadView() {
        // The header is inflated with no parent because it is added through addHeaderView at the
        // end of this method.
        View view = mInflater.inflate(R.layout.activity_gubainfo_hots, null);
        // 上下滑动布局
        mScrollView = (ScrollView) view.findViewById(R.id.hots_scroll_view);
        // 搜索顶部布局
        rlSearchLayout = (RelativeLayout) view.findViewById(R.id.rlSearchLayout);
        // 自动滚动ViewPager布局
        mPagerLayout = (LinearLayout) view.findViewById(R.id.hots_viewpager_content);

        // 热门文章标题
        mHotGubaArticleMoreTv = (TextView) view.findViewById(R.id.hots_rmtz_more);
        mHotGubaArticleListLayout = (LinearLayout) view.findViewById(R.id.hots_rmtz_list_layout);
        // 热点股吧标题
        mHotGubaMoreTv = (TextView) view.findViewById(R.id.hots_rmg_more);
        mHotGubaListLayout = (LinearLayout) view.findViewById(R.id.hots_rmg_list_layout);
        // 热点话题标题
        mHotTopicMoreTv = (TextView) view.findViewById(R.id.hots_rmztb_more);
        mHotTopicListLayout = (LinearLayout) view.findViewById(R.id.hots_rmztb_list_layout);
        // 活跃用户标题
        mHotUserMoreTv = (TextView) view.findViewById(R.id.hots_hyyh_more);
        mHotUserListLayout = (LinearLayout) view.findViewById(R.id.hots_hyyh_list_layout);
        // 知名用户标题
        mFavUserMoreTv = (TextView) view.findViewById(R.id.hots_zmrzyh_more);
        mFavUserListLayout = (LinearLayout) view.findViewById(R.id.hots_zmrzyh_list_layout);

        // The carousel is created in code and added to the pager container. It stays empty until
        // initSlidingPlayView fills it.
        mSlidingPlayView = new SlidingPlayView(getBaseActivity());
        mPagerLayout.addView(mSlidingPlayView);

        rlSearchLayout.setOnClickListener(new View.OnClickListener() {
            /**
             * 跳转到搜索界面
             */
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // The search screen is started by class name as a string, so no compile-time
                // reference to that activity is needed here.
                intent.setClassName(getBaseActivity(), "com.elveza.android.berlin.activity.SearchActivity");
                getBaseActivity().startActivity(intent);
            }
        });
        // 热点文章更多
        mHotGubaArticleMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each "more" tap logs an event id before acting.
                EMLogEvent.w(v, "gb.find.hottie");
                Intent intent = new Intent(getBaseActivity(), HotPostActivity.class);
                getBaseActivity().startActivity(intent);
            }
        });
        // 热点股吧更多
        mHotGubaMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "gb.find.hotba");
                Intent intent = new Intent(getBaseActivity(), HotGuBaActivity.class);
                getBaseActivity().startActivity(intent);
            }
        });
        // 热点话题更多
        mHotTopicMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "gb.find.hotzhuti");
                Intent intent = new Intent(getBaseActivity(), HotTopicActivity.class);
                getBaseActivity().startActivity(intent);
            }
        });
        // 活跃用户更多
        mHotUserMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "gb.find.active");
                // Unlike the first three sections, the "more" link here opens no activity; it
                // sends the active-users request again.
                sendHotUser();
            }
        });
        // 知名用户更多
        mFavUserMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "gb.find.famous");
                // Like the active-users link, this one only sends the known-users request again.
                sendFavUser();
            }
        });

        // The whole discovery page is a header of the list. A null adapter leaves the list with no
        // rows of its own.
        mListView.addHeaderView(view);// 顶部headerview
        mListView.setAdapter(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSlidingPlayView != null)
            mSlidingPlayView.stopPlay();
    }

    @Override
    public void onEvent(GubaEvent event) {
        // Failed events only say which section failed. The Handler then shows the cached list if
        // one exists, or else the generic network error.
        if (!event.success) {
            switch (event.type) {
            case 23:
                if (mHotGubaArticlesRequest != null && mHotGubaArticlesRequest.requestId == event.requestId) {
                    // This two-argument overload boxes the section id into obj, which the
                    // EXCEPTION branch of the Handler unboxes with an (Integer) cast.
                    sendHandlerMsg(EXCEPTION, 0);
                }
                break;
            case 45:
                if (mHotGubaRequest != null && mHotGubaRequest.requestId == event.requestId) {
                    sendHandlerMsg(EXCEPTION, 1);
                }
                break;
            case 46:
                if (mHotTopicsRequest != null && mHotTopicsRequest.requestId == event.requestId) {
                    sendHandlerMsg(EXCEPTION, 2);
                }
                break;
            case 58:
                if (mHotUserRequest != null && mHotUserRequest.requestId == event.requestId) {
                    sendHandlerMsg(EXCEPTION, 3);
                }
                break;
            case 59:
                if (mFavUserRequest != null && mFavUserRequest.requestId == event.requestId) {
                    sendHandlerMsg(EXCEPTION, 4);
                }
                break;
            }
        } else {
            // For a successful event the JSON string in event.data is parsed into a BaseDTO. A
            // code of "1" with a non-empty list is cached and displayed; any other outcome becomes
            // an ERROR message for that section.
            switch (event.type) {
            case 23:
                if (mHotGubaArticlesRequest != null && mHotGubaArticlesRequest.requestId == event.requestId) {
                    BaseDTO data = RespTopPostTitleData.getRespData((String) event.data);
                    // A null parse result sends an empty hint, so loadError falls back to the
                    // generic network-error string.
                    if (data == null) {
                        sendHandlerMsg(ERROR, 0, "");
                        return;
                    }
                    if ("1".equals(data.code)) {
                        if (data.topPostTitleDataList != null && data.topPostTitleDataList.size() > 0) {
                            // The list is cached before display, so a later failure for this
                            // section can still show these items.
                            sessionManager.insert("SHOW_HOT_GUBA_ARTICLE_ID", data.topPostTitleDataList);
                            sendHandlerMsg(2001, data.topPostTitleDataList);
                            return;
                        }
                    }
                    // This line is reached when the code is not "1" or the list is null or empty,
                    // and it shows the server's resultHint. Section 2 below parses with the same
                    // RespGubaListData type as section 1.
                    sendHandlerMsg(ERROR, 0, data.resultHint);
                }
                break;
            case 45:
                if (mHotGubaRequest != null && mHotGubaRequest.requestId == event.requestId) {
                    BaseDTO data = RespGubaListData.getRespData((String) event.data);
                    if (data == null) {
                        sendHandlerMsg(ERROR, 1, "");
                        return;
                    }
                    if ("1".equals(data.code)) {
                        if (data.gubaListDataList != null && data.gubaListDataList.size() > 0) {
                            sessionManager.insert("GUBA_HOT_ID", data.gubaListDataList);
                            sendHandlerMsg(2002, data.gubaListDataList);
                            return;
                        }
                    }
                    sendHandlerMsg(ERROR, 1, data.resultHint);
                }
                break;
            case 46:
                if (mHotTopicsRequest != null && mHotTopicsRequest.requestId == event.requestId) {
                    BaseDTO data = RespGubaListData.getRespData((String) event.data);
                    if (data == null) {
                        sendHandlerMsg(ERROR, 2, "");
                        return;
                    }
                    if ("1".equals(data.code)) {
                        if (data.gubaListDataList != null && data.gubaListDataList.size() > 0) {
                            sessionManager.insert("HOT_TOPIC_ID", data.gubaListDataList);
                            sendHandlerMsg(2003, data.gubaListDataList);
                            return;
                        }
                    }
                    sendHandlerMsg(ERROR, 2, data.resultHint);
                }
                break;
            case 58:
                if (mHotUserRequest != null && mHotUserRequest.requestId == event.requestId) {
                    BaseDTO data = RespUserDataList.getRespData((String) event.data);
                    if (data == null) {
                        sendHandlerMsg(ERROR, 3, "");
                        return;
                    }
                    if ("1".equals(data.code)) {
                        if (data.gubaUserDataList != null && data.gubaUserDataList.size() > 0) {
                            sessionManager.insert("HOT_USER_ID", data.gubaUserDataList);
                            sendHandlerMsg(2004, data.gubaUserDataList);
                            return;
                        }
                    }
                    sendHandlerMsg(ERROR, 3, data.resultHint);
                }
                break;
            case 59:
                if (mFavUserRequest != null && mFavUserRequest.requestId == event.requestId) {
                    BaseDTO data = RespUserDataList.getRespData((String) event.data);
                    if (data == null) {
                        sendHandlerMsg(ERROR, 4, "");
                        return;
                    }
                    if ("1".equals(data.code)) {
                        if (data.gubaUserDataList != null && data.gubaUserDataList.size() > 0) {
                            sessionManager.insert("FAV_USER_ID", data.gubaUserDataList);
                            sendHandlerMsg(2005, data.gubaUserDataList);
                            return;
                        }
                    }
                    sendHandlerMsg(ERROR, 4, data.resultHint);
                }
                break;
            case 66:
                if (mBannerListRequest != null && mBannerListRequest.requestId == event.requestId) {
                    // Banners are never cached. A parse failure, a code other than "1" or an empty
                    // list each post an empty list, and initSlidingPlayView then hides the
                    // carousel.
                    BaseDTO data = RespBannerList.getRespData((String) event.data);
                    if (data != null && "1".equals(data.code)) {
                        if (data.bannerList != null && data.bannerList.size() > 0) {
                            sendHandlerMsg(2018, data.bannerList);
                            return;
                        }
                        sendHandlerMsg(2018, new ArrayList<BannerList>());
                        return;
                    }
                    sendHandlerMsg(2018, new ArrayList<BannerList>());
                }
                break;
            }
        }
    }

    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs the
     * fragment. Every UI rebuild driven by onEvent runs through handleMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // "iscomplete" 1 is broadcast for every message, success or failure, so the first
            // section to answer after a refresh already ends the "loading" state for listeners.
            Intent intent = new Intent(COMPLETEDACTIOM);
            intent.putExtra("iscomplete", 1);
            LocalBroadcastUtil.sendBroadcast(mActivity, intent);
            // Codes 2001 to 2005 map to the five sections in the order of the ID constants, and
            // 2018 carries the banner list. Each casts msg.obj to the list type that onEvent
            // posted for that code.
            switch (msg.what) {
            case 2001: {// 热门文章
                List<TopPostTitleData> RMTZlist = (List<TopPostTitleData>) msg.obj;
                inflateRMTZView(RMTZlist);
                break;
            }
            case 2002: {// 热点股吧
                List<GubaListData> RMGlist = (List<GubaListData>) msg.obj;
                inflateGubaHotView(RMGlist);
                break;
            }
            case 2003: {// 热门话题
                List<GubaListData> HTlist = (List<GubaListData>) msg.obj;
                inflateHotTopicView(HTlist);
                break;
            }
            case 2004: {// 活跃用户
                List<GubaUserDataList> HULlist = (List<GubaUserDataList>) msg.obj;
                inflateHotUserView(HULlist);
                break;
            }
            case 2005: {// 知名用户
                List<GubaUserDataList> FULlist = (List<GubaUserDataList>) msg.obj;
                inflateFavUserView(FULlist);
                break;
            }
            case 2018: {
                List<BannerList> slideList = (List<BannerList>) msg.obj;
                initSlidingPlayView(slideList);
                break;
            }

            // Network failure: the section id comes from obj. The cached list is shown if it is
            // non-empty, and otherwise the failure row with the generic error text.
            case EXCEPTION:
                int type = (Integer) msg.obj;
                switch (type) {
                case SHOW_HOT_GUBA_ARTICLE_ID:
                    List<TopPostTitleData> RMTZlist = (List<TopPostTitleData>) sessionManager.select(
                            "SHOW_HOT_GUBA_ARTICLE_ID", List.class);
                    if (RMTZlist != null && RMTZlist.size() > 0) {
                        inflateRMTZView(RMTZlist);
                    } else {
                        loadException(type);
                    }
                    break;
                case GUBA_HOT_ID:
                    List<GubaListData> RMGlist = (List<GubaListData>) sessionManager.select("GUBA_HOT_ID",
                            List.class);
                    if (RMGlist != null && RMGlist.size() > 0) {
                        inflateGubaHotView(RMGlist);
                    } else {
                        loadException(type);
                    }
                    break;
                case HOT_TOPIC_ID:
                    List<GubaListData> HTlist = (List<GubaListData>) sessionManager.select("HOT_TOPIC_ID",
                            List.class);
                    if (HTlist != null && HTlist.size() > 0) {
                        inflateHotTopicView(HTlist);
                    } else {
                        loadException(type);
                    }
                    break;
                case HOT_USER_ID:
                    List<GubaUserDataList> HULlist = (List<GubaUserDataList>) sessionManager.select("HOT_USER_ID",
                            List.class);
                    if (HULlist != null && HULlist.size() > 0) {
                        inflateHotUserView(HULlist);
                    } else {
                        loadException(type);
                    }
                    break;
                case FAV_USER_ID:
                    List<GubaUserDataList> FULlist = (List<GubaUserDataList>) sessionManager.select("FAV_USER_ID",
                            List.class);
                    if (FULlist != null && FULlist.size() > 0) {
                        inflateFavUserView(FULlist);
                    } else {
                        loadException(type);
                    }
                    break;
                }

                break;
            // Server or parse error: the section id comes from arg1 and the hint from obj, which
            // defaults to "" when null. As with EXCEPTION, a non-empty cached list wins over the
            // error row.
            case ERROR:
                String str = "";
                if (msg.obj != null)
                    str = (String) msg.obj;
                int type2 = msg.arg1;
                switch (type2) {
                case SHOW_HOT_GUBA_ARTICLE_ID:
                    List<TopPostTitleData> RMTZlist = (List<TopPostTitleData>) sessionManager.select(
                            "SHOW_HOT_GUBA_ARTICLE_ID", List.class);
                    if (RMTZlist != null && RMTZlist.size() > 0) {
                        inflateRMTZView(RMTZlist);
                    } else {
                        loadError(SHOW_HOT_GUBA_ARTICLE_ID, str);
                    }
                    break;
                case GUBA_HOT_ID:
                    List<GubaListData> RMGlist = (List<GubaListData>) sessionManager.select("GUBA_HOT_ID",
                            List.class);
                    if (RMGlist != null && RMGlist.size() > 0) {
                        inflateGubaHotView(RMGlist);
                    } else {
                        loadError(GUBA_HOT_ID, str);
                    }
                    break;
                case HOT_TOPIC_ID:
                    List<GubaListData> HTlist = (List<GubaListData>) sessionManager.select("HOT_TOPIC_ID",
                            List.class);
                    if (HTlist != null && HTlist.size() > 0) {
                        inflateHotTopicView(HTlist);
                    } else {
                        loadError(HOT_TOPIC_ID, str);
                    }
                    break;
                case HOT_USER_ID:
                    List<GubaUserDataList> HULlist = (List<GubaUserDataList>) sessionManager.select("HOT_USER_ID",
                            List.class);
                    if (HULlist != null && HULlist.size() > 0) {
                        inflateHotUserView(HULlist);
                    } else {
                        loadError(HOT_USER_ID, str);
                    }
                    break;
                case FAV_USER_ID:
                    List<GubaUserDataList> FULlist = (List<GubaUserDataList>) sessionManager.select("FAV_USER_ID",
                            List.class);
                    if (FULlist != null && FULlist.size() > 0) {
                        inflateFavUserView(FULlist);
                    } else {
                        loadError(FAV_USER_ID, str);
                    }
                    break;
                }
                break;
            }
        }
    };

    /**
     * Used for success data and for EXCEPTION, where obj is the payload or the boxed section id.
     */
    private void sendHandlerMsg(int arg1, Object obj) {
        Message message = new Message();
        message.what = arg1;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Used for ERROR, putting the section id in arg1 and the hint string in obj.
     */
    private void sendHandlerMsg(int arg1, int tag, Object obj) {
        Message message = new Message();
        message.what = arg1;
        message.arg1 = tag;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * 加载界面
     * 
     * @param layout
     * @param tv
     */
    private void loading(LinearLayout layout, TextView tv) {
        // The type -1 is not a section id, which does not matter here because only the failure row
        // reads the type for its retry button.
        inflateLoadOrFailView(true, -1, "", layout, tv);
    }

    /**
     * An empty or null hint is replaced by the generic network-error string, so the failure row
     * never shows blank text.
     */
    private void loadError(int type, String errorStr) {
        String str = "";
        if (TextUtils.isEmpty(errorStr)) {
            str = getStrResoure(R.string.guba_info_internet_error);
        } else {
            str = errorStr;
        }
        loadEnd(type, str);
    }

    /**
     * Always shows the generic network-error text, since a failed event carries no server hint.
     */
    private void loadException(int type) {
        loadEnd(type, getStrResoure(R.string.guba_info_internet_error));
    }

    /**
     * 加载完毕
     * 
     * @param tag
     * @param content
     */
    private void loadEnd(int tag, String content) {
        // Maps a section id to its list container and "more" link. An id outside 0 to 4 does
        // nothing.
        switch (tag) {
        case 0:
            inflateLoadOrFailView(false, 0, content, mHotGubaArticleListLayout, mHotGubaArticleMoreTv);
            break;
        case 1:
            inflateLoadOrFailView(false, 1, content, mHotGubaListLayout, mHotGubaMoreTv);
            break;
        case 2:
            inflateLoadOrFailView(false, 2, content, mHotTopicListLayout, mHotTopicMoreTv);
            break;
        case 3:
            inflateLoadOrFailView(false, 3, content, mHotUserListLayout, mHotUserMoreTv);
            break;
        case 4:
            inflateLoadOrFailView(false, 4, content, mFavUserListLayout, mFavUserMoreTv);
            break;

        }

    }

    /**
     * 加载界面(加载失败)
     * 
     * @param isLoading
     *            true:加载界面; false:加载失败界面
     * @param content
     *            加载失败提示
     */
    private void inflateLoadOrFailView(boolean isLoading, final int type, String content,
            final LinearLayout layout, final TextView tv) {
        // The section's "more" link stays disabled while the section shows a loading or failure
        // row; the inflate methods turn it back on when they get a non-empty list.
        tv.setEnabled(false);
        // Any earlier rows, loading or failure, are cleared so that only one status row shows.
        layout.removeAllViews();
        View view = null;
        if (isLoading) {
            view = mInflater.inflate(R.layout.item_gubainfo_load, null);
        } else {
            view = mInflater.inflate(R.layout.item_gubainfo_load_fail, null);
            TextView contentTv = (TextView) view.findViewById(R.id.gubainfo_textView);
            Button btn = (Button) view.findViewById(R.id.gubainfo_button);
            contentTv.setText(content);
            // Retry first puts the loading row back, then sends the request again for this
            // section. The stored request handle is replaced, so only the new reply is handled.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading(layout, tv);
                    switch (type) {
                    case SHOW_HOT_GUBA_ARTICLE_ID:
                        sendShowHotGubaArticle();
                        break;
                    case GUBA_HOT_ID:
                        sendGubaHot();
                        break;
                    case HOT_TOPIC_ID:
                        sendHotTopic();
                        break;
                    case HOT_USER_ID:
                        sendHotUser();
                        break;
                    case FAV_USER_ID:
                        sendFavUser();
                        break;

                    }
                }
            });
        }
        layout.addView(view);
    }

    /**
     * 初始化滚动版
     * 
     * @param data
     */
    private void initSlidingPlayView(List<BannerList> data) {
        // Old pages are removed first, so each call replaces the carousel contents rather than
        // adding to them.
        mSlidingPlayView.removeAllViews();
        // Both the one-item placeholder and real banner lists take this branch; only a null or
        // empty list hides the carousel.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                final BannerList banner = data.get(i);
                View view = mInflater.inflate(R.layout.item_gubainfo_hots_viewpager, null);
                TextView item_viewpager_tv = (TextView) view.findViewById(R.id.list_item_viewpager_tv);
                ImageView item_viewpager_img = (ImageView) view.findViewById(R.id.list_item_viewpager_img);
                item_viewpager_img.setScaleType(ImageView.ScaleType.FIT_XY);
                // 如果没有标题,文字隐藏
                if (TextUtils.isEmpty(banner.bannerTitile)) {
                    item_viewpager_tv.setVisibility(View.GONE);
                } else {
                    item_viewpager_tv.setVisibility(View.VISIBLE);
                    item_viewpager_tv.setText(banner.bannerTitile);
                }
                // The default bulletin drawable is passed to the image loader along with the
                // banner's URL.
                BitmapUtils.displayImage(banner.bannerPicUrl, item_viewpager_img, R.drawable.bulletin_board_defaults);
                mSlidingPlayView.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The click captures this item's banner and opens its post by
                        // bannerPostId.
                        StartActivityUtils.startGubaContent(mActivity, banner.bannerPostId, "0");
                    }
                });
            }
            // 设置文字和点圆圈的位置
            mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);

            // 设置背景图片宽高，
            DisplayMetrics dm = new DisplayMetrics();
            // Size comes from the display metrics. For a 1080×1920 screen the carousel is 1080 px
            // wide and 1920/3 = 640 px tall.
            getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            mSlidingPlayView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels / 3));
            // The enclosing scroll view is passed to the carousel so that it knows its scrolling
            // parent.
            mSlidingPlayView.setParentScrollView(mScrollView);
            mSlidingPlayView.show();
            // 滚动图的监听事件
            mSlidingPlayView.setOnItemClickListener(new SlidingItemClickListener() {

                // Item clicks are handled by the per-page listeners set above, so this listener is
                // left empty.
                @Override
                public void onClick(int position) {

                }
            });

            mSlidingPlayView.setOnPageScrolledListener(new PageScrollListener() {

                public void onScrollToRight() {

                }

                public void onScrollToLeft() {
                }

                @Override
                public void onScrollStoped() {
                    // Auto-play resumes once the user stops dragging.
                    mSlidingPlayView.startPlay();
                }

                @Override
                public void onScroll(int percent) {
                    // The first onScroll starts play and clears the flag; every later onScroll
                    // stops play, and onScrollStoped restarts it.
                    if (isFirstPlay) {
                        mSlidingPlayView.startPlay();
                        isFirstPlay = false;
                    } else {
                        mSlidingPlayView.stopPlay();
                    }
                }
            });

            // Stopping before starting restarts the timer even if it was already running.
            startBulletinPlay();
        } else {
            mSlidingPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * 播放滚动版
     */
    public void startBulletinPlay() {
        // Null-checked because this method is public and may run before initHeadView has created
        // the carousel.
        if (mSlidingPlayView != null) {
            mSlidingPlayView.stopPlay();
            mSlidingPlayView.startPlay();
        }

    }

    /**
     * 热点文章
     * 
     * @param list
     */
    private synchronized void inflateRMTZView(List<TopPostTitleData> list) {
        // For an empty or null list the existing rows are kept and only the "more" link is
        // disabled. A non-empty list replaces all rows and enables it.
        if (list != null && list.size() > 0) {
            mHotGubaArticleMoreTv.setEnabled(true);
            mHotGubaArticleListLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                final TopPostTitleData data = list.get(i);

                View view = mInflater.inflate(R.layout.item_gubainfo_rmtz_layout, null);
                TextView title = (TextView) view.findViewById(R.id.list_item_tv);
                TextView clickNum = (TextView) view.findViewById(R.id.list_item_clik_num);
                TextView fromGuba = (TextView) view.findViewById(R.id.list_item_from);
                title.setText(data.postTitle);
                // An empty count is written back into the data object as "0", so the parse below
                // gets a number. Because this object is the one from the cached list, the change
                // goes into that list.
                if (TextUtils.isEmpty(data.postClickCount))
                    data.postClickCount = "0";
                int post_click_num = Integer.parseInt(data.postClickCount);
                // Counts above 9999 are shown in units of ten thousand, cut down by integer
                // division: 123456 / 10000 = 12, shown as the click label, a space, 12 and the wan
                // unit.
                if (post_click_num > 9999) {
                    int temp = post_click_num / 10000;
                    clickNum.setText(getStrResoure(R.string.gubainfo_listview_tv_click) + " " + temp
                            + getStrResoure(R.string.gubainfo_quantifier_wan));
                } else {
                    clickNum.setText(getStrResoure(R.string.gubainfo_listview_tv_click) + " " + data.postClickCount);
                }
                // The label is followed by the stock-bar name the post came from.
                fromGuba.setText(getStrResoure(R.string.ac_hot_post_come_from) + " " + data.stockBarName);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The post id is logged before the post's content screen opens.
                        EMLogEvent.wGuBaNews(v, "gb.list.hottie", data.postId, 0);
                        StartActivityUtils.startGubaContent(mActivity, data.postId, "0");
                    }
                });
                mHotGubaArticleListLayout.addView(view);
            }
        } else {
            mHotGubaArticleMoreTv.setEnabled(false);
        }
    }

    /**
     * 热点股吧
     * 
     * @param list
     */
    private synchronized void inflateGubaHotView(List<GubaListData> list) {
        // The hot-bar and hot-topic methods build rows from the same item layout and differ only
        // in the target container, the "more" link and the logged event id.
        if (list != null && list.size() > 0) {
            mHotGubaMoreTv.setEnabled(true);
            mHotGubaListLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View view = mInflater.inflate(R.layout.item_gubainfo_hots, null);
                ImageView pic = (ImageView) view.findViewById(R.id.list_item_hots_pic);
                TextView title = (TextView) view.findViewById(R.id.list_item_hots_title);
                TextView content = (TextView) view.findViewById(R.id.list_item_hots_content);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_view_layout);
                final GubaListData data = list.get(i);
                TextView tv = (TextView) view.findViewById(R.id.txt_guba_pic);
                // These rows hide the image and show the stock code in the text badge in its
                // place.
                tv.setVisibility(View.VISIBLE);
                pic.setVisibility(View.GONE);
                tv.setText(data.stockCode);
                title.setText(data.stockName);
                content.setText(data.soDescription);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EMLogEvent.wGuBaNews(v, "gb.list.hotba", data.stockCode, 0);
                        // A Guba object is built from the row's stock fields; quote and exchange
                        // are turned into strings by concatenation with "". It is then used to
                        // open that stock's home screen.
                        Guba guba = new Guba(data.stockType, data.stockCode, data.stockName, data.stockMarket, ""
                                + data.stockbarQuote, "" + data.stockbarExchange);
                        StartActivityUtils.startStockHome(mActivity, guba);
                    }
                });
                mHotGubaListLayout.addView(view);
            }
        } else {
            mHotGubaMoreTv.setEnabled(false);
        }
    }

    /**
     * 热点话题
     * 
     * @param list
     */
    private synchronized void inflateHotTopicView(List<GubaListData> list) {
        // Same steps as inflateGubaHotView, applied to the topic container, with a different log
        // event on click.
        if (list != null && list.size() > 0) {
            mHotTopicMoreTv.setEnabled(true);
            mHotTopicListLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View view = mInflater.inflate(R.layout.item_gubainfo_hots, null);
                ImageView pic = (ImageView) view.findViewById(R.id.list_item_hots_pic);
                TextView title = (TextView) view.findViewById(R.id.list_item_hots_title);
                TextView content = (TextView) view.findViewById(R.id.list_item_hots_content);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_view_layout);
                final GubaListData data = list.get(i);
                TextView tv = (TextView) view.findViewById(R.id.txt_guba_pic);
                tv.setVisibility(View.VISIBLE);
                pic.setVisibility(View.GONE);
                tv.setText(data.stockCode);
                title.setText(data.stockName);
                content.setText(data.soDescription);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Topic rows log their own event id but open the stock home screen in the
                        // same way as hot-bar rows.
                        EMLogEvent.wGuBaNews(v, "gb.list.zhuti", data.stockCode, 0);
                        Guba guba = new Guba(data.stockType, data.stockCode, data.stockName, data.stockMarket, ""
                                + data.stockbarQuote, "" + data.stockbarExchange);
                        StartActivityUtils.startStockHome(mActivity, guba);
                    }
                });
                mHotTopicListLayout.addView(view);
            }
        } else {
            mHotTopicMoreTv.setEnabled(false);
        }
    }

    /**
     * 活跃用户
     * 
     * @param list
     */
    private synchronized void inflateHotUserView(List<GubaUserDataList> list) {
        // User rows reuse the same item layout but show an avatar, loaded with the default head
        // image and a level taken from uV, in place of the code badge.
        if (list != null && list.size() > 0) {
            mHotUserMoreTv.setEnabled(true);
            mHotUserListLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View view = mInflater.inflate(R.layout.item_gubainfo_hots, null);
                ImageView pic = (ImageView) view.findViewById(R.id.list_item_hots_pic);
                TextView title = (TextView) view.findViewById(R.id.list_item_hots_title);
                TextView content = (TextView) view.findViewById(R.id.list_item_hots_content);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_view_layout);
                final GubaUserDataList data = list.get(i);
                AvatarLoader
                        .displayAvatar(data.picUrl, pic, 10, R.drawable.guba_icon_default_head, GubaUtils.getVLevel(data.uV));
                title.setText(data.uNickName);
                content.setText(data.userDescription);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EMLogEvent.wGuBaNews(v, "gb.list.active", data.uId, 0);
                        // Tapping a user row opens that user's home screen by uId.
                        StartActivityUtils.startUserHome(mActivity, data.uId);
                    }
                });
                mHotUserListLayout.addView(view);
            }
        } else {
            mHotUserMoreTv.setEnabled(false);
        }
    }

    /**
     * 知名用户
     * 
     * @param list
     */
    private synchronized void inflateFavUserView(List<GubaUserDataList> list) {
        // Same steps as inflateHotUserView, applied to the known-users container, with its own log
        // event id.
        if (list != null && list.size() > 0) {
            mFavUserMoreTv.setEnabled(true);
            mFavUserListLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View view = mInflater.inflate(R.layout.item_gubainfo_hots, null);
                ImageView pic = (ImageView) view.findViewById(R.id.list_item_hots_pic);
                TextView title = (TextView) view.findViewById(R.id.list_item_hots_title);
                TextView content = (TextView) view.findViewById(R.id.list_item_hots_content);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_view_layout);
                final GubaUserDataList data = list.get(i);
                AvatarLoader
                        .displayAvatar(data.picUrl, pic, 10, R.drawable.guba_icon_default_head, GubaUtils.getVLevel(data.uV));
                title.setText(data.uNickName);

                content.setText(data.userDescription);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EMLogEvent.wGuBaNews(v, "gb.list.famous", data.uId, 0);
                        StartActivityUtils.startUserHome(mActivity, data.uId);
                    }
                });
                mFavUserListLayout.addView(view);
            }
        } else {
            mFavUserMoreTv.setEnabled(false);
        }
    }

    /**
     * 加载界面
     */
    private void sendLoadDiscover() {
        // Each section shows its cached list if one exists, or else a loading row. No request is
        // sent here.
        loadShowHotGubaArticle();// 热门文章
        loadGubaHot();// 热点股吧
        loadHotTopic();// 热门话题
        loadHotUser();// 活跃用户
        loadFavUser();// 知名用户
        // The list is scrolled to the top once all sections are in place.
        mPtrLayout.scrollToTop();
    }

    /**
     * 发现
     */
    private void sendDiscover() {
        // Sends one request per section plus the banner request. Each stores its handle before any
        // reply can be matched in onEvent.
        sendBulletinBoard();
        sendShowHotGubaArticle();// 热门文章
        sendGubaHot();// 热点股吧
        sendHotTopic();// 热门话题
        sendHotUser();// 活跃用户
        sendFavUser();// 知名用户
    }

    /**
     * 加载热门文章
     */
    private void loadShowHotGubaArticle() {
        // Reads the cache under the same key that onEvent writes. The unchecked cast relies on
        // select returning the list type that was inserted.
        List<TopPostTitleData> RMTZlist = (List<TopPostTitleData>) sessionManager.select(
                "SHOW_HOT_GUBA_ARTICLE_ID", List.class);
        if (RMTZlist != null && RMTZlist.size() > 0) {
            inflateRMTZView(RMTZlist);
        } else {
            loading(mHotGubaArticleListLayout, mHotGubaArticleMoreTv);
        }
    }

    /**
     * 加载热点股吧
     */
    private void loadGubaHot() {
        List<GubaListData> RMGlist = (List<GubaListData>) sessionManager.select("GUBA_HOT_ID", List.class);
        if (RMGlist != null && RMGlist.size() > 0) {
            inflateGubaHotView(RMGlist);
        } else {
            loading(mHotGubaListLayout, mHotGubaMoreTv);
        }
    }

    /**
     * 加载热门话题
     */
    private void loadHotTopic() {
        List<GubaListData> HTlist = (List<GubaListData>) sessionManager.select("HOT_TOPIC_ID", List.class);
        if (HTlist != null && HTlist.size() > 0) {
            inflateHotTopicView(HTlist);
        } else {
            loading(mHotTopicListLayout, mHotTopicMoreTv);
        }
    }

    /**
     * 加载活跃用户
     */
    private void loadHotUser() {
        List<GubaUserDataList> HULlist = (List<GubaUserDataList>) sessionManager.select("HOT_USER_ID", List.class);
        if (HULlist != null && HULlist.size() > 0) {
            inflateHotUserView(HULlist);
        } else {
            loading(mHotUserListLayout, mHotUserMoreTv);
        }
    }

    /**
     * 加载知名用户
     */
    private void loadFavUser() {
        List<GubaUserDataList> FULlist = (List<GubaUserDataList>) sessionManager.select("FAV_USER_ID", List.class);
        if (FULlist != null && FULlist.size() > 0) {
            inflateFavUserView(FULlist);
        } else {
            loading(mFavUserListLayout, mFavUserMoreTv);
        }
    }

    /**
     * 发送,获取滚动版内容
     */
    private void sendBulletinBoard() {
        // The handle is stored so that event type 66 in onEvent can be matched to this request.
        mBannerListRequest = GubaRequestManager.getInstance().requestBannerList();
    }

    private void sendModelBulletinBoard() {
        // Builds one banner with empty fields. An empty title hides the caption, and the click
        // target is an empty post id.
        List<BannerList> slideList = new ArrayList<BannerList>();
        BannerList item = new BannerList();
        item.bannerPicUrl = "";
        item.bannerTitile = "";
        item.bannerPostId = "";
        slideList.add(item);
        initSlidingPlayView(slideList);
    }

    /**
     * 热门文章
     */
    private void sendShowHotGubaArticle() {
        // Each request asks for 5 items, so a section shows up to 5 rows.
        mHotGubaArticlesRequest = GubaRequestManager.getInstance().requestHotPosts(5);
    }

    /**
     * 热点股吧
     */
    private void sendGubaHot() {
        mHotGubaRequest = GubaRequestManager.getInstance().requestHotGubas(5);
    }

    /**
     * 热门话题
     */
    private void sendHotTopic() {
        mHotTopicsRequest = GubaRequestManager.getInstance().requestHotTopics(5);
    }

    /**
     * 活跃用户
     */
    private void sendHotUser() {
        // The first argument is passed as an empty string; the count is 5, as in the other
        // requests.
        mHotUserRequest = GubaRequestManager.getInstance().requestHotUsers("", 5);
    }

    /**
     * 知名用户
     */
    private void sendFavUser() {
        mFavUserRequest = GubaRequestManager.getInstance().requestFavUsers(5);
    }

    /**
     * Registered only while resumed. It reacts only to REFRESH_ACTION with "isRefresh" true, by
     * scrolling the pull-to-refresh layout to the top.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getAction() is called on the action to compare, so an intent with a null action
                // would throw here. The filter registered in onCustomResumed only lets
                // REFRESH_ACTION through.
                if (intent.getAction().equals(REFRESH_ACTION)) {
                    boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
                    if (isRefresh) {
                        mPtrLayout.scrollToTop();
                    }
                }
            }
        }
    };

}
