/*
 * Shows one user's following or follower list in a pull-to-refresh list and fills it page by page
 * from the request manager's results. The host activity's intent picks the list type and the user
 * id. The first load starts only once, and only when the fragment is visible and its view exists.
 * Each request stores its id in mRequestId, and onEvent drops any response with another id. A
 * matching response either adds users through initListView or goes to handleError, which drives
 * the footer and the error view by page_index. Each non-empty response is also written to the
 * session cache; the entry read back on start is used only in the check before the first load.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elveza.android.gubainfo.activity.UserHomePageActivity;
import com.elveza.android.gubainfo.adapter.FollowingAndFollowerAdapter;
import com.elveza.android.gubainfo.db.manager.GubaSessionManager;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.network.bean.GubaRecommendFriendList;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;
import com.elveza.android.ui.pullablelist.PullableListListener;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.LoadMoreListener;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.event.GubaEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注/粉丝列表
 */
public class FollowingAndFollowerListFragment extends ParentFragment {
    /**
     * 关注类型
     */
    public static final int FOLLOWING = 100;
    /**
     * 粉丝类型
     */
    public static final int FOLLOWER = 101;

    /**
     * Id of the last request sent. It is -1 until the first request, so onEvent ignores responses
     * until one has gone out.
     */
    private int mRequestId = -1;
    /**
     * 缓存
     */
    private GubaSessionManager sessionManager;
    private String uid;
    // 缓存的key
    private final String KEY_HEAD = getClass().getSimpleName();
    /**
     * The cache key is built from the runtime class name only, so it does not change with uid or
     * current_type.
     */
    private final String KEY_RECOMMEND = KEY_HEAD + "_recommend";
    private View mView;
    private EMPtrLayout mPtrLayout;
    /**
     * 是否已初始化加载过数据
     */
    private boolean mHasLoadedOnce;
    private ListView mPullableListView;
    private FollowingAndFollowerAdapter adapter;
    /**
     * Page counter of this fragment instance. 1 means the first
     * page; a pull-to-refresh resets it and load-more increments it.
     */
    private int page_index = 1;
    /**
     * Set by sendRequest() and cleared when onEvent handles any event of its four types. Its
     * finally block runs even when the request id does not match. refresh() sends nothing while
     * the flag is set.
     */
    private boolean isRefresh = false;
    /**
     * Holds the last parsed response. handleError reads its list to tell an empty first page apart
     * from a failed request.
     */
    private GubaRecommendFriendList resultList = null;
    /**
     * Backing list given to the adapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    private ArrayList<UserInfo> datalist = new ArrayList<>();
    /**
     * Overwritten from the intent in initBundle. The sendRequest overloads send nothing when the
     * value is neither FOLLOWING nor FOLLOWER.
     */
    private int current_type = FOLLOWING;

    PullableListListener mListener;
    protected ErrorLayout mErrorView;

    private GTitleBar titleBar;

    public static FollowingAndFollowerListFragment newInstance(Bundle bundle) {
        FollowingAndFollowerListFragment newInstance = new FollowingAndFollowerListFragment();
        newInstance.setArguments(bundle);
        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.activity_gubainfo_followlist, container, false);
        // initBundle runs before any request can be sent, because both sendRequest overloads read
        // current_type and uid.
        initBundle();
        intitTitleBar();
        initPullableListView();
        initTip();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            sessionManager = new GubaSessionManager(getActivity());
            resultList = sessionManager.select(KEY_RECOMMEND, GubaRecommendFriendList.class);
            if (resultList != null || datalist == null || datalist.size() <= 0) {
                toDoInitAndRequest();
            }
            // The manager stays in sessionManager after its DAO is closed, because onEvent reuses
            // it to insert and onDestroy closes it again.
            sessionManager.close(sessionManager.getGubaDao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomResumed() {
        super.onCustomResumed();
    }

    @Override
    public void onCustomPaused() {
        super.onCustomPaused();
        // Stops any load-more indicator that is still running when the fragment pauses.
        mPtrLayout.finishLoadMore();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            toDoInitAndRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionManager != null) {
            sessionManager.close(sessionManager.getGubaDao());
        }
    }

