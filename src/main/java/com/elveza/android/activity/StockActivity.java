/*
 * Shows the detail screen for one stock at a time inside a ViewPager that reuses three StockItem
 * pages over an endless adapter, with neighbouring stocks taken from a NearStockManager list or
 * looked up in the stock database. Each page selection runs switchToStock, which rebinds the
 * current and adjacent pages, restarts looping socket jobs for market flags, warrants and the dock
 * index, and moves the chart-data listener so only the visible page feeds the title-bar price. A
 * bottom dock switches between normal, deal and margin bars. Trade taps either add a trade
 * fragment to the back stack or start a login screen for result, and onActivityResult maps each
 * request code back to the trade that was asked for. onCreate parses the launch intent before
 * building views, onResume selects the start page once, and onPause stops updates and persists the
 * deal mode.
 */
package com.elveza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.account.AccountSyncManager;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.stock.StockConstantsManager;
import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.StockPageFragment;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.listener.ShareItemListener;
import com.elveza.android.chart.ChartDataSource;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.dialog.DockDealDialog;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5008.MarketInfoFields;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.HuGuTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.RongZiRongQuanFlag;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.SanBanLayerType;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.SanBanTradeType;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.DataType;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.HuGangTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ShenGuTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5512.WarrantProtocol;
import com.elveza.android.share.ShareTextBuilder;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.activity.RemarkActivity;
import com.elveza.android.stockdetail.fragment.IndexPopupDialogFragment;
import com.elveza.android.stockdetail.fragment.chart.PriceBoardFragment;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.android.stockdetail.fragment.chart.StockTitleChartFragment;
import com.elveza.android.stockdetail.util.RemarkStore;
import com.elveza.android.stockdetail.util.StockTypeHelper;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.stocktable.activity.FluctuationSettingActivity;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.helper.QuoteTableHelper;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.ui.IndexBar;
import com.elveza.android.ui.ShareDialog;
import com.elveza.android.ui.StockItem;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.ptrlayout.base.PtrRefreshHandler;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.PageTracker;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.ShortcutUtil;
import com.elveza.android.util.TagSpan;
import com.elveza.android.util.TimeManager;
import com.elveza.android.util.ToastUtils;
import com.elveza.android.util.TradeNotice;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.log.LogUtils;
import com.elveza.config.GubaConfig;
import com.elveza.config.QAConfig;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.LoginConfig;
import com.elveza.service.trade.encode.TextEncoder;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.manager.RecentStockRecorder;
import com.elveza.stock.selfstock.SelfStockRemindHelper;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.ui.SelfStockImporter;
import com.elveza.stock.util.StockCodeUtil;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class StockActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		IndexPopupDialogFragment.OnIndexListener, IndexBar.OnTabSelectedListener {

	/**
	 * 标题栏双击：当前个股滚动到顶部
	 */
	class DoubleTapListener implements View.OnTouchListener {

		/**
		 * Taps counted since the last reset; together with the two timestamps it decides whether
		 * two ACTION_DOWN events form a double tap within 500 ms.
		 */
		private int tapCount = 0;
		private long firstTapTime = 0L;
		private long secondTapTime = 0L;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only finger-down events count, so a tap's move and up events never advance the
			// counter.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A first tap older than 500 ms is discarded by restarting the count, so this tap
				// becomes the new first tap; for example taps at 0 ms and 700 ms never scroll.
				if (firstTapTime != 0L && System.currentTimeMillis() - firstTapTime > 500L) {
					tapCount = 0;
				}

				// After the possible reset this is 1 for a fresh first tap or 2 for a candidate
				// double tap.
				tapCount++;

				if (tapCount == 1) {
					firstTapTime = System.currentTimeMillis();
				} else if (tapCount == 2) {
					secondTapTime = System.currentTimeMillis();

					// The check runs again here because the reset above only fires for gaps over
					// 500 ms; a gap of exactly 500 ms reaches this line, fails the test and just
					// resets.
					if (secondTapTime - firstTapTime < 500L) {
						getCurrentStockItem().scrollToTop();
					}

					// State is cleared after every second tap, hit or miss, so a third tap always
					// starts a new pair.
					resetTapState();
				}
			}
			// Returning true consumes every touch on the title's center part, so no other touch
			// handling on that view sees these events.
			return true;
		}

		private void resetTapState() {
			tapCount = 0;
			firstTapTime = 0L;
			secondTapTime = 0L;
		}
	}

	/**
	 * 分享截屏。
	 * <p>分享执行完后，请调用{@link StockActivity#recycleScreenshot()}方法释放截屏。</p>
	 */
	public static Bitmap screenshot;

	/**
	 * Shared by every instance through the static logDebug helper as well as by instance code.
	 */
	private static final LogUtils.Logger logger = LogUtils.getLogger("StockActivity");

	/**
	 * Read only on widget launches in parseIntent, where a true value with a logged-in user
	 * triggers an account sync refresh; the flag is then cleared.
	 */
	private static boolean pendingAccountRefresh = false;

	/**
	 * Turns a fractional change rate into a percentage; for example 0.012345 times 100 gives
	 * 1.2345, which the chart listener floors to "1.23".
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	/**
	 * Pages run over an adapter of Integer.MAX_VALUE positions when several stocks are shown,
	 * mapped onto three reused StockItem views by position % 3.
	 */
	private ViewPager viewPager;
	private EMPtrLayout ptrLayout;

	/**
	 * Wraps the title views: name, code with tags, price, remark tag and the HK refresh button.
	 */
	private TitleBar2 titleBar;
	private ViewGroup titleBarRoot;

	/**
	 * The stock on the visible page; switchToStock replaces it on each page change and most
	 * handlers read it without a null check.
	 */
	private Stock stock;
	/**
	 * Number of stocks the pager cycles through; 1 means a single page and no swiping. Set in
	 * parseIntent and forced to 1 in onResume when the neighbour list holds one entry or none.
	 */
	private int stockCount;
	/**
	 * The StockItem on the visible page; set by switchToStock and compared against in each item's
	 * isCurrent.
	 */
	private StockItem currentStockItem;
	/**
	 * Lets onResume position the pager only on the first resume, not after returning from other
	 * screens.
	 */
	private boolean firstLoad = true;
	/**
	 * Bottom tab label kept across page changes, so every page opens on the same tab; null lets
	 * each item pick its own default.
	 */
	private String currentBottomTab;

	/**
	 * 为 true 时只有一只股票，不允许左右滑动
	 */
	private boolean fromGuba = false;

	/**
	 * Either one or three items, built in initViews; switchToStock indexes it with position % 3.
	 */
	private ArrayList<StockItem> stockItems = new ArrayList<StockItem>();

	/**
	 * On each vertical scroll of a page, re-evaluates with the latest cached quote whether the
	 * title shows the price or the code.
	 */
	private StockItem.OnItemScrollListener itemScrollListener = new StockItem.OnItemScrollListener() {

		@Override
		public void onScrolled(int l, int t, int oldl, int oldt) {
			// Uses the cached quote fields and the field stock, so updateChange's stock check
			// always passes here.
			updateChange(stock, price, changeRate, priceTextColor);
		}
	};

	/**
	 * Default chart shown when a page binds; replaced by the KEY_STOCK_CHART_DEFAULT extra and
	 * forced to daily K for DDE launches.
	 */
	private StockChartGroupFragment.StockChart chartType = StockChartGroupFragment.StockChart.ONE_DAY;

	/**
	 * true:表示当前是通过股票代码的形式展示界面，相邻股票从数据库中查询
	 * false:表示当前是通过传入的股票列表展示界面
	 */
	private boolean pagingByStockCode = false;

	/**
	 * Ordered neighbour list with a current position; pager positions map into it by position %
	 * stockCount. It can be replaced by a manager passed in the intent.
	 */
	private NearStockManager nearStockManager = NearStockManager.newInstance();

	/**
	 * Set true by showGgtLabel once a connect flag arrives and reset in loadStockType; it makes
	 * the dock buy, sell and cancel buttons show a two-choice popup for HK and US stocks.
	 */
	private boolean isConnectStock; // 是否是沪港通、深港通

	/**
	 * Updated from the A-share flag query and reset to NON_RZRQ on each stock switch; it decides
	 * the margin tag, the margin deal dock and the credit items in the More menu.
	 */
	private RongZiRongQuanFlag marginFlag;//是否为融资融券标的
	/**
	 * 沪港通=1
	 * 深港通=2
	 * 港股通=3
	 */
	private int ggtFlag = 0;

	/**
	 * One request bundle reused by both flag queries; each build method clears it before
	 * refilling, so fields from the other query never leak in.
	 */
	private DataBundle socketRequest = new DataBundle();

	/**
	 * Opens an A-share trade screen in three steps. An unbound device gets the quick-trade deep
	 * link with tab 1 for sells and 0 otherwise. If trade accounts exist but none is usable, login
	 * is started for result with code 101 for sells or 100 for buys. Otherwise, only when no trade
	 * fragment is open, it adds one. Tracing a sell: login returns 101, onActivityResult calls
	 * showTradeByType(1), which calls back here with tradeType 1.
	 */
	public void showTradeFragment(int tradeType, String stockMarket, String stockCode, String stockNum, String stockName, String latestPrice, String limitUp, String limitDown) {
		if (!HomeConfig2.getInstance().isAccountBound(TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes()))) {
			// The deep link carries the tab, the code and the market as query parameters built by
			// Uri.Builder, so the values are encoded.
			String dfcftQuickTrade = Uri.parse("dfcft://quicktrade").buildUpon()
					.appendQueryParameter("tab_position", tradeType == 1 ? "1" : "0")
					.appendQueryParameter("stock_code", stockCode)
					.appendQueryParameter("stock_market", stockMarket).build().toString();
			// The link is opened only when CustomURL reports a handler for it; otherwise the tap
			// does nothing.
			if (CustomURL.canHandle(dfcftQuickTrade)) {
				CustomURL.handle(dfcftQuickTrade);
			}
		} else if (hasAnyTradeAccount() && !isTradeUserAvailable()) {
			Bundle accArgs = new Bundle();
			accArgs.putBoolean("isFromTradeAccount", true);
			// These codes pair with cases 100 and 101 in onActivityResult, which reopen this flow
			// as a buy or a sell.
			int requestCode = tradeType == 1 ? 101 : 100;
			ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "login", accArgs, requestCode);
		} else if (tradeFragment == null) {
			try {
				// The fragment class is chosen by market: an "HK" prefix picks the HK buy or sell
				// screen, a fund code the fund screen, and anything else the general trade screen.
				if (stockMarket != null && stockMarket.startsWith("HK")) {
					if (tradeType == 1) {
						tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getHkTradeSellFragmentClass().newInstance();
					} else {
						tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getHkTradeBuyFragmentClass().newInstance();
					}
				} else if (StockCodeUtil.isFundCode(stockNum)) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getFundTradeFragmentClass().newInstance();
				} else {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getTradeFragmentClass().newInstance();
				}
				((StockInputListener) tradeFragment).setCloseListener(tradeCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every screen gets the same argument keys; the price strings are "" until the first
			// quote arrives, as prepared by showTradeByType.
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_TRADE_TYPE", tradeType);
			bundle.putString("stock_code", stockCode);
			bundle.putString("stock_name", stockName);
			bundle.putString("stock_market", stockMarket);
			bundle.putString("KEY_STOCK_LATEST_PRICE", latestPrice);
			bundle.putString("KEY_STOCK_LIMIT_UP_PRICE", limitUp);// 涨停价
			bundle.putString("KEY_STOCK_LIMIT_DOWN_PRICE", limitDown);// 跌停价

			boolean isBonds = StockCodeUtil.isBonds(stockNum);
			bundle.putBoolean("isBonds", isBonds);// 标识是否为债券
			// Copies the connect flag 0 to 3 unchanged into GGT_FLAG; any other value leaves the
			// key out of the bundle.
			switch (ggtFlag) { //标识沪港通 深港通 港股通
				case 0:
					bundle.putInt("GGT_FLAG", 0);
					break;
				case 1:
					bundle.putInt("GGT_FLAG", 1);
					break;
				case 2:
					bundle.putInt("GGT_FLAG", 2);
					break;
				case 3:
					bundle.putInt("GGT_FLAG", 3);
					break;
				default:
					break;
			}
			tradeFragment.setArguments(bundle);

			// The fragment goes on the back stack so its close listener, and the back key through
			// it, can pop it with popBackStackImmediate.
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, tradeFragment);
			fragmentTransaction.addToBackStack(null);
			// commitAllowingStateLoss commits even after the state has been saved, avoiding
			// IllegalStateException at the cost of losing this transaction if the activity is
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogHelper.debug("StockActivity", resultCode + ">>>>>>>>>" + requestCode + ">>>" + data);
		// Codes 102 and 103 come from the HK/US login and are checked against HK/US accounts, the
		// others against A-share accounts. A result counts as success on RESULT_OK, or on cancel
		// unless accounts exist yet none is usable. For example, cancelling with no trade account
		// at all still counts as success.
		boolean loginSucceeded = (requestCode == 102 || requestCode == 103) ?
				(resultCode == RESULT_OK ||
						(resultCode == RESULT_CANCELED && !(hasAnyHKUSATradeAccount()
								&& !isHKUSATradeUserAvailable()))) :
				(resultCode == RESULT_OK ||
						(resultCode == RESULT_CANCELED && !(hasAnyTradeAccount()
								&& !isTradeUserAvailable())));

		if (loginSucceeded) {
			// Maps each login request code back to the action that started it, so the user lands
			// in the screen they asked for.
			switch (requestCode) {
				case 100:
					showTradeByType(2);
					break;
				case 101:
					showTradeByType(1);
					break;
				// Code 104 is shared by the A-share and HK/US cancel-order logins; the stock's
				// trade support decides which one to reopen, using the market echoed back in the
				// result.
				case 104:
					if (resultCode == RESULT_OK) {
						if (stock.isSupportTrade()) {
							showAccountTrade(data.getStringExtra("stock_market"));
						} else {
							showHkAccountTrade(data.getStringExtra("stock_market"));
						}
					}
					break;
				// Codes 106 to 111 mirror the request codes chosen in showTradeFragmentWithPrice,
				// and showTradeForStock maps them back to trade types 1, 0, 2, 3, 4 and 5.
				case 106:
					//普通买入
					showTradeForStock(1);
					break;
				case 107:
					//融资买入
					showTradeForStock(0);
					break;
				case 108:
					//买券还券
					showTradeForStock(2);
					break;
				case 109:
					//普通卖出
					showTradeForStock(3);
					break;
				case 110:
					//融券卖出
					showTradeForStock(4);
					break;
				case 111:
					//卖券还款
					showTradeForStock(5);
					break;

				//港美股交易
				case 102:
					showTradeByIntent(2);
					break;
				case 103:
					showTradeByIntent(1);
					break;
				// Code 112 comes from showMarginFragment and reopens the credit cancel-order
				// screen for the returned market.
				case 112: {
					if (resultCode == RESULT_OK) {
						String stockMarket = data.getStringExtra("stock_market");
						showMarginFragment(stockMarket);
					}
					break;
				}
				default:
					break;
			}
		}

		// Results that carry data are only checked for the compare or overlay search; the chosen
		// stock is applied to the current page's chart group.
		if (data != null) {
			// 处理走势图叠加或对比品种
			if (requestCode == REQUEST_SEARCH_COMPARE) {
				// Scrolls the page to the top first so the chart that receives the compare stock
				// is in view.
				currentStockItem.scrollToTop();
				Stock mCompareStock = (Stock) data.getSerializableExtra("stock");
				currentStockItem.getStockChartGroupFragment().setCompareStock(mCompareStock);
			} else if (requestCode == REQUEST_SEARCH_OVERLAY) {
				currentStockItem.scrollToTop();
				Stock mOverlayStock = (Stock) data.getSerializableExtra("stock");
				currentStockItem.getStockChartGroupFragment().setOverlayStock(mOverlayStock);
			}
		} else if (requestCode == 105 && resultCode == RESULT_OK) {
			titleBar.updateRemarkTag(stock.getStockNum());
		}
	}

	/**
	 * HK and US counterpart of showTradeFragment. With trading disabled it shows the trade notice.
	 * If HK/US accounts exist but none is usable, it starts the HK login with 103 for sells and
	 * 102 for buys. Otherwise it adds a buy fragment for tradeType 0 and a sell fragment for any
	 * other value, once.
	 */
	public void showTradeFragmentByType(int tradeType, String stockMarket, String stockCode, String stockName, String latestPrice, String limitUp, String limitDown) {
		if (!LoginConfig.getInstance().isTradeEnabled()) {
			TradeNotice.show(this, stock.isUSA(), tradeType, stockMarket, stockCode, stockName);
		} else if (hasAnyHKUSATradeAccount() && !isHKUSATradeUserAvailable()) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromTradeAccount", true);
			// Pairs with cases 102 and 103 in onActivityResult, which come back through
			// showTradeByIntent.
			int reqCode = tradeType == 1 ? 103 : 102;
			ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "hkLogin", bundle, reqCode);
		} else if (tradeFragment == null) {
			try {
				if (tradeType == 0) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getHkUsaBuyFragmentClass().newInstance();
				} else {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getHkUsaSellFragmentClass().newInstance();
				}
				((StockInputListener) tradeFragment).setCloseListener(tradeCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_TRADE_TYPE", tradeType);
			bundle.putString("stock_code", stockCode);
			bundle.putString("stock_name", stockName);
			bundle.putString("stock_market", stockMarket);
			bundle.putString("KEY_STOCK_LATEST_PRICE", latestPrice);
			bundle.putString("KEY_STOCK_LIMIT_UP_PRICE", limitUp);// 涨停价
			bundle.putString("KEY_STOCK_LIMIT_DOWN_PRICE", limitDown);// 跌停价
			tradeFragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, tradeFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Pops the newest back stack entry, which is the trade fragment added last, and clears the
	 * field only when something was popped; exceptions from the fragment manager are printed and
	 * ignored.
	 */
	private StockPageFragment.CloseListener tradeCallback = new StockPageFragment.CloseListener() {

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
	 * Same as tradeCallback but for the cancel-order and credit screens held in
	 * marginTradeFragment.
	 */
	private StockPageFragment.CloseListener marginTradeCallback = new StockPageFragment.CloseListener() {

		@Override
		public void onClose() {
			try {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStackImmediate();
					marginTradeFragment = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public boolean isTradeFragmentVisible() {
		// False both when no trade fragment exists and when one exists but is not visible.
		return tradeFragment != null && tradeFragment.isVisible();
	}

	/**
	 * Forwards a new stock number to an open trade fragment; does nothing when none is open.
	 */
	public void notifyTradeFragment(String stockNum) {
		if (tradeFragment != null) {
			((StockInputListener) tradeFragment).updateStockCode(stockNum);
		}
	}

	/**
	 * Saves the stock and, when present, the neighbour list, and also keeps the stock in the
	 * static NearStockManager.mStock, which parseIntent uses as a last fallback when neither the
	 * intent nor the bundle has one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logDebug("onSaveInstanceState" + stock);
		outState.putSerializable("stock", stock);
		NearStockManager.mStock = stock;
		if (!nearStockManager.isEmpty()) {
			outState.putParcelableArrayList("list", nearStockManager.getCopyArrayList());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Invalid when there is no stock, when its number or code is empty, or when no page count was
	 * derived.
	 */
	private boolean isStockInvalid() {
		return stock == null ||
				TextUtils.isEmpty(stock.getStockNum()) ||
				TextUtils.isEmpty(stock.getCode()) ||
				stockCount == 0;
	}

	/**
	 * Parses the intent before inflating any layout, so a launch that is bad, lacks a stock or
	 * throws while parsing finishes at once. initViews must run before loadIndexStock, because
	 * that binds titleChartFragment, which initDockViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");

		try {
			if (parseIntent(savedInstanceState)) {
				if (isStockInvalid()) {
					Toast.makeText(this, "股票信息不存在！", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} else {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}
		// Page tracking is keyed by stock number and stopped in onDestroy.
		PageTracker.getInstance().startTracking("StockActivity-" + stock.getStockNum(), this, 3);
		setContentView(R.layout.activity_stock_activity);

		initViews();

		LogHelper.debug("StockCode", "StockCode=" + stock);

		// The view event goes to the title bar root; onPageSelected sends the same event after
		// each swipe.
		EMLogEvent.w(titleBarRoot, "view.gegu", stock.getStockNum());

		// Registration lets onEvent(ShareBusEvent) receive share results; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		if (ExposureTracker.getInstance().isEnabled()) {
			ExposureTracker.getInstance().register(this);
		}

		// Binds the dock index chart for the first stock; later stocks reload it through
		// switchToStock.
		loadIndexStock();
	}

	/**
	 * 截取当前个股界面，股吧页签下会重试最多三次
	 */
	private void captureScreenshot(final ScreenshotCallback callback) {
		try {
			// Outside the stock-bar tab the capture runs on the calling thread and the callback
			// fires at once.
			if (!isBottomTabStockBar()) {
				screenshot = ShareUtils.captureScreen(this, titleBarRoot, currentStockItem.getRootLayout(), findViewById(R.id.bottomLayout));
				callback.onScreenshotReady();
				return;
			}

			// Only one stock-bar capture may run at a time; a request made while one runs returns
			// without ever calling its callback.
			if (!ScreenshotCallback.screenshotInProgress.compareAndSet(false, true)) {
				return;
			}

			// The share views are collected on the calling thread before the background job
			// starts.
			final List<View> viewsPendingShare = ShareUtils.collectShareViews(currentStockItem.getBottomView());

			new Job() {
				@Override
				protected State execute() {
					// Up to three attempts, 100 ms apart, stopping at the first that does not
					// throw; the callback then runs on the job's thread, not the UI thread.
					for (int i = 0; i < 3; i++) {
						try {
							screenshot = ShareUtils.captureScreen(StockActivity.this, titleBarRoot,
									currentStockItem.getRootLayout(), currentStockItem.getBottomView(), findViewById(R.id.bottomLayout), viewsPendingShare);
							callback.onScreenshotReady();

							break;
						} catch (Exception e) {
							logger.debug(e, e);
							SystemClock.sleep(100L);
						}
					}

					// The flag is cleared after the loop whether or not any attempt succeeded, so
					// the next request can run.
					ScreenshotCallback.screenshotInProgress.set(false);
					return State.success();
				}
			}.start();
		} catch (Exception e) {
			logger.debug("takeScreenShot error");
			logger.debug(e, e);
			// Clears the flag when setup fails, so a failed start does not block later captures.
			ScreenshotCallback.screenshotInProgress.set(false);
		}
	}

	private boolean isBottomTabStockBar() {
		// True only when the current page's bottom bar exists and its pressed button text equals
		// the stock-bar label.
		return currentStockItem != null && currentStockItem.getIndexBar() != null
				&& TextUtils.equals(currentStockItem.getIndexBar().getPressedButtonText(), "股吧");
	}

	/**
	 * Resolves the stock from the first matching launch source: notification extras, shortcut
	 * extras (which also reset the neighbours to this stock), a stock deep link (single-stock mode
	 * with an optional anchor), or else the "stock" extra. It falls back to the saved bundle and
	 * then to NearStockManager.mStock. It returns false only for a deep link with neither code nor
	 * name; a widget launch at the end can override the stock and list.
	 */
	private boolean parseIntent(Bundle bundle) {
		Intent intent = getIntent();
		// The anchor passed in the intent wins; the deep link's anchor parameter is read only when
		// this is null.
		anchor = intent.getSerializableExtra("STOCK_ACTIVITY_ANCHOR_KEY");

		// A caller can pass a whole neighbour list; otherwise the fresh manager created at field
		// initialisation is kept.
		NearStockManager temp = (NearStockManager) intent.getSerializableExtra("KEY_NEAR_STOCK_MANAGER");
		if (temp != null) {
			nearStockManager = temp;
		}

		fromGuba = intent.getBooleanExtra("fromGuba", false);
		// 从通知栏跳转过来
		String from = intent.getStringExtra("from");
		if (from != null && from.equals("notification")) {
			String code = intent.getStringExtra("stockcode");
			String name = intent.getStringExtra("stockname");
			if (name == null)
				name = "";

			stock = new Stock(code, name);
			//从快捷方式进入个股
		} else if (from != null && from.equals("shortcut")) {
			String code = intent.getStringExtra("stockcode");
			String name = intent.getStringExtra("stockname");
			if (name == null) {
				name = "";
			}

			stock = new Stock(code, name);

			nearStockManager.clean();
			nearStockManager.add(code, name);
		} else if (intent.getDataString() != null && intent.getDataString().startsWith("dfcft://stock?")) {
			fromGuba = true;
			Uri currentUrl = intent.getData();

			String stockCode = currentUrl.getQueryParameter("stockcode");
			String stockName = currentUrl.getQueryParameter("stockname");
			if (stockName == null) {
				// A missing name falls back to "".
				stockName = "";
			}

			// With no name and no code there is nothing to show, so onCreate finishes the
			// activity.
			if (TextUtils.isEmpty(stockName) && TextUtils.isEmpty(stockCode)) {
				return false;
			}

			stock = new Stock(stockCode, stockName);

			try {
				if (anchor == null) {
					// Integer.parseInt throws for a missing or non-numeric parameter, which is
					// caught below and leaves no anchor; values 0 to 3 pick a bottom tab, and any
					// other number leaves it null.
					int stockBarAnchor = Integer.parseInt(currentUrl.getQueryParameter("anchor"));
					switch (stockBarAnchor) {
						case 0:
							anchor = StockConstantsManager.Anchor.BOTTOM.STOCK_BAR;
							break;
						case 1:
							anchor = StockConstantsManager.Anchor.BOTTOM.INFO_NEWS;
							break;
						case 2:
							anchor = StockConstantsManager.Anchor.BOTTOM.INFO_NOTICE;
							break;
						case 3:
							anchor = StockConstantsManager.Anchor.BOTTOM.INFO_REPORT;
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
				anchor = null;
			}
		} else {
			stock = (Stock) intent.getSerializableExtra("stock");
		}

		if (stock == null && bundle != null) {
			stock = (Stock) bundle.getSerializable("stock");
		}
		if (stock == null) {
			stock = NearStockManager.mStock;
		}
		if (stock != null) {
			logDebug("stock:" + stock.getStockNum() + "," + stock.getStockName());
		}

		// Deep-link launches and fromGuba callers always get a single page without swiping.
		if (fromGuba) {
			stockCount = 1;
		} else {
			// The list is restored from the saved bundle only when the manager reports isNull; the
			// class loader must be set so the StockInfo parcelables can be read.
			if (nearStockManager.isNull() && bundle != null) {
				logDebug("restore NearStockManager");
				bundle.setClassLoader(NearStockManager.StockInfo.class.getClassLoader());
				ArrayList<NearStockManager.StockInfo> list = bundle.getParcelableArrayList("list");
				if (list != null) {
					nearStockManager.copy(list);
				}
			}

			// Without neighbours the list is built from the stock database, and later swipes keep
			// it filled through shiftNearStock.
			if (nearStockManager.getCount() == 0) {
				NearStockHelper.initNearStocks(nearStockManager, stock);
				pagingByStockCode = true;
			}

			stockCount = nearStockManager.getCount();
		}

		logDebug("STOCK_COUNT:" + stockCount);

		// 判断是否是资金流向进入个股
		if (intent.getBooleanExtra("FromMoneyFlowList", false)) {
			logDebug("from Zijin");
		}
		Serializable serialStockChartDefault = intent.getSerializableExtra("KEY_STOCK_CHART_DEFAULT");
		// The extra is applied only when it is a chart enum value; anything else keeps the current
		// default.
		if (serialStockChartDefault != null && serialStockChartDefault instanceof StockChartGroupFragment.StockChart) {
			chartType = (StockChartGroupFragment.StockChart) serialStockChartDefault;
		}

		// A DDE launch overrides any chart extra with the daily K chart.
		if (intent.getBooleanExtra("FromDDEList", false)) {
			logDebug("from DDE");
			//从DDE进入个股 固定进入日K
			chartType = StockChartGroupFragment.StockChart.KLINE_DAY;
		}
		//处理由widget进入个股的情况
		String action = intent.getAction();
		// Widget launches arrive as ACTION_VIEW with from="widget" in the extras and rebuild the
		// neighbour list from parallel code and name arrays, starting at the given position.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String extraFrom = extras.getString("from");
				String[] codes = extras.getStringArray("stockCodes");
				String[] names = extras.getStringArray("stockNames");
				int position = extras.getInt("position");

				if (extraFrom != null && extraFrom.equals("widget")) {
					PhoneBindChecker.check();
					AppSession.setExiting(true);

					nearStockManager.clean();
					for (int i = 0; i < codes.length; i++) {
						nearStockManager.add(codes[i], names[i]);
					}
					nearStockManager.setCurrentPosition(position);
					stock = nearStockManager.getStockAt(position);
					stockCount = nearStockManager.getCount();
					// The widget list is fixed, so paging stops querying the database for more
					// neighbours.
					pagingByStockCode = false;
					StockDataBaseHelper.getInstance().updateStockTableData(this);

					if (pendingAccountRefresh && AccountManager.isLogin()) {
						AccountSyncManager.getInstance().refresh();
					}

					pendingAccountRefresh = false;
				}
			}
		}
		// Every path except the empty deep link reaches here; onCreate still rejects a stock that
		// turns out invalid.
		return true;
	}

	/**
	 * 初始化标题栏、个股页面及底部栏
	 */
	private void initViews() {
		// Views must exist before the first onResume positions the pager and selects a page.
		ptrLayout = (EMPtrLayout) findViewById(R.id.ptr_frame_layout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		titleBarRoot = (ViewGroup) findViewById(R.id.titlebar_root);
		titleBar = new TitleBar2(titleBarRoot);
		titleBar.setRightClickListener(this);
		titleBar.setLeftClickListener(this);

		titleBar.setTouchListener(new DoubleTapListener());

		// 多只股票时循环复用三个页面
		int stockItemCount = stockCount > 1 ? 3 : 1;
		int[] stockItemResIds = new int[]{R.id.stock_item_bottom_container_id_0, R.id.stock_item_bottom_container_id_1, R.id.stock_item_bottom_container_id_2};
		for (int i = 0; i < stockItemCount; i++) {
			StockItem stockItem = new StockItem(this, stockItemResIds[i]) {
				@Override
				public Object getAndConsumeAnchor() {
					// Returns the pending anchor once and clears it, so only the first page bound
					// after launch jumps to the requested tab.
					Object consumed = anchor;
					anchor = null;

					return consumed;
				}

				@Override
				public boolean isCurrent() {
					return currentStockItem == this;
				}
			};
			stockItem.setOnToFullScreenButtClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFullScreen();
				}
			});

			stockItem.setStockItemScrollMode(2);

			stockItems.add(stockItem);
		}

		// Each item gets the full list so it can see the other pages, and every item reports
		// scrolls to itemScrollListener.
		for (StockItem item : stockItems) {
			item.setSiblings(stockItems);
			item.setStockItemOnScrollListner(itemScrollListener);
		}

		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setKeepHeaderWhenRefresh(true);
		ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh may start only when the visible page cannot scroll further up,
				// that is when it is at the top.
				return !currentStockItem.canScrollVertically(-1);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				EMLogEvent.w(StockActivity.this, "fx.pullrefresh");
				refreshData();
			}
		});
		viewPager.setOnPageChangeListener(this);
		final int tabCount = stockItemCount;
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// Integer.MAX_VALUE positions make swiping effectively endless in both directions;
				// onResume starts near the middle.
				return tabCount != 1 ? Integer.MAX_VALUE : 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Position 7, for example, maps to item 1; adjacent positions always hit different
				// items.
				StockItem item = stockItems.get(position % 3);

				// Items are added only once and destroyItem never removes them, so the three views
				// stay attached and are reused.
				if (item.getParent() == null) {
					container.addView(item, 0);
				}

				// Keeps each page on the shared bottom tab as it comes into view.
				item.selectBottomTab(currentBottomTab);

				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only requests a layout; the item stays in the container for reuse.
				container.requestLayout();
			}
		});
		initDockViews();
	}

	/**
	 * Hands stock, count, neighbour list, paging mode and the current chart to the landscape
	 * activity and finishes this one, so only one of the two stays in the task.
	 */
	public void openFullScreen() {
		Intent intent = new Intent(StockActivity.this, HorizontalStockActivity.class);
		intent.putExtra("stock", stock);
		intent.putExtra("count", stockCount);
		intent.putExtra("fromGuba", fromGuba);
		intent.putExtra("noclearcache", getIntent().getBooleanExtra("noclearcache", false));
		intent.putExtra("KEY_NEAR_STOCK_MANAGER", nearStockManager);
		intent.putExtra("KEY_PAGING_BY_STOCK_CODE", pagingByStockCode);
		intent.putExtra("key_is_show_stock_navigation", getIntent().getBooleanExtra("key_is_show_stock_navigation", false));
		if (currentStockItem != null) {
			StockChartGroupFragment currentFragment = currentStockItem.getStockChartGroupFragment();
			intent.putExtra("KEY_STOCK_CHART_DEFAULT", currentFragment.getCurrentChart());
		}
		startActivity(intent);
		superFinish();
	}

	@Override
	public void startProgress() {
	}

	/**
	 * Set by refreshData and cleared by closeProgress, so the pull-to-refresh header is completed
	 * at most once per pull, whether by the 400 ms timer or by a page change.
	 */
	private boolean progressPending = false;

	@Override
	public boolean closeProgress() {
		try {
			if (currentStockItem != null && progressPending) {
				progressPending = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ptrLayout.refreshComplete();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the visible page's updates, which onPause stopped through inactivate.
		if (currentStockItem != null) {
			currentStockItem.activate();
			currentStockItem.onResumed();
		}
		boolean isRefresh = false;
		// 第一次加载数据
		if (firstLoad && stock != null) {
			firstLoad = false;
			logDebug("StockActivity_FirstNet_Request_Start");
			currentBottomTab = null;
			// The start index is the stock's slot in the neighbour list (0 if absent), shifted to
			// the middle of the adapter. With stockCount 3, Integer.MAX_VALUE/3/2*3 = 1073741823,
			// so slot 1 gives position 1073741824, and 1073741824 % 3 = 1 points back at the same
			// slot.
			int startPosition = nearStockManager.getPosition(stock.getStockNum());
			startPosition = startPosition >= 0 ? startPosition : 0;
			//初始化的viewPager加载的是中间那块view
			startPosition += viewPager.getAdapter().getCount() / stockCount / 2 * stockCount;
			viewPager.setCurrentItem(startPosition, false);
			// With one stock the pager stays on item 0, so the page is selected explicitly, and
			// isRefresh prevents a second selection below.
			if (stockCount == 1) {
				onPageSelected(0);
				isRefresh = true;
			}
		}

		/*刷新自选股图标*/
		if (stock != null) {
			boolean plusEnable = SelfStockManager.getInstance().isInitSuccess();
			boolean hasSelectedTopSelfStock = SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true);
			updateSelfStockIcon(plusEnable, hasSelectedTopSelfStock);
		}
		// Checked on every resume, so a single-stock screen rebinds its page each time it returns
		// to the foreground.
		if (nearStockManager.getCount() <= 1) {
			stockCount = 1;
			if (!isRefresh) {
				onPageSelected(0);
			}
		}
		// Registered on each resume and unregistered in onPause, so watchlist broadcasts are only
		// handled while visible.
		registerStockReceiver();

		//重新激活，保持数据更新
		if (titleChartFragment != null && titleChartFragment.getStock() != null) {
			titleChartFragment.setActive(false);
			titleChartFragment.activate();
		}
	}

	@Override
	protected void onPause() {
		// Stops the page's updates, the watchlist receiver and the index chart so nothing updates
		// in the background.
		QuoteTableHelper.getInstance().stop();

		if (currentStockItem != null) {
			currentStockItem.inactivate();
		}
		try {
			// Unregistering throws if the receiver is not registered; that exception is ignored.
			LocalBroadcastUtil.unregisterReceiver(this, stockChangeReceiver);
		} catch (Exception e) {
		}
		if (titleChartFragment != null) {
			titleChartFragment.inactivate();
		}
		if (indexPopupDialog != null && indexPopupDialog.isVisible()) {
			indexPopupDialog.dismiss();
		}

		// The dock mode is persisted so the next StockActivity opens in the same deal mode; the
		// type is written only while in deal mode.
		PrefsUtil.put("isInDealMode", isInDealMode);
		if (isInDealMode) {
			PrefsUtil.put("dealModeType", dealModeType);
		}
		super.onPause();
	}

	/**
	 * Handles the local "INIT_SUCCESS" broadcast by refreshing the dock watchlist button once the
	 * watchlist manager is ready.
	 */
	final BroadcastReceiver stockChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean plusEnable = SelfStockManager.getInstance().isInitSuccess();
			boolean hasSelectedTopSelfStock = SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true);
			updateSelfStockIcon(plusEnable, hasSelectedTopSelfStock);
		}
	};

	//注册自选股初始化完成广播
	private void registerStockReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("INIT_SUCCESS");
		LocalBroadcastUtil.registerReceiver(this, stockChangeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Releases the shared screenshot so the bitmap does not outlive the screen.
		recycleScreenshot();

		EventBus.getDefault().unregister(this);

		ExposureTracker.getInstance().unregister(this);
		PageTracker.getInstance().stopTracking(this);
		super.onDestroy();
	}

	/**
	 * Recycles the shared screenshot once, nulls it and clears the bitmap kept in
	 * StockConstantsManager; called on destroy and on every stock switch.
	 */
	public static void recycleScreenshot() {
		if (screenshot != null && !screenshot.isRecycled()) {
			screenshot.recycle();
		}
		screenshot = null;
		StockConstantsManager.clearShareBitmap();
	}

	private void onStockSwitched() {
	}

	// 处理按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only the first back event is handled here, and it is always consumed. An open popup is
		// dismissed first, then an open trade fragment or margin fragment may handle it, and only
		// otherwise does the activity finish.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			logger.debug("onKeyDown KEYCODE_BACK getRepeatCount: " + keyEvent.getRepeatCount() + "  getEventTime: " + keyEvent.getEventTime());
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else if (tradeFragment != null && ((StockInputListener) tradeFragment).onBackPressed()) {
			} else if (marginTradeFragment != null && ((StockPageFragment) marginTradeFragment).onBackPressed()) {
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * EventBus calls this for each share result; only type 0 events are logged, and platform 2
	 * also records a success event.
	 */
	public void onEvent(ShareBusEvent event) {
		if (event != null && event.getType() == 0) {
			logger.debug("platform==>>>" + event.getPlatform());
			if (2 == event.getPlatform()) {
				EMLogEvent.w(this, "share.gg.weixin.succeed");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the title bar buttons: the right button opens search by class name, the left
		// button finishes, and the full-screen button opens the landscape view.
		int id = v.getId();
		if (id == R.id.right_button) {
			EMLogEvent.w(this, "fx.nav.search");
			Intent intent = new Intent();
			intent.setClassName(StockActivity.this, "com.elveza.android.berlin.activity.SearchActivity");
			startActivity(intent);

		} else if (id == R.id.left_button) {
			finish();

		} else if (id == R.id.btn_full_screen) {
			openFullScreen();
		}
	}

	/**
	 * Converts the dock's buy (2) or sell (1) into showTradeFragment types 0 and 1; any other
	 * value does nothing. Prices fall back to "" until the first quote sets price.
	 */
	private void showTradeByType(int tradeType) {
		String latestPrice = "";
		String limitUp = "";
		String limitDown = "";
		if (price != null) {
			latestPrice = price;
			limitUp = limitUpPrice;
			limitDown = limitDownPrice;
		}
		if (tradeType == 2) {
			//买入
			showTradeFragment(0, stock.getStockMarketStr(), stock.getCode(), stock.getStockNum(), stock.getStockName(), latestPrice, limitUp, limitDown);
			EMLogEvent.w(this, "fx.btn.buy");
		} else if (tradeType == 1) {
			//卖出
			showTradeFragment(1, stock.getStockMarketStr(), stock.getCode(), stock.getStockNum(), stock.getStockName(), latestPrice, limitUp, limitDown);
			EMLogEvent.w(this, "fx.btn.sell");
		}
	}

	/**
	 * Feeds the margin trade flow with the same price fallback; tradeType passes through unchanged
	 * as 0 to 5.
	 */
	private void showTradeForStock(int tradeType) {
		String latestPrice = "";
		String limitUp = "";
		String limitDown = "";
		if (price != null) {
			latestPrice = price;
			limitUp = limitUpPrice;
			limitDown = limitDownPrice;
		}
		showTradeFragmentWithPrice(tradeType, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestPrice, limitUp, limitDown);
	}

	/**
	 * Opens A-share cancel order. An unbound device gets the quick-trade link at tab 2, and an
	 * empty market does nothing. Without a usable trade login, login starts with code 104,
	 * carrying the market so onActivityResult can pass it back here. Otherwise the cancel-order
	 * fragment is added once.
	 */
	private void showAccountTrade(String stockMarket) {
		if (!HomeConfig2.getInstance().isAccountBound(TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes()))) {
			String dfcftQuickTrade = Uri.parse("dfcft://quicktrade").buildUpon()
					.appendQueryParameter("tab_position", "2")
					.build().toString();

			if (CustomURL.canHandle(dfcftQuickTrade)) {
				CustomURL.handle(dfcftQuickTrade);
			}

		} else if (!TextUtils.isEmpty(stockMarket)) {
			if (!isTradeUserAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("stock_market", stockMarket);
				bundle.putBoolean("isFromTradeAccount", true);
				ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "login", bundle, 104);
			} else {
				if (marginTradeFragment == null) {
					try {
						marginTradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getCancelOrderFragmentClass().newInstance();
						((StockPageFragment) marginTradeFragment).setCloseListener(marginTradeCallback);
						Bundle bundle = new Bundle();
						bundle.putString("stock_market", stockMarket);
						marginTradeFragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, marginTradeFragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * HK/US cancel order; it shares request code 104 with showAccountTrade, and onActivityResult
	 * tells them apart by stock.isSupportTrade.
	 */
	private void showHkAccountTrade(String stockMarket) {
		if (!LoginConfig.getInstance().isTradeEnabled()) {
			TradeNotice.show(this, stock.isUSA());
		} else if (!TextUtils.isEmpty(stockMarket)) {
			if (!isHKUSATradeUserAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("stock_market", stockMarket);
				bundle.putBoolean("isFromTradeAccount", true);
				ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "hkLogin", bundle, 104);
			} else {
				if (marginTradeFragment == null) {
					try {
						marginTradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getHkUsaCancelOrderFragmentClass().newInstance();
						((StockPageFragment) marginTradeFragment).setCloseListener(marginTradeCallback);
						Bundle bundle = new Bundle();
						bundle.putString("stock_market", stockMarket);
						marginTradeFragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, marginTradeFragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Opens the HK or US trade link on tab 3; availability is checked on the link without the
	 * login flag, and the handled link adds islogin=1.
	 */
	private void openTradeUrlDetail(boolean isHk) {
		if (!LoginConfig.getInstance().isTradeEnabled()) {
			TradeNotice.show(this, stock.isUSA());
		} else if (isHk) {
			if (CustomURL.canHandle("dfcft://hktrade?tab_position=3&sub_tab_position=0")) {
				CustomURL.handle("dfcft://hktrade?tab_position=3&sub_tab_position=0&islogin=1");
			}
		} else {
			if (CustomURL.canHandle("dfcft://usatrade?tab_position=3&sub_tab_position=0")) {
				CustomURL.handle("dfcft://usatrade?tab_position=3&sub_tab_position=0&islogin=1");
			}
		}
	}

	/**
	 * Opens the HK or US trade link on tab 0 with the current stock's number and name appended as
	 * query values.
	 */
	private void openTradeUrl(boolean isHk) {
		if (!LoginConfig.getInstance().isTradeEnabled()) {
			TradeNotice.show(this, stock.isUSA());
		} else if (isHk) {
			if (CustomURL.canHandle("dfcft://hktrade?tab_position=0&sub_tab_position=0")) {
				CustomURL.handle("dfcft://hktrade?tab_position=0&sub_tab_position=0&islogin=1&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
			}
		} else {
			if (CustomURL.canHandle("dfcft://usatrade?tab_position=0&sub_tab_position=0")) {
				CustomURL.handle("dfcft://usatrade?tab_position=0&sub_tab_position=0&islogin=1&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
			}
		}
	}

	/**
	 * Unlike showTradeByType it passes price and the limit strings as they are, so they may be
	 * null before the first quote.
	 */
	private void showTradeByIntent(int tradeType) {
		if (tradeType == 2) {
			//买入
			EMLogEvent.w(this, "fx.btn.buy");
			showTradeFragmentByType(0, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), price, limitUpPrice, limitDownPrice);
		} else if (tradeType == 1) {
			//卖出
			EMLogEvent.w(this, "fx.btn.sell");
			showTradeFragmentByType(1, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), price, limitUpPrice, limitDownPrice);
		}
	}

	/**
	 * Logs the tap and delegates to the inherited shortcut helper with the stock's code.
	 */
	private void openZhiShuBao() {
		EMLogEvent.w(this, "fx.btn.zhishubao");
		openShortcutForZhiShuBao(this, stock.getCode());
	}

	private boolean isGangGuOrUsa() {
		return stock.isGangGu() || stock.isUSA();
	}

	/**
	 * Cached from the chart listener: changeRate is a two-decimal percent without "%" or the empty
	 * marker, and price is the latest or last-close text. They feed the title, trade screens,
	 * price alerts and shares.
	 */
	private String changeRate;
	private String price;
	private int priceTextColor;

	private String changeValue;
	/**
	 * Previous pager position; 0 means no page has been selected yet, so the first selection logs
	 * no swipe.
	 */
	private int lastPageIndex;

	/**
	 * A single popup reference shared by the trade popup and the dock menus; the back key and
	 * showPostPopup dismiss it.
	 */
	private PopupWindow popupWindow;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Order matters: the old page stops and any open trade screen closes, the neighbour list
	 * shifts if paging by code, and only then does switchToStock read the list and bind pages.
	 * Finally the dock icon is refreshed and the swipe direction is logged.
	 */
	@Override
	public void onPageSelected(int position) {
		logDebug("onPageSelected:" + position);

		if (currentStockItem != null) {
			closeProgress();
			currentStockItem.inactivate();
		}

		// Trade screens belong to the old stock, so they close when swiping is possible.
		if (stockCount != 1) {
			if (tradeFragment != null && tradeCallback != null) {
				tradeCallback.onClose();
			}
			if (marginTradeFragment != null && marginTradeCallback != null) {
				marginTradeCallback.onClose();
			}
		}

		// Paging by code keeps only three database neighbours, so the far one is replaced before
		// the pages are bound.
		if (pagingByStockCode) {
			if (nearStockManager.getCount() == 0) {
				NearStockHelper.initNearStocks(nearStockManager, stock);
			}
			NearStockHelper.shiftNearStock(nearStockManager, position);
		}

		switchToStock(position);

		updateSelfStockIcon(SelfStockManager.getInstance().isInitSuccess(), SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true));

		// A smaller position than before is logged as a right swipe, a larger one as a left swipe;
		// equal positions log nothing.
		if (lastPageIndex != 0) {
			if (position < lastPageIndex) {
				LogHelper.info("", "move to right");
				EMLogEvent.w(this, "fx.rightscroll");
				EMLogEvent.w(titleBarRoot, "view.gegu", stock.getStockNum());
			} else if (position > lastPageIndex) {
				LogHelper.info("", "move to left");
				EMLogEvent.w(this, "fx.leftscroll");
				EMLogEvent.w(titleBarRoot, "view.gegu", stock.getStockNum());
			}
		}

		lastPageIndex = position;
	}

	/**
	 * With several stocks it first takes the stock at position % stockCount, refreshes the dock,
	 * clears the old price and reloads the index chart. Then it moves the chart-data listener to
	 * the new current page, retitles the bar, restarts the flag and warrant jobs, records the
	 * stock as recent, rebinds both neighbour pages, and binds and activates the current page.
	 */
	private void switchToStock(int position) {
		if (stockCount > 1) {
			// This local shadows the field until it is copied into this.stock, and a null slot
			// leaves the previous stock in place.
			Stock stock = nearStockManager.getStockAt(position % stockCount);
			if (stock != null) {
				this.stock = stock;

				updateDockForStock(stock);

				// Clears the previous stock's price so no trade screen or share picks it up before
				// the new quote arrives.
				clearPriceLabel();

				loadIndexStock();
			}
		}

		//解注册前一个走势的监听器
		if (currentStockItem != null && currentStockItem.getStockChartGroupFragment() != null && currentStockItem.getStockChartGroupFragment().getChartDataSource() != null) {
			// The listener is removed from the old page before currentStockItem changes, so the
			// title only follows the visible page.
			currentStockItem.getStockChartGroupFragment().getChartDataSource().removeListener(chartDataListener);
		}

		currentStockItem = stockItems.get(position % 3);

		// Drops any screenshot of the previous stock so it cannot be shared for this one.
		recycleScreenshot();

		SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), false);

		titleBar.setTitle(stock.getStockName());
		titleBar.hidePrice();
		titleBar.setCode(stock.getCode());
		titleBar.updateRemarkTag(stock.getStockNum());
		titleBar.updateRefreshButton();

		// Restarts the market flag job and the warrant job for the new stock; both cancel their
		// previous loops.
		loadStockType();
		loadRelevantWarrants();
		onStockSwitched();

		//记录最近浏览过的股票
		RecentStockRecorder.getInstance().add(stock.getStockNum(), stock.getStockName());

		if (stockCount > 1) {
			// The neighbours sit at position ± 1 modulo 3 for items and modulo stockCount for
			// stocks. For position 1073741824 and stockCount 3, items 0 and 2 get stocks 0 and 2.
			StockItem item0 = stockItems.get((position - 1) % 3);
			StockItem item2 = stockItems.get((position + 1) % 3);

			Stock stock0 = nearStockManager.getStockAt((position - 1) % stockCount);
			Stock stock2 = nearStockManager.getStockAt((position + 1) % stockCount);

			// The neighbour pages lose the listener too, because either may have been current
			// before the swipe.
			if (item0.getStockChartGroupFragment() != null && item0.getStockChartGroupFragment().getChartDataSource() != null) {
				item0.getStockChartGroupFragment().getChartDataSource().removeListener(chartDataListener);
			}

			if (item2.getStockChartGroupFragment() != null && item2.getStockChartGroupFragment().getChartDataSource() != null) {
				item2.getStockChartGroupFragment().getChartDataSource().removeListener(chartDataListener);
			}

			item0.bindStock(stock0);
			item2.bindStock(stock2);
		}

		if (currentStockItem.getStockChartGroupFragment() != null && currentStockItem.getStockChartGroupFragment().getChartDataSource() != null) {
			currentStockItem.getStockChartGroupFragment().getChartDataSource().addListener(chartDataListener);
		}

		currentStockItem.bindStock(stock);
		// Binding comes before activate, so the page starts updating with the new stock and the
		// default chart.
		currentStockItem.getStockChartGroupFragment().setDefaultChart(chartType);
		currentStockItem.activate();
		// -1 reapplies the shared bottom tab, or a pending anchor, without logging a tab
		// selection.
		onTabSelected(-1);
	}

	public StockItem getCurrentStockItem() {
		return currentStockItem;
	}

	public EMPtrLayout getPtrLayout() {
		return ptrLayout;
	}

	public static void logDebug(String msg) {
		logger.debug(msg);
	}

	/**
	 * Marks the refresh pending, refreshes the page, restarts the chart for HK stocks that
	 * StockTypes does not support, and closes the header after 400 ms whether or not data arrived.
	 */
	private void refreshData() {
		progressPending = true;

		currentStockItem.refresh();

		if (stock != null && stock.isGangGu() && !StockTypes.isHkSupported(stock)
				&& currentStockItem.getStockChartGroupFragment() != null) {
			currentStockItem.getStockChartGroupFragment().inactivate();
			currentStockItem.getStockChartGroupFragment().activate();
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				closeProgress();
			}
		}, 400L);
	}

	@Override
	public void onTabSelected(int position) {
		// A real tab selection updates the shared label and logs it; -1 from switchToStock keeps
		// the label as it is.
		if (position != -1) {
			currentBottomTab = currentStockItem.getBottomTabLabel(position);
			EMLogEvent.w(this, mapBottomTabToEvent(currentBottomTab));
		}
		// A bottom anchor still waiting to be consumed overrides the label, so launch-time anchors
		// win over earlier tab choices.
		if (anchor != null && anchor instanceof StockConstantsManager.Anchor.BOTTOM) {
			currentBottomTab = toTabLabel((StockConstantsManager.Anchor.BOTTOM) anchor);
		}

		applyBottomTab(currentBottomTab);
	}

	/**
	 * Set from the intent or the deep link and cleared by the first StockItem that calls
	 * getAndConsumeAnchor; declared volatile so a write is visible to reads on other threads.
	 */
	private volatile Object anchor;

	private String mapBottomTabToEvent(String tab) {
		StockItem.BottomTabButton button = StockItem.BottomTabButton.fromLabel(tab);
		// A null or unknown label falls back to the stock-bar event.
		StockItem.BottomTabButton defaultButton = button != null ? button : StockItem.BottomTabButton.STOCK_BAR;
		String event;
		switch (defaultButton) {
			case STOCK_BAR:
				event = ActionEvent.ACTIONS[0];
				break;
			case INFO_NEWS:
				event = "fx.btn.news";
				break;
			case INFO_NOTICE:
				event = "fx.btn.gonggao";
				break;
			case INFO_REPORT:
				event = "fx.btn.yanbao";
				break;
			case QUOTE:
				event = ActionEvent.ACTIONS[2];
				break;
			case RELATIVES:
				event = ActionEvent.ACTIONS[4];
				break;
			case F10:
				event = ActionEvent.ACTIONS[3];
				break;
			case GROUP:
				event = ActionEvent.ACTIONS[5];
				break;
			default:
				event = ActionEvent.ACTIONS[0];
				break;
		}

		return event;
	}

	private String toTabLabel(StockConstantsManager.Anchor.BOTTOM bottom) {
		// Only the four bottom anchors map to labels; anything else returns null, which
		// selectBottomTab receives unchanged.
		String tab = null;
		switch (bottom) {
			case STOCK_BAR:
				tab = StockItem.BottomTabButton.STOCK_BAR.label;
				break;
			case INFO_NEWS:
				tab = StockItem.BottomTabButton.INFO_NEWS.label;
				break;
			case INFO_NOTICE:
				tab = StockItem.BottomTabButton.INFO_NOTICE.label;
				break;
			case INFO_REPORT:
				tab = StockItem.BottomTabButton.INFO_REPORT.label;
				break;
			default:
				break;
		}

		return tab;
	}

	private void applyBottomTab(String tab) {
		// Covers only items already attached to the pager, which after the first swipes are all of
		// them.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			StockItem item = (StockItem) viewPager.getChildAt(i);
			if (item != null) {
				item.selectBottomTab(tab);
			}
		}
	}

	private interface ScreenshotCallback {
		/**
		 * Fields in an interface are implicitly static and final, so this one flag is shared by
		 * every screenshot request in the process.
		 */
		AtomicBoolean screenshotInProgress = new AtomicBoolean(false);

		void onScreenshotReady();
	}

	private class PopupListAdapter extends BaseAdapter {

		/**
		 * setMenuItems replaces the list object instead of copying it, and getCount and getView
		 * read it directly.
		 */
		private List<String> menuItems = new ArrayList<String>();
		private Activity context;

		PopupListAdapter(Activity context) {
			this.context = context;
		}

		public void setMenuItems(List<String> menuItems) {
			this.menuItems = menuItems;
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.pop_window_listview, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(menuItems.get(position));
			return convertView;
		}

	}

	/**
	 * Type 1 offers connect or HK account trading, type 2 offers post or question, and any other
	 * type returns without creating a popup. Width is 1.5 quarters of the screen, and height is 35
	 * dp per row plus 40 px. For example, a 1080-px screen gives 405 px, and two rows at density 3
	 * give 210 + 40 = 250 px.
	 */
	private void showTradePopup(int type) {
		View view = LayoutInflater.from(StockActivity.this).inflate(R.layout.pop_window, null, false);
		view.findViewById(R.id.pop_window_bg).setBackgroundResource(SkinManager.getTheme().getId(R.drawable.pop_window_bg2));
		PopupListAdapter adapter = new PopupListAdapter(StockActivity.this);
		List<String> menus = new ArrayList<String>();
		if (type == 1) {
			menus.add("港股通交易");
			menus.add("港股账户交易");
		} else if (type == 2) {
			menus.add("发帖");
			menus.add("提问");
		} else {
			return;
		}
		adapter.setMenuItems(menus);
		ListView listView = (ListView) view.findViewById(R.id.pop_window_layout_list);
		listView.setAdapter(adapter);
		int width = (int) (AppSession.screenWidth / 4 * 1.5);
		int height = DensityUtil.dip2px(35.0F) * adapter.getCount();
		// The final true makes the popup focusable; the empty BitmapDrawable background lets
		// outside touches dismiss it.
		popupWindow = new PopupWindow(view, width, height + 40, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = (String) parent.getAdapter().getItem(position);
				switch (content) {
					// The connect option depends on pendingTradeType: 3 opens the connect
					// cancel-order link, 4 and 5 open other quick-trade links, and any other value
					// goes through the A-share flow as buy (2) or sell (1).
					case "港股通交易":
						if (pendingTradeType == 3) {
							if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=ggt&tab_position=2&is_trade_shortcut=true")) {
								CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=2&is_trade_shortcut=true");
							}
						} else if (pendingTradeType == 4) {
							if (CustomURL.canHandle("dfcft://quicktrade?tab_position=0")) {
								CustomURL.handle("dfcft://quicktrade?tab_position=0&is_trade_shortcut=true&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
							}
						} else if (pendingTradeType == 5) {
							if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=%2fGGT%2fOrders_App")) {
								CustomURL.handle("dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=%2fGGT%2fOrders_App");
							}
						} else {
							showTradeByType(pendingTradeType);
							EMLogEvent.w(StockActivity.this, "fx.btn.buy");
						}
						break;
					// The HK account option takes the same pendingTradeType: 3 is cancel order, 5
					// the order detail link, 4 the trade link, and any other value the HK/US
					// fragment flow.
					case "港股账户交易":
						if (pendingTradeType == 3) {
							showHkAccountTrade(stock.getStockMarketStr());
						} else if (pendingTradeType == 5) {
							openTradeUrlDetail(true);
						} else if (pendingTradeType == 4) {
							openTradeUrl(true);
						} else {
							showTradeByIntent(pendingTradeType);
							EMLogEvent.w(StockActivity.this, "fx.btn.sell");
						}
						break;
					case "发帖":
						EMLogEvent.w(StockActivity.this, "fx.btn.tiezi");
						currentStockItem.openPost();
						break;
					case "提问":
						currentStockItem.openQuestion();
						break;
					default:
						break;
				}
				// Every choice closes the popup, including unknown items.
				popupWindow.dismiss();
			}
		});
	}

	// 置顶或取消置顶自选股
	private void toggleSelfStock() {
		// Flips the pinned state. When pinning, a logged-in user whose stock is a top-remind stock
		// sees a tip that is recorded per account UID, so it shows once.
		if (SelfStockManager.getInstance().isHold(stock.getStockNum())) {
			EMLogEvent.w(StockActivity.this, "fx.btn.delete.cc");
			SelfStockManager.getInstance().setHold(stock.getStockNum(), false);
		} else {
			EMLogEvent.w(StockActivity.this, "fx.btn.add.cc");
			SelfStockManager.getInstance().setHold(stock.getStockNum(), true);
			if (AccountManager.isLogin() && SelfStockRemindHelper.isTopRemindStock(stock.getStockNum())
					&& !SelfStockRemindHelper.isTopRemindTipShown(AccountManager.account.getUID())) {
				showToast(this, "置顶后自动打开该品种的消息提醒", Toast.LENGTH_LONG);
				SelfStockRemindHelper.markTopRemindTipShown(AccountManager.account.getUID());
			}
		}
	}

	private void openPriceAlert() {
		EMLogEvent.w(StockActivity.this, "fx.btn.tianjia");
		// The alert screen opens only when openLoginDialog returns false; the range gets "%"
		// unless it is the empty marker.
		if (!openLoginDialog(StockActivity.this, "温馨提示", "账号登录后才能使用股价提醒功能", 1)) {
			startActivity(
					new Intent(StockActivity.this, WarningSettingActivity.class)
							.putExtra("stockCode", stock.getStockNum())
							.putExtra("stockName", stock.getStockName())
							.putExtra("price", price)
							.putExtra("range", TextUtils.equals(changeRate, DataDefaults.EMPTY_VALUE) ? changeRate : changeRate + "%"));
		}
	}

	private void addDesktopShortcut() {
		// An existing shortcut with the stock's name only shows a toast. Otherwise a launcher
		// intent with from="shortcut" is built, which parseIntent turns back into a single-stock
		// launch. When addShortcut fails, the legacy install is tried, and on Android O or newer a
		// one-time tip dialog is shown.
		if (ShortcutUtil.hasShortcut(StockActivity.this, stock.getStockName())) {
			Toast.makeText(getApplicationContext(), "已添加到桌面", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(StockActivity.this, this.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from", "shortcut");
			intent.putExtra("stockcode", stock.getStockNum());
			intent.putExtra("stockname", stock.getStockName());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			if (!ShortcutUtil.addShortcut(StockActivity.this, "em_stock_" + stock.getStockNum(), stock.getStockName(), R.drawable.icon, intent)) {
				ShortcutUtil.installShortcut(StockActivity.this, stock.getStockName(), intent, R.drawable.icon);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						&& !PrefsUtil.getBoolean("hasInstallShortcutTipsShown", false)) {
					DialogUtils.showMessageDialog(this
							, getString(R.string.install_shortcut_tips_dialog_title)
							, getString(R.string.install_shortcut_tips_dialog_message));
					PrefsUtil.put("hasInstallShortcutTipsShown", true);
				}
			}
		}
	}

	/**
	 * One toast reused across calls, so a new message replaces the visible text instead of
	 * queuing.
	 */
	private Toast toast;

	public void showToast(Context mContext, String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(mContext, content, duration);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	/**
	 * Resets the flags before each stock so the new page never shows the old tags, and cancels the
	 * previous looping job so its results cannot overwrite the new ones. Stocks routed to the
	 * windows server are queried only when they are HK; all others use the A-share query.
	 */
	private void loadStockType() {
		ggtFlag = 0;
		marginFlag = RongZiRongQuanFlag.NON_RZRQ;
		isConnectStock = false;
		if (stockTypeJob != null) {
			stockTypeJob.cancel();
		}
		if (stock.isToWindowsServer()) {
			// 港股
			if (stock.isGangGu()) {
				buildGgtRequest();
				sendGgtRequest();
			}
		} else {
			buildAShareRequest();
			sendAShareRequest();
		}
	}

	/**
	 * The current flag job, cancelled and replaced on each switch.
	 */
	private Job stockTypeJob;

	/**
	 * Written by the warrant job callback and read only when the More dialog is built.
	 */
	private boolean hasRelevantWarrants;
	private Job relevantWarrantsJob;

	/**
	 * Loops until the next stock switch and only updates hasRelevantWarrants, which the More
	 * dialog reads when opened.
	 */
	private void loadRelevantWarrants() {
		if (relevantWarrantsJob != null) {
			relevantWarrantsJob.cancel();
		}
		//查询是否有相关权证
		hasRelevantWarrants = false;
		// Stocks with no number or not routed to the windows server keep false and start no job.
		if (stock == null || TextUtils.isEmpty(stock.getStockNum()) || !stock.isToWindowsServer()) {
			return;
		}
		DataBundle e = new DataBundle();
		e.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
		e.put(WarrantProtocol.STOCK_CODE, stock.getStockNum());
		e.put(WarrantProtocol.WARRANT_LIST_FIELD, new SocketField[]{WarrantProtocol.WARRANT_COUNT_FIELD});
		relevantWarrantsJob = SocketJobBuilder.create(new WarrantProtocol(), "HasRelevantWarrants-P5512")
				.request(e)
				.asLoop()
				.loopMode(LoopJob.LOOP_FOREVER)
				.bindTo(StockActivity.this)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle e1 = job.getResult();
						if (e1 != null) {
							e1 = e1.get(WarrantProtocol.WARRANT_GROUP_FIELD);
							if (e1 != null) {
								Integer count = e1.get(WarrantProtocol.WARRANT_COUNT_FIELD);
								// A missing count counts as no warrants; one or more shows the
								// warrants row.
								hasRelevantWarrants = count != null && count.intValue() > 0;
							}
						}
					}
				})
				.build();
		relevantWarrantsJob.start();
	}

	private void buildGgtRequest() {
		socketRequest.clear();
		// Asks only for the two connect flags of this HK stock, with DataType.Nothing as the data
		// type.
		socketRequest.put(ShQuoteFields.STOCK_CODE, stock.getStockNum())
				.put(ShQuoteFields.DATA_TYPE, DataType.Nothing)
				.put(ShQuoteFields.FIELD_LIST, new SocketField[]{
						ShQuoteFields.HU_GANG_TONG_FLAG, ShQuoteFields.SHEN_GU_TONG_FLAG
				});
	}

	private void buildAShareRequest() {
		socketRequest.clear();
		// Three-board stocks ask for layer and trade type, others for the connect and margin
		// flags; the job callback checks isSBStock the same way to pick the parser.
		SocketField[] fieldList = stock.isSBStock() ?
				new SocketField[]{StockQuoteFields.SANBAN_LAYER, StockQuoteFields.SANBAN_TRADE_TYPE} :
				new SocketField[]{StockQuoteFields.SHEN_GU_FLAG, StockQuoteFields.HU_GU_FLAG, StockQuoteFields.RZRQ_FLAG};

		socketRequest.put(StockQuoteFields.STOCK_CODE, stock.getStockNum())
				.put(StockQuoteFields.PUSH_TYPE, PushType.REQUEST)
				.put(StockQuoteFields.FIELD_LIST, fieldList);
	}

	/**
	 * Loops until loadStockType cancels it on the next switch; the job is bound to this activity
	 * through bindTo.
	 */
	private void sendGgtRequest() {
		//港股获取是否沪港通、深港通
		stockTypeJob = SocketJobBuilder.create(new ShQuoteFields(), "StockActivityp5501")
				.request(socketRequest)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						handleGgtFlags(job.getResult());
					}
				})
				.asLoop()
				.loopMode(LoopJob.LOOP_FOREVER)
				.bindTo(this)
				.build();
		stockTypeJob.start();
	}

	private void sendAShareRequest() {
		//获取A股是否沪股通、深股通、融资融券
		stockTypeJob = SocketJobBuilder.create(new StockQuoteFields(), "StockActivityp5056")
				.request(socketRequest)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						if (stock.isSBStock()) {
							handleSanBanFlags(job.getResult());
						} else {
							handleAShareFlags(job.getResult());
						}
					}
				})
				.asLoop()
				.loopMode(LoopJob.LOOP_FOREVER)
				.bindTo(this)
				.build();
		stockTypeJob.start();
	}

	/**
	 * Both connect flags give 3, HGT alone gives 1, SGT alone gives 2, and neither keeps the 0 set
	 * by loadStockType. It runs on the job thread, so the label update is posted to the UI thread.
	 */
	private void handleGgtFlags(DataBundle bundle) {
		if (bundle == null) return;
		DataBundle flags = bundle.get(ShQuoteFields.FLAG_GROUP);
		HuGangTongFlag huGangTongFlag = flags.get(ShQuoteFields.HU_GANG_TONG_FLAG);
		ShenGuTongFlag shenGuTongFlag = flags.get(ShQuoteFields.SHEN_GU_TONG_FLAG);

		if (huGangTongFlag == HuGangTongFlag.HGT) {
			if (shenGuTongFlag == ShenGuTongFlag.SGT) {
				ggtFlag = 3;
			} else {
				ggtFlag = 1;
			}
		} else if (shenGuTongFlag == ShenGuTongFlag.SGT) {
			ggtFlag = 2;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGgtLabel();
			}
		});
	}

	/**
	 * Flags 1 to 3 set isConnectStock and a label tag; 0 passes an empty tag, which appendTag
	 * skips, leaving the bare code.
	 */
	private void showGgtLabel() {
		String ggtStr = "";
		switch (ggtFlag) {
			case 1:
				ggtStr = "沪港通";
				break;
			case 2:
				ggtStr = "深港通";
				break;
			case 3:
				ggtStr = "港股通";
				break;
			default:
				break;
		}

		if (!TextUtils.isEmpty(ggtStr) && (ggtFlag == 1 || ggtFlag == 3 || ggtFlag == 2)) {
			isConnectStock = true;
		}

		titleBar.setCodeWithTags(stock.getCode(), new CharSequence[]{ggtStr});
	}

	/**
	 * When both flags are set, SGT wins and ggtFlag ends as 2. marginFlag takes whatever the
	 * response holds, so a missing value leaves it null rather than NON_RZRQ.
	 */
	private void handleAShareFlags(DataBundle bundle) {
		if (bundle == null) return;
		HuGuTongFlag huGuTongFlag = bundle.get(StockQuoteFields.FLAG_GROUP).get(StockQuoteFields.HU_GU_FLAG);
		com.elveza.android.sdk.net.socket.protocol.p5056.dto.ShenGuTongFlag sgFlag =
				bundle.get(StockQuoteFields.FLAG_GROUP).get(StockQuoteFields.SHEN_GU_FLAG);
		if (huGuTongFlag == HuGuTongFlag.HGT) {
			ggtFlag = 1;
		}
		if (sgFlag == com.elveza.android.sdk.net.socket.protocol.p5056.dto.ShenGuTongFlag.SGT) {
			ggtFlag = 2;
		}
		marginFlag = bundle.get(StockQuoteFields.FLAG_GROUP).get(StockQuoteFields.RZRQ_FLAG);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateMarketLabel();
			}
		});
	}

	/**
	 * Runs refreshDealMode first, because the margin flag it needs has just arrived. Then it tags
	 * the code: the margin tag comes before a connect label, and a stock with neither keeps the
	 * bare code.
	 */
	private void updateMarketLabel() {
		refreshDealMode();

		if (ggtFlag == 1) {
			if (marginFlag == RongZiRongQuanFlag.RZRQ) {
				titleBar.setCodeWithTags(stock.getCode(), "融", "沪港通");
			} else {
				titleBar.setCodeWithTags(stock.getCode(), new CharSequence[]{"沪港通"});
			}
		} else if (ggtFlag == 2) {
			if (marginFlag == RongZiRongQuanFlag.RZRQ) {
				titleBar.setCodeWithTags(stock.getCode(), "融", "深港通");
			} else {
				titleBar.setCodeWithTags(stock.getCode(), new CharSequence[]{"深港通"});
			}
		} else if (marginFlag == RongZiRongQuanFlag.RZRQ) {
			titleBar.setCodeWithTags(stock.getCode(), new CharSequence[]{"融"});
		}
	}

	/**
	 * Maps trade type and layer to two tags; an unknown or missing value becomes "", which
	 * appendTag skips.
	 */
	private void handleSanBanFlags(DataBundle bundle) {
		if (bundle == null) return;
		SanBanTradeType type = bundle.get(StockQuoteFields.FLAG_GROUP).get(StockQuoteFields.SANBAN_TRADE_TYPE);
		SanBanLayerType layerType = bundle.get(StockQuoteFields.FLAG_GROUP).get(StockQuoteFields.SANBAN_LAYER);
		final String[] labels = new String[2];
		if (type != null) {
			if (type == SanBanTradeType.METHOD_T) {
				labels[0] = "协议";
			} else if (type == SanBanTradeType.METHOD_M) {
				labels[0] = "做市";
			} else if (type == SanBanTradeType.METHOD_B) {
				labels[0] = "集合+连续竞价";
			} else if (type == SanBanTradeType.METHOD_C) {
				labels[0] = "集合竞价";
			} else {
				labels[0] = "";
			}
		} else {
			labels[0] = "";
		}

		if (layerType != null) {
			if (layerType == SanBanLayerType.INNOVATE) {
				labels[1] = "创新层";
			} else if (layerType == SanBanLayerType.BASE) {
				labels[1] = "基础层";
			} else {
				labels[1] = "";
			}
		} else {
			labels[1] = "";
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleBar.setCodeWithTags(stock.getCode(), labels);
			}
		});
	}

	/**
	 * Ignores quotes for any stock other than the current one. An empty price or rate hides the
	 * price and shows the code; otherwise it sets the text and lets showPriceLabel decide
	 * visibility. For example, "10.50" and "1.23" give "10.50     1.23%".
	 */
	private void updateChange(Stock s, String latestPrice, String priceRate, int priceTextColor) {
		if (s == null || !TextUtils.equals(this.stock.getStockNum(), s.getStockNum())) return;
		if (TextUtils.isEmpty(latestPrice) || TextUtils.isEmpty(priceRate)) {
			resetPriceState();
		} else {
			if (!priceRate.equals(DataDefaults.EMPTY_VALUE)) priceRate += "%";
			titleBar.setPrice(latestPrice + "     " + priceRate, priceTextColor);
			showPriceLabel();
		}
	}

	/**
	 * Updates only the price text and colour, not which label is visible; the chart listener uses
	 * it so live quotes do not fight the scroll state.
	 */
	private void updateChangeOnly(Stock s, String latestPrice, String priceRate, int priceTextColor) {
		if (latestPrice == null || priceRate == null) return;
		if (s == null || !TextUtils.equals(this.stock.getStockNum(), s.getStockNum())) return;
		if (!priceRate.equals(DataDefaults.EMPTY_VALUE)) {
			priceRate += "%";
		}
		titleBar.setPrice(latestPrice + "     " + priceRate, priceTextColor);
	}

	private void resetPriceState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleBar.hidePrice();
				titleBar.showCode();
			}
		});
	}

	/**
	 * Shows the price once the page has scrolled at least half the title height; above that point
	 * it falls back to the code.
	 */
	private void showPriceLabel() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 滚动超过标题高度一半时，标题栏显示价格代替代码
				if (currentStockItem.getScrollY() >= StockItem.getTitleHeight(AppContext.getContext().getResources()) / 2) {
					titleBar.hideCode();
					titleBar.showPrice();
				} else {
					resetPriceState();
				}
			}
		});
	}

	/**
	 * Limit prices reset to "" rather than null, matching the fallback strings the trade methods
	 * pass on.
	 */
	private void clearPriceLabel() {
		changeRate = null;
		price = null;
		changeValue = null;
		limitUpPrice = "";
		limitDownPrice = "";
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Refreshes the unread message count after each resume.
		MessageCountManager.refresh(this);
	}

	/**
	 * 个股标题
	 */
	private class TitleBar2 {

		private TextView titleName;
		private ViewGroup centerPart;
		private TextView codeText;
		private TextView priceText;
		/**
		 * 备注标签
		 */
		private TextView remarkTag;

		private TextView leftButton;
		private TextView rightButton;
		private ImageView refreshButton;

		/**
		 * Persisted under "hk_refresh_tips"; while it is false the refresh icon stays tinted until
		 * the first tap clears the tint.
		 */
		boolean hkRefreshTipsShown;

		private TitleBar2(ViewGroup root) {
			titleName = (TextView) root.findViewById(R.id.title_name);
			leftButton = (TextView) root.findViewById(R.id.left_button);
			rightButton = (TextView) root.findViewById(R.id.right_button);
			centerPart = (ViewGroup) root.findViewById(R.id.center_part);
			codeText = (TextView) root.findViewById(R.id.code_text);
			priceText = (TextView) root.findViewById(R.id.price_text);
			remarkTag = (TextView) root.findViewById(R.id.tv_remark_tag);
			remarkTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openRemark();
				}
			});

			refreshButton = (ImageView) root.findViewById(R.id.refresh_btn);
			hkRefreshTipsShown = PrefsUtil.getBoolean("hk_refresh_tips", false);

			if (!hkRefreshTipsShown) {
				refreshButton.setColorFilter(ColorUtil.getColor(R.color.em_skin_color_24), PorterDuff.Mode.SRC_ATOP);
			}

			// Called once here and again on each switch, because the button's visibility depends
			// on the current stock.
			updateRefreshButton();
		}

		private void updateRefreshButton() {
			// Shown only for HK stocks that StockTypes does not support, where a tap restarts the
			// chart as a manual refresh; INVISIBLE keeps its space in the layout.
			if (stock != null && stock.isGangGu() && !StockTypes.isHkSupported(stock)) {
				refreshButton.setVisibility(View.VISIBLE);
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!hkRefreshTipsShown) {
							PrefsUtil.put("hk_refresh_tips", true);
							refreshButton.clearColorFilter();
						}

						// A new spin starts only when none is running, so taps during the 1200 ms
						// spin are ignored.
						Animation a = refreshButton.getAnimation();
						if (a == null || a.hasEnded()) {
							startRefreshAnimation();
						}
					}
				});
			} else {
				refreshButton.setVisibility(View.INVISIBLE);
			}
		}

		private void startRefreshAnimation() {
			if (refreshButton != null) {
				// One full turn around the center every 1200 ms, repeating until
				// stopRefreshAnimation runs after one cycle.
				RotateAnimation animation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(1200L);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.RESTART);

				animation.setInterpolator(new LinearInterpolator());
				refreshButton.startAnimation(animation);

				// Restarting the current chart fragment is what actually refreshes the data.
				StockChartGroupFragment current = currentStockItem.getStockChartGroupFragment();
				if (current != null) {
					current.inactivate();
					current.activate();
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRefreshAnimation();
					}
				}, 1200L);
			}
		}

		private void stopRefreshAnimation() {
			try {
				refreshButton.clearAnimation();
			} catch (Exception e) {
			}
		}

		private void setCode(CharSequence code) {
			// The single empty tag adds nothing, so the code text is replaced with the bare code
			// and older tags disappear.
			setCodeWithTags(code, new CharSequence[]{""});
			codeText.setVisibility(View.VISIBLE);
		}

		private void setCodeWithTags(CharSequence code, CharSequence... tags) {
			// Null, "" and the literal text "null" are ignored and leave the previous content.
			// Otherwise setText resets the text and each tag is appended in order.
			if (code != null && !code.equals("null") && !code.equals("")) {
				codeText.setGravity(Gravity.CENTER);
				codeText.setText(code);
				for (CharSequence tag : tags) {
					appendTag(tag);
				}
			}
		}

		private void appendTag(CharSequence tag) {
			// For example, "600000" (length 6) gives start 7 after the separating space, and the
			// padded tag " 融 " (length 3) gives end 10, so the span covers exactly the padded tag.
			// The TagSpan style follows the white or other theme.
			if (!TextUtils.isEmpty(tag.toString())) {
				boolean lightThemeState = SkinManager.getTheme().equals(SkinTheme.WHITE);
				CharSequence paddedTag = " " + tag + " ";

				CharSequence existingContent = codeText.getText();
				int start = existingContent.length() + 1;//预留一个空格
				int end = paddedTag.length() + start;
				SpannableStringBuilder builder = new SpannableStringBuilder(existingContent);
				builder.append(" ").append(paddedTag);
				builder.setSpan(lightThemeState ? new TagSpan(-1, -1, true) : new TagSpan(-13601598, -1, false),
						start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				codeText.setText(builder);
			}
		}

		private void setPrice(CharSequence price, int textColor) {
			// Uses the same guard as setCodeWithTags; an ignored value keeps the previous price
			// text and colour.
			if (price != null && !price.equals("null") && !price.equals("")) {
				priceText.setGravity(Gravity.CENTER);
				priceText.setText(price);
				priceText.setTextColor(textColor);
			}
		}

		private void showPrice() {
			priceText.setVisibility(View.VISIBLE);
		}

		private void hidePrice() {
			priceText.setVisibility(View.GONE);
		}

		private void showCode() {
			codeText.setVisibility(View.VISIBLE);
		}

		private void hideCode() {
			codeText.setVisibility(View.GONE);
		}

		private void setTouchListener(View.OnTouchListener listener) {
			centerPart.setOnTouchListener(listener);
		}

		public void setLeftClickListener(View.OnClickListener listener) {
			leftButton.setOnClickListener(listener);
		}

		public void setTitle(String title) {
			// Trims surrounding whitespace; a null title stays null.
			String trimmed = title != null ? title.trim() : title;
			titleName.setText(trimmed);
		}

		private void setRightClickListener(View.OnClickListener listener) {
			rightButton.setOnClickListener(listener);
		}

		/**
		 * 更新备注标签
		 *
		 * @param stockCode 股票代码
		 */
		private void updateRemarkTag(String stockCode) {
			// With a remark, both the tag and the title name open the remark screen; without one,
			// the title click is removed and the tag keeps its space while hidden.
			if (RemarkStore.hasRemark(stockCode)) {
				remarkTag.setVisibility(View.VISIBLE);
				titleName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openRemark();
					}
				});
				RemarkStore.attachRemarkTag(remarkTag);
			} else {
				remarkTag.setVisibility(View.INVISIBLE);
				titleName.setOnClickListener(null);
			}
		}
	}

	/**
	 * 打开备注
	 */
	private void openRemark() {
		// Logged-out users get the login dialog; otherwise the remark screen opens with code 105,
		// and onActivityResult refreshes the tag on RESULT_OK.
		if (!AccountManager.isLogin()) {
			openLoginDialog();
		} else {
			Intent intent = new Intent(this, RemarkActivity.class);
			intent.putExtra("stock", stock);
			startActivityForResult(intent, 105);
		}
	}

	/**
	 * Set by loadIndexStock, by the P5008 reply when none is known yet, and by the index popup;
	 * the popup and the compare dialog read it.
	 */
	private Stock indexStock;//当前个股对应的大盘指数

	private StockTitleChartFragment titleChartFragment;

	private IndexPopupDialogFragment indexPopupDialog;

	private void showIndexPopup() {
		// A new popup is created each time with the current index and stock type; onPause
		// dismisses it when visible.
		indexPopupDialog = new IndexPopupDialogFragment();
		indexPopupDialog.setIndex(indexStock, StockTypeHelper.getStockType(stock));
		indexPopupDialog.show(getSupportFragmentManager(), "IndexPopupDialogFragment");
	}

	@Override
	public void onIndexSelected(Stock stock) {
		titleChartFragment.bindStock(stock);
		titleChartFragment.setActive(false);
		titleChartFragment.activate();

		indexStock = stock;
	}

	@Override
	public void onCollapse() {
		EMLogEvent.w(this, "fx.db.zhishu.sq");
		if (titleChartFragment != null) {
			titleChartFragment.setCollapsed(true);
		}
	}

	private void toggleTopSelf() {
		toggleSelfStock();
	}

	private void addDesktop() {
		EMLogEvent.w(this, "fx.btn.desktop");
		addDesktopShortcut();
	}

	private void openPriceAlertMenu() {
		EMLogEvent.w(this, "fx.btn.tixing");
		openPriceAlert();
	}

	/**
	 * Hides the price first, then shows the share dialog with four targets. Every item handler
	 * restores the price label itself, some only after the screenshot callback, so
	 * shareItemClicked makes the dismiss listener restore it only when no item was chosen.
	 */
	private void shareStock() {
		resetPriceState();
		ShareDialog.show(this, new int[]{1, 2, 3, 0}, new ShareItemListener() {
			@Override
			public void onClick(int index) {
				shareItemClicked = true;
				final StringBuilder shareContent = new StringBuilder();
				shareContent.append("最新价：").append(price).append("\n");
				shareContent.append("涨跌值：").append(changeValue).append("\n");
				shareContent.append("涨跌幅：").append(TextUtils.equals(changeRate, DataDefaults.EMPTY_VALUE) ? changeRate : changeRate + "%").append("\n");
				shareContent.append("时   间：");
				// Takes the text after index 9 and formats its first six characters as h:m:s, so
				// "143005" becomes "14:30:05".
				String timeStart = TimeManager.getTimeNow().substring(9);
				shareContent.append(timeStart.substring(0, 2) + ":" + timeStart.substring(2, 4) + ":" + timeStart.substring(4));

				// A database record, when found, adds market type, pinyin and type to a fresh
				// Stock used by the image shares; the market text is parsed with Integer.parseInt.
				StockDataBaseHelper.StockRecord shareStockR = StockDataBaseHelper.getInstance().queryStockByCode(stock.getStockNum());
				final Stock ss = new Stock(stock.getStockNum(), stock.getStockName());

				switch (index) {
					// Index 0 sends plain text through the system chooser and needs no screenshot.
					case 0:
						EMLogEvent.w(StockActivity.this, "fx.db.more.fenxiang.more");
						Intent sendStyle = new Intent();
						sendStyle.setAction(Intent.ACTION_SEND);
						sendStyle.setType("text/plain");

						sendStyle.putExtra(Intent.EXTRA_TEXT, stock.getStockName() + "（" + stock.getCode() + "）\n" + shareContent.toString() + "\r\n来自：@" + getString(R.string.app_name));
						StockActivity.this.startActivity(Intent.createChooser(sendStyle, "分享到"));
						showPriceLabel();
						break;
					case 1:
						EMLogEvent.w(StockActivity.this, "fx.db.more.fenxiang.wx");
						if (shareStockR != null) {
							ss.setmarketType(Integer.parseInt(shareStockR.market));
							ss.setPinyin(shareStockR.pinyin);
							ss.setType(shareStockR.type);
						}
						// Image shares wait for the screenshot callback; if capture failed or was
						// skipped while another was running, nothing is shared.
						captureScreenshot(new ScreenshotCallback() {
							@Override
							public void onScreenshotReady() {
								if (screenshot != null) {
									ShareUtils.shareImage(StockActivity.this, screenshot, shareContent.toString(), ss, false);
									showPriceLabel();
								}
							}
						});
						break;
					case 2:
						EMLogEvent.w(StockActivity.this, "fx.db.more.fenxiang.pyq");
						final String shortshareContent = "最新:" + price + " 涨跌幅:" + (TextUtils.equals(changeRate, DataDefaults.EMPTY_VALUE) ? changeRate : changeRate + "%");
						if (shareStockR != null) {
							ss.setmarketType(Integer.parseInt(shareStockR.market));
							ss.setPinyin(shareStockR.pinyin);
							ss.setType(shareStockR.type);
						}
						captureScreenshot(new ScreenshotCallback() {
							@Override
							public void onScreenshotReady() {
								if (screenshot != null) {
									ShareUtils.shareImage(StockActivity.this, screenshot, shortshareContent, ss, true);
									showPriceLabel();
								}
							}
						});
						break;
					// This share stores the bitmap in StockConstantsManager and passes it to the
					// social SDK's weibo share; recycleScreenshot clears it later.
					case 3:
						EMLogEvent.w(StockActivity.this, "fx.db.more.fenxiang.sina");
						logDebug("sinaWeibo ");
						ToastUtils.showToastResDefault(R.string.weibo_share_hint);
						captureScreenshot(new ScreenshotCallback() {
							@Override
							public void onScreenshotReady() {
								if (screenshot != null) {
									StockConstantsManager.setShareBitmap(screenshot);
									String content = ShareTextBuilder.build(stock.getStockName() + "（" + stock.getCode() + "）", "", getString(R.string.app_name));
									SocialShareScene scene = new SocialShareScene(StockActivity.this.hashCode(), content, screenshot);
									com.elbbbird.android.socialsdk.SocialSDK.shareToWeibo(StockActivity.this, scene, false);
									showPriceLabel();
								}
							}
						});
						break;
					default:
						showPriceLabel();
						break;
				}
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!shareItemClicked) {
					showPriceLabel();
				} else {
					shareItemClicked = false;
				}
			}
		});
	}

	/**
	 * Limit prices from the latest quote, passed to the trade screens; they keep the previous
	 * value when a quote lacks them.
	 */
	private String limitUpPrice = "";
	private String limitDownPrice = "";

	/**
	 * Deal dialog buttons for ordinary accounts: A-share tradable stocks use the fragment flows,
	 * HK and US stocks the HK/US flows, and anything else opens the price alert instead. The
	 * dialog is dismissed after every tap.
	 */
	public void handleDealItemClick(View v) {
		int id = v.getId();
		if (id == R.id.deal_thunder_buy) {
			EMLogEvent.w(v, "fx.db.jy.jd.buy");

			if (stock.isSupportTrade()) {
				showTradeByType(2);
			} else if (isGangGuOrUsa()) {
				showTradeByIntent(2);
			} else {
				openPriceAlert();
			}
		} else if (id == R.id.deal_thunder_sell) {
			EMLogEvent.w(v, "fx.db.jy.jd.sell");

			if (stock.isSupportTrade()) {
				showTradeByType(1);
			} else if (isGangGuOrUsa()) {
				showTradeByIntent(1);
			} else {
				openPriceAlert();
			}
		} else if (id == R.id.deal_order_cancel) {
			EMLogEvent.w(v, "fx.db.jy.jd.cd");

			if (stock.isSupportTrade()) {
				showAccountTrade(stock.getStockMarketStr());
			} else if (isGangGuOrUsa()) {
				showHkAccountTrade(stock.getStockMarketStr());
			}
		} else if (id == R.id.deal_order_search) {
			EMLogEvent.w(v, "fx.db.jy.jd.cx");
			// Order search opens the quick-trade tab 3 link for A-shares and the US detail link
			// for US stocks; HK-only stocks fall through.
			if (stock.isSupportTrade()) {
				if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3")) {
					CustomURL.handle("dfcft://quicktrade?tab_position=3&is_trade_shortcut=true");
				}
			} else if (stock.isUSA()) {
				openTradeUrlDetail(false);
			}
		}

		if (dockDealDialog != null && dockDealDialog.isVisible()) {
			dockDealDialog.dismiss();
		}
	}

	/**
	 * HK deal dialog: the plain buttons use the HK account flows, while the "_htg" buttons use the
	 * A-share fragment flow or the connect-trade links.
	 */
	public void handleHKDealItemClick(View v) {
		int id = v.getId();
		if (id == R.id.deal_thunder_buy) {
			EMLogEvent.w(v, "fx.db.jy.jd.buy");

			showTradeByIntent(2);
		} else if (id == R.id.deal_thunder_buy_htg) {
			showTradeByType(2);
		} else if (id == R.id.deal_thunder_sell) {
			EMLogEvent.w(v, "fx.db.jy.jd.sell");

			showTradeByIntent(1);
		} else if (id == R.id.deal_thunder_sell_htg) {
			showTradeByType(1);
		} else if (id == R.id.deal_order_cancel) {
			EMLogEvent.w(v, "fx.db.jy.jd.cd");

			showHkAccountTrade(stock.getStockMarketStr());
		} else if (id == R.id.deal_order_cancel_htg) {
			if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=ggt&tab_position=2&is_trade_shortcut=true")) {
				CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=2&is_trade_shortcut=true");
			}
		} else if (id == R.id.deal_order_search) {
			EMLogEvent.w(v, "fx.db.jy.jd.cx");
			openTradeUrlDetail(true);
		} else if (id == R.id.deal_order_search_htg) {
			if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=ggt&tab_position=3&is_trade_shortcut=true")) {
				CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=3&is_trade_shortcut=true");
			}
		}

		if (dockDealDialog != null && dockDealDialog.isVisible()) {
			dockDealDialog.dismiss();
		}
	}

	/**
	 * Margin trade entry for tradeType 0 to 5. Without a usable login it starts login with code
	 * 107, 106, 108, 109, 110 or 111, and onActivityResult maps these back to the same type.
	 * Otherwise it adds the matching fragment once. Exceptions are printed and swallowed.
	 */
	public void showTradeFragmentWithPrice(int tradeType, String stockMarket, String stockCode, String stockName, String latestPrice, String limitUp, String limitDown) {
		try {
			if (hasAnyTradeAccount() && !isTradeUserAvailable()) {
				// An unknown tradeType keeps -1 as the request code.
				int requestCode = -1;
				if (tradeType == 0) {
					requestCode = 107;
				} else if (tradeType == 1) {
					requestCode = 106;
				} else if (tradeType == 2) {
					requestCode = 108;
				} else if (tradeType == 3) {
					requestCode = 109;
				} else if (tradeType == 4) {
					requestCode = 110;
				} else if (tradeType == 5) {
					requestCode = 111;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromTradeAccount", true);
				ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "login", bundle, requestCode);
			} else if (tradeFragment == null) {
				if (tradeType == 0) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getMarginBuyFragmentClass().newInstance();
				} else if (tradeType == 1) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getCreditBuyFragmentClass().newInstance();
				} else if (tradeType == 2) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getBuyToRepayFragmentClass().newInstance();
				} else if (tradeType == 3) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getCreditSellFragmentClass().newInstance();
				} else if (tradeType == 4) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getShortSellFragmentClass().newInstance();
				} else if (tradeType == 5) {
					tradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getSellToRepayFragmentClass().newInstance();
				}
				((StockInputListener) tradeFragment).setCloseListener(tradeCallback);
				Bundle bundle = new Bundle();
				bundle.putString("stock_code", stockCode);
				bundle.putString("stock_name", stockName);
				bundle.putString("stock_market", stockMarket);
				bundle.putString("KEY_STOCK_LATEST_PRICE", latestPrice);
				bundle.putString("KEY_STOCK_LIMIT_UP_PRICE", limitUp);// 涨停价
				bundle.putString("KEY_STOCK_LIMIT_DOWN_PRICE", limitDown);// 跌停价
				tradeFragment.setArguments(bundle);

				FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, tradeFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credit cancel order; a missing login starts login with code 112, which reopens this method
	 * with the returned market.
	 */
	public void showMarginFragment(String stockMarket) {
		if (!TextUtils.isEmpty(stockMarket)) {
			if (!isTradeUserAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("stock_market", stockMarket);
				bundle.putBoolean("isFromTradeAccount", true);
				ModuleRouter.startForResult(this, AppModuleConstants.MODULE_TRADE, "login", bundle, 112);
			} else {
				if (marginTradeFragment == null) {
					try {
						marginTradeFragment = (Fragment) ModuleRouter.getModule(TradeEntry.class).getCreditCancelOrderFragmentClass().newInstance();
						((StockPageFragment) marginTradeFragment).setCloseListener(marginTradeCallback);
						Bundle bundle = new Bundle();
						bundle.putString("stock_market", stockMarket);
						marginTradeFragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.add(R.id.layout_bottom_thunder_sell_buy, marginTradeFragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Dialog rows 0, 1 and 2 map to trade types 1, 0 and 2, matching the order of the buy labels
	 * in handleLiangRongDealItemClick.
	 */
	DialogInterface.OnClickListener rongBuyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String latestP = "";
			String limitUp = "";
			String limitDown = "";
			if (price != null) {
				latestP = price;
				limitUp = limitUpPrice;
				limitDown = limitDownPrice;
			}
			switch (which) {
				case 0:
					//普通买入
					showTradeFragmentWithPrice(1, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				case 1:
					//融资买入
					showTradeFragmentWithPrice(0, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				case 2:
					//买券还券
					showTradeFragmentWithPrice(2, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Dialog rows 0, 1 and 2 map to trade types 3, 4 and 5, matching the order of the sell labels.
	 */
	DialogInterface.OnClickListener rongSellListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String latestP = "";
			String limitUp = "";
			String limitDown = "";
			if (price != null) {
				latestP = price;
				limitUp = limitUpPrice;
				limitDown = limitDownPrice;
			}
			switch (which) {
				case 0:
					//普通卖出
					showTradeFragmentWithPrice(3, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				case 1:
					//融券卖出
					showTradeFragmentWithPrice(4, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				case 2:
					//卖券还款
					showTradeFragmentWithPrice(5, stock.getStockMarketStr(), stock.getCode(), stock.getStockName(), latestP, limitUp, limitDown);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Margin-dock buttons: buy and sell open a three-choice dialog after disabling the button for
	 * 300 ms, cancel opens the credit cancel-order flow, and search opens the credit query link.
	 * The deal dialog is dismissed afterwards.
	 */
	public void handleLiangRongDealItemClick(View v) {
		int id = v.getId();
		if (id == R.id.deal_thunder_rong_buy) {
			ViewUtils.disableViewTemporarily(v, 300);
			showChoiceDialog(new String[]{"普通买入", "融资买入", "买券还券"}, rongBuyListener);
		} else if (id == R.id.deal_thunder_rong_sell) {
			ViewUtils.disableViewTemporarily(v, 300);
			showChoiceDialog(new String[]{"普通卖出", "融券卖出", "卖券还款"}, rongSellListener);
		} else if (id == R.id.deal_order_cancel) {
			showMarginFragment(stock.getStockMarketStr());
		} else if (id == R.id.deal_order_search) {
			if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=credit&tab_position=3&sub_tab_position=0")) {
				CustomURL.handle("dfcft://quicktrade?tradeflag=credit&tab_position=3&sub_tab_position=0&is_trade_shortcut=true");
			}
		}

		if (dockDealDialog != null && dockDealDialog.isVisible()) {
			dockDealDialog.dismiss();
		}
	}

	private void showChoiceDialog(String[] items, DialogInterface.OnClickListener itemClickListener) {
		// The dialog has no title; the cancel button only dismisses it.
		DialogUtils.showListDialog(StockActivity.this, "", items, itemClickListener, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 经典模式下的按钮点击
	 *
	 * @param view
	 */
	public void handleNormalItemClick(View view) {
		int id = view.getId();
		// Switching mode needs the deal dialog to be visible; switchDockMode does nothing
		// otherwise.
		if (id == R.id.switch_dock_mode) {
			EMLogEvent.w(view, "fx.db.jy.qhms");
			switchDockMode();
		} else if (id == R.id.dock_dialog_goto_deal_page) {
			EMLogEvent.w(view, "fx.db.jy.jd.jyxd");
			if (dockDealDialog == null) {
				return;
			}
			// The go-to-deal button opens the credit or plain quick-trade link for A-shares, the
			// connect or HK account link for HK stocks, and the US link for US stocks, depending
			// on the dialog's selection.
			if (stock.isSupportTrade()) {
				if (dockDealDialog.isCreditSelected()) {
					if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=credit&tab_position=0&sub_tab_position=0")) {
						CustomURL.handle("dfcft://quicktrade?tradeflag=credit&tab_position=0&sub_tab_position=0&is_trade_shortcut=true&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
					}
				} else if (CustomURL.canHandle("dfcft://quicktrade?tab_position=0")) {
					CustomURL.handle("dfcft://quicktrade?tab_position=0&is_trade_shortcut=true&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
				}
			} else if (stock.isGangGu()) {
				if (dockDealDialog.isHkStockSelected()) {
					if (CustomURL.canHandle("dfcft://quicktrade?tab_position=0")) {
						CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=0&is_trade_shortcut=true&stock_code=" + stock.getStockNum() + "&stock_name=" + stock.getStockName());
					}
				} else {
					openTradeUrl(true);
				}
			} else if (stock.isUSA()) {
				openTradeUrl(false);
			}
		}

		if (dockDealDialog != null && dockDealDialog.isVisible()) {
			dockDealDialog.dismiss();
		}
	}

	/**
	 * Puts the dock into deal mode with the margin bar when the dialog has credit selected and the
	 * plain deal bar otherwise, records the type for persistence in onPause, and tells the dialog
	 * to reset its page.
	 */
	private void switchDockMode() {
		if (dockDealDialog != null && dockDealDialog.isVisible()) {
			if (dockDealDialog.isCreditSelected()) {
				showLiangRongDock();
				dealModeType = 1;
			} else {
				showDealDock();
				dealModeType = 0;
			}
			isInDealMode = true;
			dockDealDialog.setNeedsPageReset(true);
		}
	}

	private void updateSelfStockIcon(boolean plusEnable, boolean hasSelectedTopSelfStock) {
		// A stock already in the watchlist shows the settings look and text; otherwise the add
		// look.
		if (hasSelectedTopSelfStock) {
			dockAddView.setText("设自选");
			dockAddView.setTextColor(ColorUtil.getColor(R.color.em_skin_color_16_1));
			dockAddView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_setting), null, null);
		} else {
			dockAddView.setText("加自选");
			dockAddView.setTextColor(ColorUtil.getColor(R.color.em_skin_color_21_1));
			dockAddView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_add), null, null);
		}

		// The button stays disabled until the watchlist manager reports a successful init.
		if (plusEnable) {
			dockAddView.setEnabled(true);
		} else {
			dockAddView.setEnabled(false);
		}
	}

	/**
	 * Looping P5008 request for the stock's index code and name. Each reply is stored through
	 * StockTypeHelper so later type lookups find it, refreshes a visible index popup, and binds
	 * the dock chart only while no index is known.
	 */
	private Job requestStockInfo(Stock stock) {
		DataBundle b = new DataBundle();
		b.put(MarketInfoFields.STOCK_CODE, stock.getStockNum());

		return SocketJobBuilder.create(new MarketInfoFields(), "StockActivity-Dock-P5008")
				.request(b)
				.asLoop()
				.loopMode(LoopJob.LOOP_FOREVER)
				.bindTo(this)
				.server(JobOptions.DEFAULT)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle e = job.getResult();
						String code = e.get(MarketInfoFields.INDEX_CODE);
						String name = e.get(MarketInfoFields.INDEX_NAME);
						Stock stock = new Stock(code, name);
						StockTypeHelper.saveStock(stock);

						if (indexPopupDialog != null && indexPopupDialog.isVisible()) {
							indexPopupDialog.refresh();
						}

						if (indexStock == null) {
							indexStock = stock;
							titleChartFragment.bindStock(indexStock);
							titleChartFragment.setActive(false);
							titleChartFragment.activate();
						}
					}
				})
				.build();
	}

	private void loadIndexStock() {
		if (stock != null) {
			// A locally known index is bound at once; type 0 means none is known locally, so the
			// server is asked and binds the chart when it replies.
			int type = StockTypeHelper.getStockType(stock);

			indexStock = StockTypeHelper.getStockByType(type);
			if (indexStock != null) {
				titleChartFragment.bindStock(indexStock);
				titleChartFragment.setActive(false);
				titleChartFragment.activate();
			}

			// 本地没有对应指数时向服务器查询
			if (type == 0) {
				requestStockInfo(stock).start();
			}
		}
	}

	/**
	 * Receives quotes from the visible page's chart source. Colour is red for a positive rate,
	 * green for a negative one and normal otherwise. A zero price uses last close with rate
	 * "0.00", or the empty marker when both are zero. Otherwise rate × 100 is floored to two
	 * places, so -0.012345 becomes "-1.24". The UI update is posted to the UI thread.
	 */
	private ChartDataSource.Listener chartDataListener = new ChartDataSource.Listener() {
		@Override
		public void onDataChanged(DataBundle e) {
			if (e != null) {
				e = e.get(PriceBoardFragment.KEY_QUOTE);
				if (e != null) {
					final Stock s = e.get(PriceBoardFragment.KEY_STOCK);
					final BigDecimal current = e.get(PriceBoardFragment.KEY_PRICE);// 现价
					final BigDecimal lastClosePrice = e.get(PriceBoardFragment.KEY_LAST_CLOSE);// 昨收
					final BigDecimal changeRateValue = e.get(PriceBoardFragment.KEY_CHANGE_RATE);
					final BigDecimal changeValueDecimal = e.get(PriceBoardFragment.KEY_CHANGE_VALUE);
					// A quote without stock, price or rate is ignored and the cached values are
					// kept.
					if (s != null && current != null && changeRateValue != null) {
						priceTextColor = getResources().getColor(R.color.stock_minute_text_normal_color);

						if (changeRateValue.doubleValue() > 0d) {
							priceTextColor = ColorUtil.getColor(R.color.title_bar_stock_price_text_red);
						} else if (changeRateValue.doubleValue() < 0d) {
							priceTextColor = ColorUtil.getColor(R.color.title_bar_stock_price_text_green);
						}

						if (current.doubleValue() == 0d) {// 现价为0时，用昨收填充
							if (lastClosePrice.doubleValue() == 0d) {
								price = DataDefaults.EMPTY_VALUE;
								changeRate = DataDefaults.EMPTY_VALUE;
							} else {
								price = lastClosePrice.toString();
								changeRate = "0.00";
							}

						} else {
							price = current.toString();
							changeRate = changeRateValue.multiply(HUNDRED).setScale(2, BigDecimal.ROUND_FLOOR).toString();
						}

						final BigDecimal limitUpValue = e.get(PriceBoardFragment.KEY_LIMIT_UP);
						final BigDecimal limitDownValue = e.get(PriceBoardFragment.KEY_LIMIT_DOWN);

						if (limitUpValue != null) {
							limitUpPrice = limitUpValue.toString();
						}

						if (limitDownValue != null) {
							limitDownPrice = limitDownValue.toString();
						}

						// 更新涨跌值
						if (changeValueDecimal != null && current.doubleValue() != 0d) {
							changeValue = changeValueDecimal.toString();
						} else {
							changeValue = DataDefaults.EMPTY_VALUE;
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateChangeOnly(s, price, changeRate, priceTextColor);
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Tradable stocks (A-share, US, HK) show the deal dock when deal mode is on and the normal
	 * dock with a trade button otherwise. Index and sector stocks show a buy-index button, and
	 * others hide the deal button. A null stock changes nothing.
	 */
	private void updateDockForStock(Stock stock) {
		if (stock != null) {
			if (stock.isSupportTrade() || stock.isUSA() || stock.isGangGu()) {
				if (isInDealMode) {
					// Credit mode for stocks not routed to the windows server waits 200 ms, giving
					// refreshDealMode a chance to cancel this runnable once the margin flag
					// arrives.
					if (!stock.isToWindowsServer() && dealModeType != 0 && ModuleRouter.getModule(TradeEntry.class).isCreditTradeEnabled()) {
						//信用交易模式，等待行情数据
						handler.postDelayed(dealModeRunnable, 200L);
					} else {
						handler.postDelayed(dealModeRunnable, 0L);
					}
				} else {
					dockDealView.setVisibility(View.VISIBLE);
					dockDealView.setText("交易");
					dockDealView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_deal), null, null);
					showNormalDock();
				}
			} else {
				if (stock.isDaPan() || stock.isBankuai()) {
					dockDealView.setVisibility(View.VISIBLE);
					dockDealView.setText("买指数");
					dockDealView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_jijin), null, null);
					showNormalDock();
				} else {
					dockDealView.setVisibility(View.GONE);
					showNormalDock();
				}
			}
		}
	}

	/**
	 * Shows the plain deal dock; refreshDealMode removes it from the handler when the margin dock
	 * should win.
	 */
	private final Runnable dealModeRunnable = new Runnable() {
		@Override
		public void run() {
			showDealDock();
			dockDealView.setVisibility(View.VISIBLE);
			dockDealView.setText("交易");
			dockDealView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_deal), null, null);
		}
	};

	/**
	 * Only in credit deal mode, for margin stocks with credit trading enabled, does it cancel the
	 * pending plain-deal runnable and show the margin dock.
	 */
	private void refreshDealMode() {
		if (isInDealMode && dealModeType == 1 &&
				marginFlag == RongZiRongQuanFlag.RZRQ &&
				ModuleRouter.getModule(TradeEntry.class).isCreditTradeEnabled()) {
			handler.removeCallbacks(dealModeRunnable); // 防止稍后执行的runnable覆盖本次结果
			showLiangRongDock();

			dockDealView.setVisibility(View.VISIBLE);
			dockDealView.setText("交易");
			dockDealView.setCompoundDrawablesWithIntrinsicBounds(null, ColorUtil.getDrawable(R.drawable.dock_deal), null, null);
		}
	}

	public Fragment findOrCreateFragment(int containerViewId, Class<? extends Fragment> clz, String tag) {
		// Reuses a fragment already registered under the tag, so a recreated activity does not add
		// a second copy.
		return FragmentUtil.obtainFragment(getSupportFragmentManager(), containerViewId, clz, tag, -1, -1, false, false);
	}

	/**
	 * Closes any open popup, then either opens the stock post screen, shows the post/question
	 * popup, or opens a plain post, depending on the two config flags in that order.
	 */
	private void showPostPopup(View anchor) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		if (GubaConfig.isStockPostOn.get().booleanValue()) {
			currentStockItem.openStockPost();
		} else if (QAConfig.isQAStockOn.get().booleanValue()) {
			showTradePopup(2);
			popupWindow.showAsDropDown(anchor);
		} else {
			EMLogEvent.w(this, "fx.btn.tiezi");
			currentStockItem.openPost();
		}
	}

	private void showSelfStockMenu(View anchor) {
		// A stock in the watchlist gets a menu with pin, reminder (when supported), group editing
		// (when logged in) and delete. A stock not in it is added directly, and the handler
		// refreshes the dock icon when the importer reports added or changed.
		boolean hasSelectedSelfStockTop = SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true);

		if (hasSelectedSelfStockTop) {
			EMLogEvent.w(anchor, "fx.db.zx.set");

			List<String> menuItems = new ArrayList<>();
			menuItems.add(SelfStockManager.getInstance().isHold(stock.getStockNum()) ? "取消置顶" : "自选置顶");

			if (isSupportedForCompare(stock)) {
				menuItems.add("设置提醒");
			}

			if (AccountManager.isLogin()) {
				menuItems.add("编辑分组");
			}

			menuItems.add("删除自选");
			showPopupMenu(anchor, menuItems);
		} else {
			EMLogEvent.w(anchor, "fx.db.zx.add");

			SelfStockImporter importer = new SelfStockImporter(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == SelfStockImporter.RESULT_ADDED || msg.what == SelfStockImporter.RESULT_CHANGED) {
						updateSelfStockIcon(true, SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true));
					}
				}
			});
			importer.edit(stock.getStockNum(), stock.getStockName(), true, true);
		}
	}

	private void showMoreMenu(View anchor) {
		// The mode item is offered only for margin stocks with credit trading enabled, and its
		// label names the mode you would switch to; a type other than 0 or 1 is only logged.
		List<String> menuItems = new ArrayList<>();

		menuItems.add("分享");
		menuItems.add("添加到桌面");
		menuItems.add("发帖");

		if (isSupportedForCompare(stock)) {
			menuItems.add("设置提醒");
		}

		if (SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true)) {
			if (AccountManager.isLogin()) {
				menuItems.add("编辑分组");
			}
			menuItems.add("删除自选");
		} else {
			menuItems.add("加入自选");
		}

		menuItems.add("切换经典模式");

		if (marginFlag == RongZiRongQuanFlag.RZRQ
				&& ModuleRouter.getModule(TradeEntry.class).isCreditTradeEnabled()) {
			if (dealModeType == 0) {
				menuItems.add("切换信用交易");
			} else if (dealModeType == 1) {
				menuItems.add("切换沪深交易");
			} else {
				LogHelper.error("StockActivity", "deal mode type must be 0 or 1");
			}
		}
		showPopupMenu(anchor, menuItems);
	}

	private static boolean isSupportedForCompare(Stock stock) {
		// Shanghai-Shenzhen single stocks, US stocks and HK stocks qualify; this decides whether
		// the reminder item appears in both menus.
		return stock != null && (stock.isHuShenGeGu() || stock.isUSA() || stock.isGangGu());
	}

	/**
	 * Builds a popup 1.2 quarters of the screen wide with one 35 dp row per item. The anchor's id
	 * decides whether the log events use the deal-dock or the watchlist names.
	 */
	private void showPopupMenu(final View anchor, List<String> menuItems) {
		View v = LayoutInflater.from(StockActivity.this).inflate(R.layout.pop_window, null, false);
		ListView listView = (ListView) v.findViewById(R.id.pop_window_layout_list);
		PopupListAdapter adapter = new PopupListAdapter(StockActivity.this);
		adapter.setMenuItems(menuItems);
		listView.setAdapter(adapter);

		int width = (int) (AppSession.screenWidth / 4 * 1.2);
		int listItemHeight = DensityUtil.dip2px(35.0F);
		int height = adapter.getCount() * listItemHeight;

		popupWindow = new PopupWindow(v, width, height + 40, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 是否是交易模式下更多菜单
		final boolean isDealButton = anchor.getId() == R.id.dock_deal_more;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = (String) parent.getAdapter().getItem(position);

				switch (content) {
					case "分享":
						EMLogEvent.w(view, "fx.db.jy.more.fenxiang");
						shareStock();
						break;
					case "发帖":
						EMLogEvent.w(view, "fx.db.jy.more.fatie");
						showPostPopup(anchor);
						break;
					case "删除自选":
						EMLogEvent.w(view, isDealButton ? "fx.db.jy.more.sczx" : "fx.db.zx.del");
						showSelfStockEditor(false, true);
						break;
					case "加入自选":
						EMLogEvent.w(view, "fx.db.jy.more.jrzx");
						showSelfStockEditor(true, true);
						break;
					case "设置提醒":
						EMLogEvent.w(view, isDealButton ? "fx.db.jy.more.sztx" : "fx.db.zx.sztx");
						openPriceAlertMenu();
						break;
					case "添加到桌面":
						EMLogEvent.w(view, "fx.db.jy.more.tjdzm");
						addDesktop();
						break;
					case "编辑分组":
						EMLogEvent.w(view, isDealButton ? "fx.db.jy.more.bjfz" : "fx.db.zx.bjfz");
						showSelfStockEditor(true, false);
						break;
					case "自选置顶":
						EMLogEvent.w(view, "fx.db.zx.zd");
						toggleTopSelf();
						break;
					case "取消置顶":
						EMLogEvent.w(view, "fx.db.zx.qxzd");
						toggleTopSelf();
						break;
					// Leaving deal mode keeps dealModeType for margin stocks, so returning to deal
					// mode restores credit mode; other stocks reset it to 0.
					case "切换经典模式": {
						EMLogEvent.w(view, "fx.db.jy.more.qhms");
						showNormalDock();
						isInDealMode = false;
						if (marginFlag != RongZiRongQuanFlag.RZRQ) {
							dealModeType = 0;
						}
						break;
					}
					case "切换信用交易": {
						showLiangRongDock();
						isInDealMode = true;
						dealModeType = 1;
						break;
					}
					case "切换沪深交易": {
						showDealDock();
						isInDealMode = true;
						dealModeType = 0;
						break;
					}
					default:
						break;
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * add and editStock are passed straight to the importer; its handler refreshes the dock icon
	 * on added or changed.
	 */
	private void showSelfStockEditor(boolean add, boolean editStock) {
		new SelfStockImporter(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == SelfStockImporter.RESULT_ADDED || msg.what == SelfStockImporter.RESULT_CHANGED) {
					updateSelfStockIcon(true, SelfStockManager.getInstance().isHaveSelfStock(stock.getStockNum(), true));
				}
			}
		}).edit(stock.getStockNum(), stock.getStockName(), add, editStock);
	}

	/**
	 * The dock's watchlist and deal buttons and its three bars, of which the show methods keep
	 * exactly one visible.
	 */
	private TextView dockAddView;
	private TextView dockDealView;
	private View dockDealBar;
	private View dockNormalBar;
	private View dockLiangRongBar;

	/**
	 * Persisted in onPause and restored in initDockViews, so the mode survives across stock
	 * screens.
	 */
	private boolean isInDealMode;

	/**
	 * 0：沪深交易，1：信用交易
	 */
	private int dealModeType = 0;

	private Dialog moreDialog;
	private DockDealDialog dockDealDialog;

	/**
	 * Restores the persisted deal mode before updateDockForStock reads it, and sets up the dock
	 * index chart fragment that loadIndexStock and onResume depend on.
	 */
	private void initDockViews() {
		dockAddView = (TextView) findViewById(R.id.dock_add);
		dockDealView = (TextView) findViewById(R.id.dock_deal);
		dockDealBar = findViewById(R.id.dock_bar_deal);
		dockNormalBar = findViewById(R.id.dock_bar_normal);
		dockLiangRongBar = findViewById(R.id.dock_bar_deal_liang_rong);

		titleChartFragment = (StockTitleChartFragment) findOrCreateFragment(R.id.dock_index_chart, StockTitleChartFragment.class, "StockTitleChartFragment");
		titleChartFragment.setDisplayType(3);

		isInDealMode = PrefsUtil.getBoolean("isInDealMode", false);
		if (isInDealMode) {
			dealModeType = PrefsUtil.getInt("dealModeType", 0);
		}

		updateDockForStock(stock);
	}

	/**
	 * Main-looper handler used for the delayed deal-dock runnable and the end of the
	 * refresh-button spin.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private void showNormalDock() {
		dockNormalBar.setVisibility(View.VISIBLE);
		dockDealBar.setVisibility(View.GONE);
		dockLiangRongBar.setVisibility(View.GONE);
	}

	private void showDealDock() {
		dockDealBar.setVisibility(View.VISIBLE);
		dockNormalBar.setVisibility(View.GONE);
		dockLiangRongBar.setVisibility(View.GONE);
	}

	private void showLiangRongDock() {
		dockLiangRongBar.setVisibility(View.VISIBLE);
		dockNormalBar.setVisibility(View.GONE);
		dockDealBar.setVisibility(View.GONE);
	}

	/**
	 * Builds the bottom More dialog each time. The overlay entry survives only for the one-day
	 * chart of stocks that are neither windows-server nor treasury futures. The settings entry is
	 * labelled for one-day or K charts and removed for five-day. The warrants row follows the
	 * latest warrant query.
	 */
	private void showMoreDialog() {
		moreDialog = new Dialog(this, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mView = inflater.inflate(R.layout.dialog_dock_more, null);
		View cancel = mView.findViewById(R.id.dock_dialog_cancel);

		// 只有沪深分时图才显示叠加
		if (currentStockItem.getStockChartGroupFragment().getCurrentChart() != StockChartGroupFragment.StockChart.ONE_DAY
				|| stock.isToWindowsServer() || stock.isTreasuryGZQH()) {
			GridLayout gridLayout = (GridLayout) mView.findViewById(R.id.grid_layout);
			gridLayout.removeView(mView.findViewById(R.id.more_cover));
		}

		TextView setting = (TextView) mView.findViewById(R.id.more_setting);
		if (currentStockItem.getStockChartGroupFragment().getCurrentChart() == StockChartGroupFragment.StockChart.ONE_DAY) {
			setting.setText("分时设置");
		} else if (currentStockItem.getStockChartGroupFragment().getCurrentChart() == StockChartGroupFragment.StockChart.FIVE_DAY) {
			GridLayout gridLayout = (GridLayout) mView.findViewById(R.id.grid_layout);
			gridLayout.removeView(setting);
		} else {
			setting.setText("K线设置");
		}

		View relevantWarrants = mView.findViewById(R.id.more_relevant_warrants);
		relevantWarrants.setVisibility(hasRelevantWarrants ? View.VISIBLE : View.GONE);

		mView.setMinimumWidth(10000);

		// Bottom gravity places the dialog at the bottom of the screen.
		WindowManager.LayoutParams lp = moreDialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		moreDialog.onWindowAttributesChanged(lp);

		moreDialog.setCanceledOnTouchOutside(true);
		moreDialog.setContentView(mView);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EMLogEvent.w(v, "fx.db.more.qx");
				moreDialog.dismiss();
			}
		});
		moreDialog.show();
	}

	private void showDealDialog() {
		// The dialog object is kept and reused. HK stocks get type 2 when connect-tradable and 1
		// otherwise, always starting on the first page; other stocks get type 3 for margin and 0
		// otherwise, starting on the credit page when dealModeType is 1.
		if (dockDealDialog == null) {
			dockDealDialog = new DockDealDialog();
		}
		if (stock.isGangGu()) {
			if (isConnectStock) {
				dockDealDialog.setDealType(2);
			} else {
				dockDealDialog.setDealType(1);
			}
			dockDealDialog.setInitialPage(false);
		} else {
			if (marginFlag == RongZiRongQuanFlag.RZRQ) {
				dockDealDialog.setDealType(3);
			} else {
				dockDealDialog.setDealType(0);
			}
			dockDealDialog.setInitialPage(dealModeType == 1);
		}

		dockDealDialog.show(StockActivity.this.getSupportFragmentManager(), "DockDealDialog");
	}

	/**
	 * @param dialogType 0：对比，1：叠加
	 */
	public void showCompareDialog(final int dialogType) {
		// Lists the indexes for the stock type plus a trailing custom entry. Both arrays are one
		// longer than the map, so the last stock slot stays null.
		final LinkedHashMap<String, Stock> indexMap = StockTypeHelper.getIndexMap(StockTypeHelper.getStockType(stock));
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EMDialogListTheme);
		if (dialogType == 0) {
			builder.setTitle("请选择对比品种");
		} else if (dialogType == 1) {
			builder.setTitle("请选择叠加品种");
		}
		String[] s = new String[indexMap.size() + 1];
		indexMap.keySet().toArray(s);
		final Stock[] stocks = new Stock[indexMap.size() + 1];
		indexMap.values().toArray(stocks);

		s[s.length - 1] = "自定义品种 >";
		// A fourth entry labelled as the industry index is renamed to the actual index stock's
		// name.
		if (s.length >= 4 && s[3].equals("行业指数")) {
			s[3] = stocks[3].getStockName();
		}

		builder.setItems(s, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the trailing custom entry has which equal to the map size; it opens stock
				// search with code 120 for compare or 121 for overlay, and overlay limits the
				// search with range flag 5.
				if (which > indexMap.size() - 1) {
					// 自定义品种，调出搜索框
					Intent intent = new Intent();
					intent.setClassName(StockActivity.this, "com.elveza.android.berlin.activity.SearchStockActivity");
					switch (dialogType) {
						case 0:
							EMLogEvent.w(StockActivity.this, "fx.db.more.lttl.zdy");
							startActivityForResult(intent, REQUEST_SEARCH_COMPARE);
							break;
						case 1:
							intent.putExtra("query_range_flag", 5);
							intent.putExtra("not_add_hint", "叠加功能仅支持沪深品种");
							EMLogEvent.w(StockActivity.this, "fx.db.more.dj.zdy");
							startActivityForResult(intent, REQUEST_SEARCH_OVERLAY);
							break;
						default:
							break;
					}

				} else {
					Stock s = stocks[which];
					currentStockItem.scrollToTop();

					switch (dialogType) {
						case 0:
							currentStockItem.getStockChartGroupFragment().setCompareStock(s);
							break;
						case 1:
							currentStockItem.getStockChartGroupFragment().setOverlayStock(s);
							break;
						default:
							break;
					}

					// Logs by the chosen index's name: three named indexes get their own events,
					// and anything else logs as industry.
					switch (s.getStockName()) {
						case "上证指数":
							EMLogEvent.w(StockActivity.this, dialogType == 0 ? "fx.db.more.lttl.shangzheng" : "fx.db.more.dj.shangzheng");
							break;
						case "深证成指":
							EMLogEvent.w(StockActivity.this, dialogType == 0 ? "fx.db.more.lttl.shenzheng" : "fx.db.more.dj.shenzheng");
							break;
						case "创业板指":
							EMLogEvent.w(StockActivity.this, dialogType == 0 ? "fx.db.more.lttl.cyb" : "fx.db.more.dj.cyb");
							break;
						default:
							EMLogEvent.w(StockActivity.this, dialogType == 0 ? "fx.db.more.lttl.hy" : "fx.db.more.dj.hy");
							break;
					}

				}
			}
		});
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EMLogEvent.w(StockActivity.this, dialogType == 0 ? "fx.db.more.lttl.close" : "fx.db.more.dj.close");

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void handleTitleChartClickEvent(View v) {
		currentStockItem.getStockChartGroupFragment().handleTitleChartClickEvent(v);
	}

	public void handleHistoryChartClickEvent(View v) {
		// The history chart button is disabled for 500 ms before the event is passed to the chart
		// group.
		ViewUtils.disableViewTemporarily(v, 500);

		currentStockItem.getStockChartGroupFragment().handleHistoryChartClickEvent(v);
	}

	/**
	 * Routes every dock tap. The deal button buys the index for index and sector stocks and opens
	 * the deal dialog otherwise. Buy, sell and cancel on connect-tradable HK or US stocks record
	 * pendingTradeType (2, 1 or 3) and show the two-choice popup; other stocks go straight to the
	 * A-share, HK/US or price-alert path.
	 */
	public void handleDockClickEvent(View v) {
		int id = v.getId();
		if (id == R.id.dock_index_chart) {
			EMLogEvent.w(v, "fx.db.zhishu.zk");
			showIndexPopup();

			if (titleChartFragment != null) {
				titleChartFragment.setCollapsed(false);
			}
		} else if (id == R.id.dock_deal) {
			//指数和板块为买指数，其他打开交易弹窗
			if (stock != null && (stock.isBankuai() || stock.isDaPan())) {
				openZhiShuBao();
			} else {
				EMLogEvent.w(v, "fx.db.jy");

				ViewUtils.disableViewTemporarily(v, 300);
				showDealDialog();
			}
		} else if (id == R.id.dock_post) {
			EMLogEvent.w(v, "fx.db.fatie");

			showPostPopup(v);
		} else if (id == R.id.dock_more) {
			EMLogEvent.w(v, "fx.db.more");
			ViewUtils.disableViewTemporarily(v, 300);
			showMoreDialog();
		} else if (id == R.id.dock_add) {
			showSelfStockMenu(v);
		} else if (id == R.id.dock_deal_buy) {//买入
			EMLogEvent.w(v, "fx.db.jy.buy");
			if (isConnectStock && isGangGuOrUsa()) {
				pendingTradeType = 2;
				// Any open popup is dismissed first because popupWindow is about to be replaced.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				showTradePopup(1);
				popupWindow.showAsDropDown(v);
			} else {
				if (stock.isSupportTrade()) {//沪深
					showTradeByType(2);
				} else if (isGangGuOrUsa()) {
					showTradeByIntent(2);
				} else {
					openPriceAlert();
				}
			}
		} else if (id == R.id.dock_deal_sell) {//卖出
			EMLogEvent.w(v, "fx.db.jy.sell");

			if (isConnectStock && isGangGuOrUsa()) {
				pendingTradeType = 1;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				showTradePopup(1);
				popupWindow.showAsDropDown(v);
			} else {
				if (stock.isSupportTrade()) {//沪深
					showTradeByType(1);
				} else if (isGangGuOrUsa()) {
					showTradeByIntent(1);
				} else {
					openPriceAlert();
				}
			}
		} else if (id == R.id.dock_deal_cancel) {//撤单
			EMLogEvent.w(v, "fx.db.jy.cd");

			if (isConnectStock && isGangGuOrUsa()) {
				pendingTradeType = 3;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				showTradePopup(1);
				popupWindow.showAsDropDown(v);
			} else {
				if (stock.isSupportTrade()) {//沪深
					showAccountTrade(stock.getStockMarketStr());
				} else if (isGangGuOrUsa()) {
					showHkAccountTrade(stock.getStockMarketStr());
				}
			}
		} else if (id == R.id.dock_deal_more) {
			EMLogEvent.w(v, "fx.db.jy.more");

			showMoreMenu(v);
		}
	}

	/**
	 * Each More entry logs and runs its action, and the dialog is then dismissed whichever entry
	 * was tapped.
	 */
	public void handleMoreItemClick(View view) {
		int id = view.getId();
		if (id == R.id.more_share) {
			EMLogEvent.w(view, "fx.db.more.fenxiang");

			shareStock();
		} else if (id == R.id.more_remark) {
			EMLogEvent.w(view, "fx.db.more.bz");

			openRemark();
		} else if (id == R.id.more_desktop) {
			EMLogEvent.w(view, "fx.db.more.tjdzm");

			addDesktop();
		} else if (id == R.id.more_align) {
			EMLogEvent.w(view, "fx.db.more.lttl");

			showCompareDialog(0);
		} else if (id == R.id.more_cover) {
			EMLogEvent.w(view, "fx.db.more.dj");

			showCompareDialog(1);
		} else if (id == R.id.more_setting) {
			// The one-day chart opens minute settings with the stock; every other chart opens
			// K-line settings.
			Intent intent;
			if (currentStockItem.getStockChartGroupFragment().getCurrentChart() == StockChartGroupFragment.StockChart.ONE_DAY) {
				EMLogEvent.w(view, "fx.db.more.fssz");

				intent = new Intent(this, MinuteConfigActivity.class);
				intent.putExtra("stock", stock);
			} else {
				EMLogEvent.w(view, "fx.db.more.kxsz");

				intent = new Intent(this, KLineConfigActivity.class);
			}
			startActivity(intent);

		} else if (id == R.id.more_fluctuation) {
			Intent intent = new Intent(this, FluctuationSettingActivity.class);
			intent.putExtra("target_tab", 1);
			startActivity(intent);
		} else if (id == R.id.more_relevant_warrants) {
			// The warrant list opens through QuoteListActivity with the current stock in a
			// parameter map.
			EMLogEvent.w(view, "fx.gd.xgwl");
			HashMap<String, Serializable> params = new HashMap<>();
			params.put("stock", stock);

			Intent intent = new Intent(this, QuoteListActivity.class);
			intent.putExtra("target_path", "/hkwarrantsfilter");
			intent.putExtra("extra_params", params);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		if (moreDialog != null && moreDialog.isShowing()) {
			moreDialog.dismiss();
		}
	}

	/**
	 * Builds and maintains a three-stock window from the stock database for paging by code.
	 */
	public static class NearStockHelper {
		public static void initNearStocks(NearStockManager nearStockManager, Stock stock) {
			if (stock == null) {
				return;
			}

			if (stock == null) {
				return;
			}

			// Both neighbours must exist, or the manager is left unchanged. If the previous stock
			// differs from the current one, the list becomes previous, current, next with the
			// current at index 1; otherwise it holds only the current stock.
			Stock previousStock = StockDataBaseHelper.getInstance().queryPreviousStock(AppContext.getContext(), stock.getStockNum());
			Stock nextStock = StockDataBaseHelper.getInstance().queryNextStock(AppContext.getContext(), stock.getStockNum());
			if (previousStock != null && nextStock != null) {
				if (previousStock.getStockNum() != null && !previousStock.getStockNum().equals(stock.getStockNum())) {
					nearStockManager.clean();
					nearStockManager.add(previousStock.getStockNum(), previousStock.getStockName());
					nearStockManager.add(stock.getStockNum(), stock.getStockName());
					nearStockManager.add(nextStock.getStockNum(), nextStock.getStockName());

					nearStockManager.setCurrentPosition(1);
				} else {
					nearStockManager.clean();
					nearStockManager.add(stock.getStockNum(), stock.getStockName());

					nearStockManager.setCurrentPosition(0);
				}

			}
		}

		/**
		 * 滑动后把滑动方向另一侧的股票替换为数据库中的下一只或上一只
		 */
		public static void shiftNearStock(NearStockManager nearStockManager, int position) {
			// With list [A, B, C] at current 1, a swipe landing on slot 2 (C) counts as forward,
			// because (1 + 1) % 3 == 2. The stock after C in the database, say D, then replaces
			// slot (2 + 1) % 3 = 0, giving [D, B, C] with current 2.
			int currentPosition = nearStockManager.getCurrentPosition();
			int nextPosition = position % nearStockManager.getCount();

			boolean scrollToNext = ((currentPosition + 1) % nearStockManager.getCount()) == nextPosition;

			int shiftPosition;
			Stock stockN;

			Stock scrolledStock = nearStockManager.getStockAt(nextPosition);

			if (scrollToNext) {
				stockN = StockDataBaseHelper.getInstance().queryNextStock(AppContext.getContext(), scrolledStock.getStockNum());
				shiftPosition = (nextPosition + 1) % nearStockManager.getCount();
			} else {
				stockN = StockDataBaseHelper.getInstance().queryPreviousStock(AppContext.getContext(), scrolledStock.getStockNum());
				// A backward swipe replaces the slot before the landing one, wrapping from 0 to
				// the last index.
				shiftPosition = (nextPosition - 1) < 0 ? nearStockManager.getCount() - 1 : nextPosition - 1;
			}

			// When the database has no neighbour in that direction, neither the list nor the
			// current position changes.
			if (shiftPosition != -1 && stockN != null) {
				nearStockManager.replaceStockAt(shiftPosition, stockN.getStockNum(), stockN.getStockName());

				nearStockManager.setCurrentPosition(nextPosition);
			}
		}
	}

	// 标记当前待交易的交易类型
	private int pendingTradeType;
	/**
	 * Request codes for the custom compare and overlay searches, checked in onActivityResult.
	 */
	int REQUEST_SEARCH_COMPARE = 120;
	int REQUEST_SEARCH_OVERLAY = 121;
	/**
	 * At most one trade fragment at a time; while it is non-null, trade taps add nothing until the
	 * close listener pops it and clears the field.
	 */
	private Fragment tradeFragment;
	/**
	 * The cancel-order or credit fragment, managed the same way through marginTradeCallback.
	 */
	private Fragment marginTradeFragment;

	/**
	 * Set when a share item is chosen and reset by the dismiss listener, so the price label is
	 * restored exactly once per share.
	 */
	private boolean shareItemClicked = false;
}
