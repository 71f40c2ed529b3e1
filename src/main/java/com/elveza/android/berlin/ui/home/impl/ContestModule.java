/*
 * Shows a contest ranking list on the home page, built lazily from a ViewStub. The constructor
 * starts a 1200 ms delayed load. The load reads the list cached under the module's data URL on a
 * worker thread, passes it to the main-thread handler, and then sends the network request. The
 * cached list (through the handler) or the matching response event (through onEventMainThread)
 * inflates the stub once in setupRecycler. Each of them then fills the shared items list. onPause
 * writes items back to the same cache key and drops any pending delayed work.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.AdapterModuleHelper;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeEvent;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.ContestAdapter;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.portfolio.manager.PortfolioService;
import com.elveza.service.portfolio.bean.HomePageContestItem;
import com.elveza.service.portfolio.bean.HomePageContestResult;
import com.elveza.threadpool.EMThreadFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 首页竞技模块
 */
public class ContestModule extends BaseHomeModule<HomeModuleContent.HomeStockGameData> {
    /**
     * Shared with the adapter from setupRecycler on, so it is always changed in place with
     * clear/addAll and never reassigned.
     */
    private List<HomePageContestItem> items = new ArrayList<>();
    private ContestAdapter contestAdapter;
    /**
     * Id of the latest contest request; onEventMainThread ignores events carrying any other id.
     */
    private int requestId;
    private View headerView;

    private ViewStub moduleStub;
    /**
     * Set once setupRecycler has inflated the stub, so the adapter and the header are created only
     * once.
     */
    private boolean loaded;

