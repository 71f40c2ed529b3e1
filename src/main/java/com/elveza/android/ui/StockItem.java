package com.elveza.android.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.base.stock.StockConstantsManager;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * One stock's page of the stock screen, scrolled as a whole: the charts of the stock on top, then
 * the bar of the lists below them (forum, news, notices, reports, order book, deals, company
 * data, portfolios) and the list chosen there. The screen keeps three of them for swiping and
 * binds each to the stock it shows.
 */
public abstract class StockItem extends ResponsiveScrollView {

    /** The lists below the charts, by their labels on the bar and the page that shows each. */
    public enum BottomTabButton {
        STOCK_BAR("股吧", "com.elveza.android.gubainfo.fragment.Guba4EastmoneyFragment", 0),
        INFO_NEWS("新闻", "com.elveza.android.news.fragment.StockItemNewsListFragment", 1),
        INFO_NOTICE("公告", "com.elveza.android.news.fragment.StockItemNoticeListFragment", 2),
        INFO_REPORT("研报", "com.elveza.android.news.fragment.StockItemReportListFragment", 3),
        QUOTE("盘口", "com.elveza.android.stockdetail.fragment.PankouInfoFragment", 0),
        DEALS("明细", "com.elveza.android.stockdetail.fragment.DealInfoForL2Fragment", 0),
        RELATIVES("相关", null, 0),
        F10("F10", "com.elveza.android.stockdetail.fragment.F10Fragment", 0),
        GROUP("组合", "com.elveza.android.porfolio.app.fragment.CorrelationPortfolioFragment", 0);

        public final String label;
        final String pageClass;
        final int newsType;

        BottomTabButton(String label, String pageClass, int newsType) {
            this.label = label;
            this.pageClass = pageClass;
            this.newsType = newsType;
        }

        public static BottomTabButton fromLabel(String label) {
            for (BottomTabButton button : values()) {
                if (button.label.equals(label)) {
                    return button;
                }
            }
            return null;
        }
    }

    /** Told of the page's scrolling while it is the current page. */
    public interface OnItemScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    private static final BottomTabButton[] SHARE_TABS = {BottomTabButton.STOCK_BAR, BottomTabButton.INFO_NEWS,
            BottomTabButton.INFO_NOTICE, BottomTabButton.INFO_REPORT, BottomTabButton.QUOTE, BottomTabButton.DEALS,
            BottomTabButton.F10, BottomTabButton.GROUP};
    /** Hong Kong shares: their notices and reports too (the reports page has their ratings). */
    private static final BottomTabButton[] HK_TABS = {BottomTabButton.STOCK_BAR, BottomTabButton.INFO_NEWS,
            BottomTabButton.INFO_NOTICE, BottomTabButton.INFO_REPORT, BottomTabButton.QUOTE};
    private static final BottomTabButton[] OTHER_TABS = {BottomTabButton.STOCK_BAR, BottomTabButton.INFO_NEWS,
            BottomTabButton.QUOTE};

    private final FragmentActivity activity;
    private final int bottomContainerId;
    private final int chartContainerId;
    private final ViewGroup rootLayout;
    private final ViewGroup bottomView;
    private final View emptyView;
    private final IndexBar indexBar;
    private final StockChartGroupFragment chartGroupFragment = new StockChartGroupFragment();
    private final List<StockItemBaseFragment> bottomPages = new ArrayList<>();

    private Stock stock;
    private boolean active;
    private BottomTabButton[] tabs = SHARE_TABS;
    private String pendingTab;
    private StockItemBaseFragment bottomPage;
    private OnClickListener fullScreenListener;
    private OnItemScrollListener scrollListener;
    private List<StockItem> siblings = new ArrayList<>();

