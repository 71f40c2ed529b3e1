/*
 * Builds the A-share trading entry screen as a vertical stack of views inside the inflated
 * addlayout container, and keeps it in step with login state, remote config, quote data and ads.
 * refreshConfig decides native mode through a device-id lookup, reloads the menu items from
 * TradeConfigManager and rebuilds every section. refreshAll then updates the notice bar, account
 * header, exit button, message count, IPO and bond counters and ads on the UI thread. Results come
 * back through the onEvent handlers, a socket quote job and the ad controller listener. Each
 * writes into shared fields such as listItems, gznhgTips, pendingCount and the cached container
 * views, which the rebuild and refresh steps read again. Most sections exist only in native mode,
 * so the refresh steps depend on an earlier rebuild having created them.
 */
package com.elveza.android.trade.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.common.activity.TradeLoginSettingActivity;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;
import com.elveza.android.quicktrade.entry.EntryProcessorImpl;
import com.elveza.android.quicktrade.entry.route.builder.RouteBuilder;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.adapter.EntryGridAdapter;
import com.elveza.android.trade.adapter.EntryListAdapter;
import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.trade.controller.TradeQrqmAdController.AdItem;
import com.elveza.android.trade.controller.TradeQrqmAdController.AdResponse;
import com.elveza.android.trade.controller.TradeQrqmAdController.FundInfo2;
import com.elveza.android.trade.entry.TradeNoticeCallback;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.AdBannerView;
import com.elveza.android.trade.widget.AdMarqueeView;
import com.elveza.android.trade.widget.CustomerHelpView;
import com.elveza.android.trade.widget.ListViewForScrollView;
import com.elveza.android.trade.widget.TouchChangeAlphaButton;
import com.elveza.android.trade.widget.TradeOfflineHeadView;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.ui.NoScrollGridView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.ScreenUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.event.TradeNotifyEvent;
import com.elveza.home.config.EntryProcessor;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.encoding.TextEncoder;
import com.elveza.service.trade.event.TradeEvent;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import skin.lib.SkinManager;
import skin.lib.SkinViewAttr;

/**
 * Fragment for the trading entry screen. Its content is never taken from the layout file except
 * for the container: every section is created in code and added to contentLayout, in the order
 * that rebuildViews sets.
 */
public class TradeAEntryFragment extends TradeBaseFragment {
    private View rootView;
    /**
     * Parent of every generated section. It is set by bindViews in onCreateView and cleared and
     * refilled on each rebuildViews call.
     */
    private LinearLayout contentLayout;
    /**
     * Recreated on every native rebuild. updateExitButtonVisibility shows it only while a user is
     * available.
     */
    private LinearLayout exitLayout;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    /**
     * Created once and reused across rebuilds. It stays hidden until buildAdBanner fills it.
     */
    private RelativeLayout adLayout;// 滚动公告栏
    /**
     * A股账户弹出banner
     */
    private TradePopupAccountViewV3 accountPopupView;
    /**
     * Assigned only when updateAccountPopup builds a new popup, so the exit button does nothing
     * until a logged-in refresh has run.
     */
    private TradePopupAccountViewV3.SwitchListener accountSwitchListener;
    /**
     * Cached holder for the account header. It has at most one child, either the popup view or the
     * offline header, and later checks rely on that single child's type.
     */
    private FrameLayout accountContainer;

    /**
     * Column count shared by the grid view and padGridItems, so the padding always fills whole
     * rows.
     */
    private int gridColumns = 4;
    private EntryGridAdapter gridAdapter;
    private EntryListAdapter listAdapter;
    /**
     * Menu groups for the list view. The outer list is one group per section, and the adapter
     * receives this same list object, so changes made in place show after notifyDataSetChanged.
     */
    private List<List<TradeEntryListItem>> listItems = new ArrayList<List<TradeEntryListItem>>();

    /**
     * Grid cells for the list's top section. After padding, the size is a multiple of gridColumns,
     * and any null entries are blank cells.
     */
    private List<TradeEntryGridItem> gridItems = new ArrayList<TradeEntryGridItem>();
    private FragmentListener fragmentListener;

    private EntryProcessor entryProcessor;
    private CustomerHelpView customerHelpView;

    /**
     * 是否为原生交易
     */
    private boolean isNativeTrade = false;

    /**
     * 快速登陆弹框
     */
    private AlertDialog quickLoginDialog;

    /**
     * A股广告
     */
    private AdBannerView adView;

    /**
     * 热点广告
     */
    private TradeQrqmAdController adController = null;

