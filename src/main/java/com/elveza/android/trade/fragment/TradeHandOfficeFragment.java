/*
 * Shows a trade office screen with a title bar, a header that changes with login state, and two
 * grids of menu entries built from the config. onCreate builds the parser, onCreateView inflates
 * rootView, and onActivityCreated finds the views and fills both grids, so onResume can rely on
 * them. Each resume rebuilds the header from UserInfo; when logged in it asks for the bound bank,
 * and completed() later writes the first bank into the header on the UI thread. A grid tap on the
 * business transaction entry sets businessQueryPending, and the next resume sends a privilege
 * query whose reply is stored in UserInfo.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.quicktrade.entry.TradeEntryItemParser;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeUrlHandler;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.EntryItemParser;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.service.trade.bean.Bank;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;
import com.elveza.service.trade.response.bank.BankTransferResponse;
import com.elveza.service.trade.holder.HolderListResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradeHandOfficeFragment extends TradeBaseFragment {

    private View rootView;
    private boolean toggled;
    /**
     * Set in onAttach; used to open routes and to inflate grid cells, so both need the fragment
     * attached.
     */
    private Activity activity;
    /**
     * Application context set in onActivityCreated before initViews, which needs it for the dp
     * conversion and for event logging on grid taps.
     */
    private Context context;


    private GridView topGridView;
    private GridView bottomGridView;
    private View lockedAccountLayout;

    private TextView accountTipText;
    private TextView accountText;
    private TextView bankNameText;
    private TextView bankNumText;
    private TextView topTipText;

    private View accountLayout;
    private View bankLayout;

    /**
     * Parsed config entries backing the top grid; its click listener indexes this list by
     * position, so list and adapter must stay the same object.
     */
    private List<TradeEntryGridItem> topGridItems;
    private List<TradeEntryGridItem> bottomGridItems;
    /**
     * Created in onCreate and used by both grid setup methods, so onCreate must run before
     * initViews.
     */
    private EntryItemParser menuParser;
    /**
     * Raised by a tap on the "pocket_grid_businesstransaction" entry in either grid and consumed
     * by requestBusinessQuery on the next resume.
     */
    private boolean businessQueryPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuParser = new TradeEntryItemParser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_trade_hand_office, container, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initViews because setVerticalSpacing below converts 10dp to pixels with
        // this context.
        this.context = getActivity().getApplicationContext();
        initViews();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void initViews() {

        TradeTitleBar titleBar = (TradeTitleBar) this.rootView.findViewById(R.id.titleBar);
        titleBar.setTitleText(this.getResources().getString(R.string.trade_hand_office));
        titleBar.applyDefaultStyle();
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClicked() {
                getActivity().finish();
            }
        });

        this.topGridView = (GridView) this.rootView.findViewById(R.id.hand_office_top_grid_view);
        this.bottomGridView = (GridView) this.rootView.findViewById(R.id.hand_office_bottom_item_container);
        this.lockedAccountLayout = this.rootView.findViewById(R.id.layout_trade_hand_office_account_locked);
        this.accountTipText = (TextView) this.rootView.findViewById(R.id.text_trade_hand_office_account_tip);
        this.accountText = (TextView) this.rootView.findViewById(R.id.text_trade_hand_office_account);
        this.bankNameText = (TextView) this.rootView.findViewById(R.id.text_trade_hand_office_bank_name);
        this.bankNumText = (TextView) this.rootView.findViewById(R.id.text_trade_hand_office_bank_num);
        this.topTipText = (TextView) this.rootView.findViewById(R.id.text_trade_hand_office_top_tip);
        this.accountLayout = this.rootView.findViewById(R.id.layout_trade_hand_office_account);
        this.bankLayout = this.rootView.findViewById(R.id.layout_trade_hand_office_bank);

        this.toggled = !this.toggled;
        // Both grids get the same row gap, 10dp converted to pixels for the current screen
        // density.
        this.topGridView.setVerticalSpacing(com.elveza.android.hk.trade.ui.DensityUtil.dpToPx(context, 10f));
        this.bottomGridView.setVerticalSpacing(com.elveza.android.hk.trade.ui.DensityUtil.dpToPx(context, 10f));

        setupTopGrid();
        setupBottomGrid();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the header matches the current login state each time the screen
        // comes back, not just when it is first built.
        updateLoginState();

        // Notice registration is skipped while the fragment is hidden; the arguments are passed
        // through unchanged to NoticeUtils.
        if (!isHidden()) {
            NoticeUtils.getInstance().register(this,
                    7, true, NoticeUtils.MarketType.A);
        }
        // Does nothing unless a grid tap raised the flag since the last query.
        requestBusinessQuery();
    }

    private void requestBusinessQuery() {
        if (businessQueryPending) {
            // The flag is cleared before sending, so one tap produces at most one query, however
            // many times onResume runs afterwards.
            businessQueryPending = false;

            TradeRequest request = new GgtPrivilegeRequestBuilder().build();
            sendRequest(new TradeNetworkRequest(request, 0, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onResume; it runs on destroy even when the fragment was
        // hidden and never registered.
        NoticeUtils.getInstance().unregister(this);
    }


    /**
     * Rewrites the same header views in both branches, setting text, visibility and click listener
     * for each, so nothing from the previous state carries over.
     */
    private void updateLoginState() {
        UserInfo user = UserInfo.getInstance();
        boolean logined = user.getUser().getLoginStatus();
        if (logined) {
            String khmc = user.getUser().getKhmc();
            this.topTipText.setText(this.getResources().getString(R.string.trade_login_top_tip, khmc));
            // The listener is cleared because the logged-out branch attaches entryClickListener to
            // these same views.
            this.topTipText.setOnClickListener(null);  // 已经登录，无需点击事件
            this.accountTipText.setVisibility(View.VISIBLE);
            this.accountText.setText(user.getUser().getUserId());
            this.accountLayout.setOnClickListener(null);  // 已经登录，无需点击事件
            this.bankNameText.setVisibility(View.VISIBLE);
            // The bank number is blanked until the 405 reply arrives; if no bank comes back it
            // stays blank.
            this.bankNumText.setText("");
            this.bankLayout.setOnClickListener(null);  // 已经登录，无需点击事件

            // The reply is handled asynchronously in completed(), matched by message id 405.
            requestBankList();


            this.lockedAccountLayout.setVisibility(View.GONE);  // 已经登录，资金账户不需要解锁
            this.lockedAccountLayout.setOnClickListener(null);// 已经登录，无需点击事件
        } else {
            // Logged out: all four targets share entryClickListener, which tells them apart by
            // view id.
            this.topTipText.setText("未开户，一分钟极速开户");
            this.topTipText.setOnClickListener(entryClickListener);
            this.accountTipText.setVisibility(View.GONE);
            this.accountText.setText("忘记资金账号？");
            this.accountLayout.setOnClickListener(entryClickListener);
            this.bankNameText.setVisibility(View.GONE);
            this.bankNumText.setText("忘记密码？");
            this.bankLayout.setOnClickListener(entryClickListener);
            this.lockedAccountLayout.setVisibility(View.VISIBLE);
            this.lockedAccountLayout.setOnClickListener(entryClickListener);
        }
    }

    private void requestBankList() {
        TradeRule.BZ ba = TradeRule.BZ.RMB;
        // 405 is both the request code here and the message id completed() checks; the currency is
        // passed as the enum constant name, "RMB".
        TradeRequest request = new BankBalanceRequest((short) 405, ba.name()).build();
        this.sendRequest(new TradeNetworkRequest(request, 0, null, false));

    }

    @Override
    protected void completed(TradeResponse response) {
        // Responses that are not TradeNetworkResponse are ignored.
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse resp = (TradeNetworkResponse) response;
            Logger.debug("TradeHandOfficeFragment", resp.getHeader().getmPkgSize() + ">>>>>>>" + (int) resp.getHeader().getmMsgId());
            // Matches the request sent by requestBankList.
            if (resp.getHeader().getmMsgId() == 405) { // 绑定银行
                BankTransferResponse btresponse = new BankTransferResponse(resp);
                if (btresponse.isSuccess()) {
                    List<Bank> datas = btresponse.getBankList();
                    // Only the first bank in the list is shown; a null or empty list, or a null
                    // first entry, leaves the header as updateLoginState set it.
                    if (datas != null && datas.size() > 0) {
                        final Bank datum = datas.get(0);
                        if (datum != null) {
                            // Views are updated through runOnUiThread, so they are touched on the
                            // UI thread whichever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bankNameText.setText(datum.getYhmc());
                                    bankNameText.setVisibility(View.VISIBLE);
                                    // The account number goes through TradeRule.getHiddenBankcode
                                    // before display, never raw.
                                    bankNumText.setText(TradeRule.getHiddenBankcode(datum.getYhzh()));
                                }
                            });
                        }
                    }
                }
            } else if (resp.getHeader().getmMsgId() == 2014) {
                // Replies with message id 2014 are parsed as a holder list; only a successful one
                // updates the stored Ggt privilege.
                HolderListResult response2 = new HolderListResult(resp);
                if (response2.isSuccess()) {
                    UserInfo.getInstance().updateGgtPreviledge(response2.getGgtPrivilege()); // 保存用户的港股通权限到UserInfo
                }
            }
        }
    }

    /**
     * Fills the top grid from the pocket business query config, using twelve local icons as
     * defaults by position: item i gets icon i.
     */
    private void setupTopGrid() {
        List<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_trade_hd_day_deal,
                R.drawable.ic_trade_hd_day_entrust,
                R.drawable.ic_trade_hd_history_deal,
                R.drawable.ic_trade_hd_history_entrust,
                R.drawable.ic_trade_hd_delivery_order,
                R.drawable.ic_trade_hd_bank_statement,
                R.drawable.ic_trade_hd_new_shares_num,
                R.drawable.ic_trade_hd_new_shares_sign,
                R.drawable.ic_trade_hd_protocol_query,
                R.drawable.ic_trade_hd_account_info,
                R.drawable.ic_trade_hd_czyyb,
                R.drawable.ic_trade_hd_login_setting));

        // Unchecked cast of the parser result; the click listener below reads this same list by
        // position.
        topGridItems = (List<TradeEntryGridItem>) menuParser.parseItems(TradeConfigManager.getInstance().fetchPocketBusinessQueryInfo(), true);
        GridAdapter adapter = new GridAdapter(topGridItems, icons);

        this.topGridView.setAdapter(adapter);
        this.topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeEntryGridItem item = topGridItems.get(position);
                if (item != null) {
                    // The name check is null-safe; only this exact menu name arms the business
                    // query for the next resume.
                    if (null != item.getmMenuName() && item.getmMenuName().equals("pocket_grid_businesstransaction")) {
                        businessQueryPending = true;
                    }
                    // The event is logged before routing, so a tap is recorded even when the
                    // builder returns no route and nothing opens.
                    EMLogEvent.logEvent(context, item.getLogevent());
                    TradeRoute route = new TradeRouteBuilder(item).prepare().build();
                    if (route != null) {
                        route.open(activity);
                    }
                }

            }
        });

    }

    /**
     * Same as setupTopGrid but for the business deal config, with nine default icons; the tap
     * handling is identical.
     */
    private void setupBottomGrid() {
        List<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_trade_hd_processing_function,
                R.drawable.ic_trade_hd_password_modify,
                R.drawable.ic_trade_hd_gem_resign,
                R.drawable.ic_trade_hd_rebind_phone_num,
                R.drawable.ic_trade_hd_third_save_change,
                R.drawable.ic_trade_hd_bank_securities_transfer,
                R.drawable.ic_trade_hd_base_info,
                R.drawable.ic_trade_hd_valid_data_change,
                R.drawable.ic_trade_hd_account_transfer));

        bottomGridItems = (List<TradeEntryGridItem>) menuParser.parseItems(TradeConfigManager.getInstance().fetchPocketBusinessDealInfo(), true);
        GridAdapter adapter1 = new GridAdapter(bottomGridItems, icons);
        this.bottomGridView.setAdapter(adapter1);
        this.bottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeEntryGridItem item = bottomGridItems.get(position);
                if (item != null) {
                    if (null != item.getmMenuName() && item.getmMenuName().equals("pocket_grid_businesstransaction")) {
                        businessQueryPending = true;
                    }
                    EMLogEvent.logEvent(context, item.getLogevent());
                    TradeRoute route = new TradeRouteBuilder(item).prepare().build();
                    if (route != null) {
                        route.open(activity);
                    }
                }


            }
        });
    }

    /**
     * Dispatches on the clicked view's id; only the logged-out branch of updateLoginState attaches
     * it, to four views.
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_trade_hand_office_top_tip) { // 点击“未开户，一分钟极速开户”
                String url = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                // An empty configured url falls back to a fixed deep link; both branches open the
                // url through TradeUrlHandler.
                if (TextUtils.isEmpty(url)) {
                    url = "dfcft://kaihu?url=http%3A%2F%2Ftrack.example%2F11071";
                    TradeUrlHandler.open(url);
                } else {
                    TradeUrlHandler.open(url);
                }
            } else if (id == R.id.layout_trade_hand_office_account) { // 点击“忘记资金账号？”
                Intent intent = new Intent();
                // The target activity is named by a string, so it is resolved at run time;
                // ENTRY_KEY 1 and OPEN_LOGIN true are passed as extras.
                intent.setClassName(getActivity(), "com.elveza.android.kaihu.activity.KaihuFrameActivity");
                intent.putExtra("ENTRY_KEY", 1);
                intent.putExtra("OPEN_LOGIN", true);
                startActivity(intent);
            } else if (id == R.id.layout_trade_hand_office_bank) { // 点击“忘记密码？”
                // 触发交易点击事件
                TradeEntryCommonItem tradeMenuEntryCommonItem = TradeConfigManager.getInstance().lookUpItem("list_modifypassword");
                // The config item found under "list_modifypassword" is turned into a route; a null
                // route opens nothing.
                TradeRoute route = new TradeRouteBuilder(tradeMenuEntryCommonItem).prepare().build();
                if (route != null) {
                    route.open(activity);
                }
            } else if (id == R.id.layout_trade_hand_office_account_locked) { // 点击资金账号解锁入口
                // 触发交易点击事件
                TradeEntryCommonItem tradeMenuEntryCommonItem = TradeConfigManager.getInstance().lookUpItem("list_accountunlock");
                // Same flow as the password entry, using the "list_accountunlock" config item.
                TradeRoute route = new TradeRouteBuilder(tradeMenuEntryCommonItem).prepare().build();
                if (route != null) {
                    route.open(activity);
                }
            }
        }
    };

    /**
     * Pairs each entry item with the icon at the same position; the icons list is used both as the
     * local image and as the placeholder while a network image loads.
     */
    private class GridAdapter extends BaseAdapter {
        private List<Integer> icons; // 图标资源id列表
        private List<TradeEntryGridItem> items; // 标题、图标url等信息

        public GridAdapter(List<TradeEntryGridItem> items, List<Integer> icons) {
            this.items = items;
            this.icons = icons;
            // Pads the caller's icons list with the default logo so every item has an icon at its
            // position; e.g. 14 items and 12 icons appends 2, so positions 12 and 13 get
            // account_default_logo.
            int itemsSize = (items != null) ? items.size() : 0;
            int iconsSize = (icons != null) ? icons.size() : 0;
            if (itemsSize > iconsSize) {
                for (int i = 0; i < itemsSize - iconsSize; i++) {
                    icons.add(R.drawable.account_default_logo);
                }
            }
        }


        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the grid click listeners read the item
            // lists directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell gets a ViewHolder stored as its tag; a recycled cell reuses that holder
            // and skips the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.trade_hand_office_grid_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.hand_office_grid_item_img);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.hand_office_grid_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TradeEntryGridItem mItem = items.get(position);
            String name = mItem.getmText();
            String iconUrl = mItem.getmIconUrl();
            // An empty or null title is shown as "-".
            name = TextUtils.isEmpty(name) ? "-" : name;
            viewHolder.nameView.setText(name);

            // With an icon url, the network image loads with the positional icon as its default;
            // if that position has no icon, 0 is passed instead.
            if (!TextUtils.isEmpty(iconUrl)) { // 有图标url
                int defaultLogResId = 0;
                if (icons != null && icons.size() > position) {
                    defaultLogResId = icons.get(position);
                }
                // 设置网络图片
                BitmapUtils.loadImage(iconUrl, viewHolder.iconView, defaultLogResId);
            } else {
                // With no url, the local icon is set only when one exists for this position.
                if (icons != null && icons.size() > position) {
                    viewHolder.iconView.setImageResource(icons.get(position));
                }

            }

            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }

    }

}
