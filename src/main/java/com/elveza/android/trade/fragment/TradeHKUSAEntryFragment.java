/*
 * Builds the Hong Kong and US stock trading entry screen. It has a header that shows either the
 * logged-in account popup or a login prompt, an asset summary queried in the selected currency, a
 * tab switch that swaps the HK and US child fragments, and a scrolling top ad. onCreate reads the
 * starting tab, and initViews wires the widgets and selects that tab. onResume and onHiddenChanged
 * call refreshAll, which rebuilds the header, re-queries total funds, refreshes the visible child
 * and requests ads. Total-fund replies arrive through onEvent, are matched by request id and reach
 * the assets view through a Handler. Ad replies are posted to the main looper and then filtered by
 * the close record kept in SharedPreferences.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.router.core.trade.link.RouteBuilder;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.common.activity.TradeHKEntryActivity;
import com.elveza.android.common.fragment.HkTradeBaseFragment;
import com.elveza.android.common.view.HkTradeLogoutDialogFragment;
import com.elveza.android.common.view.HkTradePopupAccountView;
import com.elveza.android.hk.trade.widget.HkUsaSwitchView;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;
import com.elveza.android.trade.R;
import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.ui.BottomPopupWindow;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.AutoScrollTextView;
import com.elveza.android.trade.widget.TradeAssetsView;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.util.ScreenUtil;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.event.TradeNotifyEvent;
import com.elveza.config.HKQuotaConfig;
import com.elveza.home.config.AppConfig;
import com.elveza.home.config.TradeUrlConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.bean.TotalFundInfo;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.event.HkTradeLogoutEvent;
import com.elveza.service.hk.trade.request.TotalFundRequest;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.common.HkTradeRule;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.trade.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import skin.lib.SkinManager;

/**
 * 港美股入口类
 */
public class TradeHKUSAEntryFragment extends HkTradeBaseFragment implements View.OnClickListener {

    /**
     * Tab switch between the HK and US child pages; its listener also opens the margin and GML
     * upgrade routes.
     */
    private HkUsaSwitchView switchView;
    private TradeAssetsView assetsView;
    private Button loginButton;

    /**
     * Holds the account header view; refreshAccountHeader and updateAccountPopup expect it to hold
     * exactly one child and replace all children when they build a new one.
     */
    private FrameLayout accountContainer;
    private RelativeLayout loginLayout;
    private RelativeLayout unLoginHeadLayout;

    /**
     * 是否原生交易
     */
    private boolean nativeTrade = true;
    /**
     * 查询总资金请求id
     */
    private int totalFundReqId;
    /**
     * 查询总资金用的币种id
     */
    private String currencyId = HkTradeRule.BZ.HKD.getId();
    /**
     * Tab index values; they are compared with the "sub_tab_position" argument and with the
     * positions passed to switchSubFragment.
     */
    private final int tabHk = 0;
    private final int tabUsa = 1;

