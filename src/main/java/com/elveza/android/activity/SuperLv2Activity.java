/*
 * Shows the L2 tick table for one stock with a chart at the top, and opens buy and sell panels as
 * fragments in a bottom container. parseIntent resolves the stock, then initViews binds it and a
 * shared ChartDataHelper to the title chart fragment and the L2 table, whose activate and
 * inactivate calls follow onResume and onPause. Buy and sell go through openTrade to
 * openQuickTrade, which either hands a quick-trade URI to CustomURL or adds a trade fragment to
 * the back stack, sending the user to login first when needed; login results return through
 * onActivityResult. tradeFragment and accountFragment track the open panels: their close listeners
 * pop the back stack and clear them, and the back key is offered to them first.
 */
package com.elveza.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.stock.AccountInputListener;
import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.chart.ChartDataHelper;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.StockTitleChartFragment;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.ui.StockSuperL2Item;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.encode.TextEncoder;
import com.elveza.stock.bean.Stock;

/**
 * @Description: l2超级逐笔图数据界面
 */

public class SuperLv2Activity extends BaseActivity {

    private StockSuperL2Item stockL2Item; //l2表格

    private StockTitleChartFragment titleChartFragment; //右上角的图表
    private Stock stock; //股票选择的数据
    private ChartDataHelper stockChartHelper; //图表数据管理帮助类