    /**
     * Inflates with a null parent, so the fragment container does not apply layout params to the
     * root view. bindViews must run here because onActivityCreated, which runs later in the
     * lifecycle, rebuilds into contentLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Logger.debug(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_a_entry, null);
        bindViews();
        return rootView;
    }

    /**
     * The processor is created before any view exists, because loadMenuData filters items through
     * it during onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryProcessor = new EntryProcessorImpl();
    }

    /**
     * Refreshes only when the fragment is visible. Hidden-to-shown changes are handled by
     * onHiddenChanged instead. The quick-login prompt and the notice check run only for a native
     * session with a logged-in user.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 如果交易界面存在，每次resume时都需要重现刷新界面
        // 还需要重新刷新资产
        if (!isHidden()) {
            refreshAll();

            if (isNativeTrade && UserInfo.getInstance().isUserAvailable()) {
                //处理快速登陆逻辑
                String keyFunc = UserInfo.getInstance().getKeyFunc();
                // The prompt is offered only when config supports quick login, it has not yet been
                // shown for this key, and quick login is not already enabled for this key.
                if (HomeConfig2.getInstance().isQuickLoginSupported() && !TradeLocalManager.isQuickLoginShow(this.getContext(), keyFunc)
                        && !UserInfo.getInstance().isQuickLoginOpen(keyFunc)) {
                    // The dialog is shown only while the parent is an active TBaseFragment. The
                    // flag on the next lines is saved in every case, including when the parent was
                    // inactive and no dialog appeared.
                    if ((this.getParentFragment()) != null
                            && (this.getParentFragment()) instanceof TBaseFragment
                            && (((TBaseFragment) this.getParentFragment()).isActive())) {
                        showQuickLoginDialog();
                    }

                    TradeLocalManager.saveQuickLoginFlag(this.getContext(), keyFunc);
                } else {
                    TradeLocalManager.saveQuickLoginFlag(this.getContext(), keyFunc);
                }

                // 检测和展示消息公告
                NoticeUtils.getInstance().showNotice(mActivity, 2, true, NoticeUtils.MarketType.A, new TradeNoticeCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        // Closing the notice also closes the quick-login dialog, if one is
                        // showing, so the two never stay stacked.
                        if (quickLoginDialog != null && quickLoginDialog.isShowing()) {
                            quickLoginDialog.dismiss();
                        }
                    }
                });
            }
        }

    }

    /**
     * Releases the account popup, the notice registrations and the ad controller events when the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * 资源释放
     */
    private void releaseResources() {
        if (accountPopupView != null) {
            accountPopupView.release();
        }
        NoticeUtils.getInstance().clear(this);
        if (adController != null) {
            adController.unregisterEvents();
        }
    }

