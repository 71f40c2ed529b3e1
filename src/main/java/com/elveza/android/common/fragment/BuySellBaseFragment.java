package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.common.presenter.TradeOrderPresenter;
import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.common.presenter.CreditTradeContract;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.HuGangTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ShenGuTongFlag;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.QuoteFragment;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entrust page of a stock (buy or sell): the stock code with its drop-down of stocks found
 * and recent ones, the entrust type, price and amount with their steps, the day's limit prices,
 * the most that may be entrusted and the ratio buttons, the entrust and clear buttons; beside
 * them the stock's five levels and minutes ({@link QuoteFragment}), below them the holdings and
 * the day's entrusts.
 * <p>
 * A stock picked (or six digits typed) becomes {@link #currentStock}: its quote is asked for,
 * the first quote fills the price ({@link #applyPrice}) and the page asks its presenter what may
 * be entrusted ({@link #requestQuote}). The entrust button checks the inputs through the
 * presenter, which calls back {@link #showConfirmDialog()} and then {@link
 * #showEntrustConfirmDialog()}. Subclasses give the layout, the presenter, the wording and what
 * happens on each step.
 */
public abstract class BuySellBaseFragment extends QuoteFragment implements TradeBaseView {

    protected EditTextStockQueryNew stockCodeInput;
    protected EditTextWithDel priceInput;
    protected EditTextWithDel amountInput;
    protected TextView stockNameText;
    protected TextView entrustTypeText;
    protected TextView maxAmountText;
    protected TextView limitUpText;
    protected TextView limitDownText;
    protected TextView entrustButton;
    /** The stock being entrusted, null until one is picked. */
    protected Stock currentStock;
    /** The prices of the stock, as the quote last brought them. */
    protected StockGroupPriceData quote = new StockGroupPriceData();
    /** The presenter the stock is asked through. */
    protected TradeOrderPresenter basePresenter;
    /** Log events of the buttons, by view id. */
    protected Map<Integer, LogEventButton> logEventButtons = new HashMap<Integer, LogEventButton>();
    /** The account the cash is kept under (see TradeDeviceUtil). */
    protected String accountKey = "";
    /** Set when the next quote (or type change) should fill the price. */
    protected boolean needsPriceUpdate = true;
    /** Set when the price was emptied for a type change. */
    protected boolean priceInputReset;
    /** Whether filling the price also clears the amount. */
    protected boolean clearAmountOnUpdate = true;
    // The HK/US pages' names of the same views (bound with them).
    protected EditTextStockQueryNew stockCodeView;
    protected EditTextWithDel priceEdit;
    protected EditTextWithDel quantityEdit;
    protected TextView orderTypeView;
    protected TextView maxNumberText;
    protected TextView maxCountView;
    /** The row the HK/US pages' drop-downs (order types, quantities) open below. */
    protected View popupAnchorView;
    /** What the HK buy page sends with its query of the most that may be bought. */
    protected String queryExtra = "";
    /** The market (HK or US) the HK/US sell page's queries name: {@link #getTradeAccount()}. */
    protected String marketType = "";
    /** The presenter of the pages that hold a {@link TradePresenter}. */
    protected TradePresenter buySellPresenter;
    /** The sell mode of the US sell page. */
    protected String defaultMode = "";
    protected String currentMode = "";
    // The credit pages' names (CreditBuySellBaseFragment and its pages) of the same views and state.
    protected EditTextStockQueryNew stockInput;
    protected EditTextWithDel quantityInput;
    /** The entrust type's text, which the price hint's colour follows. */
    protected TextView priceHintText;
    /** The entrust button's text. */
    protected TextView titleText;
    /** The quote's prices, as the credit pages read them (the same as {@link #quote}). */
    protected StockGroupPriceData stockQuote = quote;
    protected StockGroupPriceData priceData = quote;
    protected int priceDecimals = 2;
    /** The latest price as the quote last brought it. */
    protected String currentPrice = "";
    protected String securityType = "";
    /** Set when the next quote should fill the price, and whether that empties the quantity. */
    protected boolean needRefresh = true;
    protected boolean clearQuantity = true;
    /** Whether the price input takes a typed price (a limit price entrust). */
    protected boolean enabledFlag = true;
    protected boolean quotePriceFlag = true;
    protected boolean priceEdited;
    /** The credit presenter of the page, as its order checks tell the page. */
    protected CreditTradeContract tradePresenter;
    /** Told of the stock when its key on the price keyboard is pressed: opens its quote page. */
    protected StockSelectListener stockSelectListener = new StockSelectListener() {
        @Override
        public void onStockSelected(Stock stock) {
            if (stock != null && mActivity != null) {
                TradeRequestHelper.openStockPage(mActivity, stock.getStockNum(), stock.getStockName());
            }
        }
    };

    public interface StockSelectListener {
        void onStockSelected(Stock stock);
    }

    private final Handler keyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getConfirmKeyCode()) {
                submit();
            } else {
                onKeyboardKey(msg.what);
            }
        }
    };

    /** The page's layout; it holds the views of fragment_buy by their ids. */
    protected abstract int getLayoutId();

    /** Sets up what the page adds to the views (keyboards, listeners); the HK/US pages' initViews/initView. */
    protected void setupViews() {
        applyDefaultSettings();
        initViews();
        initView();
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    /** Fills the price when it should be (see {@link #needsPriceUpdate}): the quote's price first. */
    protected void applyPrice(String price, String secondPrice) {
        applyQuotePrice(price, secondPrice);
    }

    /** The credit pages' name of {@link #applyPrice}: fills the price when {@link #needRefresh} is set. */
    protected void applyQuotePrice(String price, String priceStr) {
        onPriceUpdated(price, priceStr);
    }

    /** The HK buy page's name of {@link #applyPrice}. */
    protected void onPriceUpdated(String price, String extra) {
        fillPrice(stockCodeInput.getmCurrentCode(), price);
    }

    /** The HK/US sell page's name of {@link #applyPrice}. */
    protected void fillPrice(String stockCode, String price) {
    }

    /** Asks the presenter what may be entrusted at the stock and price. */
    public void requestQuote(boolean showLoading) {
        requestMaxNumber(showLoading);
    }

    /** The HK buy page's name of {@link #requestQuote}. */
    public void requestMaxNumber(boolean isForced) {
        queryMaxQuantity(isForced);
    }

    /** The HK/US sell page's name of {@link #requestQuote}. */
    public void queryMaxQuantity(boolean query) {
        requestMaxAmount(query);
    }

    /** The credit pages' name of {@link #requestQuote}. */
    public void requestMaxAmount(boolean updateRefreshTime) {
    }

    /** Asks the presenter the most that may be entrusted at the inputs. */
    protected void queryMaxAmount() {
    }

    /** Shows what is about to be entrusted and entrusts it when confirmed. */
    public void showEntrustConfirmDialog() {
        confirmSell();
    }

    /** The HK/US sell page's name of {@link #showEntrustConfirmDialog}. */
    public void confirmSell() {
        showBuyConfirmDialog();
    }

    /** The credit buy page's name of {@link #showEntrustConfirmDialog}. */
    public void showBuyConfirmDialog() {
    }

    /** The recent stocks the drop-down offers before anything is typed. */
    protected List<? extends EditTextStockQueryNew.StockSearchResult> getRecommendData() {
        return new ArrayList<EditTextStockQueryNew.StockSearchResult>();
    }

    /** Forgets the recent stocks (the drop-down's clear action). */
    protected void clearRecentStocks() {
        clearBuyStockHistory();
    }

    /** The credit pages' name of {@link #clearRecentStocks}. */
    protected void clearBuyStockHistory() {
    }

    /** Shows the holdings and the day's entrusts below the page. */
    public void showTabBottomFragment() {
        initTabBottom();
    }

    /** The US sell page's name of {@link #showTabBottomFragment}. */
    public void initTabBottom() {
        initBottomTab();
    }

    /** The credit pages' name of {@link #showTabBottomFragment}. */
    public void initBottomTab() {
    }

    /** The layout the page's keyboards go into. */
    protected LinearLayout getBottomLayout() {
        return null;
    }

    /**
     * The HK and HK connect pages make their presenter in createPresenter() (of {@link TradeView2});
     * the credit pages, whose createPresenter() returns their presenter, in {@link #initPresenters}.
     */
    @Override
    public void initPresenter() {
        if (this instanceof TradeView2) {
            ((TradeView2) this).createPresenter();
        } else {
            initPresenters();
        }
    }

    public void initPresenters() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(mRootView);
        initBsView(mRootView);
        minuteContainer = (android.widget.FrameLayout) mRootView.findViewById(R.id.minute_container);
        initMinuteView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        marketType = getTradeAccount();
        initPresenter();
        initLogEventButtons();
        setupViews();
        readArguments(getArguments());
        showTabBottomFragment();
    }

    private void bindViews(View root) {
        stockCodeInput = (EditTextStockQueryNew) root.findViewById(R.id.buy_sell_code);
        priceInput = (EditTextWithDel) root.findViewById(R.id.buy_sell_price);
        amountInput = (EditTextWithDel) root.findViewById(R.id.buy_sell_count);
        stockNameText = (TextView) root.findViewById(R.id.buy_sell_name);
        entrustTypeText = (TextView) root.findViewById(R.id.trade_type_text);
        maxAmountText = (TextView) root.findViewById(R.id.max_amount_text);
        limitUpText = (TextView) root.findViewById(R.id.text_limit_up);
        limitDownText = (TextView) root.findViewById(R.id.text_limit_down);
        entrustButton = (TextView) root.findViewById(R.id.button_buy_sell);
        stockCodeView = stockInput = stockCodeInput;
        quantityInput = amountInput;
        priceHintText = entrustTypeText;
        titleText = entrustButton;
        priceEdit = priceInput;
        quantityEdit = amountInput;
        orderTypeView = entrustTypeText;
        maxNumberText = maxCountView = maxAmountText;
        popupAnchorView = root.findViewById(R.id.trade_type_layout);

        stockCodeInput.setRecommendData(getRecommendData());
        stockCodeInput.init(new EditTextStockQueryNew.SearchSource() {
            @Override
            public List<? extends EditTextStockQueryNew.StockSearchResult> search(String key) {
                return searchStocks(key);
            }
        }, new EditTextStockQueryNew.OnStockSelectedListener() {
            @Override
            public void onStockSelected(EditTextStockQueryNew.StockSearchResult stock) {
                selectStock(stock.code, stock.name, stock.marketFlag);
            }
        });
        stockCodeInput.setOnClearRecentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRecentStocks();
                stockCodeInput.setRecommendData(getRecommendData());
            }
        });
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeTextChanged(s.toString().trim());
            }
        });
        stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onCodeFocusChange(hasFocus);
            }
        });
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onAmountFocusChange(hasFocus);
            }
        });
        priceInput.setmListener(new EditTextWithDel.OnClearListener() {
            @Override
            public void onClear() {
                onPriceDeleteClick();
            }

            @Override
            public void onFocusChange(boolean focus) {
                onPriceFocusChange(focus);
            }
        });
        Map<Integer, Boolean> intercept = new HashMap<Integer, Boolean>();
        intercept.put(getConfirmKeyCode(), true);
        for (EditTextWithDel input : new EditTextWithDel[]{priceInput, amountInput}) {
            input.setLeftKeyHandler(keyHandler);
            input.setKeyboardInterceptMap(intercept);
        }

        click(R.id.code_dropdown, new Runnable() {
            @Override
            public void run() {
                onCodeDropdownClick();
                stockCodeInput.requestFocus();
                stockCodeInput.showRecommend();
            }
        });
        click(R.id.trade_type_layout, new Runnable() {
            @Override
            public void run() {
                if (hasEntrustTypeSelector() && currentStock != null) {
                    showEntrustTypeDialog(currentStock.getStockMarketStr());
                }
            }
        });
        click(R.id.button_price_minus, new Runnable() {
            @Override
            public void run() {
                stepPrice(-1);
            }
        });
        click(R.id.button_price_plus, new Runnable() {
            @Override
            public void run() {
                stepPrice(1);
            }
        });
        click(R.id.button_amount_minus, new Runnable() {
            @Override
            public void run() {
                stepAmount(-1);
            }
        });
        click(R.id.button_amount_plus, new Runnable() {
            @Override
            public void run() {
                stepAmount(1);
            }
        });
        click(R.id.text_limit_up, new Runnable() {
            @Override
            public void run() {
                onLimitUpClick();
                fillPrice(quote.getStrTopPrice());
            }
        });
        click(R.id.text_limit_down, new Runnable() {
            @Override
            public void run() {
                onLimitDownClick();
                fillPrice(quote.getStrDownPrice());
            }
        });
        int[] ratioButtons = {R.id.button_entrust_pay_all, R.id.button_entrust_pay_1_2, R.id.button_entrust_pay_1_3,
                R.id.button_entrust_pay_1_4};
        for (int i = 0; i < ratioButtons.length; i++) {
            final int divisor = i + 1;
            click(ratioButtons[i], new Runnable() {
                @Override
                public void run() {
                    fillAmountByRatio(divisor);
                }
            });
        }
        click(R.id.button_ratio_popup, new Runnable() {
            @Override
            public void run() {
                showPricePopup();
            }
        });
        click(R.id.button_buy_sell, new Runnable() {
            @Override
            public void run() {
                submit();
            }
        });
        click(R.id.button_clear, new Runnable() {
            @Override
            public void run() {
                clearData();
            }
        });
    }

    private void click(final int id, final Runnable action) {
        View v = mRootView.findViewById(id);
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogEventButton event = logEventButtons.get(id);
                if (event != null) {
                    EMLogEvent.onEvent(view.getContext(), event.getEventName());
                }
                action.run();
            }
        });
    }

    /** The stock the page opens with: "stock_code", "stock_name", "stock_market" of the arguments. */
    protected void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        String code = args.getString("stock_code");
        if (!TextUtils.isEmpty(code)) {
            selectStock(code, args.getString("stock_name"), args.getString("stock_market"));
        }
    }

    /** The stocks found for a typed text: A shares and funds of Shanghai and Shenzhen (see getStockSearchType). */
    protected List<EditTextStockQueryNew.StockSearchResult> searchStocks(String key) {
        List<EditTextStockQueryNew.StockSearchResult> found = new ArrayList<EditTextStockQueryNew.StockSearchResult>();
        List<StockDataBaseHelper.StockRecord> records = StockDataBaseHelper.getInstance()
                .queryStockList(key, getStockSearchType());
        if (records == null) {
            return found;
        }
        for (StockDataBaseHelper.StockRecord r : records) {
            String flag = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), r);
            if (flag == null || !isValidStockCode(r.code)) {
                continue;
            }
            EditTextStockQueryNew.StockSearchResult item = new EditTextStockQueryNew.StockSearchResult();
            item.code = r.code;
            item.name = r.name == null ? null : r.name.replaceAll("\\s*", "");
            item.pinyin = r.pinyin;
            item.marketFlag = flag;
            item.marketTypeName = StockDataBaseHelper.getMarketTypeName(r);
            found.add(item);
        }
        return found;
    }

    /** The markets the page's stocks are looked up in (StockDataBaseHelper's market types). */
    protected int getStockSearchType() {
        if (HkTradeDict.scdm_hk.getValue().equals(marketType)) {
            return StockDataBaseHelper.ONLY_HK;
        }
        return HkTradeDict.scdm_usa.getValue().equals(marketType) ? StockDataBaseHelper.ONLY_USA
                : StockDataBaseHelper.ONLY_SH_OR_SZ_STOCK;
    }

    /** Six digits typed make the stock when the database knows the code. */
    private void onCodeTextChanged(String text) {
        if (!TextUtils.isEmpty(stockCodeInput.getmCurrentCode())) {
            return;
        }
        if (currentStock != null) {
            clearStock();
        }
        if (isValidStockCode(text)) {
            List<EditTextStockQueryNew.StockSearchResult> found = searchStocks(text);
            for (EditTextStockQueryNew.StockSearchResult r : found) {
                if (text.equals(r.code)) {
                    selectStock(r.code, r.name, r.marketFlag);
                    return;
                }
            }
        }
    }

    /** Makes a stock the one entrusted: fills the code, asks its quote and what may be entrusted. */
    public void selectStock(String code, String name, String market) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (TextUtils.isEmpty(market) || TextUtils.isEmpty(name)) {
            StockDataBaseHelper.StockRecord record = findRecord(code, market);
            if (record != null) {
                name = TextUtils.isEmpty(name) ? record.name : name;
                market = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), record);
            }
        }
        if (TextUtils.isEmpty(market)) {
            market = code.startsWith("6") || code.startsWith("5") || code.startsWith("9") || code.startsWith("204") ? "SH" : "SZ";
        }
        stockCodeInput.setCurrentStock(code, name, market);
        currentStock = new Stock(market + code, name);
        stockNameText.setText(name == null ? "" : name);
        quote = new StockGroupPriceData();
        stockQuote = priceData = quote;
        needsPriceUpdate = needRefresh = true;
        clearAmountOnUpdate = clearQuantity = true;
        priceInput.setText("");
        amountInput.setText("");
        maxAmountText.setText("");
        maxAmountText.setTag(null);
        resetMaxNumberHint();
        limitUpText.setText("");
        limitDownText.setText("");
        resetEntrustType();
        clearQuoteData();
        if (fiveBsView != null) {
            fiveBsView.setData(quoteController, currentStock.getStockNum());
        }
        startQuote(currentStock.getStockNum(), false);
        onStockChanged();
        if (basePresenter != null) {
            basePresenter.queryStock(currentStock);
        }
    }

    private StockDataBaseHelper.StockRecord findRecord(String code, String market) {
        List<StockDataBaseHelper.StockRecord> records = StockDataBaseHelper.getInstance()
                .queryStockList(code, getStockSearchType());
        if (records == null) {
            return null;
        }
        for (StockDataBaseHelper.StockRecord r : records) {
            String flag = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), r);
            if (code.equals(r.code) && (TextUtils.isEmpty(market) || market.equals(flag))) {
                return r;
            }
        }
        return null;
    }

    /** Told when a new stock was picked. */
    protected void onStockChanged() {
    }

    private void clearStock() {
        clearStatusText();
        currentStock = null;
        stopQuote();
        clearQuoteData();
        stockNameText.setText("");
        priceInput.setText("");
        amountInput.setText("");
        maxAmountText.setText("");
        limitUpText.setText("");
        limitDownText.setText("");
    }

    /** Empties the page for a new entrust. */
    public void clearData() {
        stockCodeInput.setCurrentStock(null, null, null);
        stockCodeInput.setText("");
        clearStock();
        resetMaxNumberHint();
        resetEntrustType();
        onInputCleared();
    }

    /** The quote came: the limits are shown and, the first time, the price is filled. */
    @Override
    protected void onQuoteFiveUpdated() {
        if (quoteData == null || currentStock == null) {
            return;
        }
        quote = quoteData;
        stockQuote = priceData = quote;
        priceDecimals = priceDecimals();
        limitUpText.setText(getString(R.string.trade_limit_up_format, quote.getStrTopPrice()));
        limitDownText.setText(getString(R.string.trade_limit_down_format, quote.getStrDownPrice()));
        fillPrice(stockCodeInput.getmCurrentCode(), getQuotePrice(getSalePrice(), getBuyPrice()));
        updateKeyboardSubData();
    }

    @Override
    protected void onQuoteUpdate(String salePrice, String buyPrice) {
        currentPrice = latestPrice;
        applyPrice(TextUtils.isEmpty(getQuotePrice(salePrice, buyPrice)) ? DataDefaults.DEFAULT_VALUE
                : getQuotePrice(salePrice, buyPrice), latestPrice);
        requestQuote(false);
    }

    /** The price a quote offers the page: the best ask for a buy. */
    protected String getQuotePrice(String salePrice, String buyPrice) {
        return salePrice;
    }

    /** A tapped level's price fills the price. */
    @Override
    protected void onQuoteMessage(String price) {
        fillPrice(price);
    }

    @Override
    protected void onQuoteCleared() {
        latestPrice = "";
    }

    /** Puts a price in the price input and asks again what may be entrusted at it. */
    public void fillPrice(String price) {
        String normal = normalizePrice(price);
        if (TextUtils.isEmpty(normal) || !priceInput.isEnabled()) {
            return;
        }
        priceInput.setText(normal);
        priceInput.setSelection(normal.length());
        if (currentStock != null) {
            requestQuote(false);
        }
    }

    /** A price as the inputs take it (the stock's decimals), or "" when it is none. */
    protected String normalizePrice(String price) {
        if (TextUtils.isEmpty(price) || DataDefaults.EMPTY_VALUE.equals(price) || DataDefaults.EMPTY.equals(price)) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim());
            if (value.signum() <= 0) {
                return "";
            }
            return value.setScale(priceDecimals(), RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private int priceDecimals() {
        int decimals = quote != null && quote.getDelLen() > 0 ? quote.getDelLen() : decimalDigits;
        return decimals > 0 ? decimals : 2;
    }

    private void stepPrice(int direction) {
        String text = priceInput.getRealText().toString().trim();
        BigDecimal tick = BigDecimal.ONE.movePointLeft(priceDecimals());
        BigDecimal value;
        try {
            value = TextUtils.isEmpty(text) ? new BigDecimal(normalizePrice(latestPrice)) : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return;
        }
        value = value.add(tick.multiply(BigDecimal.valueOf(direction)));
        if (value.signum() > 0) {
            fillPrice(value.toPlainString());
        }
    }

    private void stepAmount(int direction) {
        String text = amountInput.getRealText().toString().trim();
        long amount;
        try {
            amount = TextUtils.isEmpty(text) ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        amount = Math.max(0, amount + direction * getLotSize());
        amountInput.setText(amount == 0 ? "" : String.valueOf(amount));
    }

    /** The step of the amount: a lot of 100. */
    protected int getLotSize() {
        return 100;
    }

    /** Fills the amount with the most that may be entrusted divided by the divisor, in whole lots. */
    protected void fillAmountByRatio(int divisor) {
        long max = getMaxNumber();
        if (max <= 0) {
            return;
        }
        long amount = max / divisor / getLotSize() * getLotSize();
        if (divisor == 1) {
            amount = max;
        }
        amountInput.setText(amount <= 0 ? "" : String.valueOf(amount));
    }

    /** The most that may be entrusted, as last shown. */
    protected long getMaxNumber() {
        Object tag = maxAmountText.getTag();
        String text = tag != null ? tag.toString() : maxAmountText.getText().toString();
        String digits = text.replaceAll("[^0-9]", "");
        try {
            return TextUtils.isEmpty(digits) ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Checks the inputs and, through the presenter, asks for the entrust's confirmation. */
    protected void submit() {
        String code = stockCodeInput.getmCurrentCode();
        if (TextUtils.isEmpty(code)) {
            code = stockCodeInput.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(code) && !isValidStockCode(code)) {
            showToast(R.string.trade_stock_code_invalid);
            return;
        }
        dismissPriceKeyboard();
        submitOrder();
    }

    /** Has the presenter check the inputs. */
    protected void submitOrder() {
        String code = stockCodeInput.getmCurrentCode();
        if (TextUtils.isEmpty(code)) {
            code = stockCodeInput.getText().toString().trim();
        }
        String price = priceInput.getRealText().toString().trim();
        String amount = amountInput.getRealText().toString().trim();
        if (basePresenter != null) {
            basePresenter.validateInput(code, isLimitPriceEntrust() ? price : DataDefaults.DEFAULT_VALUE, amount);
        } else {
            commitEntrust();
        }
    }

    /** The presenter found the inputs complete. */
    public void showConfirmDialog() {
        showEntrustConfirmDialog();
    }

    /** The presenter asks to confirm a risk of the exchange first. */
    public void showRiskConfirmDialog(String exchangeCode) {
        showMessageDialog(getString(R.string.trade_risk_confirm_format, exchangeCode), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEntrustConfirmDialog();
            }
        });
    }

    /** The entrust went through: its message is shown and the page starts over for the stock. */
    public void onEntrustSuccess(String message) {
        showMessageDialog(message, null);
        amountInput.setText("");
        refreshBlocked();
    }

    /** Shows a message in a dialog; the listener runs when it is closed. */
    protected void showMessageDialog(String message, final DialogInterface.OnClickListener onClose) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        DialogUtils.createAlertDialog(mActivity, getString(R.string.trade_entrust_result_title), message,
                getString(R.string.trade_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onClose != null) {
                            onClose.onClick(dialog, which);
                        }
                    }
                }).show();
    }

    @Override
    public void showToast(int messageId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the page again: asks again what may be entrusted and refreshes the holdings. */
    public void refresh() {
        onPageShow();
        refreshBlocked();
    }

    @Override
    protected void refreshBlocked() {
        handleRefresh(true);
    }

    /** A refresh ended; ok when it should ask again. */
    public void handleRefresh(boolean ok) {
    }

    /** The page is shown (again): the HK/US pages reload what they show. */
    public void onPageShow() {
    }

    /** The HK buy page's name of {@link #refreshStock}. */
    protected void refreshData(boolean force) {
        refreshStock(force);
    }

    /** Asks again what may be entrusted for the stock. */
    protected void refreshStock(boolean force) {
        if (currentStock != null) {
            requestQuote(force);
        }
    }

    @Override
    public void setPrice(String price) {
        fillPrice(price);
    }

    /** The HK buy page's (and the credit presenters' TradeInputView's) name of {@link #setPrice}. */
    public void setPriceText(String price) {
        fillPrice(price);
    }

    /** The HK buy page's name of showAlertDialog. */
    protected void showAlert(String message, DialogInterface.OnClickListener listener) {
        showAlertDialog(message, listener);
    }

    /** The market the page trades, as its queries name it. */
    protected String getTradeAccount() {
        return "";
    }

    /** Whether the page may ask the most it may sell again without a new stock. */
    protected boolean isQueryMaxSupported() {
        return true;
    }

    public void onSellModeChanged(String sellMode) {
    }

    /** The inputs were emptied (the clear button). */
    public void onInputCleared() {
    }

    /** Empties the most that may be entrusted (a new stock or none). */
    protected void resetMaxNumberHint() {
        resetMaxCountView();
    }

    /** The HK/US sell page's name of {@link #resetMaxNumberHint}. */
    protected void resetMaxCountView() {
    }

    /** The drop-down of the quantities (parts of the most that may be entrusted). */
    protected void showPricePopup() {
        showRatioPopup();
    }

    /** The HK/US sell page's name of {@link #showPricePopup}. */
    protected void showRatioPopup() {
    }

    /** The HK buy page's name of showEntrustTypeDialog. */
    protected void showDictPopup(String type) {
        showOrderTypePopup(type);
    }

    /** The HK/US sell page's name of showEntrustTypeDialog. */
    protected void showOrderTypePopup(String currentCode) {
        showDictPicker(currentCode);
    }

    /** The HK connect pages' name of showEntrustTypeDialog. */
    protected void showDictPicker(String title) {
    }

    /** Adds the financing's words to a confirmation's tips. */
    protected String appendFinancingTips(String extraTips) {
        return extraTips;
    }

    /** The HK buy page's channel (HK or US account) changed. */
    public void refreshTradeChannel() {
    }

    /** Opens the HK connect trade for the stock (an HK stock typed on the A-share page). */
    public void openGGTTrade() {
    }

    /** The entrust types of a market, chosen from a dialog. */
    protected void showEntrustTypeDialog(String market) {
        showDictPopup(market);
    }

    protected boolean hasEntrustTypeSelector() {
        return getStockSearchType() != StockDataBaseHelper.ONLY_SH_OR_SZ_STOCK || hasEntrustTypeChoice();
    }

    /** Whether the entrust type takes a price. */
    protected boolean isLimitPriceEntrust() {
        return true;
    }

    protected boolean isQuoteRefreshEnabled() {
        return true;
    }

    /** Back to the limit entrust. */
    protected void resetEntrustType() {
        resetEntrustViews();
    }

    protected void dismissPriceKeyboard() {
        hidePriceKeyboard();
        amountInput.hideKeyboard();
    }

    /** Puts the quote's prices on the price keyboard's side keys. */
    protected void updateKeyboardSubData() {
    }

    /** A side key of the keyboards was pressed. */
    protected void onKeyboardKey(int keyCode) {
    }

    /** The key that entrusts from the keyboards. */
    protected int getConfirmKeyCode() {
        return getTradeType();
    }

    /** The HK buy page's name of {@link #getConfirmKeyCode}. */
    protected int getTradeType() {
        return getSellMode();
    }

    /** The HK/US sell page's name of {@link #getConfirmKeyCode}. */
    protected int getSellMode() {
        return getFragmentType();
    }

    /** The credit pages' name of {@link #getConfirmKeyCode}. */
    protected int getFragmentType() {
        return -27;
    }

    /** Whether a code is one the page trades: six digits, five for HK, letters for US. */
    protected boolean isValidStockCode(String text) {
        int markets = getStockSearchType();
        return !TextUtils.isEmpty(text) && text.matches(markets == StockDataBaseHelper.ONLY_HK ? "\\d{5}"
                : markets == StockDataBaseHelper.ONLY_USA ? "[A-Za-z.]{1,8}" : "\\d{6}");
    }

    /** The cash available, as shown. */
    protected String getAvailableAmount() {
        return "";
    }

    /** The most cash that may be spent, as shown. */
    protected String getMaxAvailable() {
        return "";
    }

    protected void initLogEventButtons() {
    }

    protected void onCodeDropdownClick() {
    }

    protected void onCodeFocusChange(boolean hasFocus) {
    }

    protected void onPriceFocusChange(boolean hasFocus) {
    }

    protected void onAmountFocusChange(boolean hasFocus) {
    }

    public void onPriceDeleteClick() {
    }

    protected void onLimitUpClick() {
    }

    protected void onLimitDownClick() {
    }

    @Override
    protected void clearQuoteData() {
        if (minuteView == null) {
            initMinuteView();
        }
        super.clearQuoteData();
    }

    // The steps of the page as the credit pages name them; the page's flow above calls them.

    protected void applyDefaultSettings() {
    }

    /** The entrust button: the inputs go to the presenter's checks. */
    protected void commitEntrust() {
    }

    /** Goes on with the entrust after a prompt was confirmed: its confirmation. */
    protected void continueEntrust() {
        showEntrustConfirmDialog();
    }

    /** Trades the stock where it is traded (the HK connect trade). */
    protected void doTrade() {
        openGGTTrade();
    }

    /** Closes the screen of the page. */
    public void closeSelf() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /** The container of the page's tab frame for its keyboards, null when none. */
    protected LinearLayout getTagContainer() {
        return null;
    }

    /** Empties what is shown of the most that may be entrusted. */
    protected void clearStatusText() {
        maxAmountText.setText("");
    }

    protected boolean isCreditTrade() {
        return false;
    }

    protected boolean hasEntrustTypeChoice() {
        return false;
    }

    /** A refresh of the page ended. */
    public void onRefreshDone() {
    }

    /** Back to the limit price entrust. */
    protected void resetEntrustViews() {
    }

    protected void hidePriceKeyboard() {
        priceInput.hideKeyboard();
    }

    /** The best ask and bid as the price hints show them, "" when none. */
    protected String getSellPriceText() {
        return "";
    }

    protected String getBuyPriceText() {
        return "";
    }

    /** Shows the best bid and ask beside the price. */
    protected void showPriceHints(String buyPrice, String sellPrice) {
        priceInput.setHint(buyPrice + "/" + sellPrice);
    }

    /** 1: the price is filled again from the quote (arg 1 also empties the quantity). */
    protected void sendUiMessage(int what, int arg) {
        if (what == 1 && currentStock != null) {
            needsPriceUpdate = needRefresh = true;
            clearAmountOnUpdate = clearQuantity = arg == 1;
            applyPrice(TextUtils.isEmpty(latestPrice) ? DataDefaults.DEFAULT_VALUE : latestPrice, latestPrice);
        }
    }

    public void setAmountText(String amount) {
        amountInput.setText(amount);
    }

    /** The code of a stock a presenter picked (TradeBaseView's and TradeInputView's: nothing to fill here). */
    @Override
    public void setStockCode(String stockCode) {
    }

    /** The quantity a presenter computed (TradeBaseView's and the credit presenters' TradeInputView's). */
    @Override
    public void setQuantity(String quantity) {
        amountInput.setText(quantity);
    }

    /** A value for a keyboard's side key: a price above zero, else "". */
    protected String formatKeyboardValue(String value) {
        return AccountCipher.isPositive(value) ? value : "";
    }

    public void showMessage(int messageId) {
        showToast(messageId);
    }

    /** Shows an error; the listener runs when it is closed. */
    protected void showErrorDialog(String message, DialogInterface.OnClickListener onClose) {
        showMessageDialog(message, onClose);
    }

    @Override
    public void onDestroyView() {
        stopQuote();
        // The HK presenters listen on the event bus until they are let go (unregisterBus).
        for (Object presenter : new Object[]{basePresenter, buySellPresenter}) {
            if (presenter instanceof TradePresenter) {
                ((TradePresenter) presenter).unregisterBus();
            }
        }
        super.onDestroyView();
    }

    // The HK connect buy and sell pages' hooks.

    /** The page's price and amount inputs, as an entrust presenter fills them. */
    public TradeInputView getInputView() {
        return new TradeInputView() {
            @Override
            public void setAmountText(String amount) {
                amountInput.setText(amount);
            }

            @Override
            public void setPriceText(String price) {
                BuySellBaseFragment.this.setPriceText(price);
            }

            @Override
            public void setAmountHint(int hintId) {
                amountInput.setHint(hintId);
            }

            @Override
            public void setPriceHint(int hintId) {
                priceInput.setHint(hintId);
            }
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /** The page was shown (true) or hidden in its frame. */
    public void onVisibilityChanged(boolean visibleToUser) {
    }

    /** The trade account the page entrusts for changed. */
    protected void onAccountChanged() {
    }

    /** The HK connect channels (Shanghai, Shenzhen) the stock may be traded through. */
    protected void onFlagsChanged(HuGangTongFlag huGangTongFlag, ShenGuTongFlag shenGuTongFlag) {
    }
}