    public StockItem(FragmentActivity activity, int bottomContainerId) {
        super(activity);
        this.activity = activity;
        this.bottomContainerId = bottomContainerId;
        setFillViewport(true);
        LayoutInflater.from(activity).inflate(R.layout.view_stock_item, this, true);
        rootLayout = (ViewGroup) findViewById(R.id.stock_item_root);
        chartContainerId = View.generateViewId();
        findViewById(R.id.stock_item_chart).setId(chartContainerId);
        bottomView = (ViewGroup) findViewById(R.id.stock_item_bottom);
        bottomView.setId(bottomContainerId);
        emptyView = findViewById(R.id.stock_item_empty);
        indexBar = (IndexBar) findViewById(R.id.stock_item_index_bar);
        indexBar.setOnIndexClickListener(new IndexBar.OnIndexClickListener() {
            @Override
            public void onIndexClick(int index) {
                if (StockItem.this.activity instanceof IndexBar.OnTabSelectedListener) {
                    ((IndexBar.OnTabSelectedListener) StockItem.this.activity).onTabSelected(index);
                } else {
                    selectBottomTab(getBottomTabLabel(index));
                }
            }
        });
        setButtons();
        chartGroupFragment.setOnFullScreenListener(new StockChartGroupFragment.OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                if (fullScreenListener != null) {
                    fullScreenListener.onClick(StockItem.this);
                }
            }
        });
    }

    /** The tab label of the screen's anchor, once: the page that asks first gets it. */
    public abstract Object getAndConsumeAnchor();

    /** Whether this is the page shown now. */
    public abstract boolean isCurrent();

    /** The height of the quote above the charts, which the screen's title shows once scrolled off. */
    public static int getTitleHeight(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.stock_item_title_height);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                attachPages();
            }
        });
    }

    /** The chart and list pages go into this page's containers once it is on the screen. */
    private void attachPages() {
        if (getParent() == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (!chartGroupFragment.isAdded()) {
            fm.beginTransaction().add(chartContainerId, chartGroupFragment, "StockChartGroup-" + chartContainerId)
                    .commitNowAllowingStateLoss();
        }
        if (pendingTab != null || bottomPage == null) {
            selectBottomTab(pendingTab);
        }
    }

    public StockChartGroupFragment getStockChartGroupFragment() {
        return chartGroupFragment;
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public View getBottomView() {
        return bottomView;
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    public String getBottomTabLabel(int position) {
        return indexBar.getButtonText(position);
    }

    public void setOnToFullScreenButtClickListener(OnClickListener listener) {
        fullScreenListener = listener;
    }

    /** 2: the lists scroll with the page, as one. */
    public void setStockItemScrollMode(int mode) {
        setNestedScrollingEnabled(mode == 2);
    }

    public void setSiblings(List<StockItem> siblings) {
        this.siblings = siblings;
    }

    public void setStockItemOnScrollListner(OnItemScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!isCurrent()) {
            return;
        }
        // the pages beside keep the charts' part of the scroll, so a swipe shows the same place
        int titleOffset = Math.min(t, getTitleHeight(getResources()));
        for (StockItem sibling : siblings) {
            if (sibling != this && sibling.getScrollY() != titleOffset) {
                sibling.scrollTo(0, titleOffset);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    /** Shows the stock: its charts, and the lists that its kind of stock has. */
    public void bindStock(Stock stock) {
        if (stock == null) {
            return;
        }
        boolean changed = this.stock == null || !stock.getStockNum().equals(this.stock.getStockNum());
        this.stock = stock;
        if (changed) {
            inactivate();
            chartGroupFragment.bindStock(stock);
            tabs = stock.isHuShenGeGu() ? SHARE_TABS : stock.isGangGu() ? HK_TABS : OTHER_TABS;
            String label = indexBar.getPressedButtonText();
            setButtons();
            for (StockItemBaseFragment page : bottomPages) {
                page.inactivate();
                page.bindStock(stock);
            }
            if (label != null) {
                selectBottomTab(label);
            }
        }
    }

    private void setButtons() {
        String[] labels = new String[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            labels[i] = tabs[i].label;
        }
        indexBar.setButtons(labels);
    }

    public void activate() {
        active = true;
        if (stock == null) {
            return;
        }
        chartGroupFragment.activate();
        if (bottomPage != null) {
            bottomPage.activate();
        }
    }

    public void inactivate() {
        active = false;
        chartGroupFragment.inactivate();
        if (bottomPage != null) {
            bottomPage.inactivate();
        }
    }

    /** The screen came back: the charts and the list load again. */
    public void onResumed() {
        if (active && bottomPage != null) {
            bottomPage.inactivate();
            bottomPage.activate();
        }
    }

    public void refresh() {
        chartGroupFragment.refresh();
        if (bottomPage != null) {
            bottomPage.refresh();
        }
    }

    /**
     * Shows the list under the label; null takes the screen's anchor, or the first list. A
     * label that this stock has no list of takes the first list too.
     */
    public void selectBottomTab(String label) {
        if (label == null) {
            label = anchorLabel();
        }
        BottomTabButton tab = BottomTabButton.fromLabel(label);
        if (tab == null || !indexBar.containsButton(tab.label)) {
            tab = tabs[0];
        }
        indexBar.setPressedByButtonText(tab.label);
        if (getParent() == null || !chartGroupFragment.isAdded()) {
            pendingTab = tab.label;
            return;
        }
        pendingTab = null;
        showBottomPage(tab);
    }

    private String anchorLabel() {
        Object anchor = getAndConsumeAnchor();
        if (anchor instanceof StockConstantsManager.Anchor.BOTTOM) {
            switch ((StockConstantsManager.Anchor.BOTTOM) anchor) {
                case INFO_NEWS:
                    return BottomTabButton.INFO_NEWS.label;
                case INFO_NOTICE:
                    return BottomTabButton.INFO_NOTICE.label;
                case INFO_REPORT:
                    return BottomTabButton.INFO_REPORT.label;
                default:
                    return BottomTabButton.STOCK_BAR.label;
            }
        }
        return null;
    }

    private void showBottomPage(BottomTabButton tab) {
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = "StockItem-" + bottomContainerId + "-" + tab.name();
        Fragment page = fm.findFragmentByTag(tag);
        if (page != null && page == bottomPage) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (StockItemBaseFragment other : bottomPages) {
            if (other != page) {
                other.inactivate();
                transaction.hide(other);
            }
        }
        if (page == null) {
            page = newPage(tab);
            if (page != null) {
                transaction.add(bottomContainerId, page, tag);
                bottomPages.add((StockItemBaseFragment) page);
            }
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        bottomPage = (StockItemBaseFragment) page;
        emptyView.setVisibility(bottomPage == null ? View.VISIBLE : View.GONE);
        if (bottomPage != null && stock != null) {
            if (bottomPage.getStock() != stock) {
                bottomPage.bindStock(stock);
            }
            if (active) {
                bottomPage.activate();
            }
        }
    }

    /** The list's page, or null when the app has none for it. */
    private static StockItemBaseFragment newPage(BottomTabButton tab) {
        if (tab.pageClass == null) {
            return null;
        }
        try {
            StockItemBaseFragment page = (StockItemBaseFragment) Class.forName(tab.pageClass).newInstance();
            if (tab.newsType != 0) {
                page.setParameter("NEWS_TYPE", tab.newsType);
            }
            return page;
        } catch (Exception e) {
            android.util.Log.w("StockItem", "no page for " + tab.label + ": " + e);
            return null;
        }
    }

    /** Writes a post in the stock's bar: the bar's list opens and its post screen with it. */
    public void openPost() {
        selectBottomTab(BottomTabButton.STOCK_BAR.label);
        if (bottomPage != null) {
            bottomPage.invokeFragmentService(StockItemBaseFragment.ServiceID.GUBA_NEW_POST);
        }
    }

    public void openStockPost() {
        openPost();
    }

    /** Asks a question about the stock in the forum's Q&A. */
    public void openQuestion() {
        if (stock == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.elveza.android.gubainfo.activity.WenDaAddQuestionActivity");
        intent.putExtra("QuestionType", "0");
        intent.putExtra("QA_IS_FROM_STOCK", true);
        intent.putExtra("QA_STOCK_CODE", stock.getStockNum());
        intent.putExtra("QA_STOCK_NAME", stock.getStockName());
        activity.startActivity(intent);
    }
}