    //交易相关
    private Fragment tradeFragment;
    /**
     * Non-null while an account panel added by openAccountFragment is open; tradeFragment above
     * likewise tracks the panel from openQuickTrade.
     */
    private Fragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_lv2);
        // A false result ends the screen before initViews, so the views are not bound when the
        // stock could not be read.
        if (!parseIntent(getIntent())) {
            Toast.makeText(this, "股票信息不存在!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initViews();
    }

    /**
     * With fromGuba set, both stockcode and stockname must be present in the URI data, otherwise
     * false; without it the stock comes from the "stock" extra, and false is returned only if
     * reading or casting that extra throws.
     */
    private boolean parseIntent(Intent intent) {
        //从股吧跳转时，从Uri中解析股票信息
        if (intent.getBooleanExtra("fromGuba", false)) {
            Uri data = intent.getData();
            if (data == null) {
                return false;
            }
            String stockCode = data.getQueryParameter("stockcode");
            String stockName = "";
            // An exception here leaves the name as "", which then fails the emptiness check and
            // returns false.
            try {
                stockName = data.getQueryParameter("stockname");
            } catch (Exception e) {
                //ignore, stock name loss
            }
            if (!TextUtils.isEmpty(stockName) && !TextUtils.isEmpty(stockCode)) {
                stock = new Stock(stockCode, stockName);
            } else {
                return false;
            }
        } else {
            try {
                stock = (Stock) intent.getSerializableExtra("stock");
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Close listener for the trade panel: pops the top back-stack entry at once and clears
     * tradeFragment, so the next openQuickTrade builds a fresh panel; with an empty back stack
     * nothing changes.
     */
    private AccountInputListener.CloseListener tradeCallback = new AccountInputListener.CloseListener() {
        @Override
        public void onClose() {
            try {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                    tradeFragment = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as tradeCallback, but clears accountFragment for the panel from openAccountFragment.
     */
    private AccountInputListener.CloseListener accountCallback = new AccountInputListener.CloseListener() {
        @Override
        public void onClose() {
            try {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                    accountFragment = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the chart and the L2 table that onPause stopped; exposure tracking is told only
        // when it is enabled.
        if (titleChartFragment != null) {
            titleChartFragment.activate();
        }

        if (stockL2Item != null){
            stockL2Item.activate();
        }

        if (ExposureTracker.getInstance().isEnabled()){
            ExposureTracker.getInstance().onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (titleChartFragment != null) {
            titleChartFragment.inactivate();
        }

        if (stockL2Item != null){
            stockL2Item.inactivate();
        }

        // Unlike onResume, the pause is reported without checking isEnabled.
        ExposureTracker.getInstance().onActivityPause(this);
    }

    //sell buy按钮点击埋点
    public void handleClickEvent(View view) {
        // Buy maps to openTrade(2) and sell to openTrade(1); both log the same event key.
        int id = view.getId();
        if (id == R.id.deal_buy) {
            openTrade(2);
            EMLogEvent.w(this, "l2sp.kmkm");
        } else if (id == R.id.deal_sell) {
            openTrade(1);
            EMLogEvent.w(this, "l2sp.kmkm");
        }
    }

    private void initViews() {
        // One ChartDataHelper is shared by the title chart fragment and the L2 table, so both draw
        // from the same chart data.
        stockChartHelper = new ChartDataHelper();
        stockL2Item = (StockSuperL2Item) findViewById(R.id.stock_l2_item);

        View backView = findViewById(R.id.nav_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.switch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToHorizontal();
            }
        });

        titleChartFragment = (StockTitleChartFragment) addFragment(R.id.title_chart, StockTitleChartFragment.class, "StockTitleChartFragment");
        titleChartFragment.setChartType(5);
        titleChartFragment.bindStock(stock);
        titleChartFragment.setChartHelper(stockChartHelper); //共享图表界面

        stockL2Item.bindStock(stock);
        stockL2Item.setChartHelper(stockChartHelper);
    }

    private Fragment addFragment(int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return FragmentUtil.addFragment(getSupportFragmentManager(), containerViewId, clazz, tag, -1, -1, false);
    }

    /**
     * 切换到横屏
     */
    public void switchToHorizontal() {
        // Does nothing without a stock; otherwise opens HorizontalSuperLv2Activity with the same
        // stock and ends this screen through superFinish.
        if (stock != null) {
            EMLogEvent.w(this, "l2sp.qhhp");
            Intent intent = new Intent(this, HorizontalSuperLv2Activity.class);
            intent.putExtra("stock", stock);
            startActivity(intent);
            superFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("StockActivity", resultCode + ">>>>>>>>>" + requestCode + ">>>" + data);

        // 100 and 101 are the buy and sell login requests from openQuickTrade (delegateType 1
        // gives 101, otherwise 100); 104 is the login from openAccountFragment.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    openTrade(2);
                } else if (resultCode == RESULT_CANCELED && (!hasAnyTradeAccount() || isTradeUserAvailable())) {
                    openTrade(2);
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    openTrade(1);
                } else if (resultCode == RESULT_CANCELED && (!hasAnyTradeAccount() || isTradeUserAvailable())) {
                    openTrade(1);
                }
                break;
            case 104:
                // Opens the account panel for the market returned in the result, only for stocks
                // that support trading.
                if (resultCode == RESULT_OK && stock.isSupportTrade()) {
                    String market = data.getStringExtra("stock_market");
                    openAccountFragment(market);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press goes first to the open trade panel, then the account panel; if neither
        // consumes it the screen finishes. Back is always consumed here, and repeats from a held
        // key fall through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Logger.info("onKeyDown KEYCODE_BACK getRepeatCount: " + event.getRepeatCount() + "  getEventTime: " + event.getEventTime());
            if (tradeFragment != null && ((StockInputListener) tradeFragment).onBackPressed()) {
                return true;
            } else if (accountFragment != null && ((AccountInputListener) accountFragment).onBackPressed()) {
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openTrade(int type) {
        // Prices stay empty when the title chart is absent. Type 2 becomes delegateType 0 (buy)
        // and type 1 becomes 1 (sell); any other type does nothing.
        String latestPrice = "";
        String limitUpPrice = "";
        String limitDownPrice = "";
        if (titleChartFragment != null) {
            latestPrice = titleChartFragment.getLatestPrice();
            limitUpPrice = titleChartFragment.getLimitUpPrice();
            limitDownPrice = titleChartFragment.getLimitDownPrice();
        }
        if (type == 2) {
            openQuickTrade(0, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestPrice, limitUpPrice, limitDownPrice);
            EMLogEvent.w(this, "fx.btn.buy");
        } else if (type == 1) {
            openQuickTrade(1, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestPrice, limitUpPrice, limitDownPrice);
            EMLogEvent.w(this, "fx.btn.sell");
        }
    }

    private void openAccountFragment(String market) {
        // An empty or null market returns without opening anything.
        if (TextUtils.isEmpty(market)) {
            return;
        }

        // With a usable trade user the panel is added at most once; otherwise login is started
        // with request code 104 and the market in its bundle, and onActivityResult calls back here
        // on success.
        if (isTradeUserAvailable()) {
            if (accountFragment == null) {
                try {
                    // The class comes from the TradeEntry module and is instantiated reflectively;
                    // it must be a Fragment implementing AccountInputListener, and any exception
                    // is only printed.
                    Class clazz = ModuleRouter.getModule(TradeEntry.class).getNewsActivity();
                    accountFragment = (Fragment) clazz.newInstance();
                    ((AccountInputListener) accountFragment).setCloseListener(accountCallback);
                    Bundle args = new Bundle();
                    args.putString("stock_market", market);
                    accountFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, accountFragment);
                    fragmentTransaction.addToBackStack(null);
                    // commitAllowingStateLoss does not throw if the activity state was already
                    // saved, which can be the case when this runs from onActivityResult.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("stock_market", market);
            bundle.putBoolean("isFromTradeAccount", true);
            ModuleRouter.startForResult(this, AppModuleConstants.TRADE, "login", bundle, 104);
        }
    }

    public void openQuickTrade(int delegateType, String stockMarket, String stockCode, String stockName, String latestPrice, String limitUpPrice, String limitDownPrice) {
        boolean isNewVersion = HomeConfig2.getInstance().isNewVersion(TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes()));
        if (!isNewVersion) {
            // Path used when HomeConfig2.isNewVersion is false for the encoded device id:
            // tab_position is "1" for sell and "0" otherwise, and the URI goes to CustomURL only
            // if it can handle it; name and prices are not passed here.
            String scheme = "dfcft://quicktrade";
            Uri.Builder builder = Uri.parse(scheme).buildUpon();
            builder.appendQueryParameter("tab_position", delegateType == 1 ? "1" : "0");
            builder.appendQueryParameter("stock_code", stockCode);
            builder.appendQueryParameter("stock_market", stockMarket);
            String url = builder.build().toString();
            if (CustomURL.canHandle(url)) {
                CustomURL.handle(url);
            }
        } else {
            // An existing account without an available user goes to login first; the panel is then
            // opened from onActivityResult.
            if (hasAnyTradeAccount() && !isTradeUserAvailable()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromTradeAccount", true);
                int requestCode = (delegateType == 1 ? 101 : 100);
                ModuleRouter.startForResult(this, AppModuleConstants.TRADE, "login", bundle, requestCode);
                return;
            }
            // Only one trade panel at a time: while one is open, a further buy or sell click does
            // nothing.
            if (tradeFragment == null) {
                try {
                    // HK markets use separate classes for sell and buy; all other markets,
                    // including a null market, use one class and rely on KEY_TRADE_TYPE to tell
                    // buy from sell.
                    if (stockMarket != null && stockMarket.startsWith("HK")) {
                        if (delegateType == 1) {
                            Class clazz = ModuleRouter.getModule(TradeEntry.class).getPositionActivity();
                            tradeFragment = (Fragment) clazz.newInstance();
                        } else {
                            Class clazz = ModuleRouter.getModule(TradeEntry.class).getEntrustActivity();
                            tradeFragment = (Fragment) clazz.newInstance();
                        }
                    } else {
                        Class clazz = ModuleRouter.getModule(TradeEntry.class).getQueryActivity();
                        tradeFragment = (Fragment) clazz.newInstance();
                    }

                    ((StockInputListener) tradeFragment).setCloseListener(tradeCallback);
                    Bundle args = new Bundle();
                    args.putInt("KEY_TRADE_TYPE", delegateType);//买卖状态：0买入、1卖出
                    args.putString("stock_code", stockCode);//股票代码
                    args.putString("stock_name", stockName);//股票名称
                    args.putString("stock_market", stockMarket);//证券市场
                    args.putString("KEY_STOCK_LATEST_PRICE", latestPrice);
                    args.putString("KEY_STOCK_LIMIT_UP_PRICE", limitUpPrice);
                    args.putString("KEY_STOCK_LIMIT_DOWN_PRICE", limitDownPrice);
                    args.putInt("GGT_FLAG", 0);
                    tradeFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, tradeFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A price picked in the queue goes to the open trade panel, as the stock screen's queue does. */
    public void onPriceSelected(String price) {
        // Does nothing when no trade panel is open.
        if (tradeFragment != null) {
            ((StockInputListener) tradeFragment).onPriceSelected(price);
        }
    }

    //切换股票
    public void updateStock(String stockCode) {
        // Only the open trade panel is told; this screen's own stock, chart and L2 table keep the
        // old stock.
        if (tradeFragment != null) {
            ((StockInputListener) tradeFragment).onStockChanged(stockCode);
        }
    }

    public boolean isTradeVisible() {
        // The account panel does not count; only a trade panel that exists and is visible gives
        // true.
        if (tradeFragment == null || !tradeFragment.isVisible()) {
            return false;
        } else {
            return true;
        }
    }
}
