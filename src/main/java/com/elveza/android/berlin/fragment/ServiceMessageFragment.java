/*
 * Shows a paged list of service messages with pull-to-refresh, load-more and a date label pinned
 * over the list. Every load goes through loadData, which asks FlowApiImpl for a page of 20 and
 * keeps the returned requestId. The reply arrives later on the EventBus in onEvent, which drops
 * any event whose id does not match, merges the items into the messages list the adapter reads,
 * and sets the footer and empty states. pageIndex and nextToken carry paging state between these
 * two halves and only advance on a non-empty successful reply. The fragment listens on the
 * EventBus from onCreate until onDestroy.
 */
package com.elveza.android.berlin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseFragment;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.adapter.ServiceMessageAdapter;
import com.elveza.android.berlin.ui.home.HomeMessageManager;
import com.elveza.android.berlin.ui.home.HomeMessageManager.DataChangeListener;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.ui.loading.EmLoadingLayout;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.LoadMoreListener;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JumpUtil;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.flow.FlowApiImpl;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ServiceMessageFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private TextView dateView, noMessageTip;
    private EmLoadingLayout loadingLayout;
    private EMPtrLayout ptrLayout;
    private ServiceMessageAdapter adapter;

    /**
     * Shared by the adapter, the click listener and onEvent; onEvent clears it only when a good
     * first-page reply arrives, so a failed refresh keeps the old rows on screen.
     */
    private List<ServiceMessageReply.Item> messages = new ArrayList<>();

    /**
     * Id of the latest request; replies carrying any other id are ignored, so an older request
     * answering late cannot overwrite a newer one.
     */
    private int requestId;

    /**
     * Page number sent with the next request; it is 1 after any first load and is incremented
     * after each non-empty reply, which is what isFirstPage tests.
     */
    private int pageIndex = 1;
    /**
     * Continuation token from the last non-empty reply, sent with the following page request and
     * reset to empty on every first-page load.
     */
    private String nextToken = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onViewCreated calls loadData, so the first reply already has a
        // subscriber.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //防止onCreateView 多次被调用
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_service_message, container, false);
            // initViews runs only on the first inflation, so listeners and the adapter are created
            // once per fragment instance even when the view is reused.
            initViews();
        } else {
            //复用已有视图时回到列表顶部
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
        //从上次的parent中移除，避免重复添加
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            // The cached view may still be attached to the container of an earlier call; detaching
            // it avoids the exception ViewGroup throws when a child that already has a parent is
            // added again.
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created or reused, so returning to a reused view also reloads
        // from page 1 with the loading layout set to status 0.
        loadData(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is set only in initViews, so before the view exists there is nothing to redraw;
        // the callback redraws rows after the read flags are refreshed.
        if (adapter != null) {
            HomeMessageManager.refreshReadState(new DataChangeListener() {
                @Override
                public void onDataChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        ptrLayout = (EMPtrLayout) rootView.findViewById(R.id.ptr_frame_layout);
        dateView = (TextView) rootView.findViewById(R.id.message_date);
        loadingLayout = (EmLoadingLayout) rootView.findViewById(R.id.loading_layout);
        noMessageTip = (TextView) rootView.findViewById(R.id.no_message_tip);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into messages, the same list the adapter
                // was built from.
                ServiceMessageReply.Item item = messages.get(position);
                EMLogEvent.logMessageClick(null, item.getClickAction(), "9", item.getThirdMsgID());
                JumpUtil.jumpToLink(getContext(), messages.get(position).getLink());
                HomeMessageManager.markAsRead(item.getThirdMsgID());
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only status 1, which onEvent sets after a failed first page with no rows, turns
                // a tap into a retry; it switches to status 0 and starts a first-page load.
                if (loadingLayout.getStatus() == 1) {
                    loadingLayout.setStatus(0);
                    loadData(true, false);
                }
            }
        });


        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down refresh resets paging; isFromGesture true leaves the loading layout
                // status unchanged.
                loadData(true, true);
            }
        });
        ptrLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                // Load-more reuses the pageIndex and nextToken saved by the last non-empty reply.
                loadData(false, true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                updateDateHeader(view);
            }
        });
        adapter = new ServiceMessageAdapter(getContext(), messages);
        listView.setAdapter(adapter);

    }

    public void onEvent(HomeEvent event) {
        switch (event.type) {
            case 605:
                if (requestId == event.requestId) {
                    // Status 2 is set as soon as a matching reply arrives, whatever its outcome.
                    loadingLayout.setStatus(2);
                    boolean success = event.success && event.data != null;
                    if (success) {
                        ServiceMessageReply reply = (ServiceMessageReply) event.data;
                        // A reply that fails isOk() skips this block and reaches the failure
                        // handling below, the same as a transport failure or missing data.
                        if(reply.isOk()){
                            ptrLayout.onRefreshSuccess();
                            ServiceMessageReply.Data data = reply.getData();
                            // An empty page stops here: on page 1 it shows the empty tip,
                            // otherwise the footer shows the end text; the break leaves the switch
                            // without touching pageIndex or nextToken.
                            if (data == null || CollectionUtil.isEmpty(data.getMsgList())) {
                                if (isFirstPage()) {
                                    showEmptyState();
                                } else {
                                    ptrLayout.showFooterEnd("没有更多数据了");
                                }
                                break;
                            } else {
                                hideEmptyState();
                            }
                            //刷新清空消息
                            if (isFirstPage()) {
                                // A first-page reply replaces rather than appends; clearing only
                                // after a good reply keeps old rows visible while the request
                                // runs.
                                messages.clear();
                            }
                            messages.addAll(data.getMsgList());
                            adapter.notifyDataSetChanged();
                            nextToken = data.getNextToken();
                            // Incremented after the merge, so from here isFirstPage is false even
                            // for a first-page reply.
                            pageIndex++;

                            if (messages.size() == 0 && isFirstPage()) {
                                ptrLayout.setLoadMoreEnabled(false);
                                showEmptyState();
                                break;
                            }
                            // Example with totalNumber 35: a first page of 20 leaves size 20, not
                            // 35, so the last branch enables load-more; a second page of 15 makes
                            // size 35 equal to the total and the footer shows the end text. A
                            // first page of 7 falls into the next branch and disables load-more.
                            if (messages.size() >= 20
                                    && (data.getMsgList().size() == 0 || messages.size() == data.getTotalNumber())) {
                                ptrLayout.showFooterEnd("没有更多数据了");
                                break;
                            }
                            if (messages.size() > 0 && messages.size() < 20) {
                                ptrLayout.setLoadMoreEnabled(false);
                                break;
                            }
                            if (messages.size() >= 20) {
                                ptrLayout.setLoadMoreEnabled(true);
                                break;
                            }
                            break;
                        }
                    }
                    // Reached on transport failure, null data or a reply that is not ok. A failed
                    // first page with no rows sets the retry status 1; with rows already shown it
                    // only toasts, and a failed later page shows a retry text in the footer.
                    if (isFirstPage()) {
                        ptrLayout.onRefreshComplete(false);
                        if (messages.size() == 0) {
                            loadingLayout.setStatus(1);
                        } else {
                            Toast.makeText(getContext(), "刷新失败，请确保您的网络正常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ptrLayout.showFooterMessage("数据加载失败，点击重试");
                    }

                }
                break;
        }
    }

    private void loadData(boolean isFirst, boolean isFromGesture) {
        if (!isFromGesture) {
            loadingLayout.setStatus(0);
        }
        // A first load resets paging to page 1 with an empty token; otherwise the values saved by
        // the last non-empty reply are reused.
        pageIndex = isFirst ? 1 : pageIndex;
        nextToken = isFirst ? "" : nextToken;
        // Page size 20 matches the threshold onEvent uses for load-more; the new requestId
        // replaces the old one, so only this request's reply will be processed.
        requestId = FlowApiImpl.getInstance().fetchFlowList(AccountManager.currentUser.getUID(), DeviceInfo
                .getVersionCode(AppContext.getContext()) + "", DeviceInfo.getAppVersion(), pageIndex, 20, nextToken).requestId;
    }

    //设置空消息状态视图
    private void showEmptyState() {
        // Does nothing when rows are present, so an empty later page never hides existing
        // messages.
        if (messages.size() == 0) {
            loadingLayout.setStatus(2);
            dateView.setVisibility(View.GONE);
            ptrLayout.onRefreshSuccess();
            // showNoMessageTip disables pulling and makes the tip itself the refresh control.
            showNoMessageTip();
            noMessageTip.setVisibility(View.VISIBLE);
        }
    }

    //切换为正常状态
    private void hideEmptyState() {
        // Undoes the empty-state changes only while the tip is visible, so normal replies do not
        // re-apply these settings.
        if (noMessageTip.getVisibility() == View.VISIBLE) {
            loadingLayout.setStatus(2);
            ptrLayout.setEnabled(true);
            dateView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            noMessageTip.setVisibility(View.GONE);
        }
    }

    private void showNoMessageTip() {
        ptrLayout.setEnabled(false);
        noMessageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptrLayout.autoRefresh();
            }
        });
        noMessageTip.setBackgroundDrawable(null);
        noMessageTip.setText("暂无新消息,点击刷新");
    }

    private boolean isFirstPage() {
        // True from loadData(true, ...) until the first non-empty reply is merged.
        return pageIndex == 1;
    }

    protected void updateDateHeader(AbsListView listView) {
        // 动态修改dateView的位置
        {
            // Child 1 is the second visible row; when it starts a date group, it pushes the pinned
            // label up as it approaches the top.
            final View firstVisibleItemView = listView.getChildAt(1);
            if (firstVisibleItemView != null) {
                int topMargin = dateView.getBottom() - dateView.getTop();
                // 动态TAG条在第二个item的TextView上
                View groupView = firstVisibleItemView.findViewById(R.id.tv_time_group);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) dateView.getLayoutParams();
                if (groupView != null && groupView.getVisibility() == View.VISIBLE
                        && firstVisibleItemView.getTop() < topMargin) {
                    // Example: a label 40 px tall and a group row whose top is at 25 px gives 25 -
                    // 40 = -15, so the label slides up 15 px; once the row top reaches 40 the
                    // margin returns to 0.
                    layoutParams.topMargin = firstVisibleItemView.getTop() - topMargin;
                } else {
                    layoutParams.topMargin = 0;
                }
                dateView.setLayoutParams(layoutParams);
            }
        }
        // The label text comes from the String tag on the first visible row's msg_time view; the
        // label is hidden when the list is at its top or that row has no time view.
        View view = listView.getChildAt(0);
        if (view != null) {
            View time = view.findViewById(R.id.msg_time);
            if (time != null
                    && listView.canScrollVertically(-1)) {
                Object dataObj = time.getTag();
                if (dataObj != null && dataObj instanceof String) {
                    dateView.setText((String) dataObj);
                    if (dateView.getVisibility() == View.GONE) {
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (dateView.getVisibility() == View.VISIBLE) {
                dateView.setVisibility(View.GONE);
            }
        }
    }
}
