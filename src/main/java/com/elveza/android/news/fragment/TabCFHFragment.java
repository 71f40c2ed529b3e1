/*
 * Shows a column's news list below a header row of three shortcuts, each of which opens a web page
 * through ModuleRouter. onCreate reads the NewsColumn argument and the my-CFH config switch.
 * initViews, run later from onCreateView, uses that switch to relabel the third shortcut and
 * stacks the pull-to-refresh layout under the header. On resume the NewsCFHListLoader is given the
 * column id, reset and refreshed whenever it reports needRefresh, while refresh and load-more
 * gestures only log events here.
 */
package com.elveza.android.news.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.presenter.LoadMoreListener;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.CfhAdapter;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.decoration.NewsItemDecoration;
import com.elveza.android.news.list.NewsCFHListLoader;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ResourceUtil;
import com.elveza.config.CFHConfig;

public class TabCFHFragment extends TabBaseFragment {

    private static final String TAG3 = TabCFHFragment.class.getSimpleName();
    /**
     * Set from the "mTabNewsColumn" argument; its id is the code handed to the loader in
     * loadColumnData.
     */
    public NewsColumn column;
    private RelativeLayout rootLayout; // 顶层刷新 View 的容器 View
    /**
     * Read once in onCreate and never reset to false here; the third shortcut's label, icon, URL
     * and log event all depend on it.
     */
    private boolean myCfhEnabled = false;

    @Override
    public DataModel createRequestModel(DataCallback newsListCallback) {
        return createPresenter(newsListCallback);
    }

      public ListAdapter2 onCreateAdapter() {
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            column = (NewsColumn) bundle.getParcelable("mTabNewsColumn");
        }
        loadMyCfhSwitch();
    }

    private void loadMyCfhSwitch() {
        // The switch can only turn the feature on; a false value leaves the default in place.
        if (CFHConfig.newsMyCFHSwitch.get()) {
            myCfhEnabled = true;
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        // Inflated with attachToRoot false so the header can be added below with explicit
        // MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_cfh_header, rootLayout, false);
        headerLayout.findViewById(R.id.tv_commend).setOnClickListener(clickListener);
        headerLayout.findViewById(R.id.tv_my_subscribe).setOnClickListener(clickListener);
        TextView collectTextView = (TextView) headerLayout.findViewById(R.id.tv_my_collect);
        if (myCfhEnabled) {
            collectTextView.setText(ResourceUtil.getString(R.string.my_cfh));
            Drawable myCfhDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.cfh_my_cfh);
            // setCompoundDrawables needs bounds set first; using the minimum size draws the icon
            // at that size above the text.
            myCfhDrawable.setBounds(0, 0, myCfhDrawable.getMinimumWidth(), myCfhDrawable.getMinimumHeight());
            collectTextView.setCompoundDrawables(null, myCfhDrawable, null, null);
        }
        collectTextView.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(headerLayout, layoutParams);
        // Reuses the pull-to-refresh layout's existing RelativeLayout params and adds a BELOW rule
        // on the header's id, so the list starts under the header instead of overlapping it.
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) displayHelper.getPtrLayout().getLayoutParams();
        l.addRule(RelativeLayout.BELOW, headerLayout.getId());
        displayHelper.getPtrLayout().setLayoutParams(l);

        displayHelper.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(EMPtrLayout mPtrFrame) {
                EMLogEvent.w(getView(), "cfh.index.refresh");
            }
        });

        displayHelper.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                EMLogEvent.w(getView(), "cfh.index.more");
            }
        });
    }

    /**
     * Shared by exactly the three header views, so one branch always matches. Each view gets its
     * page URL and log event id from its view id, and the third switches both on myCfhEnabled
     * before the URL goes to the web module with isCFH set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "";
            if (R.id.tv_commend == v.getId()) {
                url = CFHConfig.getCFHRecommendH5Url();
                EMLogEvent.w(v, "cfh.func.recommend");
            } else if (R.id.tv_my_subscribe == v.getId()) {
                url = CFHConfig.getCFHTakeH5Url();
                EMLogEvent.w(v, "cfh.func.myfollow");
            } else if (R.id.tv_my_collect == v.getId()) {
                url = myCfhEnabled ? CFHConfig.getCFHMyCFHH5Url() : CFHConfig.getCFHCollectH5Url();
                EMLogEvent.w(v, myCfhEnabled ? "cfh.func.mycfh" : "cfh.func.mycollect");
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isCFH", true);
            ModuleRouter.navigate(AppContext.get(), AppModuleConstants.WEB, bundle);
        }
    };

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Replaces the base divider setup with a vertical NewsItemDecoration, still hiding the
        // first divider and showing the last.
        NewsItemDecoration newsItemDecoration = new NewsItemDecoration();
        newsItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        newsItemDecoration.setColorRes(R.color.em_skin_color_10);
        newsItemDecoration.setShowFirstDivider(false);
        newsItemDecoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(newsItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }


    public NewsCFHListLoader createPresenter(DataCallback dataCallback) {
        // Registered with the model manager before it is returned; the first constructor argument
        // is true, as in the other tab fragments.
        NewsCFHListLoader presenter = new NewsCFHListLoader(true, dataCallback);
        getModelManager().register(presenter);
        return presenter;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    public CfhAdapter createAdapter() {

        return new CfhAdapter() {
            @Override
            protected boolean isRead(String id) {
                return NewsReadCache.isRead(id);
            }
        };

    }


    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // super has already reloaded read ids and redrawn; a full reload follows only when the
        // model says it needs one.
        if (displayHelper.getModel().needRefresh()) {
            loadColumnData();
        }
    }

    private void loadColumnData() {
        ((NewsCFHListLoader) displayHelper.getModel()).setStockCode(column.getId());
        // The stock code is set before reset and refresh so the new request uses the current
        // column id.
        displayHelper.getModel().reset();
        displayHelper.refresh();
    }
}
