/*
 * Fragment for the Q&A home page, which shows one mixed list: an ad carousel, a header, native
 * sections (hot questions, selected answers, topic tags, popular answerers) and then the
 * hot-question feed. Two request models are created in onAttach and cleared in onDetach.
 * onActivityCreated starts an auto refresh and loads both caches. Every data callback, and each
 * successful ad event for this page, rebuilds the whole list through mergeList. Skin colors and
 * the activity reach QAHomeAdapter through its context map under the static ContextKeys, and the
 * adapter is wrapped by a LoadMoreAdapter that drives paging and footer messages.
 */
package com.elveza.android.gubainfo.qa.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.account.AccountManager;
import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.AdTracker;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.data.ContextKey;
import com.elveza.android.display.model.ModelManager;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.qa.adapter.QAHomeAdapter;
import com.elveza.android.gubainfo.qa.bean.HeadData;
import com.elveza.android.gubainfo.qa.bean.Label;
import com.elveza.android.gubainfo.qa.bean.ListQATag;
import com.elveza.android.gubainfo.qa.bean.TopAdData;
import com.elveza.android.gubainfo.qa.module.HotListReqModel;
import com.elveza.android.gubainfo.qa.module.NativeListV2ReqModel;
import com.elveza.android.gubainfo.qa.ui.QALinearLayoutItemDecoration;
import com.elveza.android.gubalib.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.bean.qa.QANativeList;
import com.elveza.service.guba.bean.qa.QATag;
import com.elveza.service.guba.bean.qa.V2.AnswerListV2;
import com.elveza.service.guba.bean.qa.V2.DZInfo;
import com.elveza.service.guba.bean.qa.V2.DZList;
import com.elveza.service.guba.bean.qa.V2.NativeDataV2;
import com.elveza.service.guba.bean.qa.V2.QANativeListV2;
import com.elveza.service.guba.bean.qa.V2.QuestionListV2;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class QAHomeFragment extends ParentFragment {

    /**
     * Keys under which the adapter reads tag colors and the activity from its context map;
     * setColor and initRecyclerView fill them.
     */
    public static final ContextKey<Integer> $TAGBGCOLOR = ContextKey.of("$TAGBGCOLOR");
    public static final ContextKey<Integer> $TAGBGCOLORCLOSED = ContextKey.of("$TAGBGCOLORCLOSED");
    public static final ContextKey<Integer> $TAGTEXTCOLORCLOSED = ContextKey.of("$TAGTEXTCOLORCLOSED");
    public static final ContextKey<Context> $CONTEXT = ContextKey.of("上下文对象");

    private View mRoot;
    private RecyclerView mRecyclerView;
    private EMPtrLayout mPtrLayout;
    /**
     * The one list handed to the adapter. mergeList clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<Object> mList = new ArrayList<>();
    private QAHomeAdapter mAdapter;
    private NativeDataV2 mNativeData;
    private String mUserId;
    QALinearLayoutItemDecoration decoration = new QALinearLayoutItemDecoration(LinearLayout.VERTICAL);
    LoadMoreAdapter mWrapperAdapter;//设置加载更多适配器

    private NativeListV2ReqModel mNativeListReqModel;
    private HotListReqModel mHotListReqModel;

    private ModelManager reqModelManager;

    private QANativeList mQAQaNativeList;

    /**
     * Starting values only; setColor reads them again from the current skin.
     */
    public int tagBgColor = SkinManager.getResources().getColor(R.color.em_skin_color_3_3);
    public int tagBgColorClosed = SkinManager.getResources().getColor(R.color.em_skin_color_10);
    public int tagTextColorClosed = SkinManager.getResources().getColor(R.color.em_skin_color_17);

    /**
     * Stays null until an ad event arrives, and keeps its last value when a later event has no
     * ads.
     */
    private List<AdItemInfo> mImageAds;//广告列表

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reqModelManager = new ModelManager();
        // A logged-out user is sent as "0", so the native-list request always has an id. The id is
        // read once per attach.
        mUserId = AccountManager.AccountInfo.getUID();
        if (StringUtils.isEmpty(mUserId)) {
            mUserId = "0";
        }
        mNativeListReqModel = new NativeListV2ReqModel(mUserId, nativeListIReqModelCallback);
        mHotListReqModel = new HotListReqModel(true, hotListIReqModelCallback);
        reqModelManager.addModel(mNativeListReqModel);
        reqModelManager.addModel(mHotListReqModel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the models on detach pairs with onAttach, which builds new ones on the next
        // attach.
        reqModelManager.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused when the view is recreated. It is removed from any old parent
        // first, because a view cannot be added to a second parent.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.gb_frag_qa_home, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) mRoot.getParent();
        if (parent != null) {
            parent.removeView(mRoot);
        }
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.autoRefresh();
            }
        });
        // Cached data fills the list through the same callbacks while the network refresh is under
        // way.
        mHotListReqModel.loadCache();
        mNativeListReqModel.loadCache();
    }

    @Override
    public void onResume() {
        MessageCountManager.refresh(this);
        super.onResume();
    }

    @Override
    public void onCustomResumed() {
        super.onCustomResumed();
    }

    /**
     * View初始化
     */
    private void initView() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        mPtrLayout = (EMPtrLayout) mRoot.findViewById(R.id.fl_ptr);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull to refresh asks for the ad and both lists again. Results come back
                // through the callbacks and onEvent, which end the refresh state.
                refreshAd();
                mNativeListReqModel.request();
                mHotListReqModel.request();
            }
        });

        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setNestedScrollingEnabled(false);
        decoration.setDividerColor(com.elveza.android.gubalib.R.color.em_skin_color_10);
        decoration.setDrawFirstDivider(false);
        decoration.setDrawLastDivider(false);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new QAHomeAdapter();
        mAdapter.getContextMap().put($CONTEXT,mActivity);
        // setColor writes into mAdapter's context map, so it must run after the adapter is
        // created.
        setColor();
        mAdapter.setData(mList);
        // This adapter is replaced by the wrapper set at the end of this method; the wrapper is
        // the one that mergeList notifies.
        mRecyclerView.setAdapter(mAdapter);
        mWrapperAdapter = new LoadMoreAdapter(mAdapter);
        mWrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The native list is requested again only while the merged list is empty. The hot
                // list loads its first page when it has no data, and otherwise loads the next
                // page.
                if (mList.size() == 0) {
                    mNativeListReqModel.request();
                }
                if (mHotListReqModel.getDataList().size() == 0) {
                    mHotListReqModel.request();
                } else {
                    EMLogEvent.w(mActivity, "info.wenda.index.more");
                    mHotListReqModel.requestMore();
                }
            }
        });
        mRecyclerView.setAdapter(mWrapperAdapter);
    }

    /**
     * 首页列表数据数据合并：非热门（轮播图，内容数据），热门
     */
    private void mergeList() {
        // Order: top ad, header, question section, answer section, tag section, answerer section,
        // "最新内容" label, then the hot feed. Example: with ads, 3 questions, no other sections and
        // 10 hot items, the list holds 1 + 1 + (1 + 3) + 1 + 10 = 17 entries.
        mList.clear();
        if (mImageAds != null && mImageAds.size() > 0) {
            TopAdData topAdData = new TopAdData(mImageAds);
            mList.add(topAdData);
        }
        HeadData headData = new HeadData();
        mList.add(headData);
        if (mNativeData != null) {
            List<QuestionListV2> questionList = mNativeData.getQuestionList();
            List<AnswerListV2> answerList = mNativeData.getAnswerList();
            List<QATag> tagList = mNativeData.getTagList();
            DZList dzList = mNativeData.getDZList();

            //热门问题
            if (questionList != null && questionList.size() > 0) {
                Label questionLabel = new Label(0, "热门问题", "全部问题");
                mList.add(questionLabel);
                mList.addAll(questionList);
            }

            //精选回答
            if (answerList != null && answerList.size() > 0) {
                Label answerLabel = new Label(1, "精选回答", "查看更多");
                mList.add(answerLabel);

                mList.addAll(answerList);
            }

            //问答专题
            if (tagList != null && tagList.size() > 0) {
                Label tagLabel = new Label(2, "问答专题", null);
                mList.add(tagLabel);

                ListQATag listQATag = new ListQATag();
                listQATag.setList(tagList);
                mList.add(listQATag);
            }

            //人气答主
            if(dzList != null) {
                List<DZInfo> dzInfoList = dzList.getDzInfoList();
                if(dzInfoList != null && dzInfoList.size() > 0) {
                    Label questionLabel = new Label(3, "人气答主", "更多答主");
                    mList.add(questionLabel);
                    mList.addAll(dzInfoList);
                }
            }

            //最新内容
            if(questionList != null || answerList != null || tagList != null || dzList != null) {
                Label contentLabel = new Label(4, "最新内容", null);
                mList.add(contentLabel);
            }
        }
        if (mHotListReqModel.getDataList() != null && mHotListReqModel.getDataList().size() > 0) {
            mList.addAll(mHotListReqModel.getDataList());
        }
        // The wrapper is notified so that its footer row is counted along with the data rows.
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * 问答首页内容数据回调
     */
    private ResponseCallback<QANativeListV2> nativeListIReqModelCallback = new ResponseCallback<QANativeListV2>() {
        @Override
        public void onSuccess(QANativeListV2 data) {
            // On success the native data is replaced. On error the previous data is kept and the
            // list is still rebuilt, so a failed refresh leaves the last good content in place.
            mNativeData = data.getData();
            mergeList();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            mergeList();
        }
    };

    /**
     * 热门问题回调
     */
    private DataCallback hotListIReqModelCallback = new DataCallback() {
        @Override
        public void onSuccess(boolean isNoMoreData, boolean loadmoreEnable, boolean isFirst) {
            // The refresh indicator is only finished when the callback does not flag isFirst.
            if (!isFirst) {
                mPtrLayout.refreshComplete();
            }
            //合并列表
            mergeList();
            //设置是否允许下一次加载更多
            mWrapperAdapter.setLoadMoreEnabled(loadmoreEnable);
            //是否无更多数据，true 无更多，false 有更多
            if (!loadmoreEnable) {
                // The footer message is taken from the last hot-list response, with "到底啦" as the
                // fallback when it is empty.
                String message = null;
                QAHotList qaHotList = mHotListReqModel.getLastData();
                if (qaHotList != null) {
                    message = qaHotList.getMsg();
                }
                if (TextUtils.isEmpty(message)) {
                    message = "到底啦";
                }
                mWrapperAdapter.setNoMoreMessage(message);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage, boolean isHasOldData) {
            // The refresh ends without success, and the error message is shown on the load-more
            // footer.
            mPtrLayout.finishRefresh(false);
            //设置异常信息
            mWrapperAdapter.setErrorMessage(errorMessage);
        }

        @Override
        public void onNoData(String message) {
            // The refresh ends without rebuilding the list; only the footer message changes.
            mPtrLayout.refreshComplete();
            if (TextUtils.isEmpty(message)) {
                message = "没有更多数据了";
            }
            mWrapperAdapter.setNoMoreMessage(message);
        }
    };

    /**
     * 刷新广告数据
     */
    private void refreshAd() {
        // The ad arrives later as a HomeEvent with the "app_qa" key, which onEvent handles.
        AdTracker.requestAd("app_qa", 0);
    }

    /**
     * 收到home事件通知广告位的广告数据更新的时候调用
     *
     * @param event 事件
     */
    @Override
    public void onEvent(HomeEvent event) {
        super.onEvent(event);
        //广告更新时调用
        if (event.type == 609 //请求广告的完成事件
                && "app_qa".equals(event.key) //问答首页广告数据的更新事件
                && event.success) //数据处理 / 解析成功
        {
            // event.data is cast to MarketAdResponse, and only the "qa_top_ad" position is read. A
            // missing or empty position leaves the previous ads and list unchanged.
            if (event.data != null) {
                MarketAdResponse.AdPosition position = ((MarketAdResponse) event.data).getAdPosition("qa_top_ad");
                if (position != null && !CollectionUtil.isEmpty(position.getAdlist())) {
                    mImageAds = AdItemResolver.resolve(position, position.getAdlist());
                    mergeList();
                }
            }
        }
    }


    /**
     * Reads the three tag colors from the current skin and stores them in the adapter's context
     * map. It runs at setup and again on every skin change.
     */
    public void setColor(){
        tagBgColor=(skin.lib.SkinManager.getResources().getColor(R.color.em_skin_color_3_3));
        tagBgColorClosed=SkinManager.getResources().getColor(R.color.em_skin_color_10);
        tagTextColorClosed=SkinManager.getResources().getColor(R.color.em_skin_color_17);
        mAdapter.getContextMap().put($TAGBGCOLOR,tagBgColor);
        mAdapter.getContextMap().put($TAGBGCOLORCLOSED,tagBgColorClosed);
        mAdapter.getContextMap().put($TAGTEXTCOLORCLOSED,tagTextColorClosed);
    }
    @Override
    public void reSkin(SkinTheme newTheme) {
        super.reSkin(newTheme);
        // The divider color is set again and the wrapper is notified, so rows already on screen
        // redraw with the new skin.
        decoration.setDividerColor(com.elveza.android.gubalib.R.color.em_skin_color_10);
        setColor();
        mWrapperAdapter.notifyDataSetChanged();
    }
}
