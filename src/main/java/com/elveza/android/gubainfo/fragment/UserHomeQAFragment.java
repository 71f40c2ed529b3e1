/*
 * Shows a user's Q&A tab in a pull-to-refresh RecyclerView wrapped by a load-more adapter: a
 * header record, a three-way tab label, then the items of the selected list. onAttach builds four
 * request models, one for the header and three for the lists, and registers them with a
 * ModelManager. Each model's callback rebuilds the shared display list through mergeList, which
 * the adapter renders. The label row switches tabs through the requestList callback placed in the
 * adapter's context map; that callback sets listType, clears every list model and requests the
 * chosen one. A pull, a parent refresh or the first visible load all end in sendRequest, and the
 * list callbacks report completion to the optional RefreshParent.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.account.AccountManager;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.data.ContextKey;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.model.ModelManager;
import com.elveza.android.gubainfo.adapter.homepage.qa.UserHomeQAAdapter;
import com.elveza.android.gubainfo.adapter.homepage.qa.bean.QAError;
import com.elveza.android.gubainfo.adapter.homepage.qa.bean.QALabel;
import com.elveza.android.gubainfo.adapter.homepage.qa.module.AllMyQAListReqModel;
import com.elveza.android.gubainfo.adapter.homepage.qa.module.DZReqModel;
import com.elveza.android.gubainfo.adapter.homepage.qa.module.MyAnswerListReqModel;
import com.elveza.android.gubainfo.adapter.homepage.qa.module.MyQuestionListReqModel;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.qa.ui.QALinearLayoutItemDecoration;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.StringUtils;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;
import com.elveza.service.guba.bean.qa.DZ;
import com.elveza.service.guba.bean.qa.DZData;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.MyQuestionList;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.bean.qa.V2.QuestionUserV2;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * @Description:个人主页问答栏
 */

public class UserHomeQAFragment extends ParentFragment implements RefreshListener {
    /**
     * Keys under which the fragment publishes values into the adapter's context map: three skin
     * colors, the hosting activity, the viewed user's id and the tab-switch callback.
     */
    public static final ContextKey<Integer> $TAGBGCOLOR = ContextKey.of("$TAGBGCOLOR");
    public static final ContextKey<Integer> $TAGBGCOLORCLOSED = ContextKey.of("$TAGBGCOLORCLOSED");
    public static final ContextKey<Integer> $TAGTEXTCOLORCLOSED = ContextKey.of("$TAGTEXTCOLORCLOSED");
    public static final ContextKey<Context> $CONTEXT = ContextKey.of("上下文对象");
    public static final ContextKey<String> $OTHERUSERID = ContextKey.of("$OTHERUSERID");
    public static final ContextKey<requestList> $requestList = ContextKey.of("$requestList");
    private View rootView;
    private EMPtrLayout emPtrLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter mWrapperAdapter;
    private UserHomeQAAdapter mAdapter;
    private RefreshParent mUserHomeParent;