    /**
     * Runs after onCreateView, so contentLayout is bound before refreshConfig rebuilds into it. It
     * also starts the one-shot quote request that feeds the gznhg tip.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshConfig();
        requestTradeInfo();
        Logger.debug(TAG, "onActivityCreated");
    }

    /**
     * The confirm button opens the quick-login settings screen with the current user's id and a
     * home-page flag. The other button shows a guide toast. Touching outside the dialog does not
     * cancel it, so the user must choose one of the two.
     */
    private void showQuickLoginDialog() {
        quickLoginDialog = DialogUtils
                .createAlertDialogTwoButtons(mActivity, this.mActivity.getString(R.string.trade_quick_login_title),
                        mActivity.getResources().getString(R.string.trade_quick_login_tips),
                        mActivity.getResources().getString(R.string.trade_quick_login_rightbutton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                quickLoginDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("sourceType", "agu");
                                bundle.putString("funcid", UserInfo.getInstance().getUser().getUserId());
                                bundle.putBoolean("isFromHomePage", true);
                                Intent intent = new Intent(TradeAEntryFragment.this.getContext(), TradeLoginSettingActivity.class);
                                intent.putExtras(bundle);
                                TradeAEntryFragment.this.startActivity(intent);
                            }
                        }, mActivity.getResources().getString(R.string.trade_quick_login_leftbutton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(TradeAEntryFragment.this.getActivity(),
                                        R.string.trade_quick_login_setting_guide,
                                        Toast.LENGTH_LONG).show();
                                quickLoginDialog.dismiss();
                            }
                        });

        quickLoginDialog.setCanceledOnTouchOutside(false);
        quickLoginDialog.show();
    }

    /**
     * Only type 1 is handled. It reloads config and rebuilds the screen on the UI thread, because
     * the views are changed directly. If native mode has just been turned off, the popup, notice
     * and ad resources are released as well.
     */
    public void onEvent(TradeNotifyEvent event) {
        Logger.debug(TAG, "onEvent TradeNotifyEvent " + event.getType());
        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshConfig();
                    if (!isNativeTrade) {
                        releaseResources();
                    }
                }
            });
        }
    }

    /**
     * Encodes the device id bytes with TextEncoder.ByteEncoder and uses the result as the lookup
     * key into HomeConfig2. The answer can therefore change between calls when the config is
     * reloaded.
     */
    protected boolean isNativeTrade() {
        String id = DeviceIdProvider.getDeviceId(mActivity);
        return HomeConfig2.getInstance().isNativeByKey(
                TextEncoder.ByteEncoder.encode(id.getBytes()));
    }

    /**
     * Order matters here. isNativeTrade is recomputed first because every add method checks it.
     * The menu data is reloaded next, and then the views are rebuilt from that data. The log line
     * prints the old field value and a fresh lookup side by side.
     */
    public void refreshConfig() {
        Logger.debug(TAG, "configChanged mIsNativeTrade=" + isNativeTrade + "," + isNativeTrade());

        isNativeTrade = isNativeTrade();
        // Leaving native mode clears the network manager's state.
        if (!isNativeTrade) {
            NetworkManager.getInstance().clear();
        }
        loadMenuData();
        rebuildViews();
    }

    /**
     * 刷新
     */
    public void refreshAll() {
        if (isNativeTrade) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNoticeVisibility();
                    updateAccountPopup();
                    updateExitButtonVisibility();
                    // The message center refresh runs only for a logged-in user. The IPO/bond
                    // count request and ad load "001" run for logged-out users too.
                    if (UserInfo.getInstance().isUserAvailable()) {
                        refreshMessages();
                    }
                    //更新新股申购，债券是否申购
                    requestIpoAndBondCount();
                    loadAd("001");
                }
            });
        }
    }

    /**
     * Dispatches on the event code. TYPE_MESSAGE_INFO carries a count that ends up on the account
     * popup. TYPE_IPO_BOND_COUNT carries JSON whose Data object holds IPOCount and BondCount, and
     * whose top level holds Status. optInt yields 0 for a missing key. A parse failure is only
     * printed, and no count is updated.
     */
    @Override
    public void onEvent(TradeEvent event) {

        Logger.debug("TradeLogin", "content1=" + event.content + ">>>>" + event.code);
        switch (event.code) {
            case TradeMessageApi.TYPE_MESSAGE_INFO:
                int count = parseCount(event.message);
                Logger.debug("TradeLogin", "REQUEST_106MESSAGE=" + event.message + ">>>>" + count);
                applyPendingCount(count);
                break;
            case TradeMessageApi.TYPE_IPO_BOND_COUNT:
                if (!TextUtils.isEmpty(event.message)) {
                    Logger.debug("TradeLogin", "REQUEST_133MESSAGE=" + event.message);
                    try {
                        JSONObject jsonObject = new JSONObject(event.message);
                        JSONObject children = jsonObject.optJSONObject("Data");
                        if (children != null) {
                            int ipoCount = children.optInt("IPOCount");
                            int bondCount = children.optInt("BondCount");
                            int status = jsonObject.optInt("Status");

                            // The IPO count goes to the grid and the bond count to the list, each
                            // with the same status.
                            updateIpoBondCounts(ipoCount, bondCount, status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    protected void refreshMessages() {
        MessageCenterManager.get(MessageConst.MessageMarketType.A).refresh();
    }

    /**
     * Returns 0 for an empty message, a Status other than 1, or any parse error, since getInt and
     * getJSONObject throw when a key is missing. For example, {"Status":1,"Result":{"6":3}} gives
     * 3, and {"Status":0} gives 0.
     */
    private int parseCount(String message) {
        int count = 0;
        try {
            if (!TextUtils.isEmpty(message)) {
                JSONObject jsonObject = new JSONObject(message);
                int status = jsonObject.getInt("Status");
                if (status == 1) {
                    JSONObject ext = jsonObject.getJSONObject("Result");
                    count = ext.getInt("6");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Fire-and-forget. The reply comes back as a TradeEvent with code TYPE_IPO_BOND_COUNT and is
     * handled in onEvent.
     */
    private void requestIpoAndBondCount() {
        TradeMessageApi.getInstance().fetch(HomeConfig2.baseUrl + "/External/GetIPOAndBondCount");
    }

    /**
     * Both adapters are null-checked, because the grid adapter exists only after a native build
     * with grid items, and the list adapter only after a rebuild.
     */
    protected void updateIpoBondCounts(final int ipoCount, final int bondCount, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridAdapter != null) {
                    gridAdapter.updateCounts(ipoCount, status);
                }
                if (listAdapter != null) {
                    listAdapter.updateCounts(bondCount, status);
                }
            }
        });
    }

    /**
     * Last unread count received. It is kept so that a popup created later by updateAccountPopup
     * starts with this value instead of waiting for the next event.
     */
    private int pendingCount;

    /**
     * The field is written before the UI post, so the runnable reads whatever value is latest when
     * it runs.
     */
    protected void applyPendingCount(int count) {
        pendingCount = count;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAccountPopupCode(pendingCount);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Complements onResume, which skips hidden fragments. Showing the fragment again runs the same
     * refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshAll();
        }
        Logger.debug(TAG, "onHiddenChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.addlayout);
    }

    /**
     * Both lists are cleared and refilled in place, because the adapters hold these same list
     * objects. gznhgTips is applied again right after the list items are reloaded, so a config
     * reload does not drop a tip that the quote request already computed.
     */
    private void loadMenuData() {
        listItems.clear();
        List<List<TradeEntryListItem>> itemList = filterListItems(TradeConfigManager.getInstance()
                .getmContentItemList());
        if (itemList != null) {
            listItems.addAll(itemList);
        }
        applyGznhgTips(gznhgTips);
        gridItems.clear();
        List<TradeEntryGridItem> menuItems = padGridItems(TradeConfigManager.getInstance().getmTradeMenuList());
        if (menuItems != null) {
            gridItems.addAll(menuItems);
        }
    }

    /**
     * filterGrid may return null, and null is passed through. Otherwise the last row is filled out
     * with nulls. For example, 6 items with 4 columns gives 6 % 4 = 2, so 4 - 2 = 2 nulls are
     * added, for 8 cells. With 8 items nothing is added.
     */
    private List<TradeEntryGridItem> padGridItems(List<TradeEntryGridItem> datas) {
        List<TradeEntryGridItem> result = entryProcessor.filterGrid(datas, true);
        if (result != null) {
            // 用空项补齐最后一行
            int count = result.size();
            if ((count % gridColumns) != 0) {
                for (int i = 0; i < gridColumns - count % gridColumns; i++) {
                    result.add(null);
                }
            }
        }
        return result;
    }

    private List<List<TradeEntryListItem>> filterListItems(List<List<TradeEntryListItem>> datas) {
        // The raw List cast only adapts the generic type that filterList returns. The contents are
        // not changed.
        List<List<TradeEntryListItem>> result = (List<List<TradeEntryListItem>>) (List) entryProcessor.filterList(datas, true);
        return result;
    }

    /**
     * Removing all views first detaches the cached views (notice bar, ad layout, account
     * container, ad banner) from contentLayout, so they can be added again without already having
     * a parent. The add calls set the on-screen order from top to bottom.
     */
    private void rebuildViews() {
        contentLayout.removeAllViews();
        addNoticeBar();
        addAdLayout();
        addGridView();
        addAdView();
        addListView();
        addExitButton();
        addCustomerHelpView();
    }

    /**
     * A股顶部广告
     */
    private void addAdView() {
        // The banner is built once and reused. Its assets click asks the ad controller for asset
        // data, which arrives later through onAssertLoaded in loadAd.
        if (isNativeTrade) {
            if (null == adView) {
                adView = new AdBannerView(mActivity);
                adView.setIsReSkin(true);//需要动态换肤
                adView.setmHeightForViewPager(DensityUtil.dp2px(80));
                adView.setmTopMarginForViewPager(DensityUtil.dp2px(10));
                adView.setClickLogEventStr("jy.ad.med.0");
                adView.init();
                adView.setmAssetsListener(new AdBannerView.AssetsListener() {
                    @Override
                    public void onClick() {
                        if (adController != null) {
                            adController.requestAssert();
                        }
                    }
                });
            }
            contentLayout.addView(adView);
        }
    }

    /**
     * The account container is added even when there are no grid items, so the account header
     * always has a place. When there are no grid items, gridAdapter is not recreated and keeps any
     * earlier value.
     */
    private void addGridView() {
        if (isNativeTrade) {

            if (accountContainer == null) {
                accountContainer = new FrameLayout(mActivity);
            }

            LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountContainer.setLayoutParams(containerLP);

            contentLayout.addView(accountContainer);

            if (gridItems.size() > 0) {
                NoScrollGridView gridView = new NoScrollGridView(mActivity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridView.setPadding(0, 1, 0, 0);
                gridView.setLayoutParams(layoutParams);
                gridView.setNumColumns(gridColumns);
                gridView.setSelector(R.drawable.selector_trade_entry_list_item);
                gridAdapter = new EntryGridAdapter(mActivity, gridItems);
                // Each grid click is parsed into a route. Items whose route builds to null do
                // nothing.
                gridAdapter.setItemClickListener(new EntryGridAdapter.ItemClickListener() {
                    @Override
                    public void onClick(TradeEntryGridItem item) {
                        TradeRoute tradeRoute = new RouteBuilder(item).parse().build();
                        if (tradeRoute != null) {
                            tradeRoute.dispatch(mActivity);
                        }
                    }
                });
                gridView.setAdapter(gridAdapter);
                gridView.setBackgroundColor(SkinManager.getInstance().getColor(
                        R.color.em_skin_color_10));
                SkinViewAttr gv_attr = new SkinViewAttr("background", R.color.em_skin_color_10);
                List<SkinViewAttr> gv_attrs = new ArrayList<SkinViewAttr>();
                gv_attrs.add(gv_attr);
                addSkinView(gridView, gv_attrs);
                contentLayout.addView(gridView);
            }
        }
    }

    /**
     * Built on every rebuild, in native and non-native mode alike. A new adapter replaces the old
     * one, which is why updateGznhgTips and updateIpoBondCounts null-check the field instead of
     * holding a reference.
     */
    private void addListView() {
        listAdapter = new EntryListAdapter(mActivity, listItems);
        listAdapter.setGroupNames(mActivity.getResources().getStringArray(R.array.trade_a_entry_list_group_name));
        listAdapter.setItemClickListener(new EntryListAdapter.ItemClickListener() {
            @Override
            public void onClick(TradeEntryListItem item) {
                // Padding and filtering can leave null entries, so a click on one is ignored.
                if (item != null) {
                    TradeRoute tradeRoute = new RouteBuilder(item).parse().build();
                    if (tradeRoute != null) {
                        tradeRoute.dispatch(mActivity);
                    }
                }
            }
        });
        ListViewForScrollView listView = new ListViewForScrollView(mActivity);
        listView.setSelector(R.drawable.selector_trade_entry_list_item);
        listView.setDivider(null);
        listView.setAdapter(listAdapter);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(listView, lparams);
    }

    /**
     * 添加底部帮助信息
     */
    private void addCustomerHelpView() {
        if (isNativeTrade) {
            customerHelpView = new CustomerHelpView(mActivity);
            customerHelpView.setMarketType(CustomerHelpView.MarketType.agu);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customerHelpView.setBottomPadding(30);
            contentLayout.addView(customerHelpView, lparams);
        }
    }

    /**
     * Recreated on each native rebuild. Its visibility is set later by updateExitButtonVisibility,
     * so it shows only while a user is logged in.
     */
    private void addExitButton() {
        if (isNativeTrade) {
            exitLayout = new LinearLayout(mActivity);
            exitLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            exitLayout.setPadding(0, ScreenUtil.dpToPx(mActivity, 30), 0, 0);
            exitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            exitLayout.setBackgroundResource(SkinManager.getInstance().getId(
                    R.color.em_skin_color_6));
            SkinViewAttr ev_attr = new SkinViewAttr("background", R.color.em_skin_color_6);
            List<SkinViewAttr> ev_attrs = new ArrayList<SkinViewAttr>();
            ev_attrs.add(ev_attr);
            addSkinView(exitLayout, ev_attrs);

            final TouchChangeAlphaButton exitBtn = new TouchChangeAlphaButton(mActivity);
            SkinViewAttr exitBtn_attr = new SkinViewAttr("background",
                    R.drawable.selector_trade_entry_exit_btn);
            List<SkinViewAttr> exitBtn_attrs = new ArrayList<SkinViewAttr>();
            exitBtn_attrs.add(exitBtn_attr);
            addSkinView(exitBtn, exitBtn_attrs);

            exitBtn.setText("退出交易");
            exitBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            exitBtn.setGravity(Gravity.CENTER);
            exitBtn.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            exitBtn.setBackgroundResource(SkinManager.getInstance().getId(
                    R.drawable.selector_trade_entry_exit_btn));
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Asks for confirmation first. Only the confirm button calls exitAccount, and
                    // only if a popup listener has been set. Cancel just closes the dialog.
                    DialogUtils
                            .createAlertDialogTwoButtons(mActivity, "", "确定退出当前账户？", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            if (accountSwitchListener != null) {
                                                accountSwitchListener.exitAccount();
                                            }
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .show();
                }
            });
            exitLayout.addView(exitBtn, new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(mActivity, 345), ScreenUtil.dpToPx(mActivity, 48)));
            contentLayout.addView(exitLayout);
        }
    }

    private void updateExitButtonVisibility() {
        if (exitLayout != null) {
            if (UserInfo.getInstance().isUserAvailable()) {
                exitLayout.setVisibility(View.VISIBLE);
            } else {
                exitLayout.setVisibility(View.GONE);
            }
        }
    }


    public void setListener(FragmentListener listener) {
        this.fragmentListener = listener;
    }

    /**
     * A股账户弹框
     */
    private void updateAccountPopup() {
        if (UserInfo.getInstance().isUserAvailable()) {
            User user = UserInfo.getInstance().getUser();
            if (accountContainer.getChildCount() == 1
                    && accountContainer.getChildAt(0) instanceof TradePopupAccountViewV3) {
                ((TradePopupAccountViewV3) accountContainer.getChildAt(0))
                        .updateUser(UserInfo.getInstance().getUser());
            } else {
                accountPopupView = new TradePopupAccountViewV3(mActivity, pendingCount);
                // Anonymous subclass of the popup's inner SwitchListener with no overrides, so the
                // popup's own switch and exit behavior is used. The same instance is kept in
                // accountSwitchListener for the exit button.
                accountSwitchListener = accountPopupView.new SwitchListener() {
                };

                accountPopupView.setmListener(accountSwitchListener);
                accountPopupView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
                    @Override
                    public void onProgressHidden() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onProgressShown(int requestCode) {
                        showProgressDialog(requestCode);
                    }

                    // An account switch refreshes the whole screen so that the notice, header,
                    // counts and ads match the new user.
                    @Override
                    public void onAccountChanged() {
                        refreshAll();
                    }
                });
                accountPopupView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
                    @Override
                    public ArrayList<? extends User> getData() {
                        return UserInfo.getInstance().fetchCacheDataForPopWin();
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(mActivity, 45));
                accountPopupView.setLayoutParams(lp);
                accountContainer.removeAllViews();
                accountContainer.addView(accountPopupView);
                accountPopupView.setBackgroundColor(SkinManager.getInstance().getColor(
                        R.color.em_skin_color_5));
                SkinViewAttr av_attr = new SkinViewAttr("background", R.color.em_skin_color_5);
                List<SkinViewAttr> av_attrs = new ArrayList<SkinViewAttr>();
                av_attrs.add(av_attr);
                addSkinView(accountPopupView, av_attrs);
                accountPopupView.updateUser(UserInfo.getInstance().getUser());
            }
        } else {
            // The offline header is rebuilt only when it is not already the single child, so
            // repeated refreshes while logged out reuse it.
            if (accountContainer.getChildCount() != 1
                    || !(accountContainer.getChildAt(0) instanceof TradeOfflineHeadView)) {
                TradeOfflineHeadView offlineHeadView = new TradeOfflineHeadView(mActivity);
                offlineHeadView.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.trade_entry_head_offline_background_a));
                offlineHeadView.setLoginClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EMLogEvent.w(v, "jy.hs.login");
                        ModuleRouter.open(mActivity, AppModuleConstants.LOGIN_MODULE, "login");
                    }
                });
                offlineHeadView.setOpenAccountClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EMLogEvent.w(v, "jy.hs.kaihu");
                        // The configured entry URL is preferred. The fixed address is used only
                        // when config gives none.
                        String url = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                        if (TextUtils.isEmpty(url)) {
                            AccountCipher.open("dfcft://kaihu?url=http%3A%2F%2Fstat.example%2F11071");
                        } else {
                            AccountCipher.open(url);
                        }
                    }
                });
                accountContainer.removeAllViews();
                accountContainer.addView(offlineHeadView);
            }
        }
    }


    public interface FragmentListener {

    }

    /**
     * 公告栏
     */
    private void addNoticeBar() {
        if (isNativeTrade) {
            if (noticeLayout == null) {
                // 公告栏容器
                noticeLayout = new LinearLayout(mActivity);

                noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
                noticeLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_40_1));
                // 公告
                noticeText = new TextView(mActivity);
                noticeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                noticeText.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_22));
                noticeText.setSingleLine(true);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(30), 1);
                contentParams.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), 0);
                noticeLayout.addView(noticeText, contentParams);
                // 关闭按钮
                final ImageView closeView = new ImageView(mActivity);
                closeView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.top_qrqm_close_ic_whitemode));
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (noticeLayout != null) {
                            noticeLayout.setVisibility(View.GONE);
                        }
                    }
                });
                closeView.setVisibility(View.GONE);
                LinearLayout.LayoutParams closeViewParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(18), DensityUtil.dp2px(18));
                closeViewParams.setMargins(DensityUtil.dp2px(5), DensityUtil.dp2px(5), DensityUtil.dp2px(15), DensityUtil.dp2px(5));
                noticeLayout.addView(closeView, closeViewParams);

                List<SkinViewAttr> Attrs = new ArrayList<>();
                Attrs.add(new SkinViewAttr("background", R.color.em_skin_color_40_1));
                addSkinView(noticeLayout, Attrs);

                List<SkinViewAttr> txtAttrs = new ArrayList<>();
                txtAttrs.add(new SkinViewAttr("textColor", R.color.em_skin_color_22));
                addSkinView(noticeText, txtAttrs);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(noticeLayout, layoutParams);
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar only for a logged-in user whose random code is exactly "-1", with that user's
     * extra message tip as the text. In every other case the bar is hidden. This uses noticeText
     * and noticeLayout, so it requires native mode.
     */
    private void updateNoticeVisibility() {
        boolean show = false;
        if (UserInfo.getInstance().isUserAvailable()) {
            User user = UserInfo.getInstance().getUser();
            if (user != null && user.getmRandomCode() != null && user.getmRandomCode().equals("-1")) {
                noticeText.setText(user.getmExtraMsgTips());
                show = true;
            }
        }

        if (show) {
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 修改账户栏上的提示数目
     */
    private void setAccountPopupCode(int count) {
        if (isNativeTrade && UserInfo.getInstance().isUserAvailable()) {
            if (accountContainer.getChildCount() == 1
                    && accountContainer.getChildAt(0) instanceof TradePopupAccountViewV3) {
                ((TradePopupAccountViewV3) accountContainer.getChildAt(0)).setCode(count);
            }
        }
    }

    /**
     * Maps each requested code to its day count. It is refilled on every requestTradeInfo call and
     * read when the tip text is built.
     */
    private HashMap<String, Integer> codeDaysMap = new HashMap<String, Integer>();
    /**
     * Last computed tip text for the list item named "list_gznhg". It is null until a quote reply
     * gives a code, and loadMenuData applies it again after each reload.
     */
    private String gznhgTips;

    /**
     * The code and days arrays are parallel, 18 entries each, so index i pairs them. For example,
     * "SH204007" at index 4 maps to 7, and "SZ131805" at index 16 maps to 91. requestParams and
     * protocolTypes are instance fields initialized at construction, so they are set before this
     * runs, even though they are declared further down.
     */
    private void requestTradeInfo() {
        String[] code = {

                "SH204001", "SH204002", "SH204003", "SH204004", "SH204007", "SH204014", "SH204028", "SH204091",
                "SH204182",

                "SZ131810", "SZ131811", "SZ131800", "SZ131809", "SZ131801", "SZ131802", "SZ131803", "SZ131805",
                "SZ131806"

        };
        Integer[] days = {
                1, 2, 3, 4, 7, 14, 28, 91, 182,

                1, 2, 3, 4, 7, 14, 28, 91, 182,
        };
        codeDaysMap.clear();
        for (int i = 0, len = code.length; i < len; i++) {
            codeDaysMap.put(code[i], days[i]);
        }

        // 请求参数配置
        requestParams.put(SelfStockQuoteRequest.REQUEST_TYPE, RequestType.T3_SELF_STOCK);

        // 自动推送设置为请求一次
        requestParams.put(NatureFields.PUSH_TYPE, PushType.REQUEST);

        // 请求列字段ID
        requestParams.put(SelfStockQuoteRequest.PROTOCOL_TYPES, protocolTypes);

        // Starts from the first row and page 0. COUNT below equals the number of codes, so all 18
        // rows are requested in one page.
        requestParams.put(SelfStockQuoteRequest.OFFSET, 0);
        requestParams.put(SelfStockQuoteRequest.PAGE_INDEX, 0);

        // 设置股票代码
        requestParams.put(SelfStockQuoteRequest.SECURITY_CODES, code);
        int length = code.length;
        requestParams.put(SelfStockQuoteRequest.COUNT, length);

        // 设置第一列字段的精度
        short scale = SelfStockQuoteRequest.SCALE_MAP.get(protocolTypes[0]);
        requestParams.put(SelfStockQuoteRequest.FIELD_ID, scale);
        // 设置排序类型，此处为降序
        requestParams.put(SelfStockQuoteRequest.SORT_TYPE, SortType.DESC);

        // Submits a single socket job tagged with this fragment. On success the stock list and
        // success flag go to updateGznhgTips. On error a message is only logged, and the tip stays
        // as it was.
        SocketJobBuilder.create(new SelfStockQuoteRequest(), "TradeFra-P5059").params(requestParams)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResult();
                        boolean success = data.get(ResponseFieldKeys.SUCCESS).asBoolean();
                        // 查询股票列表
                        List<DataBundle> stockList = data.get(SelfStockQuoteRequest.STOCK_LIST);

                        updateGznhgTips(stockList, success);
                    }
                }).onError(new JobCallback() {
            @Override
            public void run(Job job) {
                Logger.debug("error!!!!@@@@@@@@@@@@@!");
            }
        }).tag(this).options(JobOptions.DEFAULT).build().prepare().submit();
    }

    /**
     * Selects the row with the largest non-null TIME. A row that does not beat the current maximum
     * keeps the previous code. For example, times 5, 9, 7 for codes A, B, C give maxCode B and
     * maxTime 9, and a tie keeps the earlier row. Rows with an empty code are skipped. If no row
     * has a time, maxCode stays empty and no tip is built.
     */
    public void updateGznhgTips(List<DataBundle> stockList, boolean success) {
        if (stockList != null) {
            String maxCode = "";
            Long maxTime = Long.MIN_VALUE;
            int len = stockList.size();
            // Starts at 2, but each non-null row overwrites it. The value that ends up formatting
            // maxTime is the scale of the last non-null row.
            Short scale = 2;
            for (int i = 0; i < len; i++) {
                DataBundle result = stockList.get(i);
                if (result != null) {
                    String code = getFieldValue(result, SelfStockQuoteRequest.CODE);
                    Long time = getFieldValue(result, SelfStockQuoteRequest.TIME);
                    String name = getFieldValue(result, SelfStockQuoteRequest.NAME);
                    scale = getFieldValue(result, SelfStockQuoteRequest.SCALE);

                    Logger.debug("TradeFragment", time + ">>>>>>" + scale + ">>>>>>" + code + ">>>" + name);
                    if (StringUtils.isEmpty(code)) {
                        continue;
                    }

                    // 时间不大于当前最大值时，保留原代码
                    if (time != null && time > maxTime) {
                        maxTime = time;
                    } else {
                        code = maxCode;
                    }

                    if ((!success) && (time == null)) {
                        maxCode = code;
                    } else {
                        maxCode = code;
                    }
                }
            }
            Logger.debug("TradeFragment", codeDaysMap.get(maxCode) + ">>>>>>" + maxTime + ">>>>>>" + maxCode);

            // The tip combines the day count for the chosen code with maxTime formatted at the
            // chosen scale, followed by "%". The adapter is redrawn on the UI thread, because this
            // callback may run elsewhere.
            if (!TextUtils.isEmpty(maxCode)) {
                gznhgTips = mActivity.getResources().getString(
                        R.string.trade_gznhg_tips,
                        String.valueOf(codeDaysMap.get(maxCode)),
                        DataDefaults.formatValue(maxTime, scale)) + "%";
                applyGznhgTips(gznhgTips);
                if (listAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Columns requested for each quote row. Index 0 also picks the scale value sent as FIELD_ID.
     */
    final SocketField<?, ?>[] protocolTypes = new SocketField[]{SelfStockQuoteRequest.CODE,
            SelfStockQuoteRequest.NAME, SelfStockQuoteRequest.TIME, SelfStockQuoteRequest.SCALE};
    private DataBundle requestParams = new DataBundle();

    /**
     * Typed read from a result bundle. Any exception is logged and becomes null, so callers must
     * handle null CODE, TIME, NAME or SCALE values.
     */
    private <V> V getFieldValue(DataBundle result, ContextKey<V> key) {
        V fieldValue = null;
        try {
            fieldValue = result.get(key);
        } catch (Exception e) {
            Logger.error("TradeFragment", " getFieldValue key:" + key + " e:" + e);
        }
        return fieldValue;
    }

    /**
     * Sets the tip as the import text of every non-null item whose menu name is "list_gznhg",
     * across all groups. A null or empty tip leaves the items as they are.
     */
    private void applyGznhgTips(String tips) {
        if (listItems != null && !TextUtils.isEmpty(tips)) {

            final int len = listItems.size();
            for (int i = 0; i < len; i++) {
                for (int j = 0; j < listItems.get(i).size(); j++) {
                    final TradeEntryListItem listItem = listItems.get(i).get(j);
                    if (listItem == null) {
                        continue;
                    }
                    if (listItem.getmMenuName().equals("list_gznhg")) {
                        listItems.get(i).get(j).setmImportText(tips);
                        Logger.debug("TradeFragment", tips + ">>>>>>");
                    }
                }
            }
        }

    }


    /**
     * 添加广告容器
     */
    private void addAdLayout() {
        if (isNativeTrade) {
            if (null == adLayout) {
                adLayout = new RelativeLayout(mActivity);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(adLayout, layoutParams);
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据登录状态和上次关闭记录决定是否展示广告
     */
    public void handleAdResponse(TradeQrqmAdController.AdResponse response) {
        /**
         * 登陆展示标记
         * true:登陆不显示
         */
        boolean loginShow = false;
        // 判断用户是否登陆，用户状态
        if (UserInfo.getInstance().isUserAvailable()) {
            User user = UserInfo.getInstance().getUser();
            if (user != null && user.getmRandomCode() != null && user.getmRandomCode().equals("-1")) {
                loginShow = true;
            }
        }

        //show:true,展示广告banner；false，不展示
        boolean show = true;
        if (!loginShow) {
            SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("qrqm_config_name_a", Context.MODE_PRIVATE);
            long time = preferences.getLong("qrqm_failure_time", 0);
            int lastCloseType = preferences.getInt("qrqm_last_close_type", -1);
            switch (lastCloseType) {
                case 1:
                    if (TradeQrqmAdController.isSameDay(time, System.currentTimeMillis())) {
                        show = false;
                    }
                    break;
                case 2:
                    if (TradeQrqmAdController.daysBetween(time, System.currentTimeMillis()) <= 3) {
                        show = false;
                    }
                    break;
                case 3:
                    if (TradeQrqmAdController.daysBetween(time, System.currentTimeMillis()) <= 7) {
                        show = false;
                    }
                    break;
                default:
                    break;
            }
        }
        if (loginShow) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        } else if (show) {
            buildAdBanner(response);
        }
    }


    /**
     * Handles only ad position "001004". Each non-null item becomes a map with text_k as the title
     * and url_k as the jump URL for the marquee. A marquee item opens its URL only when the URL is
     * non-empty.
     */
    private void buildAdBanner(AdResponse response) {
        if (response != null && response.adPositions != null) {
            final Map<String, List<AdItem>> adPositions = response.adPositions;
            if (adPositions.containsKey("001004")) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtil.dp2px(1), 0, 0);

                LinearLayout barBg = new LinearLayout(getContext());
                barBg.setOrientation(LinearLayout.HORIZONTAL);
                barBg.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_40_1));

                ImageView barImg = new ImageView(getContext());
                barImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.top_qrqm_att_ic_whitemode));
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(18), DensityUtil.dp2px(18));
                imageParams.setMargins(DensityUtil.dp2px(15), DensityUtil.dp2px(5), DensityUtil.dp2px(8), DensityUtil.dp2px(5));
                barBg.addView(barImg, imageParams);

                List<AdItem> list = adPositions.get("001004");
                if (list != null) {
                    List<Map<String, String>> textList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AdItem adItem = list.get(i);
                        if (adItem != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("text_k", adItem.title);
                            map.put("url_k", adItem.jumpUrl);
                            textList.add(map);
                        }
                    }
                    AdMarqueeView marqueeView = new AdMarqueeView(getActivity());
                    marqueeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_22));
                    marqueeView.setText(textList);
                    marqueeView.setTextSize(getResources().getDimensionPixelSize(R.dimen.TextSize_14));
                    marqueeView.setmRate(10);
                    marqueeView.setOnSkipListener(new AdMarqueeView.SkipListener() {
                        @Override
                        public void onSkip(String url) {
                            if (!TextUtils.isEmpty(url)) {
                                JumpUtil.openUrl(getContext(), url);
                            }
                        }
                    });
                    LinearLayout.LayoutParams marqueeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(30), 1);
                    marqueeParams.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), 0);
                    barBg.addView(marqueeView, marqueeParams);

                    // The close type: 0 adds no close button, so the bar cannot be dismissed. Any
                    // other value is stored on close and read back by handleAdResponse, where only
                    // 1, 2 and 3 suppress the bar.
                    final int closeType = response.closeType;
                    if (closeType != 0) {
                        final ImageView closeImg = new ImageView(getContext());
                        closeImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.top_qrqm_close_ic_whitemode));
                        LinearLayout.LayoutParams closedParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(18), DensityUtil.dp2px(18));
                        closedParams.setMargins(DensityUtil.dp2px(5), DensityUtil.dp2px(5), DensityUtil.dp2px(15), DensityUtil.dp2px(5));
                        barBg.addView(closeImg, closedParams);
                        final SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("qrqm_config_name_a", Context.MODE_PRIVATE);

                        closeImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saves the close time and type together with a synchronous
                                // commit, so handleAdResponse reads both on the next load.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong("qrqm_failure_time", System.currentTimeMillis());
                                editor.putInt("qrqm_last_close_type", closeType);
                                editor.commit();
                                adLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Replaces any earlier banner, so repeated loads never stack bars.
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        adLayout.addView(barBg, layoutParams);
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * @param code 获取广告的位置id
     */
    public void loadAd(String code) {
        if (adController == null) {
            adController = new TradeQrqmAdController(getContext());
        }
        adController.setListener(new TradeQrqmAdController.AdListener() {
            @Override
            public void onAdLoaded(final AdResponse response) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            adView.update(false, null, response);
                        }
                        handleAdResponse(response);
                    }
                });
            }

            @Override
            public void onAssertLoaded(final AdResponse response, final FundInfo2 fundInfo) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fundInfo != null && response != null) {
                            adView.update(true, fundInfo, response);
                        }
                    }
                });
            }
        });
        adController.loadAd(code, TradeQrqmAdController.Market.A);
    }
}
