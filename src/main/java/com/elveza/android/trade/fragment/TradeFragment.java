/*
 * Top-level trade screen that hosts entry fragments in a child container under a title bar with
 * search and personal-page buttons. If the HomeConfig check returns false, it shows only
 * TradeAEntryFragment with a plain title. Otherwise it sets the tabs and shows the page for
 * tabPosition, which comes from the "tab_position" argument or from tab clicks. Back presses pop
 * the child back stack first. A TradeNotifyEvent of type 1 rebuilds this choice on the UI thread.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.credit.CreditEntryFragment;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.event.TradeNotifyEvent;
import com.elveza.home.config.HomeConfig;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class TradeFragment extends TradeBaseFragment {
    private final String TAG = this.getClass().getSimpleName();
    private View rootView;

    private TradeTitleBar titleBar;
    private FrameLayout container;
    private TradeAEntryFragment aEntryFragment;
    private TradeHKUSAEntryFragment hkUsaEntryFragment;
    private CreditEntryFragment creditEntryFragment;
    private static final String[] TABS = {"", ""};
    /**
     * Stored in onAttach for the search intent and the module routing in the title bar listeners.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initTitleBar runs here so that titleBar exists before
        // refreshTabs and reSkin use it.
        rootView = inflater.inflate(R.layout.fragment_more, null);
        initTitleBar();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so tabPosition from the arguments is set by the time the first
        // showTab runs.
        readArguments();
        Logger.i(TAG, "onCreate");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.i(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the message count on every resume.
        com.elveza.android.message.MessageCountManager.refreshCount(this);
        Logger.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.i(TAG, "onHiddenChanged");
    }

    @Override
    public void onActivityResult(int type, int flag, Intent data) {
        super.onActivityResult(type, flag, data);
    }

    /**
     * 顶部信息栏
     */
    private void initTitleBar() {
        titleBar = (TradeTitleBar) rootView.findViewById(R.id.TitleBar);
        titleBar.showQueryBtn();
        titleBar.showLeftSpecialBtn();

        //搜索
        titleBar.setQueryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.logClick(v, "jy.nav.search");
                Intent intent = new Intent();
                // Starts the search screen by its class name string, with extra selectIndex 0.
                intent.setClassName(activity, "com.elveza.android.berlin.activity.SearchActivity");
                intent.putExtra("selectIndex", 0);
                startActivity(intent);
            }
        });
        //我
        titleBar.setLeftSpecialBtn(SkinManager.getInstance().getId(R.drawable.headicon_homefragment), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMLogEvent.logClick(view, "jy.nav.me");
                ModuleRouter.open(activity, AppModuleConstants.MODULE_ME, "");
            }
        });
        //消息
        titleBar.getLeftSpecialBtn().setContentDescription("eastmoney://message/count?type=guba_atme_zt|guba_atme_pl|guba_cme|guba_praiseme_hf|guba_praiseme_zt#1,1");
        container = (FrameLayout) rootView.findViewById(R.id.container);
        // Called after the container lookup, because the child fragments are placed into
        // R.id.container.
        refreshTabs();

        // For translucent activities, the status bar holder is given the status bar's height.
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isTranslucentSupport()) {
            View holder = rootView.findViewById(R.id.status_bar_holder);
            ViewGroup.LayoutParams params = holder.getLayoutParams();
            params.height = StatusBarUtil.getStatusBarHeight(getContext());
        }

    }

    /**
     * 刷新顶部标签
     */
    private void refreshTabs() {
        // Runs once while the view is built and again for each type 1 notify event, so the screen
        // can switch between the single-entry layout and the tabbed one.
        boolean show = shouldShowTrade();
        if (!show) {
            titleBar.setTitle("");
            aEntryFragment = (TradeAEntryFragment) showOrCreateFragment(getChildFragmentManager(), R.id.container, TradeAEntryFragment.class, "TradeAEntryFragment", -1, -1, false, null);
            aEntryFragment.setListener(aEntryListener);
        } else {
            titleBar.setTabs(TABS, tabClickListener);
            showTab(getArguments());

        }
    }

    /**
     * Selected tab index, set by readArguments and tab clicks. showTab ignores values outside the
     * TABS range.
     */
    private int tabPosition = 0;
    private int lastPosition = 0;


    /**
     * Consumes the back press by popping one child back-stack entry. It returns false when that
     * stack is empty so the host can handle it.
     */
    @Override
    public boolean onBackPressed() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        Logger.i(TAG, "onBackPressed backCount=" + count);
        if (count > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private TradeAEntryFragment.FragmentListener aEntryListener = new TradeAEntryFragment.FragmentListener() {
    };

    /**
     * A null or empty view tag is ignored. Otherwise the tag becomes tabPosition, a click event is
     * logged for index 0 or 1, and showTab runs with null arguments.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getChildFragmentManager();
            final String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag)) {
                tabPosition = tabIndexOf(tag);
                if (tabPosition == 0) {
                    EMLogEvent.logClick(v, "jy.nav.tab.hs");
                } else if (tabPosition == 1) {
                    EMLogEvent.logClick(v, "jy.nav.tab.gm");
                }
                showTab(null);
            }
        }
    };

    /**
     * 设置显示那个tab所对应的页面
     *
     * @param args 参数
     */
    private void showTab(Bundle args) {
        // Returns before touching the title bar when the position is outside TABS.
        if (tabPosition < 0 || tabPosition >= TABS.length)
            return;
        titleBar.selectTab(tabTagOf(tabPosition));
        if (tabPosition == 0) {
            // A shown or created A-share entry fragment gets the listener again each time.
            aEntryFragment = (TradeAEntryFragment) showOrCreateFragment(getChildFragmentManager(), R.id.container, TradeAEntryFragment.class, "TradeAEntryFragment", -1, -1, false, args);
            aEntryFragment.setListener(aEntryListener);
        } else if (tabPosition == 1) {
            hkUsaEntryFragment = (TradeHKUSAEntryFragment) showOrCreateFragment(getChildFragmentManager(), R.id.container, TradeHKUSAEntryFragment.class, "TradeHKUSAEntryFragment", -1, -1, false, args);
        } else if (tabPosition == 2) {
            creditEntryFragment = (CreditEntryFragment) showOrCreateFragment(getChildFragmentManager(), R.id.container, CreditEntryFragment.class, "CreditEntryFragment", -1, -1, false, args);
        }
    }

    private int tabIndexOf(String tag) {
        int tabPosition = 0;
        if (!"".equals(tag)) {
            if ("".equals(tag)) {
                tabPosition = 1;
            } else if ("".equals(tag)) {
                tabPosition = 2;
            }
        }
        return tabPosition;
    }

    private String tabTagOf(int tabPos) {
        String position = "";
        if (tabPos == 0) {
            position = "";
        } else if (1 == tabPos) {
            position = "";
        } else if (2 == tabPos) {
            position = "";
        }
        return position;
    }


    /**
     * tabPosition stays 0 when there are no arguments or no tab_position key.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            tabPosition = args.getInt("tab_position", 0);
        }
    }

    private boolean shouldShowTrade() {
        return HomeConfig.getInstance().isTradeTabEnabled();
    }


    /**
     * Reloads the head icon for the new skin. titleBar is null until the view is created, hence
     * the check.
     */
    @Override
    public void reSkin(SkinTheme theme) {
        super.reSkin(theme);
        if (titleBar != null) {
            titleBar.setLeftSpecialBtnRes(SkinManager.getInstance().getId(R.drawable.headicon_homefragment));
        }
    }


    /**
     * 交易界面刷新事件
     *
     * @param event 事件参数
     */
    public void onEvent(final TradeNotifyEvent event) {
        Logger.i(TAG, "onEvent TradeNotifyEvent " + event.getType());
        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTabs();
                }
            });
        }
    }
}