    /**
     * Tag colors read from the current skin at construction; setColor reads them again and pushes
     * them to the adapter, so a skin change reaches the rows.
     */
    public int tagBgColor = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_3_3);
    public int tagBgColorClosed = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_10);
    public int tagTextColorClosed = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_17);

    /**
     * Callbacks for the three list models. Each rebuilds the display list and closes the refresh
     * indicator; they differ only in which model's last response supplies the no-more text.
     */
    private DataCallback allMyQAListIReqModelCallback;
    private DataCallback myQuestionListIReqModelCallback;
    private DataCallback myAnswerListIReqModelCallback;
    /**
     * One divider decoration kept as a field, so reSkin can reset the color on the same instance
     * already added to the RecyclerView.
     */
    QALinearLayoutItemDecoration decoration = new QALinearLayoutItemDecoration(LinearLayoutManager.VERTICAL);


    private ModelManager modelManager;
    private DZReqModel dzReqModel;
    private AllMyQAListReqModel allMyQAListReqModel;
    private MyQuestionListReqModel myQuestionListReqModel;
    private MyAnswerListReqModel myAnswerListReqModel;
    /**
     * otherUserId comes from the "uid" argument and is the profile being viewed; userId is the
     * signed-in account. Both are passed to the model constructors in initModel.
     */
    private String otherUserId;
    private String userId;
    /**
     * Last header result. A header error does not clear it, so a failed header request still shows
     * the previous header.
     */
    private DZData dzData;

    /**
     * The single list handed to the adapter through setData; mergeList clears and refills this
     * same instance rather than replacing it.
     */
    private List<Object> mList = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    /**
     * Selected tab: 0 is all, 1 is questions, 2 is answers. sendRequest and the QALabel row both
     * read it.
     */
    private int listType = 0;
    /**
     * Tab titles for someone else's profile and for one's own; mergeList chooses between them with
     * UserHomeHelper.isMe.
     */
    private String[] OtherStr ={"全部","他的提问","他的回答"};
    private String[] MeStr ={"全部","我的提问","我的回答"};
    /**
     * Set once the first automatic refresh has been triggered, so lazyLoadData fires only once per
     * fragment instance.
     */
    private boolean mHasLoadedOnce;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The models are built here, before onCreateView, because initRecyclerView requests
        // through them at once. otherUserId must therefore be read from the arguments before
        // initModel runs.
        userId = AccountManager.AccountInfo.getUID();
        Bundle bundle = getArguments();
        if (null!=bundle){
            otherUserId = bundle.getString("uid");
        }
        initModel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases all four registered models when the fragment leaves its activity.
        modelManager.unregisterAll();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created. A reused root is first detached
        // from its old parent, because Android throws when adding a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.guba_fragment_user_home_qa, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initModel() {

        modelManager = new ModelManager();

        // Header callback. On success it replaces dzData; on error it keeps the old value. Both
        // paths rebuild with errorLayout -1, so the header never adds an error row.
        dzIReqModelCallback = new ResponseCallback<DZ>() {
            @Override
            public void onSuccess(DZ data) {
                emPtrLayout.refreshComplete();
                dzData = data.getDzData();
                mergeList(-1, "");
            }

            @Override
            public void onError(int errorCode, String errorText) {
                emPtrLayout.refreshComplete();
                mergeList(-1, "");
            }
        };


        allMyQAListIReqModelCallback = new DataCallback() {
            @Override
            public void onNoData(String msg) {
                emPtrLayout.refreshComplete();
                mergeList(0, msg);
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onSuccess(boolean hasData, boolean isRefresh, boolean isLoadMore) {
                // Only a first-page load ends the pull indicator here; a load-more success leaves
                // it alone.
                if (!isLoadMore) {
                    emPtrLayout.refreshComplete();
                }
                mergeList(-1, "");
                // This call runs after mergeList, so isRefresh decides whether load-more stays on.
                // When it is false, the footer shows the msg from the last response, or a fixed
                // fallback text when that msg is empty.
                mWrapperAdapter.setLoadMoreEnabled(isRefresh);
                if (!isRefresh) {
                    QAHotList lastData = allMyQAListReqModel.getLastData();
                    String msg = null;
                    if (lastData != null) {
                        msg = lastData.getMsg();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = "到底啦";
                    }
                    mWrapperAdapter.setNoMoreText(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onError(int errorCode, String msg, boolean isLoadMore) {
                emPtrLayout.refreshComplete();
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络可能出问题了";
                }
                if (isLoadMore) {
                    mergeList(1, msg);
                } else {
                    mWrapperAdapter.showLoadMoreError(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, false);
                }
            }
        };


        // Same flow as the all-list callback, but the no-more text comes from the question model's
        // last response.
        myQuestionListIReqModelCallback = new DataCallback() {
            @Override
            public void onNoData(String msg) {
                emPtrLayout.refreshComplete();
                mergeList(0, msg);
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onSuccess(boolean hasData, boolean isRefresh, boolean isLoadMore) {
                if (!isLoadMore) {
                    emPtrLayout.refreshComplete();
                }
                mergeList(-1, "");
                mWrapperAdapter.setLoadMoreEnabled(isRefresh);
                if (!isRefresh) {
                    MyQuestionList lastData = myQuestionListReqModel.getLastData();
                    String msg = null;
                    if (lastData != null) {
                        msg = lastData.getMsg();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = "到底啦";
                    }
                    mWrapperAdapter.setNoMoreText(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onError(int errorCode, String msg, boolean isLoadMore) {
                emPtrLayout.refreshComplete();
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络可能出问题了";
                }
                if (isLoadMore) {
                    mergeList(1, msg);
                } else {
                    mWrapperAdapter.showLoadMoreError(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, false);
                }
            }
        };


        // Same flow as the all-list callback, but the no-more text comes from the answer model's
        // last response.
        myAnswerListIReqModelCallback = new DataCallback() {

            @Override
            public void onNoData(String msg) {
                emPtrLayout.refreshComplete();
                mergeList(0, msg);
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onSuccess(boolean hasData, boolean isRefresh, boolean isLoadMore) {
                if (!isLoadMore) {
                    emPtrLayout.refreshComplete();
                }
                mergeList(-1, "");
                mWrapperAdapter.setLoadMoreEnabled(isRefresh);
                if (!isRefresh) {
                    QAHotList lastData = myAnswerListReqModel.getLastData();
                    String msg = null;
                    if (lastData != null) {
                        msg = lastData.getMsg();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = "到底啦";
                    }
                    mWrapperAdapter.setNoMoreText(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, true);
                }
            }

            @Override
            public void onError(int errorCode, String msg, boolean isLoadMore) {
                emPtrLayout.refreshComplete();
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络可能出问题了";
                }
                if (isLoadMore) {
                    mergeList(1, msg);
                } else {
                    mWrapperAdapter.showLoadMoreError(msg);
                }
                if (mUserHomeParent != null) {
                    mUserHomeParent.onRefreshCompleted(UserHomeQAFragment.this, false);
                }
            }
        };

        // The header model gets only the viewed user's id; the list models get both ids.
        dzReqModel = new DZReqModel(otherUserId,dzIReqModelCallback);
        allMyQAListReqModel = new AllMyQAListReqModel(userId, otherUserId, true, allMyQAListIReqModelCallback);
        myQuestionListReqModel = new MyQuestionListReqModel(userId, otherUserId, true, myQuestionListIReqModelCallback);
        myAnswerListReqModel = new MyAnswerListReqModel(userId, otherUserId, true, myAnswerListIReqModelCallback);
        // Registering the models lets onDetach release all four through unregisterAll.
        modelManager.register(dzReqModel);
        modelManager.register(allMyQAListReqModel);
        modelManager.register(myQuestionListReqModel);
        modelManager.register(myAnswerListReqModel);
    }

    private void initView() {
        initEmPtrView();
        initRecyclerView();

    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        decoration.setDividerColor(R.color.em_skin_color_10);
        decoration.setDrawFirstDivider(false);
        decoration.setDrawLastDivider(false);
        recyclerView.addItemDecoration(decoration);
        mAdapter = new UserHomeQAAdapter();
        // setColor writes into mAdapter's context map, so it must run after the adapter is
        // created.
        setColor();

        mAdapter.getContextMap().put($CONTEXT, this.mActivity);
        mAdapter.getContextMap().put($OTHERUSERID,this.otherUserId);
        // Tab-switch hook used by the label row. The values 0, 1 and 2 record the tab and start
        // its request; any other value is ignored and leaves listType unchanged.
        mAdapter.getContextMap().put($requestList, new requestList() {
            @Override
            public void request(int type) {
                switch (type){
                    case 0:
                        listType = 0;
                        requestAllList();
                        break;
                    case 1:
                        listType = 1;
                        requestQuestionList();
                        break;
                    case 2:
                        listType = 2;
                        requestAnswerList();
                        break;
                }
            }
        });
        mAdapter.setData(mList);
        recyclerView.setAdapter(mAdapter);
        // The load-more wrapper decorates mAdapter. requestAllList then installs the wrapper on
        // the RecyclerView, replacing the plain adapter set just above.
        mWrapperAdapter = new LoadMoreAdapter(mAdapter);

        // Starts the default all tab as soon as the view exists, separately from the lazy first
        // refresh.
        requestAllList();


    }

    private void initEmPtrView() {
        emPtrLayout = (EMPtrLayout) rootView.findViewById(R.id.emPtrLayout);
        emPtrLayout.setLastUpdateTimeRelateObject(this);
        emPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // A pull refreshes the header and only the current tab's list.
                sendRequest();
            }
        });
    }

    private void sendRequest() {

        // The header is re-requested on every refresh. listType only takes the values 0 to 2 here,
        // so exactly one list model is requested alongside it.
        dzReqModel.request();
        switch (listType){
            case 0:
                allMyQAListReqModel.request();
                break;
            case 1:
                myQuestionListReqModel.request();
                break;
            case 2:
                myAnswerListReqModel.request();
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment was marked visible before its view existed;
        // setUserVisibleHint covers the reverse order.
        lazyLoadData();
        switch (listType) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            lazyLoadData();
        }
    }

    private void lazyLoadData() {
        // All three conditions must hold: the data is not yet loaded, the fragment is visible, and
        // the view exists. The view check matters because autoRefresh uses emPtrLayout, which is
        // only set once the view is built.
        if (!mHasLoadedOnce &&
                getUserVisibleHint() && getView() != null) {

            mHasLoadedOnce = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emPtrLayout.autoRefresh();
                }
            });
        }
    }


    /**
     * Header callback, assigned in initModel, which runs in onAttach before any request is made.
     */
    private ResponseCallback<DZ> dzIReqModelCallback;


    // Rebuilds the list: header data, tab label, loaded items, and an error row when no item was loaded
    private void mergeList(int errorLayout, String errorString) {
        // Items go in this order: header, label, then the items of all three list models. After a
        // tab switch, clearList has emptied every model, so only the requested one refills. With
        // errorLayout -1 no error row is added. The value 0 (no data) or 1 (load-more error) adds
        // a QAError only when no HotList or QuestionUserV2 item is present. Example: a no-data
        // response with a header loaded gives [DZData, QALabel, QAError(0, msg)].
        mList.clear();
        if(dzData!=null) {
            mList.add(dzData);
        }
        // A new label is built on each rebuild and carries the current listType, so the row
        // reflects the selected tab.
        QALabel qALabel = new QALabel(UserHomeHelper.isMe(otherUserId)?MeStr:OtherStr,listType);
        mList.add(qALabel);

        if (allMyQAListReqModel.getDataList() != null && allMyQAListReqModel.getDataList().size() > 0) {
            mList.addAll(allMyQAListReqModel.getDataList());
        }
        if (myQuestionListReqModel.getDataList() != null && myQuestionListReqModel.getDataList().size() > 0) {
            mList.addAll(myQuestionListReqModel.getDataList());
        }
        if (myAnswerListReqModel.getDataList() != null && myAnswerListReqModel.getDataList().size() > 0) {
            mList.addAll(myAnswerListReqModel.getDataList());
        }
        boolean hasData = false;
        if (mList != null && mList.size() > 0) {
            for (Object obj : mList) {
                if (obj instanceof HotList || obj instanceof QuestionUserV2) {
                    hasData = true;
                    break;
                }
            }
            if (errorLayout != -1 && hasData == false) {
                QAError qaError = new QAError(errorLayout,errorString);
                mList.add(qaError);
            }
        }
        boolean hasError = false;
        // Any error row turns load-more off; otherwise it is turned back on. A success callback
        // sets it again right after this method returns.
        if (mList != null && mList.size() > 0) {
            for (Object obj : mList) {
                if (obj instanceof QAError) {
                    hasError = true;
                    break;
                }
            }
            if (hasError) {
                mWrapperAdapter.setLoadMoreEnabled(false);
            } else {
                mWrapperAdapter.setLoadMoreEnabled(true);
            }
        }
        mWrapperAdapter.notifyDataSetChanged();
    }


    public void requestQuestionList() {
        // Empties every list model before requesting, so items from the previous tab cannot mix
        // into mergeList's output.
        clearList();
        myQuestionListReqModel.request();

        // On load-more, an empty display list also re-requests the header. An empty model list
        // asks for the first page again; otherwise the next page is requested.
        mWrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mList.size()==0){
                    dzReqModel.request();
                }
                if (myQuestionListReqModel.getDataList().size() == 0) {
                    myQuestionListReqModel.request();
                } else {
                    myQuestionListReqModel.requestMore();
                }
            }
        });
        // Setting the wrapper adapter again makes the RecyclerView rebind all rows for the new
        // tab.
        recyclerView.setAdapter(mWrapperAdapter);
        mWrapperAdapter.notifyDataSetChanged();
    }


    /**
     * Answer-tab counterpart of requestQuestionList; it uses the answer model.
     */
    public void requestAnswerList() {
        clearList();
        myAnswerListReqModel.request();

        mWrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mList.size()==0){
                    dzReqModel.request();
                }
                if (myAnswerListReqModel.getDataList().size() == 0) {
                    myAnswerListReqModel.request();
                } else {
                    myAnswerListReqModel.requestMore();
                }
            }
        });
        recyclerView.setAdapter(mWrapperAdapter);
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * All-tab counterpart of requestQuestionList. It is also the first request made from
     * initRecyclerView, so mWrapperAdapter must already exist when it runs.
     */
    public void requestAllList() {
        clearList();
        allMyQAListReqModel.request();
        mWrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mList.size()==0){
                    dzReqModel.request();
                }
                if (allMyQAListReqModel.getDataList().size() == 0) {
                    allMyQAListReqModel.request();
                } else {
                    allMyQAListReqModel.requestMore();
                }
            }
        });
        recyclerView.setAdapter(mWrapperAdapter);
        mWrapperAdapter.notifyDataSetChanged();
    }

    public void clearList() {
        // Each clear method does nothing when its model or its data list is still null.
        clearAllMyList();
        clearMyQuestionList();
        clearMyAnswerList();
    }

    public void clearAllMyList() {
        if (allMyQAListReqModel != null) {
            // This local mList shadows the field. It empties the model's own data list, not the
            // display list, which changes only on the next mergeList.
            List<HotList> mList = allMyQAListReqModel.getDataList();
            if (mList != null) {
                mList.clear();
            }
        }
    }

    public void clearMyQuestionList() {
        if (myQuestionListReqModel != null) {
            List<QuestionUserV2> mList = myQuestionListReqModel.getDataList();
            if (mList != null) {
                mList.clear();
            }
        }
    }

    public void clearMyAnswerList() {
        if (myAnswerListReqModel != null) {
            List<HotList> mList = myAnswerListReqModel.getDataList();
            if (mList != null) {
                mList.clear();
            }
        }
    }


    /**
     * Callback type stored under $requestList, so adapter rows can switch tabs without holding a
     * reference to the fragment.
     */
    public interface requestList {
        void request(int type);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefresh() {
        // Refresh started by the enclosing RefreshParent; it takes the same path as a pull.
        sendRequest();
    }

    @Override
    public void onSetRefreshParent(RefreshParent parent) {
        // The stored parent is told after each list outcome whether it succeeded; the header
        // callbacks never notify it.
        mUserHomeParent = parent;
    }

    public void setColor() {
        // Reads the colors from the current skin and writes them again under the same context-map
        // keys.
        tagBgColor = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_3_3);
        tagBgColorClosed = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_10);
        tagTextColorClosed = SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_17);

        mAdapter.getContextMap().put($TAGBGCOLOR,tagBgColor);
        mAdapter.getContextMap().put($TAGBGCOLORCLOSED,tagBgColorClosed);
        mAdapter.getContextMap().put($TAGTEXTCOLORCLOSED,tagTextColorClosed);
    }

    @Override
    public void reSkin(SkinTheme skin) {
        super.reSkin(skin);

        // The divider takes a color resource id, which is set again here for the new skin. The
        // wrapper notify below then rebinds the rows with the new tag colors.
        decoration.setDividerColor(R.color.em_skin_color_10);

        setColor();
        mWrapperAdapter.notifyDataSetChanged();
    }
}
