/*
 * Builds a five-tab credit trading frame from CreditBuyTagFragment, CreditSellTagFragment,
 * CreditCancelOrderFragment, CreditTradeEntrustFragment and CreditHoldFragment, passing
 * launch-bundle stock and sub-tab arguments only to the tab that starts selected. On each resume
 * or account switch it checks UserInfo: with no usable user the activity finishes; otherwise it
 * either asks the CreditInfoPresenter to query credit info or shows the unauthorized dialog, then
 * updates the account popup and title and refreshes the selected tab. The presenter reports back
 * through the CreditInfoView callbacks, which close the progress dialog and may finish the
 * activity. Tab switches refresh the buy and sell tabs at once and the other tabs 450 ms later
 * through refreshHandler, while title-bar refreshes are throttled to one per 5000 ms.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.android.common.fragment.TradeSwitchTabBaseFragment;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.presenter.ICreditInfoPresenter;
import com.elveza.android.common.view.CreditInfoView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.activity.TradeSettingsActivity;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.service.trade.bean.CommonEntrust;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CreditFrameFragment extends TradeSwitchTabBaseFragment implements CreditInfoView {
    /**
     * Read from "sub_tab_position" in the launch bundle; it is forwarded only to the fragment at
     * the selected index, and only when that index is 0, 1 or 3.
     */
    private int subTabPosition = 0;
    private boolean styleModifyEntrust = false;
    private String stockMarket;
    private String stockCode;
    private String stockName;
    /**
     * Defaults to "" and is replaced only through Bundle.getString with a "" default, so
     * CreditTradeEntrustFragment always receives a non-null "time" value.
     */
    private String timeParam = "";
    /**
     * container:两融子Fragment加载的外部容器
     */
    private LinearLayout container;
    /**
     * Order data read from "style_modify_entrust_data"; it is forwarded together with the stock
     * fields, so it reaches a tab only when market, code and name are all non-empty.
     */
    private CommonEntrust styleModifyEntrustData;

    /**
     * Throttles manual refreshes and records the time only on success. With lastRefreshTime at
     * 10000, a call at 13000 returns false and leaves the stamp alone, and a call at 15000 returns
     * true and stores 15000. Because the stamp starts at 0, the first call always passes.
     */
    private boolean isRefreshAllowed() {
        long now = System.currentTimeMillis();
        if (now - this.lastRefreshTime >= refreshIntervalMs) {
            this.lastRefreshTime = now;
            return true;
        }
        return false;
    }

    /**
     * 刷新当前选中的tab页面
     */
    @Override
    public void refreshBlocked() {
        LogHelper.info(TAG, "refreshBlocked mTabSelectPosition=" + tabSelectPosition);
        if (tabFragments != null) {
            int listSize = tabFragments.size();
            // Guards against an empty list and an out-of-range selection, so an index left over
            // from a larger list cannot throw.
            if (listSize == 0 || tabSelectPosition >= listSize || tabSelectPosition < 0) {
                return;
            }
            TradeBaseFragment fg = tabFragments.get(tabSelectPosition);
            fg.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_credit_frame;
    }

    @Override
    protected List<TradeBaseFragment> createTabFragments() {
        // The insertion order fixes the tab indices: 0 buy, 1 sell, 2 cancel, 3 entrust, 4 hold.
        // createTabTitles, refreshSellTagIfVisible and switchToStyleModifyEntrust all depend on
        // these positions, so reordering has to be done in all of them.
        List<TradeBaseFragment> fragments = new ArrayList<>();
        CreditBuyTagFragment creditBuyTagFragment = new CreditBuyTagFragment();
        // The stock fields go only to the tab that opens first. For example, a launch with
        // tabSelectPosition 1 and a full stock triple pre-fills the sell tab and leaves the buy
        // tab empty.
        if (!TextUtils.isEmpty(stockMarket) && !TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(stockName) && tabSelectPosition == 0) {
            creditBuyTagFragment.setParameter("stock_market", stockMarket);
            creditBuyTagFragment.setParameter("stock_code", stockCode);
            creditBuyTagFragment.setParameter("stock_name", stockName);
            creditBuyTagFragment.setParameter("style_modify_entrust", styleModifyEntrust);
            creditBuyTagFragment.setParameter("style_modify_entrust_data", styleModifyEntrustData);
        }
        // Only the container set before this method runs reaches the buy and sell fragments,
        // because it is handed over here at creation.
        creditBuyTagFragment.setContainer(container);
        if (tabSelectPosition == 0) {
            creditBuyTagFragment.setParameter("sub_tab_position", subTabPosition);
        }
        fragments.add(creditBuyTagFragment);

        CreditSellTagFragment creditSellTagFragment = new CreditSellTagFragment();
        if (!TextUtils.isEmpty(stockMarket) && !TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(stockName) && tabSelectPosition == 1) {
            creditSellTagFragment.setParameter("stock_market", stockMarket);
            creditSellTagFragment.setParameter("stock_code", stockCode);
            creditSellTagFragment.setParameter("stock_name", stockName);
            creditSellTagFragment.setParameter("style_modify_entrust", styleModifyEntrust);
            creditSellTagFragment.setParameter("style_modify_entrust_data", styleModifyEntrustData);

        }
        creditSellTagFragment.setContainer(container);
        if (tabSelectPosition == 1) {
            creditSellTagFragment.setParameter("sub_tab_position", subTabPosition);
        }
        fragments.add(creditSellTagFragment);
        CreditCancelOrderFragment creditCancelOrderFragment = new CreditCancelOrderFragment();
        fragments.add(creditCancelOrderFragment);
        TradeBaseFragment creditTradeEntrustFragment = new CreditTradeEntrustFragment();
        // The entrust tab gets a sub-tab only when it opens first, but it gets the time filter in
        // every case.
        if (tabSelectPosition == 3) {
            creditTradeEntrustFragment.setParameter("sub_tab_position", subTabPosition);
        }
        creditTradeEntrustFragment.setParameter("time", timeParam);
        fragments.add(creditTradeEntrustFragment);
        CreditHoldFragment creditHoldFragment = new CreditHoldFragment();
        fragments.add(creditHoldFragment);
        return fragments;
    }

    @Override
    protected List<String> createTabTitles() {
        // The titles are paired with createTabFragments by index, so both lists need the same
        // length and order.
        List<String> strings = new ArrayList<>();
        strings.add("\u4e70\u5165");
        strings.add("\u5356\u51fa");
        strings.add("\u64a4\u5355");
        strings.add("\u59d4\u6258\u6210\u4ea4");
        strings.add("\u6301\u4ed3");
        return strings;
    }

    @Override
    protected void onTabSelected(int position) {
        // The new index is stored before the loop, so every tab except the selected one is told it
        // is now invisible.
        tabSelectPosition = position;
        hideKeyboard();

        int listSize;
        if (tabFragments != null && (listSize = tabFragments.size()) != 0) {
            for (int i = 0; i < listSize; i++) {
                TradeBaseFragment fg = tabFragments.get(i);
                if (fg != null && i != tabSelectPosition) {
                    fg.fragmentInvisible();
                }
            }

            if (position < listSize && position >= 0) {
                // switchToStyleModifyEntrust clears this flag while it changes tabs, so a switch
                // it triggers does not start a second refresh on top of its own data.
                if (!tabSyncEnabled) {
                    return;
                }
                // 买入、卖出tab立即刷新，其余tab延迟刷新
                if (position == 0 || position == 1) {
                    refresh();
                } else {
                    // Dropping pending messages first merges quick switches into a single refresh.
                    // Going to tab 2 and then to tab 4 within 200 ms gives one refresh, 450 ms
                    // after the switch to tab 4.
                    refreshHandler.removeCallbacksAndMessages(null);
                    refreshHandler.sendEmptyMessageDelayed(1, 450);
                }
            }
        }
    }

    /**
     * Message 1 is the only message sent here, posted by onTabSelected. A no-argument Handler runs
     * on the looper of the thread that created this fragment.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refresh();
            }
        }
    };

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);

        if (bundle.containsKey("sub_tab_position")) {
            subTabPosition = bundle.getInt("sub_tab_position");
        }

        // The stock fields and the modify flag each change only when their key is present, so keys
        // that are missing keep the field defaults.
        if (bundle != null && bundle.containsKey("stock_market")) {
            stockMarket = bundle.getString("stock_market");
        }

        if (bundle != null && bundle.containsKey("stock_code")) {
            stockCode = bundle.getString("stock_code");
        }

        if (bundle != null && bundle.containsKey("stock_name")) {
            stockName = bundle.getString("stock_name");
        }

        if (bundle != null && bundle.containsKey("style_modify_entrust")) {
            styleModifyEntrust = bundle.getBoolean("style_modify_entrust");
        }

        if (bundle != null && bundle.containsKey("style_modify_entrust_data")) {
            styleModifyEntrustData = (CommonEntrust) bundle.getSerializable("style_modify_entrust_data");
        }

        // The time filter sits inside a nested bundle under "target_params_data" and is not a
        // top-level key.
        if (bundle != null && bundle.containsKey("target_params_data")) {
            Bundle tempBundle = bundle.getBundle("target_params_data");
            if (tempBundle != null && tempBundle.containsKey("time")) {
                this.timeParam = tempBundle.getString("time", "");
            }
        }
    }

    @Override
    protected void fragmentInvisibleBlocked() {
        super.fragmentInvisibleBlocked();
        // Cancels any pending delayed refresh, so a frame that has just been hidden does not
        // refresh its tab 450 ms later.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initViewLastChance() {
        initTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any pending tab refresh is dropped here because refreshUserState ends by calling
        // refresh() itself.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshUserState();
    }

    public void refreshUserState() {
        // Called from onResume and again after an account switch, and posted to the UI thread
        // because it changes views. A missing user finishes the activity at once and skips all of
        // the UI updates below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!UserInfo.getInstance().isUserAvailable()) {
                    getActivity().finish();
                } else {
                    // The presenter is queried only when credit info has never been fetched or the
                    // last fetch hit a business exception. Otherwise the cached open-credit flag
                    // decides, and the dialog appears at once when credit is not open.
                    if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo() || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                        presenter.queryCreditInfo();
                    } else {
                        if (!UserInfo.getInstance().isCurrentUserOpenCredit()) {
                            showUnauthorizedDialog();
                        }
                    }
                    // The comparison has to come before updateUser, because after that call the
                    // popup already holds the new user and no change would be detected.
                    boolean isAccountChanged = !accountView.isSameUser(UserInfo.getInstance().getUser().getUserId());
                    refreshSellTagIfVisible(isAccountChanged);
                    accountView.updateUser(UserInfo.getInstance().getUser());
                    titleBar.setTitleText(mActivity.getResources().getString(R.string.display_name_credit_prefix, UserInfo.getInstance().getUser().getDisplayName()));
                    refresh();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is attached here and detached in onDestroy, so its callbacks reach this
        // view only during that span.
        presenter = new CreditInfoPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountView != null) {
            accountView.release();
        }
        presenter.detachView();
        LogHelper.info(TAG, "onDestroy " + this);
    }

    /**
     * 按下返回键事件发生的处理：交易小键盘显示时优先隐藏
     *
     * @return false事件传递给下层，true事件在这一层就消费了
     */
    @Override
    public boolean onBackPressed() {
        // When the trading keyboard is open, the first back press only closes it and reports the
        // event as consumed.
        if (isKeyboardShowing()) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    private final int refreshIntervalMs = 5000;
    private long lastRefreshTime = 0;
    /**
     * Forwards the account popup's progress events to this fragment's dialog. A finished switch
     * reruns refreshUserState, which reloads credit status, the title and the selected tab.
     */
    private TradePopupAccountViewV3.AccountViewListener accountListener = new TradePopupAccountViewV3.AccountViewListener() {

        @Override
        public void onHideProgress() {
            hideProgressDialog();
        }

        @Override
        public void onShowProgress(int msg) {
            showProgressDialog(msg);
        }

        @Override
        public void onAccountSwitched() {
            refreshUserState();
        }
    };

    /**
     * 是否允许切换tab时刷新的flag
     */
    private boolean tabSyncEnabled = true;

    // 账户导航
    private TradePopupAccountViewV3 accountView;

    // 标题栏
    private TradeTitleBar titleBar;

    /**
     * Runs from initViewLastChance and needs getView() to be non-null. It adds a settings button
     * that opens TradeSettingsActivity with type RZRQ, then wires refresh, back and the account
     * popup.
     */
    private void initTitleBar() {
        titleBar = (TradeTitleBar) getView().findViewById(R.id.frame_titlebar_layout);
        Button btnSetting = new Button(getContext());
        btnSetting.setText("设置");
        btnSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        btnSetting.setTextColor(getResources().getColor(R.color.title_bar_btn_text_selector));
        btnSetting.setBackgroundColor(getResources().getColor(R.color.general_null));
        btnSetting.setGravity(Gravity.CENTER);
        btnSetting.setPadding(0, getResources().getDimensionPixelSize(R.dimen.Dimen_2dp), 0, 0);
        int btnIdEntrust = 0;
        RelativeLayout.LayoutParams lpEntrustCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpEntrustCancel.addRule(RelativeLayout.CENTER_VERTICAL);
        lpEntrustCancel.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.Dimen_8dp), 0);
        titleBar.addRightView(btnSetting, lpEntrustCancel, btnIdEntrust);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TradeSettingsActivity.class);
                intent.putExtra("type_k", TradeSettingsActivity.SETTING_TYPE.RZRQ);
                getActivity().startActivity(intent);
            }
        });


        titleBar.setTitleText(mActivity.getResources().getString(R.string.display_name_credit_prefix, UserInfo.getInstance().getUser().getDisplayName()));
        titleBar.setOnRefreshListener(new TradeTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the call is throttled the spinner is stopped anyway, so the title bar never
                // stays in its refreshing state.
                if (isRefreshAllowed()) {
                    refresh();
                } else {
                    stopRefreshing();
                }
            }
        });
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftClicked() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        titleBar.getmImageArrow().setVisibility(View.GONE);

        // The account popup takes over the title bar's arrow image, which was hidden on the line
        // above.
        accountView = (TradePopupAccountViewV3) getView().findViewById(R.id.account);
        accountView.initView();
        // 添加箭头
        accountView.setImageArrow(titleBar.getmImageArrow());
        // 设置账户信息
        accountView.setAccountListener(accountListener);
        // 设置数据源
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> fetchAccounts() {
                // The account list is read from the UserInfo cache on every call and is not kept
                // here.
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        // 不显示头像
        accountView.setAvaterImageVisible(false);

        // 设置用户顶部 头像 + 用户信息颜色
        accountView.setFuncUserNameColor(mActivity.getResources().getColor(R.color.general_gray1));
        accountView.setArrowImages(R.drawable.login_assets_arrow, R.drawable.login_assets_arrow_up);
        accountView.setCancelButton(mActivity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.dismissPopup();
            }
        });

        accountView.setHideDeleteView(true);
        accountView.updateUser(UserInfo.getInstance().getUser());

    }

    /**
     * 停止刷新titlebar上的view
     */
    public void stopRefreshing() {
        // titleBar stays null until initTitleBar has run, so a call made earlier does nothing.
        if (titleBar != null) {
            titleBar.stopRefreshAnimation();
        }
    }


    public boolean isKeyboardShowing() {
        return KeyboardManager.getInstance().isShowing();
    }

    public void hideKeyboard() {
        KeyboardManager.getInstance().hide();
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    private void refreshSellTagIfVisible(boolean isAccountChanged) {
        if (tabFragments != null && !tabFragments.isEmpty()) {
            // Index 1 is taken to be the sell tab. It is told about the account change only when
            // that tab is showing and the user id really changed.
            CreditSellTagFragment creditSellTagFragment = (CreditSellTagFragment) tabFragments.get(1);
            if (tabSelectPosition == 1 && creditSellTagFragment != null && isAccountChanged) {
                creditSellTagFragment.onAccountChanged();
            }
        }
    }


    /**
     * Only pos 0 (buy) and pos 1 (sell) have an effect; any other value only logs. If the target
     * tab is not selected yet, it is made visible and selected, and isPositionChanged is true. For
     * example, pos 1 while on tab 0 selects the sell tab and applies the order with true.
     * tabSyncEnabled is set back to true in every path that gets past the empty check.
     */
    public void switchToStyleModifyEntrust(int pos, int stockType, String market, String code, String name, boolean isDepthTrade,
                                           CommonEntrust data, String sPrice, String sCount) {
        LogHelper.info(TAG, "switchToStyleModifyEntrust,pos=" + pos + ",mTabSelectPosition=" + tabSelectPosition);
        if (tabFragments == null || tabFragments.isEmpty()) {
            return;
        }
        CreditBuyTagFragment creditBuyTagFragment = (CreditBuyTagFragment) tabFragments.get(0);
        CreditSellTagFragment creditSellTagFragment = (CreditSellTagFragment) tabFragments.get(1);

        if (pos == 0 && creditBuyTagFragment != null) {
            tabSyncEnabled = false;
            boolean isPositionChanged = false;
            if (pos != tabSelectPosition) {
                creditBuyTagFragment.fragmentVisible();
                selectTab(pos);
                isPositionChanged = true;
            }
            creditBuyTagFragment.applyStyleModifyEntrust(stockType, market, code, name, isDepthTrade, data, sPrice, sCount, isPositionChanged);
        } else if (pos == 1 && creditSellTagFragment != null) {
            tabSyncEnabled = false;
            boolean isPositionChanged = false;
            if (pos != tabSelectPosition) {
                creditSellTagFragment.fragmentVisible();
                selectTab(pos);
                isPositionChanged = true;
            }
            creditSellTagFragment.applyStyleModifyEntrust(stockType, market, code, name, isDepthTrade, data, sPrice, sCount, isPositionChanged);
        }
        tabSyncEnabled = true;
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onCreditInfoSuccess() {
        hideProgressDialog();
    }

    @Override
    public void onCreditNotOpened() {
        hideProgressDialog();
        showUnauthorizedDialog();
    }

    @Override
    public void onCreditInfoFatalError(String msg) {
        hideProgressDialog();
        // Passing true with a dismiss listener that finishes the activity means a fatal
        // credit-info error always ends the screen once the message is closed.
        showToastDialog(msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActivity.finish();
            }
        }, true);
    }

    /**
     * A plain failure only hides the progress dialog and leaves the user on the screen.
     */
    @Override
    public void onCreditInfoFailed(String message) {
        hideProgressDialog();
    }

    @Override
    public void onCreditInfoMessage(String message) {
        hideProgressDialog();
        showToastDialog(message);
    }

    /**
     * Both buttons finish the activity, and the right button first opens the credit-privilege
     * route. The dismiss listener also finishes the activity if it is not finishing yet, so a
     * cancel with the back key leaves the screen as well. Touches outside the dialog are ignored.
     */
    private void showUnauthorizedDialog() {

        AlertDialog dialog = DialogUtils.createAlertDialogTwoButtons(
                mActivity,
                getResources().getString(R.string.credit_unauthorized_title),
                getResources().getString(R.string.credit_unauthorized_message),
                getResources().getString(R.string.credit_unauthorized_right_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showCreditPrivilege();
                        mActivity.finish();
                    }
                },
                getResources().getString(R.string.credit_unauthorized_left_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }
        );
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 点击“申请开通融资融券权限”时打开两融权限开通入口
     */
    private void showCreditPrivilege() {
        // The route is built from the configured entry item, and nothing happens when the builder
        // returns no router.
        TradeEntryCommonItem entity = TradeConfigManager.getInstance().fetchCreditPriveldgeItem();// 申请开通两融链接
        TradeRoute router = new TradeRouteBuilder(entity).prepare().build();
        if (router != null) {
            router.dispatch(mActivity);
        }
    }

    /**
     * Created in onCreate, so the presenter is null only before the fragment is created.
     */
    private ICreditInfoPresenter presenter;
}
