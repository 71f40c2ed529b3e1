/*
 * Drives the credit-account service hall screen. It has a title bar, a header that depends on
 * login state, and two grids of configured menu entries passed through a DefaultTradeEntryFilter.
 * onAttach keeps the host activity, onCreate builds the filter, and onActivityCreated binds views
 * and builds both grids. onResume refreshes the header; when logged in, that also sends a bank
 * query with message id 1229, whose reply arrives in completed and is painted on the UI thread.
 * Grid taps and header taps resolve a TradeRoute from a config item and dispatch it to the stored
 * activity.
 */
package com.elveza.android.trade.fragment.credit;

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

import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.android.tradeentry.core.DefaultTradeEntryFilter;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.home.config.TradeEntryFilter;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.service.trade.bean.credit.CreditBank;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.TradeRequestBuilder;
import com.elveza.service.trade.response.credit.BankBalanceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditTradeHandOfficeFragment extends TradeBaseFragment {

    /**
     * Set in onCreateView. initViews finds every view inside it, so it must be inflated before
     * onActivityCreated runs.
     */
    private View rootView;

    /**
     * Application context taken in onActivityCreated, used for dp conversion and event logging.
     */
    private Context context;
    /**
     * Host set in onAttach, used to dispatch routes and to inflate grid cells.
     */
    private Activity activity;

    private GridView topGridView;
    private GridView bottomGridView;

    private View accountLockedLayout;
    private TextView accountTipText;
    private TextView accountText;
    private TextView bankNameText;
    private TextView bankNumText;
    private TextView topTipText;
    private View accountLayout;
    private View bankLayout;
    private boolean layoutToggled;
    /**
     * Created in onCreate so it already exists when initViews builds the grids.
     */
    private TradeEntryFilter presenter;
    /**
     * The top grid's filtered list. Its click listener indexes this list by position, so it must
     * stay the list handed to that grid's adapter.
     */
    private List<TradeEntryGridItem> menuItems;
    private View businessHandlingLayout;
    private boolean businessMenuClicked;
    /**
     * Shared by the four header views. It is only attached while logged out, because
     * refreshUserInfo clears these listeners on login. It branches on the tapped view id.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.text_trade_hand_office_top_tip) {
                String url = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                // When the config supplies no URL, a fixed fallback link is opened instead.
                if (TextUtils.isEmpty(url)) {
                    String fallbackUrl = "exampleapp://kaihu?url=http%3A%2F%2Fpromo.example%2F11071";
                    AccountCipher.open(fallbackUrl);
                } else
                    AccountCipher.open(url);
            } else if (id == R.id.layout_trade_hand_office_account) {
                // The account-opening activity is named by a string, so it is only resolved at run
                // time; ENTRY_KEY 1 and OPEN_LOGIN true are passed to it.
                Intent intent = new Intent();
                intent.setClassName(getActivity(), "com.elveza.android.kaihu.activity.KaihuFrameActivity");
                intent.putExtra("ENTRY_KEY", 1);
                intent.putExtra("OPEN_LOGIN", true);
                startActivity(intent);
            } else if (id == R.id.layout_trade_hand_office_bank) {
                // Looks up the list_modifypassword config entry. If no route can be built, the tap
                // does nothing.
                TradeEntryCommonItem pocketMenuFindPasswordEntryItem = TradeConfigManager.getInstance().lookUpItem("list_modifypassword");
                TradeRoute route = new TradeRouteBuilder(pocketMenuFindPasswordEntryItem).resolve().build();
                if (route != null) {
                    route.dispatch(activity);
                }
            } else if (id == R.id.layout_trade_hand_office_account_locked) {
                // Same pattern as the bank link, with the list_accountunlock config entry.
                TradeEntryCommonItem pocketMenuFindPasswordEntryItem = TradeConfigManager.getInstance().lookUpItem("list_accountunlock");
                TradeRoute route = new TradeRouteBuilder(pocketMenuFindPasswordEntryItem).resolve().build();
                if (route != null) {
                    route.dispatch(activity);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DefaultTradeEntryFilter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trade_credit_hand_office, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is attached at this point. initViews needs this context for dp conversion
        // before it builds the grids.
        context = getActivity().getApplicationContext();
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void initViews() {

        EMTitleBar titleBar = (EMTitleBar) rootView.findViewById(R.id.titleBar);
        titleBar.setTitleText(getResources().getString(R.string.trade_credit_hand_office));
        titleBar.showBackButton();
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        topGridView = (GridView) rootView.findViewById(R.id.hand_office_top_grid_view);
        bottomGridView = (GridView) rootView.findViewById(R.id.hand_office_bottom_item_container);
        accountLockedLayout = rootView.findViewById(R.id.layout_trade_hand_office_account_locked);
        accountTipText = (TextView) rootView.findViewById(R.id.text_trade_hand_office_account_tip);
        accountText = (TextView) rootView.findViewById(R.id.text_trade_hand_office_account);
        bankNameText = (TextView) rootView.findViewById(R.id.text_trade_hand_office_bank_name);
        bankNumText = (TextView) rootView.findViewById(R.id.text_trade_hand_office_bank_num);
        topTipText = (TextView) rootView.findViewById(R.id.text_trade_hand_office_top_tip);
        accountLayout = rootView.findViewById(R.id.layout_trade_hand_office_account);
        bankLayout = rootView.findViewById(R.id.layout_trade_hand_office_bank);
        layoutToggled = !layoutToggled;


        // Converts 10dp to pixels for the current screen density.
        topGridView.setVerticalSpacing(DensityUtil.dip2px(context, 10.0f));
        bottomGridView.setVerticalSpacing(DensityUtil.dip2px(context, 10.0f));
        businessHandlingLayout = rootView.findViewById(R.id.business_handling_layout);
        // Starts hidden. setupBottomGrid shows it again only when the bottom list has entries.
        businessHandlingLayout.setVisibility(View.GONE);

        setupTopGrid();
        setupBottomGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header follows login changes made on other screens.
        refreshUserInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeUtils.getInstance().unregister(this);
    }

    private void refreshUserInfo() {
        // When logged in, the header links are removed and the account-locked row is hidden. The
        // bank number is blanked until the bank query reply fills it in.
        if (UserInfo.getInstance().getUser().getLoginStatus()) {
            String khmc = UserInfo.getInstance().getUser().getKhmc();
            topTipText.setText(getResources().getString(R.string.trade_login_top_tip, khmc));
            topTipText.setOnClickListener(null);

            accountTipText.setVisibility(View.VISIBLE);
            accountLayout.setOnClickListener(null);
            bankNameText.setVisibility(View.VISIBLE);
            bankNumText.setText("");
            bankLayout.setOnClickListener(null);

            accountLockedLayout.setVisibility(View.GONE);
            accountLockedLayout.setOnClickListener(null);

            // 请求银行信息
            requestBankInfo();

            //资金账号
            accountText.setText(TradeRule.getHiddenAccount(UserInfo.getInstance().getUser().getMainCreditAccount()));


        } else {
            // When logged out, every header view becomes a link handled by menuClickListener, and
            // the bank name row is hidden.
            topTipText.setText("未开户，一分钟极速开户");
            topTipText.setOnClickListener(menuClickListener);

            accountTipText.setVisibility(View.GONE);
            accountText.setText("忘记资金账号？");
            accountLayout.setOnClickListener(menuClickListener);
            bankNameText.setVisibility(View.GONE);
            bankNumText.setText("忘记密码？");
            bankLayout.setOnClickListener(menuClickListener);

            accountLockedLayout.setVisibility(View.VISIBLE);
            accountLockedLayout.setOnClickListener(menuClickListener);

        }
    }

    private void requestBankInfo() {
        // Bank query with message id 1229 in RMB. completed matches the reply on this same id.
        TradeRequestBuilder builder = new TradeRequestBuilder((short) 1229, TradeRule.BZ.RMB.name());
        TradeRequest request = builder.build();
        // Sent asynchronously, and the reply is delivered to completed.
        sendRequest(new TradeNetworkRequest(request, 0, null, false));
    }

    @Override
    protected void completed(TradeResponse response) {
        // Only network responses whose header message id is 1229 are handled; other responses are
        // ignored.
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tnResponse = (TradeNetworkResponse) response;
            Logger.log("CreditTradeHandOfficeFragment", tnResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) tnResponse.getHeader().getmMsgId());
            if (tnResponse.getHeader().getmMsgId() == 1229) {  //银行信息查询
                BankBalanceResponse newResponse = new BankBalanceResponse(tnResponse);
                if (newResponse.isSuccess()) {
                    List<CreditBank> ret = newResponse.getBankList();
                    // Only the first bank in the list is shown. A failed reply, or a null or empty
                    // list, leaves the number blank.
                    if (ret != null && ret.size() > 0) {
                        final CreditBank bank = ret.get(0);
                        if (bank != null) {
                            // View changes are posted to the UI thread because completed receives
                            // network results.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bankNameText.setText(bank.getYhmc());
                                    bankNameText.setVisibility(View.VISIBLE);
                                    // The bank account number is masked by
                                    // TradeRule.getHiddenBankcode before display.
                                    bankNumText.setText(TradeRule.getHiddenBankcode(bank.getYhzh()));
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置第一个GridView
     */
    private void setupTopGrid() {
        // Default icons are matched to items by position. They are wrapped in an ArrayList because
        // the adapter may append padding icons, and a bare Arrays.asList list would throw on add.
        List<Integer> defaultIconList = new ArrayList<Integer>(Arrays.asList(
                R.drawable.ic_trade_hd_day_deal,
                R.drawable.ic_trade_hd_day_entrust,
                R.drawable.ic_trade_hd_history_deal,
                R.drawable.ic_trade_hd_history_entrust,
                R.drawable.ic_trade_hd_delivery_order,
                R.drawable.ic_trade_hd_bank_statement,
                R.drawable.pocket_grid_credit_security_paper_detail,
                R.drawable.pocket_grid_credit_finance_paper_detail,
                R.drawable.pocket_grid_credit_dbp_list,
                R.drawable.pocket_grid_credit_bd_list,
                R.drawable.pocket_grid_credit_account_assets,
                R.drawable.pocket_grid_credit_account_info
        ));
        // Unchecked cast of the filtered top-grid entries. A null result gives the adapter a count
        // of zero.
        menuItems = (List<TradeEntryGridItem>) presenter.filter(TradeConfigManager.getInstance().fetchCreditPocketBusinessQueryInfo(), true);
        MenuGridAdapter adapter = new MenuGridAdapter(menuItems, defaultIconList);
        topGridView.setAdapter(adapter);
        topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeEntryGridItem tradeEntryGridItem = menuItems.get(position);
                if (tradeEntryGridItem != null) {
                    // Records that the business transaction entry was tapped.
                    if (tradeEntryGridItem.getmMenuName() != null &&
                            tradeEntryGridItem.getmMenuName().equals("pocket_grid_businesstransaction")) {
                        businessMenuClicked = true;
                    }
                    // Logs the item's own event id before routing. A null route means nothing
                    // opens.
                    EMLogEvent.w(context, tradeEntryGridItem.getLogevent());
                    TradeRoute route = new TradeRouteBuilder(tradeEntryGridItem).resolve().build();
                    if (route != null) {
                        route.dispatch(activity);
                    }
                }
            }
        });
    }


    /**
     * 设置第二个GridView
     */
    private void setupBottomGrid() {
        // Declared final so the click listener can capture the same list the adapter shows.
        final List<TradeEntryGridItem> items = (List<TradeEntryGridItem>) presenter.filter(TradeConfigManager.getInstance().fetchCreditPocketBusinessDealInfo(), true);

        // A null or empty list hides the whole business handling section, and no adapter or
        // listener is installed.
        int count = items == null ? 0 : items.size();
        if (count <= 0) {
            businessHandlingLayout.setVisibility(View.GONE);
        } else {
            businessHandlingLayout.setVisibility(View.VISIBLE);
            List<Integer> defaultIconList = new ArrayList<Integer>(Arrays.asList(
                    R.drawable.ic_trade_hd_processing_function,
                    R.drawable.ic_trade_hd_password_modify,
                    R.drawable.ic_trade_hd_gem_resign,
                    R.drawable.ic_trade_hd_rebind_phone_num,
                    R.drawable.ic_trade_hd_third_save_change,
                    R.drawable.ic_trade_hd_bank_securities_transfer,
                    R.drawable.ic_trade_hd_base_info,
                    R.drawable.ic_trade_hd_valid_data_change,
                    R.drawable.ic_trade_hd_account_transfer
            ));
            MenuGridAdapter adapter = new MenuGridAdapter(items, defaultIconList);
            bottomGridView.setAdapter(adapter);
            bottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TradeEntryGridItem tradeGridMenu = items.get(position);
                    if (tradeGridMenu != null) {
                        if (tradeGridMenu.getmMenuName() != null &&
                                tradeGridMenu.getmMenuName().equals("pocket_grid_businesstransaction")) {
                            businessMenuClicked = true;
                        }
                        EMLogEvent.w(context, tradeGridMenu.getLogevent());
                        TradeRoute route = new TradeRouteBuilder(tradeGridMenu).resolve().build();
                        if (route != null) {
                            route.dispatch(activity);
                        }
                    }
                }
            });
        }
    }


    /**
     * Pairs each config item with a default icon at the same position.
     */
    private class MenuGridAdapter extends BaseAdapter {

        private List<TradeEntryGridItem> mItems;

        private List<Integer> mIconResIds;

        public MenuGridAdapter(List<TradeEntryGridItem> items, List<Integer> iconResIds) {
            mItems = items;
            mIconResIds = iconResIds;
            // Pads the caller's icon list in place so every item has a default. For example, 12
            // items and 9 icons gives 3 appended account_default_logo entries.
            int itemSize = mItems != null ? mItems.size() : 0;
            int iconSize = iconResIds != null ? iconResIds.size() : 0;

            if (itemSize > iconSize) {
                int moreCount = itemSize - iconSize;
                for (int i = 0; i < moreCount; i++) {
                    iconResIds.add(R.drawable.account_default_logo);
                }
            }
        }

        @Override
        public int getCount() {
            // A null list shows no cells.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return null and 0. The click listeners read their own lists by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemViewHolder holder = null;
            View view;

            // A new cell is inflated and its holder stored as the tag. Recycled cells reuse the
            // holder.
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.trade_hand_office_grid_item, parent, false);

                holder = new GridItemViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.hand_office_grid_item_img);
                holder.name = (TextView) view.findViewById(R.id.hand_office_grid_item_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridItemViewHolder) view.getTag();
            }

            TradeEntryGridItem item = mItems.get(position);

            String text = item.getmText();
            String iconUrl = item.getmIconUrl();
            // Empty or missing text is shown as a dash.
            holder.name.setText(TextUtils.isEmpty(text) ? "-" : text);


            // With an icon URL, the image loads remotely, using the position's default icon as the
            // fallback, or 0 when there is none. Without a URL, the default resource is set
            // directly.
            if (!TextUtils.isEmpty(iconUrl)) {
                // 如果获取到的iconList不为空, 则取对应位置图标
                int defaultIcon = 0;
                if (mIconResIds != null && mIconResIds.size() > position) {
                    defaultIcon = mIconResIds.get(position);
                }
                BitmapUtils.loadImage(iconUrl, holder.icon, defaultIcon);
            } else {
                if (mIconResIds != null && mIconResIds.size() > position) {
                    holder.icon.setImageResource(mIconResIds.get(position));
                }
            }

            return view;
        }

        private class GridItemViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