    /**
     * Created by refreshAccountHeader for a logged-in user, cleared on logout and released in
     * onDestroy; stays null until a user has been shown.
     */
    private HkTradePopupAccountView popupAccountView;
    /**
     * Set together with popupAccountView; refreshPopupAccount calls it and does nothing while it
     * is null.
     */
    private TradePopupAccountViewV3.PopupListener popupListener;
    private AlertDialog alertDialog;
    private HkTradeLogoutDialogFragment logoutDialog;
    /**
     * Stored each time switchSubFragment shows a child, so refreshAll can refresh whichever child
     * is currently not hidden.
     */
    private TradeHKEntryFragment hkEntryFragment;
    private TradeUSAEntryFragment usaEntryFragment;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; msg.obj must be a TotalFundInfo, as sent by onEvent.
     */
    private Handler totalFundHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            TotalFundInfo totalFundInfo = (TotalFundInfo) msg.obj;
            assetsView.setAssetsData(totalFundInfo);
        }
    };

    /**
     * 币种类型变化监听
     */
    private BottomPopupWindow.OnItemSelectedListener assetTypeListener = new BottomPopupWindow.OnItemSelectedListener() {
        @Override
        public void onItemSelected(String assetType) {
            // The picker reports a label, which is turned into a currency id before
            // refreshAssetsVisibility re-queries total funds. Picking the USD label therefore
            // queries funds in the USD id. switchSubFragment also calls this listener directly.
            currencyId = toCurrencyId(assetType);
            if (assetsView != null) {
                assetsView.setAssetType(assetType);
            }
            refreshAssetsVisibility();
        }
    };

    /**
     * 子Tab的位置
     */
    private int subTabPosition = 0;

    /**
     * Public no-argument constructor, which Android needs in order to recreate the fragment
     * itself.
     */
    public TradeHKUSAEntryFragment(){}

    private FrameLayout topAdContainer;

    /**
     * Created lazily by loadAdController and released in onDestroy.
     */
    private TradeQrqmAdController adController;
    private String gmjyAdPosition = "app_gmjy";

    /**
     * showTopAd reads only the ad list stored under this key in the response's adPositions map.
     */
    private String topAdKey = "trade_gmjy_top_ad";
    private String middleAdKey = "trade_gmjy_middle_ad";

    /**
     * When there are no arguments or no key, the position stays 0, which is the HK tab.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            subTabPosition = bundle.getInt("sub_tab_position", 0);
        }
    }

    /**
     * A position other than 0 or 1 selects no tab here.
     */
    private void selectSubTab() {
        if (subTabPosition == tabHk) {
            switchView.selectHkTab();
        } else if (subTabPosition == tabUsa) {
            switchView.selectUsaTab();
        }
    }

    /**
     * Stores the requested tab once at creation; selectSubTab reads the stored value later.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Undoes the work of onResume and refreshAccountHeader: it unregisters the notice listener and
     * releases the popup account view and the ad controller when they exist.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (popupAccountView != null) {
            popupAccountView.release();
        }
        NoticeUtils.getInstance().unregister(this);
        if (adController != null) adController.release();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recomputes the native-trade flag before the first refresh, so subclasses that override
        // isNativeModeDefault take effect.
        refreshNativeState();
    }

    /**
     * 配置变化时更新是否原生交易
     */
    public void refreshNativeState() {
        Logger.info(logTag, "configChanged mIsNativeTrade=" + nativeTrade);
        // Refreshes only the flag; callers such as the TradeNotifyEvent handler run refreshAll
        // afterwards so the views follow it.
        nativeTrade = isNativeModeDefault();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_usa_entry;
    }

    @Override
    protected void initViews() {
        loginLayout = rootView.findViewById(R.id.login_layout);
        unLoginHeadLayout = rootView.findViewById(R.id.unLogin_head_layout);
        // The account header container is the view with id head; refreshAccountHeader puts the
        // popup account view into it.
        accountContainer = rootView.findViewById(R.id.head);
        switchView = rootView.findViewById(R.id.hk_usa_switch_view);
        switchView.setOnBtnClickListener(new HkUsaSwitchView.OnBtnClickListener() {
            @Override
            public void onHkClick() {
                switchSubFragment(tabHk);
            }

            @Override
            public void onUsaClick() {
                switchSubFragment(tabUsa);
            }

            // Routes to the margin level-up path on the trade host with login required and no
            // animation; if the builder yields no route, nothing is dispatched.
            @Override public void onMarginUpgradeClick() {
                //杠杆账户升级
                TradeRoute tradeRoute = new RouteBuilder().setAnimate(false).setNeedLogin(true)
                        .setPath("/MarginAccount/LevelUpStep1").useTradeHost().build();
                if (tradeRoute != null) {
                    tradeRoute.dispatch(hostActivity);
                }
            }

            @Override public void onGmlUpgradeClick() {
                TradeRoute tradeRoute = new RouteBuilder().setAnimate(false).setNeedLogin(true)
                        .setPath("/Assets/GmlUp").useTradeHost().build();
                if (tradeRoute != null) {
                    tradeRoute.dispatch(hostActivity);
                }
            }
        });
        assetsView = rootView.findViewById(R.id.assets_view);
        // The assets view's bottom currency picker reports its choice to assetTypeListener, which
        // changes currencyId and queries again.
        assetsView.setmBottomPopupWindowListener(assetTypeListener);
        loginButton = rootView.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        // 选中子tab
        selectSubTab();
        TextView openAccountTv = rootView.findViewById(R.id.open_account_tv);
        openAccountTv.setOnClickListener(this);
        // Hides the top ad slot until an ad response decides whether it should appear.
        initTopAd(rootView);
    }

    /**
     * Matches the label against the HKD, USD and RMB labels in that order. A null or unknown label
     * falls back to the HKD id, so a failed match still queries in HKD.
     */
    private String toCurrencyId(String assetType) {
        if (assetType != null) {
            if (assetType.equals(HkTradeRule.BZ.HKD.getLabel())) {
                return HkTradeRule.BZ.HKD.getId();
            } else if (assetType.equals(HkTradeRule.BZ.USD.getLabel())) {
                return HkTradeRule.BZ.USD.getId();
            } else if (assetType.equals(HkTradeRule.BZ.RMB.getLabel())) {
                return HkTradeRule.BZ.RMB.getId();
            }
        }
        return HkTradeRule.BZ.HKD.getId();
    }

    /**
     * The HK market code is attached to every total-fund request made by this screen.
     */
    @Override protected String getMarketCode() {
        return HkTradeDict.scdm_hk.getValue();
    }

    /**
     * Becoming visible again triggers a full refresh, because account state may have changed while
     * hidden.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshAll();
        }
    }

    /**
     * Refreshes only while visible. The notice registration code passed to NoticeUtils depends on
     * whether an account user is available, and ads are requested even when the fragment is
     * hidden.
     */
    @Override public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refreshAll();
            if(HkTradeAccountManager.getInstance().isUserAvailable()){
                NoticeUtils.getInstance().register(this, 104, true, NoticeUtils.MarketType.HK);
            }else{
                NoticeUtils.getInstance().register(this, 102, true, NoticeUtils.MarketType.HK);
            }

        }
        loadAdController();
    }

    /**
     * FragmentUtil shows the child inside R.id.content under a fixed tag. Picking HK also selects
     * the HKD label and picking US selects USD, so each tab change re-queries total funds in that
     * market's currency.
     */
    private void switchSubFragment(int position) {
        FragmentManager fm = getChildFragmentManager();
        if (position == tabHk) {
            hkEntryFragment = (TradeHKEntryFragment) FragmentUtil.showFragment(fm, R.id.content,
                    TradeHKEntryFragment.class, "TradeHKEntryFragment");
            assetTypeListener.onItemSelected(HkTradeRule.BZ.HKD.getLabel());
        } else if (position == tabUsa) {
            usaEntryFragment = (TradeUSAEntryFragment) FragmentUtil.showFragment(fm, R.id.content,
                    TradeUSAEntryFragment.class, "TradeUSAEntryFragment");
            assetTypeListener.onItemSelected(HkTradeRule.BZ.USD.getLabel());
        }
    }

    /**
     * 刷新账户信息
     */
    public void refreshAll() {
        // Order matters: the header is built before the assets refresh, and the assets refresh
        // issues the total-fund query. The switch view then updates its state and only one child
        // is refreshed, with HK checked first.
        showUpgradeGuide();
        refreshAccountHeader();
        refreshAssetsVisibility();
        switchView.refreshState();
        //刷新当前显示的子fragment
        if (hkEntryFragment != null && !hkEntryFragment.isHidden()) {
            hkEntryFragment.refresh();
        } else if (usaEntryFragment != null && !usaEntryFragment.isHidden()) {
            usaEntryFragment.refresh();
        }
        // The message count is refreshed only when an account user is available.
        if(HkTradeAccountManager.getInstance().isUserAvailable()){
            updateMessageBadge();
        }
        loadAdController();
    }

    /**
     * 升级引导页
     */
    private void showUpgradeGuide() {
        // The guide shows only for a logged-in user whose account is not an isHkRzrqAccount one,
        // when the stored flag says it has not been shown and the margin config is on. The flag is
        // written before the popup is posted, so the guide appears at most once per stored flag.
        if (HkTradeAccountManager.getInstance().isCurrentHasLoginUser() && !HkTradeAccountManager.getInstance()
                .isHkRzrqAccount()) {
            if (!HkTradeLocalManager.isUpgradeGuidePageShow(hostActivity)) {
                if (HKQuotaConfig.hkMarginTradeOn.getDefaultConfig()) {
                    HkTradeLocalManager.setUpgradeGuidePageShow(hostActivity);
                    // The popup is built 300 ms later; the guide image's top margin is set to
                    // switchView's y position in the window, so the image sits level with the
                    // switch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            final LinearLayout linMain = new LinearLayout(hostActivity);
                            final PopupWindow pop = new PopupWindow(linMain, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            linMain.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    pop.dismiss();
                                }
                            });
                            linMain.setGravity(Gravity.RIGHT);
                            ImageView imageView = new ImageView(hostActivity);
                            imageView.setImageResource(R.drawable.hk_financing_guide_bg);
                            int[] pos = new int[2];
                            switchView.getLocationInWindow(pos);
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.topMargin = pos[1];
                            linMain.addView(imageView, param);

                            pop.setContentView(linMain);
                            pop.setOutsideTouchable(true);
                            pop.setFocusable(true);
                            // A translucent dark background dims the screen behind the guide
                            // image.
                            pop.setBackgroundDrawable(new ColorDrawable(0x88000000));
                            // Any touch closes the guide and is consumed, because returning true
                            // stops the PopupWindow's own touch handling.
                            pop.setTouchInterceptor(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // 这里如果返回true的话，touch事件将被拦截
                                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                                    pop.dismiss();
                                    return true;
                                }
                            });
                            // With clipping off, the full-window popup may extend past the screen
                            // bounds.
                            pop.setClippingEnabled(false);
                            pop.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Protected so a subclass can replace how the badge count is refreshed; only called when a
     * user is available.
     */
    protected void updateMessageBadge(){
        MessageCenterManager.getInstance(MessageConst.MessageMarketType.HK).refreshCount();
    }

    /**
     * 是否原生交易，默认为true，子类可覆盖
     *
     * @return 是否原生交易
     */
    protected boolean isNativeModeDefault() {
        // Subclasses override this to leave native mode. When it returns false, the header is not
        // rebuilt, the assets view is hidden and the top ad slot is not looked up.
        return true;
    }

    /**
     * 查询总资金
     */
    private void queryTotalFund() {
        // Builds the request from the current fund id and currencyId and keeps the new request id.
        // A later query overwrites it, so replies to older queries no longer match in onEvent.
        Logger.info(logTag, "totalFundQuery");
        TotalFundRequest request =
                new TotalFundRequest(HkTradeAccountManager.getInstance().getCurrentFundId(), currencyId);
        request.setMarketCode(getMarketCode());
        totalFundReqId = HkTradeApi.getInstance().queryTotalFund(AppConfig.getInstance().getTradeServer(), request)
                .requestId;
    }

    @Override
    public void onEvent(HkTradeEvent event) {
        Logger.info(logTag, "onEvent event.type=" + event.type + ",event.code=" + event.code + "," +
                "mTotalFundReqId=" + totalFundReqId + ",event.requestId=" + event.requestId);
        if (HkTradeApi.TYPE_FUND_INFO == event.type && event.code == 0 && totalFundReqId == event.requestId) {
            Logger.info(logTag, "networkException");
            hideProgressDialog();
            showErrorDialog(hostActivity.getResources().getString(R.string.network_connect_error));
        } else {
            // Accepts only a successful fund-info reply to the latest total-fund request. It shows
            // just the first entry of the list, and an empty or null list changes nothing.
            if (event.type == HkTradeApi.TYPE_FUND_INFO && totalFundReqId == event.requestId && event.isSuccess()) {
                // 查询总资金返回
                @SuppressWarnings("unchecked")
                ArrayList<TotalFundInfo> fundInfoList = (ArrayList<TotalFundInfo>) event.data;
                if (fundInfoList != null && fundInfoList.size() > 0) {
                    Logger.info(logTag, "onEvent " + event.isSuccess());
                    // Goes through totalFundHandler so the assets view is updated on the handler's
                    // looper rather than on the thread that delivered the event.
                    Message.obtain(totalFundHandler, 0, fundInfoList.get(0)).sendToTarget();
                }
            }
            // For type 123 events, the message text is parsed as JSON into a result code and
            // passed on to the account popup.
            if (event.type == 123) {
                final int resultCode = parseResultCode(event.msg);
                Logger.info("TradeLogin", "REQUEST_123MESSAGE=" + event.msg + ">>>>" + resultCode);
                handleLoginResult(resultCode);
            }
        }
    }

    /**
     * 在主线程把结果码更新到账户栏
     *
     * @param code 结果码
     */
    protected void handleLoginResult(final int code) {
        // Hops to the UI thread before touching the header view, since the event may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAccountPopup(code);
            }
        });
    }

    private void updateAccountPopup(int code) {
        // Updates only in native mode with an available user and a single header child of the V3
        // popup type. Otherwise the code is dropped.
        if (nativeTrade && HkTradeAccountManager.getInstance().isUserAvailable() && accountContainer.getChildCount() == 1) {
            View accountView = accountContainer.getChildAt(0);
            if (accountView instanceof TradePopupAccountViewV3) {
                ((TradePopupAccountViewV3) accountView).updateMessageCount(code);
            }
        }
    }

    /**
     * 解析返回的结果
     *
     * @param result 结果
     * @return 结果码
     */
    private int parseResultCode(String result) {
        // Returns Result only when Status is 1. For example, {"Status":1,"Result":5} gives 5,
        // while a Status of 0, an empty string, bad JSON or a missing key all give 0.
        int res = 0;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                int status = jo.getInt("Status");
                if (status == 1) {
                    res = jo.getInt("Result");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void onEvent(TradeNotifyEvent event) {
        Logger.info(logTag, "onEvent TradeNotifyEvent " + event.getType());
        // Only notify type 1 triggers the refresh; both steps run on the UI thread, with the
        // native flag updated before refreshAll reads it.
        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshNativeState();
                    refreshAll();
                }
            });
        }
    }

    /**
     * 登出账号
     *
     * @param event 事件
     */
    public void onEvent(HkTradeLogoutEvent event) {
        // 先登出当前资金账号
        HkTradeAccountManager.getInstance().loginOutFunc(HkTradeAccountManager.getInstance().getCurrentFundId());
        // Clears the shown account so the header no longer displays the logged-out fund account.
        if (popupAccountView != null) {
            popupAccountView.clearAccount();
        }
        // The dialog is shown only while the fragment is active; an empty event message falls back
        // to a fixed session-timeout text.
        if (isActive()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("istimeout", true);//添加布尔值
            if (!TextUtils.isEmpty(event.message)) {
                showLogoutDialog(event.message, bundle);
            } else {
                showLogoutDialog("会话已超时，请重新登录!", bundle);
            }
        }
    }

    public void showLogoutDialog(String logoutMsg, final Bundle bundle) {
        // Dismisses any earlier logout dialog so at most one is open at a time.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        logoutDialog = HkTradeLogoutDialogFragment.newInstance("1", "", logoutMsg, new TradeLogoutDialogFragment.LogoutClickListener() {
            @Override
            public void onClick() {
                //重新登录
                Bundle bundle = new Bundle();
                bundle.putBoolean("istimeout", true);//添加布尔值
                // The relogin screen receives the timeout flag and the current user's id, and its
                // result comes back to onActivityResult under request code 100.
                bundle.putString("login_funcid", HkTradeAccountManager.getInstance().getUser().getUserId());
                Intent intent = new Intent(getActivity(), TradeHKEntryActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
        logoutDialog.show(getChildFragmentManager(), null);
    }

    public void showErrorDialog(String message) {
        // Replaces any open error dialog, so repeated errors leave only the newest one visible.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        String title = hostActivity.getResources().getString(R.string.trade_dailog_title);

        alertDialog =
                DialogUtils.createAlertDialog(hostActivity, title, message, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the relogin started from the logout dialog; if that screen is
        // cancelled, the account manager switches to a new user.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_CANCELED) {
                HkTradeAccountManager.getInstance().switchToNewUser();
            }
        }
    }

    /**
     * Has effect only after refreshAccountHeader has created the popup account view and its
     * listener.
     */
    public void refreshPopupAccount() {
        if (popupListener != null) {
            popupListener.onRefresh();
        }
    }

    /**
     * Non-native mode hides the assets view. Native mode shows it and queries total funds only
     * when a user is available, so a logged-out screen keeps whatever data the view already holds.
     */
    private void refreshAssetsVisibility() {
        if (nativeTrade) {
            assetsView.setVisibility(View.VISIBLE);
            if (HkTradeAccountManager.getInstance().isUserAvailable()) {
                queryTotalFund();
            }
        } else {
            assetsView.setVisibility(View.GONE);
        }
    }

    private void refreshAccountHeader() {
        if (nativeTrade) {
            if (HkTradeAccountManager.getInstance().isUserAvailable()) {
                loginLayout.setVisibility(View.VISIBLE);
                unLoginHeadLayout.setVisibility(View.GONE);

                // Reuses an existing popup account view: it reapplies the skin colours and icons,
                // sets the current user and returns early, which avoids rebuilding the view on
                // every refresh.
                if (accountContainer.getChildCount() == 1) {
                    View accountView = accountContainer.getChildAt(0);
                    if (accountView instanceof HkTradePopupAccountView) {
                        popupAccountView.setMessageIcon(SkinManager.getInstance().getId(R.color.em_skin_color_22),
                                R.drawable.message_icon_hk_home);

                        ((HkTradePopupAccountView) accountView).setAvaterImage(
                                SkinManager.getInstance().getId(R.drawable.btn_xiaoxi_white_icon));
                        ((HkTradePopupAccountView) accountView).setAvaterImageVisible(true);
                        popupAccountView.setArrowIcons(R.drawable.hk_login_assets_arrow, R.drawable.hk_login_assets_arrow_up);
                        ((HkTradePopupAccountView) accountView).setFuncUserNameColor(SkinManager.getInstance().getColor(R.color.em_skin_color_45));
                        ((HkTradePopupAccountView) accountView).setUser(HkTradeAccountManager.getInstance().getUser());
                        return;
                    }
                }
                // No reusable view exists, so a new one is built, styled the same way and wired to
                // listeners before it replaces the container's children.
                popupAccountView = new HkTradePopupAccountView(hostActivity, 0);
                popupAccountView.setAvaterImage(SkinManager.getInstance().getId(R.drawable.btn_xiaoxi_white_icon));
                popupAccountView.setAvaterImageVisible(true);
                popupAccountView.setArrowIcons(R.drawable.hk_login_assets_arrow, R.drawable.hk_login_assets_arrow_up);
                popupAccountView.setMessageIcon(SkinManager.getInstance().getId(R.color.em_skin_color_22),
                        R.drawable.message_icon_hk_home);
                popupAccountView.setFuncUserNameColor(SkinManager.getInstance().getColor(R.color.em_skin_color_45));
                // An inner-class instance bound to popupAccountView; onRefresh reloads the current
                // user into the view.
                popupListener = popupAccountView.new PopupListener() {
                    @Override public void onRefresh() {
                        popupAccountView.setUser(HkTradeAccountManager.getInstance().getUser());
                    }
                };
                popupAccountView.setmListener(popupListener);
                popupAccountView.setAccountListener(new TradePopupAccountViewV3.AccountListener() {
                    @Override
                    public void onLoadingEnd() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onLoadingStart(int type) {
                        showProgressDialog(type);
                    }

                    // Switching accounts from the popup refreshes the whole screen, including the
                    // total-fund query for the new fund id.
                    @Override
                    public void onAccountChanged() {
                        refreshAll();
                    }
                });
                // The account list in the popup is read from the account manager's cached data.
                popupAccountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
                    @Override
                    public ArrayList<? extends User> getAccounts() {
                        return HkTradeAccountManager.getInstance().fetchCacheDataForPopWin();
                    }
                });
                // The header view is full width and 46 dp high.
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 46));
                popupAccountView.setLayoutParams(layoutParams);
                // Clearing the container first keeps the single-child rule that
                // refreshAccountHeader and updateAccountPopup depend on.
                accountContainer.removeAllViews();
                accountContainer.addView(popupAccountView);
                popupAccountView.setUser(HkTradeAccountManager.getInstance().getUser());
            } else {
                // When logged out, the login prompt replaces the account header.
                unLoginHeadLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                unLoginHeadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opening an account logs the click and then uses the configured URL, or a built-in
        // fallback when no URL is configured.
        if (v.getId() == R.id.open_account_tv) {
            EMLogEvent.w(v, "jy.gm.kaihu");
            String openUrl = TradeUrlConfig.getInstance().getOpenAccountUrl();
            if(TextUtils.isEmpty(openUrl)){
                AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fopen.example%2F11071");
            }else{
                AccountCipher.openUrl(openUrl);
            }
        }else if(v.getId() == R.id.login_btn){
            // Login opens the HK trade module's login page and marks that it was opened from the
            // trade account screen.
            EMLogEvent.w(v, "jy.gm.login");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromTradeAccount",true);
            ModuleRouter.open(getActivity(), AppModuleConstants.HK_TRADE, "hkLogin",bundle,0);
        }
    }

    private void initTopAd(View rootview) {
        // The slot is looked up only in native mode; otherwise topAdContainer stays null and
        // showTopAd adds nothing.
        if (nativeTrade) {
            topAdContainer = rootview.findViewById(R.id.top_ad_content_fl);
            topAdContainer.setVisibility(View.GONE);
        }
    }


    private void showTopAd(TradeQrqmAdController.AdResponse response) {
        // Returns without change when there is no response, no top-ad key or no list under the
        // key.
        if(response == null) return;
        Map items = response.adPositions;
        if (items == null || !items.containsKey(topAdKey)) return;

        List<TradeQrqmAdController.AdItem> adItems = (List<TradeQrqmAdController.AdItem>) items.get(topAdKey);
        if (adItems == null) return;

        // Each non-null ad item becomes a map of title under "text_k" and jump URL under "url_k",
        // which is the list shape given to AutoScrollTextView.
        List<Map<String, String>> autoList = new ArrayList<>();
        for (int i = 0; i < adItems.size(); i++) {
            TradeQrqmAdController.AdItem item = adItems.get(i);
            if (item != null) {
                Map<String, String> topMap = new HashMap<>();
                topMap.put("text_k", item.title);
                topMap.put("url_k", item.jumpUrl);
                autoList.add(topMap);
            }
        }

        final AutoScrollTextView nativeView = new AutoScrollTextView(getActivity());
        nativeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_21_1));
        nativeView.setText(autoList);
        nativeView.setTextSize(getResources().getDimensionPixelSize(R.dimen.TextSize_16));
        nativeView.setmRate(10);
        nativeView.setOnSkipListener(new AutoScrollTextView.OnSkipListener() {
            @Override public void onSkip(String url) {
                // Tapping scrolling text jumps only when its URL is non-empty.
                if (!TextUtils.isEmpty(url)) JumpUtil.jumpByUrl(getContext(), url);
            }
        });

        // 布局
        LinearLayout.LayoutParams svLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(30f), 1f);
        // The text is 30 dp high with weight 1, so it fills the width left over by the close
        // button, with 10 dp side margins.
        svLayoutParams.setMargins(DensityUtil.dp2px(10f), 0, DensityUtil.dp2px(10f),
                0);

        final LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_40));
        ll.addView(nativeView, svLayoutParams);

        /**
         * close_type: 0：不可关闭；1：当天不可见；2：三天不可见；3：一周不可见
         */
        final int closeType = response.closeType;
        // A closeType of 0 means the ad cannot be closed, so no close button is added.
        if (closeType != 0) {
            ImageView close = new ImageView(getContext());
            close.setImageResource(R.drawable.dialog_close_flat);
            LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(20f), DensityUtil.dp2px(20f));
            closeLayoutParams.setMargins(DensityUtil.dp2px(5f), DensityUtil.dp2px(5f), DensityUtil.dp2px(10f), DensityUtil.dp2px(5f));
            ll.addView(close, closeLayoutParams);

            final SharedPreferences prefs = AppContext.getContext().getSharedPreferences("qrqm_config_name_hk", Context.MODE_PRIVATE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Tapping close stores the close time and close type; checkTopAd reads them to
                    // suppress the ad on later loads.
                    editor.putLong("qrqm_failure_time", System.currentTimeMillis());
                    editor.putInt("qrqm_last_close_type", closeType);
                    editor.commit();
                }
            });
        }

        // Replaces any earlier ad content, so each load shows only the newest ad strip.
        if (topAdContainer != null) {
            topAdContainer.removeAllViews();
            FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(0, DensityUtil.dp2px(1), 0, 0);
            topAdContainer.addView(ll, tvLayoutParams);
            topAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 基于确定的广告请求结果，对顶部广告位进行展示及隐藏的逻辑处理
     */
    public void checkTopAd(TradeQrqmAdController.AdResponse response) {
        boolean showTopAd = false;
        boolean hideAd = false;

        // 广告隐藏逻辑（优先级高于广告展示逻辑）
        HkUser user;
        // The ad is hidden outright for an available user whose random code equals "-1", and this
        // check takes priority over the close record.
        hideAd = HkTradeAccountManager.getInstance().isUserAvailable()
                && (user = HkTradeAccountManager.getInstance().getUser()) != null && user.getmRandomCode() != null
                && user.getmRandomCode().equals("-1");

        // 广告展示的逻辑（仅在广告无需被隐藏的情况下才进入下面的判断）
        if (!hideAd) {
            showTopAd = true;
            // 广告关闭处理 -- 本地关闭记录的存在及关闭逻辑运用
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences("qrqm_config_name_hk",
                    Context.MODE_PRIVATE);
            long lastFailureTime = prefs.getLong("qrqm_failure_time", 0);
            // With no close record, the type defaults to -1, which falls to the default case and
            // leaves the ad shown.
            int lastCloseType = prefs.getInt("qrqm_last_close_type", -1);

            switch (lastCloseType) {
                case 1: // 当天不可见
                    if (TradeQrqmAdController.isSameDay(lastFailureTime, System.currentTimeMillis())) {
                        showTopAd = false;
                    }
                    break;
                case 2:// 三天不可见
                    // For example, with a type 2 close whose daysBetween result is 3, 3 ≤ 3 keeps
                    // the ad hidden, while a result of 4 shows it again; type 3 uses 7 days
                    // instead.
                    if (TradeQrqmAdController.daysBetween(lastFailureTime, System.currentTimeMillis()) <= 3) {
                        showTopAd = false;
                    }
                    break;
                case 3: // 一周不可见
                    if (TradeQrqmAdController.daysBetween(lastFailureTime, System.currentTimeMillis()) <= 7) {
                        showTopAd = false;
                    }
                    break;
                default:
                    break;
            }
        }

        // Hiding empties and collapses the slot. When the ad is neither hidden nor shown, the slot
        // is left as it was.
        if (hideAd) {
            topAdContainer.removeAllViews();
            topAdContainer.setVisibility(View.GONE);
        } else if (showTopAd) {
            showTopAd(response);
        }
    }

    /**
     * 创建广告控制器并请求广告
     */
    public void loadAdController() {
        // The controller is created once, and every call after that requests the ad again for the
        // HKUSA market.
        if (adController == null) {
            adController = new TradeQrqmAdController(getContext());
            adController.setListener(new TradeQrqmAdController.AdListener() {
                @Override public void onAdLoaded(final TradeQrqmAdController.AdResponse response) {
                    // Ad results are handled on the main looper. A non-null response is posted as
                    // a sticky EventBus event before checkTopAd, and a null response reaches
                    // checkTopAd, where showTopAd returns at once.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            if (response != null) {
                                de.greenrobot.event.EventBus.getDefault().postSticky(response);
                            }
                            checkTopAd(response);
                        }
                    });
                }

                @Override public void onAssertLoaded(TradeQrqmAdController.AdResponse adRes, TradeQrqmAdController.FundInfo2 fundInfo) {

                }


            });
        }
        adController.loadAd(gmjyAdPosition, TradeQrqmAdController.Market.HKUSA);
    }
}