    @Override
    public void onEvent(final GubaEvent event) {
        int eventType = event.type;
        boolean success = event.success;
        switch (eventType) {
            // All four event types are handled the same way.
            case 51:
            case 52:
            case 53:
            case 54:
                String data;
                try {
                    // A response to any other request is dropped. The return still passes through
                    // finally, so isRefresh is cleared here too.
                    if (mRequestId != event.requestId) {
                        return;
                    }
                    if (!(event.data instanceof String)) {
                        handleError(false, "");
                        return;
                    }
                    data = (String) event.data;
                    if (success) {
                        resultList = GubaRecommendFriendList.parseData(data);
                        if (resultList != null && resultList.getDatalist() != null) {
                            if (resultList.getDatalist().size() > 0) {
                                // handleContent gets a copy, so the list added to datalist is not
                                // the list held in resultList.
                                List<UserInfo> list = new ArrayList<>();
                                list.addAll(resultList.getDatalist());
                                handleContent(list);
                                // 缓存 数据
                                sessionManager.insert(KEY_RECOMMEND, resultList, 7);
                                sessionManager.close(sessionManager.getGubaDao());
                            } else {
                                // A successful response with an empty list counts as zero data.
                                // The server's getMe() text becomes the message, or getHint's
                                // default when that text is blank.
                                handleError(true, getHint(resultList.getMe()));
                            }
                        } else {
                            // Data that cannot be parsed, or has no list, counts as zero data with
                            // no message. With nothing listed yet, handleError then shows the
                            // network-error view.
                            handleError(true, "");
                        }
                    } else {
                        handleError(false, "");
                    }
                } finally {
                    isRefresh = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理请求成功时返回的内容
     *
     * @param t 返回的结果
     */
    private void handleContent(List<UserInfo> t) {
        mErrorView.setVisibility(View.GONE);
        initListView(t);
        if (mView.getVisibility() == View.GONE) {
            mView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Example: a failed first page with no items calls finishRefresh(false) and shows the network
     * error with a retry button. A failed third page only shows the footer retry text, because
     * datalist still holds the earlier items and the method returns early.
     */
    private void handleError(boolean isZeroData, String msg) {
        if (page_index == 1) {
            if (isZeroData) {
                mPtrLayout.finishLoadMore();
            } else {
                mPtrLayout.finishRefresh(false);
            }
        } else { // 加载更多失败，给出提示
            if (TextUtils.isEmpty(msg)) {
                // An empty message means the request failed, so the footer offers a retry. A
                // message means the server ended the list, and it is shown as the end text.
                mPtrLayout.showFooterMessage("加载失败，点击重试");
            } else {
                mPtrLayout.showFooterEnd(msg);
            }
        }

        // Items already shown stay, and the error view stays hidden. The exception is an explicit
        // empty first page from the server, which clears them.
        if (datalist != null && datalist.size() > 0) {
            List<UserInfo> t = resultList != null ? resultList.getDatalist() : null;
            if (page_index == 1 && t != null && t.size() == 0) {
                datalist.clear();
                adapter.notifyDataSetChanged();
            } else {
                mErrorView.setVisibility(View.GONE);
                return;
            }
        }
        mErrorView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(msg)) {
            mErrorView.showNetError();
            // Replaces the retry listener set in initTip with one that goes through refresh(),
            // which skips sending while isRefresh is set.
            mErrorView.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    refresh();
                }
            });
        } else {
            mErrorView.showNoData(msg, "");
        }
    }

    /**
     * 初始化hint
     */
    private void initTip() {
        mErrorView = (ErrorLayout) mView.findViewById(R.id.view_error_follow);
        // First retry action: it sends a first-page request directly, without the isRefresh check
        // that refresh() applies, and shows the list again.
        mErrorView.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
                mPullableListView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
            }
        });
    }

    private void initBundle() {
        // Reads type and uid from the host activity's intent. A missing type falls back to
        // FOLLOWING. A missing uid stays null and is passed to the requests as it is.
        final Intent intent = mActivity.getIntent();
        current_type = intent.getIntExtra("type", FOLLOWING);
        uid = intent.getStringExtra("uid");
    }

    private void intitTitleBar() {
        titleBar = (GTitleBar) mView.findViewById(R.id.gtitle_bar);
        titleBar.setVisibility(View.GONE);
    }


    /**
     * view初始化，以及请求相关发送
     */
    private void toDoInitAndRequest() {
        // The flag is set only once a load actually starts. An early call, made while hidden or
        // before the view exists, can therefore run again later.
        if (mHasLoadedOnce) {
            return;
        }
        if (getUserVisibleHint() && getView() != null) {
            lazyLoadData();
            mHasLoadedOnce = true;
        }
    }

    /**
     * 加载数据
     */
    private void lazyLoadData() {
        initList();
    }

    private void initList() {
        // Runs on the UI thread, scrolls to the top and starts the layout's refresh. No request is
        // sent here directly, so the request depends on the layout calling the refresh handler set
        // in initPullableListView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullableListView.setSelection(0);
                mPtrLayout.startRefresh(true);
            }
        });
    }

    private void initPullableListView() {
        mPtrLayout = (EMPtrLayout) mView.findViewById(R.id.ptr_frame_layout_guba_fans);
        mPullableListView = (ListView) mView.findViewById(R.id.lv_following);
        mPtrLayout.setLastUpdateTimeRelateObject(FollowingAndFollowerListFragment.this);
        adapter = new FollowingAndFollowerAdapter(getActivity(), datalist);
        mPullableListView.setAdapter(adapter);

        mPullableListView.setFastScrollEnabled(true);

        mPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh always restarts at page one, and sendRequest() asks for the
                // first 20 entries.
                page_index = 1;
                sendRequest();
            }
        });
        mPtrLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                // Later pages are keyed by the last loaded user's id, not by page_index. Here
                // page_index only tells the result handlers that this is not the first page.
                // Reading the last item needs at least one entry in datalist.
                page_index++;
                sendRequest(uid, datalist.get(datalist.size() - 1).getUser_id());
            }
        });

        mPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into a data index by removing the header rows. Positions
                // past the data, such as a footer row, are ignored.
                int i = position - mPullableListView.getHeaderViewsCount();
                if (i < datalist.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserHomePageActivity.class);
                    intent.putExtra("uid", datalist.get(i).getUser_id());
                    startActivity(intent);
                }
            }
        });
    }

    public void refresh() {
        if (!isRefresh) {
            sendRequest();
        }
    }

    private void sendRequest() {
        // Always asks for page 1 with size 20. Later pages go through the two-argument overload,
        // which does not set isRefresh.
        isRefresh = true;
        if (current_type == FOLLOWING) {
            mRequestId = GubaRequestManager.getInstance().getFollowing(20, 1, uid).requestId;
        } else if (current_type == FOLLOWER) {
            mRequestId = GubaRequestManager.getInstance().getFollowers(20, 1, uid).requestId;
        }
    }

    /**
     * Called with uid as ps and the last loaded user's id as time.
     */
    private void sendRequest(String ps, String time) {
        if (current_type == FOLLOWING) {
            mRequestId = GubaRequestManager.getInstance().getFollowingAfter(20, ps, time).requestId;
        } else if (current_type == FOLLOWER) {
            mRequestId = GubaRequestManager.getInstance().getFollowersAfter(20, ps, time).requestId;
        }
    }

    /**
     * 提示内容为空时返回默认提示
     */
    private String getHint(String flag) {
        return TextUtils.isEmpty(flag) ? "当前列表为空" : flag;
    }

    private void initListView(List<UserInfo> list) {
        // On the first page the old items are cleared before the new ones are added, so a refresh
        // replaces the list while later pages append to it.
        if (page_index <= 1) datalist.clear();
        if (list != null) {
            datalist.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (page_index <= 1) {
            mPtrLayout.finishLoadMore();
        } else {
            mPtrLayout.setLoadMoreEnabled(true);
        }

        // 20 matches the page size requested, so a full page keeps load-more on and a short page
        // turns it off. Example: a second page of 7 users turns load-more off and shows the "no
        // more data" footer. A first page of 7 users only turns it off.
        if (list != null && list.size() >= 20) {
            mPtrLayout.setLoadMoreEnabled(true);
        } else {
            mPtrLayout.setLoadMoreEnabled(false);
            if (page_index != 1) {
                mPtrLayout.showFooterEnd("没有更多数据了");
            }
        }
    }
}