    /**
     * Created when the module is built, so it runs on that thread's looper. Message 1 carries the
     * cached list that the loadData worker thread found.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // setupRecycler runs first so that contestAdapter exists before the cached
                    // items are copied in.
                    if (msg.obj != null) {//cache
                        setupRecycler();
                        if (contestAdapter != null) {
                            items.clear();
                            // Unchecked cast; loadData only ever puts a List<HomePageContestItem>
                            // in obj.
                            items.addAll((List<HomePageContestItem>) msg.obj);
                            contestAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public ContestModule(Context context, @NonNull HomeModuleContent.HomeStockGameData data) {
        super(context, data);
        // Called from the constructor, so the stub is found and the delayed load is scheduled as
        // soon as the module exists.
        initViews();
    }

    @Override
    protected View createView() {
        // Only the stub layout is inflated here; the real list layout is inflated later, when
        // setupRecycler makes moduleStub visible.
        return View.inflate(getContext(), R.layout.view_stub_home_module, this);
    }

    @Override
    public void initViews() {

        moduleStub = (ViewStub) rootView.findViewById(R.id.module_stub);

        // onPause clears all handler callbacks, so pausing within 1200 ms cancels this load
        // entirely.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1200);

    }

    private void setupRecycler() {
        // A ViewStub loses its parent once it is inflated, so this check, together with loaded,
        // prevents a second inflation.
        if (!loaded && moduleStub.getParent() != null) {
            moduleStub.setVisibility(View.VISIBLE);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
            contestAdapter = new ContestAdapter(R.layout.item_home_contest, items, data.getLabel());
            moduleProvider = new AdapterModuleHelper<>(getContext(), contestAdapter);
            HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);
            // Must follow the adapter creation, because createHeaderView does nothing while
            // contestAdapter is null.
            createHeaderView();
            loaded = true;
        }
    }

    @Override
    public void onSkinChanged(SkinTheme skinTheme) {
        super.onSkinChanged(skinTheme);
        // headerView stays null until setupRecycler has run. This repeats the skin colour applied
        // in createHeaderView.
        if (headerView != null) {
            TextView rank = (TextView) headerView.findViewById(R.id.rank);
            TextView userName = (TextView) headerView.findViewById(R.id.user_name);
            TextView profit = (TextView) headerView.findViewById(R.id.profit);
            int actionTextColor = SkinManager.getInstance().getColor(R.color.em_skin_color_16);
            rank.setTextColor(actionTextColor);
            userName.setTextColor(actionTextColor);
            profit.setTextColor(actionTextColor);
        }
        if (contestAdapter != null) {
            contestAdapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // Without a data URL nothing is loaded, and the stub is never inflated.
        if (hasDataUrl()) {
            EMThreadFactory.newThread().start(new Runnable() {
                @Override
                public void run() {
                    // The cache key is the data URL, the same key onPause saves under.
                    List<HomePageContestItem> cache = HomeModuleManager.getInstance().getCached(data.getGetdataurl(),
                            new TypeToken<List<HomePageContestItem>>() {
                            });
                    if (!CollectionUtil.isEmpty(cache)) {
                        Message obtain = Message.obtain();
                        obtain.what = 1;
                        obtain.obj = cache;
                        handler.sendMessage(obtain);
                    }
                    // The request is sent whether or not a cache was found; the cache is shown
                    // first and the response replaces it.
                    requestData();
                }
            });
        }
    }

    public void createHeaderView() {
        if (contestAdapter != null) {
            // The header reuses the item row layout for column titles. It keeps its horizontal
            // padding and gets 3dp of padding above and below.
            headerView = View.inflate(getContext(), R.layout.item_home_contest, null);
            int paddingLeft = headerView.getPaddingLeft();
            int paddingRight = headerView.getPaddingRight();
            int _3dp = DensityUtil.dp2px(3.0f);
            headerView.setPadding(paddingLeft, _3dp, paddingRight, _3dp);
            TextView rank = (TextView) headerView.findViewById(R.id.rank);
            TextView userName = (TextView) headerView.findViewById(R.id.user_name);
            TextView profit = (TextView) headerView.findViewById(R.id.profit);
            int actionTextColor = SkinManager.getInstance().getColor(R.color.em_skin_color_16);
            rank.setTextColor(actionTextColor);
            userName.setTextColor(actionTextColor);
            profit.setTextColor(actionTextColor);
            // getDimensionPixelSize already returns pixels, so the sizes are set with
            // COMPLEX_UNIT_PX.
            int rank_padding = getResources().getDimensionPixelSize(R.dimen.rank_type_size);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rank_padding);
            profit.setTextSize(TypedValue.COMPLEX_UNIT_PX, rank_padding);
            rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, rank_padding);
            rank.setText("排名");
            userName.setText("用户名");
            if (data != null) {
                // The third column title is the module data's remind text.
                profit.setText(data.getRemind());
            }
            contestAdapter.addHeaderView(headerView);
        }
    }

    @Override
    public void requestData() {
        if (hasDataUrl()) {
            requestId = PortfolioService.getInstance().requestContest(data.getGetdataurl()).requestId;
        }
    }

    /**
     * 是否自动加载数据
     */
    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NetworkErrors event) {
        if (requestId == event.requestId) {//过滤其他的
            // Runs on failure too, so the list still appears, filled with placeholder rows.
            setupRecycler();

            if (event.success && event.data != null) {
                HomePageContestResult result = (HomePageContestResult) event.data;
                List<HomePageContestItem> datas = result.getData();
                // Items are replaced only when both the transport and the result report success;
                // otherwise the cached items stay.
                if (result.isSuccess() && datas != null) {
                    items.clear();
                    items.addAll(datas);
                }
            }
            //防止数量不足显示时出现空视图
            fillPlaceholders(items);
            if (contestAdapter != null) contestAdapter.notifyDataSetChanged();
            // Posted for every matching response, whether or not it succeeded.
            HomeEvent.post(753, null);
        }
    }

    /**
     * 补齐占位符, 显示排名
     *
     * @param set originalSet
     * @return 补齐后的结果
     */
    private List<HomePageContestItem> fillPlaceholders(@NonNull List<HomePageContestItem> set) {
        // Pads the list in place to five rows, numbering each new row by its position. For
        // example, 2 items gain rankings "3", "4" and "5". Only the ranking is set on a
        // placeholder.
        while (set.size() < 5) {
            HomePageContestItem placeHolder = new HomePageContestItem();
            placeHolder.setRanking(String.valueOf(set.size() + 1));
            set.add(placeHolder);
        }
        return set;
    }

    @Override
    public void onPause() {
        if (hasDataUrl() && !CollectionUtil.isEmpty(items)) {
            // The items, including any placeholders, expire after 2*24*60*60*1000 = 172,800,000 ms
            // (two days), which fits in an int.
            DbCache.open(data.getGetdataurl()).expire(2 * 24 * 60 * 60 * 1000).save(items);
        }
        // Removes both the delayed loadData runnable and any cache message not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean hasDataUrl() {
        return data != null && !TextUtils.isEmpty(data.getGetdataurl());
    }

    /**
     * Returns true as soon as one item's nick differs from "- - -". An empty list returns false.
     */
    public boolean hasValidItems() {
        boolean invalid = true;
        if (items != null) {
            for (HomePageContestItem it : items) {
                if (!"- - -".equals(it.getUidNick())) {
                    invalid = false;
                    break;
                }
            }
            return !invalid;
        }
        return false;
    }
}
