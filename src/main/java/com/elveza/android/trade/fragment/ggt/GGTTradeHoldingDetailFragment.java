/*
 * Shows the details of one Hong Kong Connect holding, picked from a list passed in the fragment
 * arguments, and lets the user step through that list or jump to trading and quotes. loadArguments
 * runs in onCreate, so positionList and currentPosition are set before onActivityCreated binds the
 * views and calls refreshDetail. The prev and next buttons shift currentPosition and call
 * refreshDetail again, and refreshDetail updates selectedPosition, which the buy, sell and quote
 * actions read. Buy and sell build a quicktrade URL for the shared URL router; quote opens a stock
 * page. onResume closes the host activity once the logged-in user is gone or has changed.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.widget.MultiRowsTabLayout;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DisplayUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.ggt.GGTPosition;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

public class GGTTradeHoldingDetailFragment extends TradeBaseFragment implements View.OnClickListener {

    private TradeTitleBar titleBar;
    private MultiRowsTabLayout tabLayout;
    private GGTPosition selectedPosition;
    private List<GGTPosition> positionList;
    private ImageView switchPrevView, switchNextView;
    private TextView buyButton, sellButton, hqButton;
    /**
     * Key function of the user at creation time; onResume compares it with the current one to
     * notice a different login.
     */
    private String initialKeyFunc;

    /**
     * Used by openQuote only when non-null and when it knows the stock; otherwise the stock page
     * is opened directly.
     */
    private NearStockManager nearStockManager;

    /**
     * Index into positionList of the holding on screen. It defaults to 0 when the argument is
     * missing, and the prev and next clicks change it by one.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        initialKeyFunc = UserInfo.getInstance().getKeyFunc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null initialKeyFunc skips the comparison, so then only a missing user ends the
        // activity. Otherwise any later change of key function also finishes it, so details of the
        // previous account are not left on screen.
        if (!UserInfo.getInstance().isUserAvailable() || (initialKeyFunc != null && !initialKeyFunc.equals(UserInfo.getInstance().getKeyFunc()))) {
            mActivity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ggt_holding_detail;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar = (TradeTitleBar) mRootView.findViewById(R.id.layout_titlebar);
        titleBar.setTitle(mActivity.getResources().getString(R.string.trade_holding_detail_entry_title));
        titleBar.showLeftButton();
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClicked() {
                mActivity.onBackPressed();
            }
        });

        switchPrevView = (ImageView) mRootView.findViewById(R.id.operation_switch_prev);
        switchNextView = (ImageView) mRootView.findViewById(R.id.operation_switch_next);
        buyButton = (TextView) mRootView.findViewById(R.id.operation_buy);
        sellButton = (TextView) mRootView.findViewById(R.id.operation_sell);
        hqButton = (TextView) mRootView.findViewById(R.id.operation_hq);

        switchPrevView.setOnClickListener(this);
        switchNextView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        hqButton.setOnClickListener(this);

        tabLayout = (MultiRowsTabLayout) mRootView.findViewById(R.id.content_holding_detail);
        // refreshDetail needs the views found above, so it must come after them. It also needs the
        // list read in onCreate.
        refreshDetail();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The cast is unchecked; the list is taken as passed. If the key is absent it stays
            // null, and refreshDetail then shows nothing.
            positionList = (List<GGTPosition>) args.getSerializable("BUNDLE_KEY_POSITION_LIST");
            currentPosition = args.getInt("BUNDLE_KEY_POSITION", 0);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_switch_prev){
            // Clicks can only arrive while the button is enabled. refreshDetail disables prev at
            // index 0 and next at the last index, which keeps the index in range.
            currentPosition--;
            refreshDetail();
        }else if(v.getId() == R.id.operation_switch_next){
            currentPosition++;
            refreshDetail();
        }else if(v.getId() == R.id.operation_buy){
            openQuickBuy();
        }else if(v.getId() == R.id.operation_sell){
            openQuickSell();
        }else if(v.getId() == R.id.operation_hq){
            openQuote();
        }
    }


    private void refreshDetail(){

        // Prev is off at index 0 or below. For a list of 3, index 0 disables prev and enables
        // next, index 2 does the reverse, and index 1 enables both.
        if(currentPosition<=0){
            switchPrevView.setEnabled(false);
            switchPrevView.setClickable(false);
            switchPrevView.setImageResource(R.drawable.ic_bill_left_disable);
        }else{
            switchPrevView.setEnabled(true);
            switchPrevView.setClickable(true);
            switchPrevView.setImageResource(R.drawable.ic_bill_left);
        }

        // Next is off without a list or at the last index. A one-item list at index 0 gives 0 >=
        // 0, so both arrows are disabled.
        if(positionList==null || currentPosition>=(positionList.size()-1)){
            switchNextView.setEnabled(false);
            switchNextView.setClickable(false);
            switchNextView.setImageResource(R.drawable.ic_bill_right_disable);
        }else{
            switchNextView.setEnabled(true);
            switchNextView.setClickable(true);
            switchNextView.setImageResource(R.drawable.ic_bill_right);
        }

        // If the index is out of range, selectedPosition keeps its previous value, so the last
        // valid holding stays on screen.
        if(positionList !=null && currentPosition>=0 && currentPosition< positionList.size()){
            selectedPosition = positionList.get(currentPosition);
        }

        if(selectedPosition!=null){

            // The two arrays are parallel, 18 titles and 18 values. Cell 0 uses the stock name as
            // its title and the code as its value. Money values are rounded to 2 decimals and
            // prices to 3. The rest are passed as the raw strings from the position.
            List<MultiRowsTabLayout.Cell> inflates = MultiRowsTabLayout.CellFactory.createCells(new String[]{
                            selectedPosition.mZqmc,
                            getString(R.string.ggt_trade_holding_detail_title_reference_market_value),
                            getString(R.string.ggt_trade_holding_detail_title_reference_total_profit_and_lost),
                            getString(R.string.ggt_trade_holding_detail_title_reference_total_profit_and_lost_percentage),
                            getString(R.string.ggt_trade_holding_detail_title_reference_market_price),
                            getString(R.string.ggt_trade_holding_detail_title_reference_cost_price),
                            getString(R.string.ggt_trade_holding_detail_title_holding_amount),
                            getString(R.string.ggt_trade_holding_detail_title_share_amount),
                            getString(R.string.ggt_trade_holding_detail_title_available_amount),
                            getString(R.string.ggt_trade_holding_detail_title_share_freezing),
                            getString(R.string.ggt_trade_holding_detail_title_buy_thaw),
                            getString(R.string.ggt_trade_holding_detail_title_sell_freeze),
                            getString(R.string.ggt_trade_holding_detail_title_buy_in_transit),
                            getString(R.string.ggt_trade_holding_detail_title_sell_in_transit),
                            getString(R.string.ggt_trade_holding_detail_title_realtime_margin_of_sale),
                            getString(R.string.ggt_trade_holding_detail_title_type),
                            getString(R.string.ggt_trade_holding_detail_title_shareholder_account),
                            getString(R.string.ggt_trade_holding_detail_title_market_type)
                    },
                    new String[]{
                            selectedPosition.mZqdm,
                            BigDecimalUtils.format(selectedPosition.getZxsz(),2),
                            BigDecimalUtils.format(selectedPosition.getCkyk(),2),
                            BigDecimalUtils.formatPercent(selectedPosition.getYkbl()),
                            BigDecimalUtils.format(selectedPosition.getZxjg(),3),
                            BigDecimalUtils.format(selectedPosition.getCbjg(),3),
                            selectedPosition.getZqsl(),
                            selectedPosition.getGfye(),
                            selectedPosition.getKysl(),
                            selectedPosition.getDjsl(),
                            selectedPosition.getGfmrjd(),
                            selectedPosition.getGfmcdj(),
                            selectedPosition.getZtmr(),
                            selectedPosition.getZtmc(),
                            selectedPosition.getGfssmmce(),
                            selectedPosition.getZqlxsm(),
                            selectedPosition.getGgdm(),
                            selectedPosition.getScmc()
                    });

            // Cells 0 and 1 form the header row, with the name on the left and market value on the
            // right. They keep a title background and a 60dp minimum height. All other cells drop
            // the title background and use content padding with a 50dp minimum.
            for(int i=0;inflates!=null && i<inflates.size();i++){
                MultiRowsTabLayout.Cell c = inflates.get(i);
                if(i==0 || i ==1){
                    c.hideTitleBackground =false;
                    if(i==0){
                        c.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                    }else{
                        c.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                    }
                    c.titleContentSpacing = DisplayUtil.dipToPx(mActivity,9f);
                    c.layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    c.minHeight = DisplayUtil.dipToPx(mActivity,60f);
                }else {

                    c.hideTitleBackground = true;
                    c.contentPaddingLeft = DisplayUtil.dipToPx(mActivity, 15);
                    c.contentPaddingRight = DisplayUtil.dipToPx(mActivity, 10);

                    c.layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    c.minHeight = DisplayUtil.dipToPx(mActivity,50f);
                }

                // the first cell shows the stock name and code with swapped colors and larger text
                if(i==0){
                    c.valueColor = SkinManager.getSkinTheme().getColor(R.color.em_skin_color_17);
                    c.titleColor = SkinManager.getSkinTheme().getColor(R.color.em_skin_color_15_1);
                    c.titleTextSize=DisplayUtil.dipToPx(mActivity, 17);
                    c.valueTextSize=DisplayUtil.dipToPx(mActivity, 13);
                }else{
                    c.titleColor = SkinManager.getSkinTheme().getColor(R.color.em_skin_color_17);
                    c.valueColor = SkinManager.getSkinTheme().getColor(R.color.em_skin_color_15_1);
                    c.titleTextSize=DisplayUtil.dipToPx(mActivity, 14);
                    c.valueTextSize=DisplayUtil.dipToPx(mActivity, 14);

                }

            }

            // These run after the styling loop so they override its default value color. Index 2
            // is total profit and loss, and index 3 its percentage.
            setProfitColor(inflates.get(2),selectedPosition.getCkyk());
            setProfitColor(inflates.get(3),selectedPosition.getYkbl());

            // one style per row of the two-column grid
            List<MultiRowsTabLayout.RowStyle> cas = new ArrayList<MultiRowsTabLayout.RowStyle>();
            // 18 cells in 2 columns give 9 rows, so this count must change together with the
            // arrays above. Row 0 gets extra vertical padding, and rows 1 and 8 get an indented
            // top divider. Every row gets a bottom divider.
            for(int i=0;i<9;i++){
                MultiRowsTabLayout.RowStyle rowStyle = new MultiRowsTabLayout.RowStyle();
                rowStyle.autoHeight = true;
                rowStyle.backgroundColor= SkinManager.getSkinTheme().getColor(R.color.em_skin_color_5);
                if(i==0){
                    rowStyle.paddingTop= DisplayUtil.dipToPx(getContext(),15);
                    rowStyle.paddingBottom= DisplayUtil.dipToPx(getContext(),15);
                }
                if(i==1 || i==8){
                    rowStyle.topDividerHeight = 1;
                    rowStyle.topDividerMarginLeft= DisplayUtil.dipToPx(getContext(),10);
                    rowStyle.topDividerColor= SkinManager.getSkinTheme().getColor(R.color.em_skin_color_10);
                }
                rowStyle.bottomDividerHeight = 1;
                rowStyle.bottomDividerColor= SkinManager.getSkinTheme().getColor(R.color.em_skin_color_10);
                cas.add(rowStyle);
            }

            tabLayout.setColumnCount(2)
                    .setCells(inflates)
                    .setRowStyles(cas)
                    .apply();

        }
    }


    /**
     * Zero or a positive value gets one color and a negative value the other. An empty or
     * non-numeric value, such as a percentage with a trailing sign, leaves the color unchanged.
     */
    private void setProfitColor(MultiRowsTabLayout.Cell c, String value){
        if(c!=null && !TextUtils.isEmpty(value)){
            try {
                if(Double.valueOf(value)>=0){
                    c.valueColor = SkinManager.getSkinTheme().getColor(R.color.em_kb_skin_color_20);
                }else{
                    c.valueColor = SkinManager.getSkinTheme().getColor(R.color.em_kb_skin_color_19_1);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    private void openQuickBuy() {
        if (selectedPosition != null) {
            // The local stock database is searched by name and code. When it returns an entry, the
            // market code is taken from it. When it returns nothing, the market is derived from
            // the code alone through TradeRule.
            String items = StockDataBaseHelper.queryStock(mActivity, selectedPosition.mZqmc, selectedPosition.mZqdm);
            String market;
            if (!TextUtils.isEmpty(items)) {
                market = StockCodeUtil.getMarketCode(items);
            } else {
                market = TradeRule.getQuoteMarket(selectedPosition.mZqdm);
            }
            // tab_position 0 asks the quick-trade screen to open on its buy tab; openQuickSell
            // sends 1 instead.
            Uri.Builder builder = Uri.parse("dfcft://quicktrade").buildUpon();
            builder.appendQueryParameter("tradeflag", "ggt");
            builder.appendQueryParameter("stock_code", selectedPosition.mZqdm);
            builder.appendQueryParameter("stock_name", selectedPosition.mZqmc);
            builder.appendQueryParameter("stock_market", market);
            builder.appendQueryParameter("tab_position", "0");

            String url = builder.build().toString();
            // The URL is dispatched only if the router accepts it. Otherwise the click does
            // nothing.
            if (CustomURL.canHandle(url)) {
                CustomURL.handle(url);
            }
        }
    }

    /**
     * Same steps as openQuickBuy, differing only in tab_position, so a change to one should
     * usually be made in both.
     */
    private void openQuickSell() {
        if (selectedPosition == null) {
            return;
        }
        String items = StockDataBaseHelper.queryStock(mActivity, selectedPosition.mZqmc, selectedPosition.mZqdm);
        String market;
        if (!TextUtils.isEmpty(items)) {
            market = StockCodeUtil.getMarketCode(items);
        } else {
            market = TradeRule.getQuoteMarket(selectedPosition.mZqdm);
        }
        Uri.Builder builder = Uri.parse("dfcft://quicktrade").buildUpon();
        builder.appendQueryParameter("tradeflag", "ggt");
        builder.appendQueryParameter("stock_code", selectedPosition.mZqdm);
        builder.appendQueryParameter("stock_name", selectedPosition.mZqmc);
        builder.appendQueryParameter("stock_market", market);
        builder.appendQueryParameter("tab_position", "1");

        String url = builder.build().toString();
        if (CustomURL.canHandle(url)) {
            CustomURL.handle(url);
        }
    }

    private void openQuote(){

        if(selectedPosition!=null){

            String items = StockDataBaseHelper.queryStock(mActivity, selectedPosition.mZqmc, selectedPosition.mZqdm);
            // A database hit gives a full stock identifier. Without one, the identifier is built
            // by putting the derived market code in front of the stock code.
            if(!TextUtils.isEmpty(items)){
                Logger.debug(TAG, items + ">>>>>>>>hqBtnClick>>>>>>>>");
                if(nearStockManager!=null){
                    int pos = nearStockManager.getPosition(items);
                    if(pos>=0){
                        // Moving back one and then forward one returns the stock at pos. The
                        // manager is then positioned so the stock screen can page to its
                        // neighbours.
                        nearStockManager.setCurrentPosition(pos);
                        nearStockManager.getPreviousStock();
                        Stock stock = nearStockManager.getNextStock();
                        startStockActivity(nearStockManager, stock);
                    }else{
                        TradeRequestHelper.openStockPage(getActivity(), items, selectedPosition.mZqmc);
                    }
                }else{
                    TradeRequestHelper.openStockPage(getActivity(), items, selectedPosition.mZqmc);
                }
            }else{
                String market = TradeRule.getQuoteMarket(selectedPosition.mZqdm);
                String stockCode = market+selectedPosition.mZqdm;
                TradeRequestHelper.openStockPage(getActivity(),stockCode,selectedPosition.mZqmc);
            }
        }
    }

    protected void startStockActivity(NearStockManager nearStockManager, Stock stock) {
        try{
            Intent intent = new Intent();
            // The stock screen is named by class string, not by class reference. Its class is
            // therefore not checked at compile time, and a launch failure is caught below.
            intent.setClassName(mActivity, "com.elveza.android.activity.StockActivity");
            Bundle bundle = new Bundle();
            bundle.putSerializable("stock", stock);
            bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", nearStockManager);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }catch(Exception ex){

        }
    }

    @Override
    public boolean onBackPressed() {

        boolean hasHandled = false;
        // Only an open custom keyboard consumes the back press. Returning false lets the host
        // handle it as a normal back.
        if (KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().hide();
            hasHandled = true;
        }
        return hasHandled;
    }
}
