/*
 * Lets the user return borrowed stock: it loads a list of contracts, lets the user pick one or
 * type a six-digit code, looks the code up locally, queries the quantity for it from the server
 * and submits a repay request after a confirmation dialog. Network replies reach completed(),
 * which wraps each one by message id in a typed response and posts it to uiHandler, so every UI
 * update runs on the main looper. The text watcher on the code field, stockCode, repayKey and the
 * view tags are shared state. Each code change clears what the previous code had loaded.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.HyListAdapter;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.credit.CreditCashRepayHy;
import com.elveza.service.trade.bean.credit.CreditEntrustResult;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.response.credit.EntrustResponse;
import com.elveza.service.trade.response.credit.HyQueryResponse;
import com.elveza.service.trade.response.credit.StockInfoResponse;
import com.elveza.service.trade.common.CreditTradeMode;
import com.elveza.service.trade.common.CreditTradeType;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.CreditRepayRequest;
import com.elveza.service.trade.req.credit.CreditStockQueryRequest;
import com.elveza.service.trade.req.credit.HyListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 融券还券
 */
public class CreditStockRepayFragment extends TradeBaseFragment {

    /**
     * Inflated in onCreateView; every lookup in onViewCreated goes through it, so onCreateView
     * must run first.
     */
    private View rootView;
    private EditText quantityInput;
    private TradeListViewV3 listView;
    /**
     * Backing data for adapter. It is mutated in place with clear and addAll, never reassigned
     * after onViewCreated, and each change is followed by notifyDataSetChanged.
     */
    private List<CreditCashRepayHy> hyList;
    private HyListAdapter adapter;
    private TextView emptyView;
    private TextView stockCodeView;
    private int pageSize = 10;
    /**
     * Reset to 0 by refreshBlocked. onHyListResult treats 0 as a first load, which clears the list
     * and shows the no-repay tip on empty results, and any other value as a later load, which
     * shows the count tip instead.
     */
    private int pageIndex;
    /**
     * At most one search is kept: the text watcher cancels and drops the old task before creating
     * a new one, and onPause cancels it.
     */
    private AsyncTask<CharSequence, Integer, ArrayList<EditTextStockQueryNew.StockSearchResult>> searchTask;
    /**
     * 限制刷新按钮的刷新时间
     */
    private long lastRefreshTime = 0;
    /**
     * Latest text seen by the code watcher. A search result is applied only while this still
     * equals the keyword that task searched for.
     */
    private String stockCode;
    /**
     * Contract number returned by the quantity query, passed to submitRepay as hyBh. It is cleared
     * on every code change and before every queryStock, so a failed or pending query leaves it
     * empty rather than stale.
     */
    private String repayKey;
    // 证券数量
    private TextView stockCountView;

    private TradeTitleBar titleBar;
    /**
     * Bound to the main looper so network results can update views. The what codes are 1 for
     * contract list, 2 for quantity query, 3 for repay result and 4 for refocusing the quantity
     * field.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the list result hides the progress dialog and ends the title bar
                    // refresh, because a refresh always finishes with the list query.
                    onHyListResult((HyQueryResponse) msg.obj);
                    finishRefresh();
                    break;
                case 2:
                    onStockInfoResult((StockInfoResponse) msg.obj);
                    break;
                case 3:
                    onEntrustResult((EntrustResponse) msg.obj);
                    break;
                case 4:
                    // Code 4 is posted after a quantity result is handled, so the focus move runs
                    // as a separate message. The selection puts the cursor after any text already
                    // in the field.
                    quantityInput.requestFocus();
                    quantityInput.requestFocusFromTouch();
                    quantityInput.setSelection(quantityInput.length());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_credit_stock_repay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 标题栏
        titleBar = (TradeTitleBar) rootView.findViewById(R.id.frame_titlebar_layout);
        // The title is built from a string resource formatted with the logged-in user's display
        // name.
        titleBar.setTitleText(mActivity.getResources().getString(R.string.credit_stock_repay_prefix, UserInfo.getInstance().getUser().getDisplayName()));
        titleBar.setOnRefreshListener(new TradeTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // canRefresh throttles refreshes to one per five seconds; a rejected tap only ends
                // the title bar's refresh state without sending any query.
                if (canRefresh()) {
                    refresh();
                } else {
                    refreshTitleBar();
                }
            }
        });
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }
        });

        listView = (TradeListViewV3) rootView.findViewById(R.id.content_listview);
        emptyView = (TextView) rootView.findViewById(R.id.empty_list);
        hyList = new ArrayList<CreditCashRepayHy>();
        adapter = new HyListAdapter(hyList, getActivity());
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        listView.setGetMoreEnabled(false);//关闭上翻页
        listView.setAutoGetMoreEnabled(false);//关闭自动翻页
        listView.setHeaderRefreshEnabled(false);//关闭下拉刷新

        listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                //不是下拉刷新
            }

            @Override
            public void onGetMore() {
                queryHyList();
            }
        });
        listView.setParentView(mScrollView);

        // Inflated without a parent and added as a list header at 218, before setAdapter is
        // called, so the code, count and quantity fields scroll with the contract rows.
        View headView = View.inflate(getContext(), R.layout.fragment_credit_stock_repay_head_view, null);
        stockCodeView = (TextView) headView.findViewById(R.id.zqdm_tv);
        stockCountView = (TextView) headView.findViewById(R.id.khsl_tv);
        quantityInput = (EditText) headView.findViewById(R.id.hqsl_tv);
        headView.findViewById(R.id.repay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name comes from the code view's tag, which an item click or a successful
                // quantity query sets and an invalid code clears. A non-String tag leaves the name
                // empty.
                String stockCode = stockCodeView.getText().toString().trim();
                String stockCount = stockCountView.getText().toString().trim();
                String quantity = quantityInput.getText().toString().trim();
                String stockName = "";

                if (stockCodeView.getTag() instanceof String) {
                    stockName = (String) stockCodeView.getTag();
                }
                // Checks run in order and only the first failure is shown. For example, code
                // "12345" fails the length check, while code "123456" with quantity "0" fails the
                // quantity check. Code "123456" with quantity "100" opens the confirm dialog.
                if (TextUtils.isEmpty(stockCode)) {
                    showToastDialog("请输入需还证券代码");
                } else if (!AccountCipher.isNumber(stockCode) || stockCode.length() < 6) {
                    showToastDialog(getString(R.string.trade_stockcode_error_message));
                } else if (TextUtils.isEmpty(quantity) || (AccountCipher.isNumber(quantity) && Double.parseDouble(quantity) <= 0)) {
                    showToastDialog("请输入需还证券数量");
                } else {
                    KeyboardManager.getInstance().hideKeyboard();
                    showRepayConfirm(stockCodeView.getText().toString().trim(), stockName, quantityInput.getText().toString().trim());
                }

            }
        });

        stockCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit wipes what belonged to the previous code: repay key, displayed count
                // (reset to "-" with tag false) and entered quantity. This keeps a quantity or key
                // from an earlier code out of a new submission.
                repayKey = "";
                String string = String.valueOf(s.toString());
                stockCode = string;
                stockCountView.setText("-");
                stockCountView.setTag(false);
                quantityInput.setText("");
                // Only exactly six digits start a lookup; anything else also drops the stored
                // stock name.
                if (!AccountCipher.isNumber(string) || string.length() != 6) {
                    stockCodeView.setTag(null);
                } else {
                    // The old task is cancelled so that only the newest code is looked up.
                    // showResult's keyword check also drops any late result.
                    if (searchTask != null) {
                        searchTask.cancel(true);
                        searchTask = null;
                    }
                    createSearchTask();
                    searchTask.execute(new CharSequence[]{string});
                }
            }
        });
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        adapter.setHyClickListener(new HyListAdapter.HyClickListener() {
            @Override
            public void onItemClick(CreditCashRepayHy item) {
                // Scrolls to the header that holds the input fields. The tag is set after setText
                // because the watcher runs inside setText; for a six-digit code it leaves the tag
                // alone, so the item's name survives.
                listView.setSelection(0);
                stockCodeView.setText(item.code);
                stockCodeView.setTag(item.name);

            }
        });

    }

    /**
     * 显示融券还券确认框
     */
    private void showRepayConfirm(String stockCode, String stockName, String amount) {
        // Builds four labelled lines (code, name, fixed repay type, quantity), each ending in a br
        // tag, shown left-aligned in a two-button dialog.
        String disposeText = String.format("证券代码: %s", stockCode);
        String disposeName = String.format("证券名称: %s", stockName);
        String amountText = String.format("还券类型: %s", "直接还券");
        String feeText = String.format("还券数量: %s", amount);
        String content = disposeText + "<br/>" + disposeName + "<br/>" + amountText + "<br/>" +
                feeText + "<br/>";
        DialogUtils.createAlertDialogWithGravityTwoButtons(getActivity(),
                getActivity().getString(R.string.credit_confirm_repay_stock),
                content, Gravity.LEFT,
                getActivity().getString(R.string.credit_sure_repay_stock),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // repayKey is read when the confirm button is pressed, not when the dialog
                        // opened, so a quantity result that arrives in between supplies the newer
                        // key.
                        submitRepay(stockCode, amount, repayKey);
                    }
                }, getActivity().getString(R.string.dialog_right_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 2次刷新的间隔时间
     */
    private boolean canRefresh() {
        // Example: with lastRefreshTime 10000, a call at 13000 gives 3000 < 5000 and returns
        // false. A call at 15000 returns true and stores 15000. The first call always passes
        // because the field starts at 0.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastRefreshTime) >= 5 * 1000) { //5秒
            lastRefreshTime = currentTime;
            return true;
        } else {
            return false;
        }
    }

    public void refreshTitleBar() {
        if (titleBar != null) {
            titleBar.completeRefresh();
        }
    }

    private void createSearchTask() {
        searchTask = new AsyncTask<CharSequence, Integer, ArrayList<EditTextStockQueryNew.StockSearchResult>>() {
            // Written by search on the background thread and read by showResult on the main
            // thread, tying each result to the text it was searched for.
            private String keyword;

            @Override
            protected ArrayList<EditTextStockQueryNew.StockSearchResult> doInBackground(CharSequence... params) {
                return search(params);
            }

            @Override
            protected void onPostExecute(ArrayList<EditTextStockQueryNew.StockSearchResult> result) {
                showResult(result);
            }

            /**
             * 根据关键字查询匹配的股票
             * @param params 输入框的内容
             * @return 匹配结果，输入为空时为null
             */
            protected ArrayList<EditTextStockQueryNew.StockSearchResult> search(CharSequence... params) {
                // An empty first parameter skips the search and returns null, which showResult
                // ignores.
                ArrayList<EditTextStockQueryNew.StockSearchResult> result = null;
                if (!TextUtils.isEmpty(params[0])) {
                    keyword = String.valueOf(params[0]);
                    result = AccountCipher.searchStocks(String.valueOf(params[0]));
                }
                return result;
            }

            protected void showResult(ArrayList<EditTextStockQueryNew.StockSearchResult> vector) {
                // Example: the user types "111111", then "222222" before the first lookup returns.
                // stockCode is now "222222", so the first task's result is dropped.
                if (TextUtils.isEmpty(stockCode) || !stockCode.equals(keyword) || vector == null) {
                    // 当前输入框的内容已经不是该task对应的关键字或没有结果, 不再处理
                    return;
                }
                if (vector == null || vector.size() == 0) {
                    showToastDialog(getString(R.string.trade_stockcode_error_message));
                    return;
                }
                // Only the first match is checked, and the quantity query runs only when its code
                // equals the typed code exactly.
                EditTextStockQueryNew.StockSearchResult stockInfo = vector.get(0);
                if (stockCode.equals(stockInfo.code)) { // 比较股票代码(无市场)
                    queryStock(stockInfo.code, stockInfo.name);
                    stockCountView.setTag((false));
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including returning from another screen.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a search still
        // running when the fragment pauses never updates the views.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    @Override
    protected void refreshBlocked() {//刷新
        // pageIndex must be reset before the query so that onHyListResult treats the reply as a
        // first load and replaces the list.
        pageIndex = 0;
        resetViews();
        queryHyList();
    }

    /**
     * 提交还券委托,hyBh是证券数量返回的hybh，不一定有值
     */
    public void submitRepay(String stockCode, String stockQuantity, String hyBh) {
        // The holder value is derived from hyBh by TradeRule. The mode and type codes both use the
        // xqhq constants, matching queryStock.
        String holder = TradeRule.getCreditStockHolderWithMarket(hyBh);
        String zjzh = CreditTradeMode.xqhq.code();
        String jylb = CreditTradeType.xqhq.code();
        TradeRequest req = new CreditRepayRequest(zjzh, hyBh, holder, stockCode, "1",
                stockQuantity, "0", jylb, "").build();
        sendRequest(new TradeNetworkRequest(req, 0, null, false));

    }

    private void queryStock(String stockCode, String stockName) {
        // The key is cleared before sending, so if this query fails, a later submit sends an empty
        // hyBh instead of the previous code's key.
        repayKey = "";
        TradeRequest req = new CreditStockQueryRequest(stockCode, stockName, "", CreditTradeMode.xqhq.code(), CreditTradeType.xqhq.code()).build();
        sendRequest(new TradeNetworkRequest(req, 0, null));
    }

    /**
     * 发送查询合约列表请求
     */
    private void queryHyList() {
        // The request uses fixed arguments plus the user's main credit account; pageIndex is not
        // part of it.
        TradeRequest req = new HyListRequest("1", "0", UserInfo.getInstance().getUser().getMainCreditAccount(), "", "", "", "").build();
        sendRequest(new TradeNetworkRequest(req, 0, null));
    }

    /**
     * 重置界面
     */
    private void resetViews() {
        // A null listView means onViewCreated has not run yet, so there are no views to reset.
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            hyList.clear();
            adapter.notifyDataSetChanged();
            listView.resetState();
            listView.resetHeader();
            listView.resetFooter();

            // Clearing the code fires the text watcher, which also clears repayKey and the
            // quantity. The tags are then set explicitly to the empty state.
            stockCodeView.setText("");
            stockCodeView.requestFocus();
            stockCountView.setText("-");
            stockCountView.setTag(false);
            stockCodeView.setTag(null);
            quantityInput.setText("");
        }
    }

    @Override
    protected void completed(TradeResponse tradeResponse) {
        // Replies are routed by header message id to the matching response type and handler code;
        // any other id is ignored. UI work is deferred to uiHandler so it runs on the main looper.
        if (tradeResponse instanceof TradeNetworkResponse) {
            TradeNetworkResponse networkResponse = (TradeNetworkResponse) tradeResponse;
            Logger.log(TAG, networkResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) networkResponse.getHeader().getmMsgId());
            if (networkResponse.getHeader().getmMsgId() == 1212) {//合约列表
                sendMessage(1, new HyQueryResponse(networkResponse));
            } else if (networkResponse.getHeader().getmMsgId() == 1302) {//证券数量查询
                sendMessage(2, new StockInfoResponse(networkResponse));
            } else if (networkResponse.getHeader().getmMsgId() == 1201) {//委托
                sendMessage(3, new EntrustResponse(networkResponse));
            }
        }
    }

    /**
     * obtainMessage takes a Message from the handler's pool instead of allocating a new one.
     */
    private void sendMessage(int what, Object obj) {
        Message uiMessage = uiHandler.obtainMessage();
        uiMessage.what = what;
        uiMessage.obj = obj;
        uiHandler.sendMessage(uiMessage);
    }

    @Override
    protected void exception(Exception exception, HttpHandler tag) {
        // After the base handling, the title bar refresh is ended so that a failed request does
        // not leave it refreshing.
        exception.printStackTrace();
        super.exception(exception, tag);
        refreshTitleBar();
    }

    private void finishRefresh() {
        hideProgressDialog();
        refreshTitleBar();
    }

    /**
     * 处理证券数量查询结果
     */
    private void onStockInfoResult(StockInfoResponse stockInfoResponse) {
        // On success the key, count and name are stored, and the count tag becomes true to mark
        // the count as loaded. Success or failure, code 4 then returns focus to the quantity
        // field.
        if (stockInfoResponse.isSuccess()) {
            repayKey = stockInfoResponse.getHybh();
            String sl = stockInfoResponse.getQuantity();
            stockCountView.setText(sl);
            stockCountView.setTag(true);
            stockCodeView.setTag(stockInfoResponse.stockName);

        } else {
            // A failure with an empty message is silent.
            if (!TextUtils.isEmpty(stockInfoResponse.getErrorMessage())) {
                showToastDialog(stockInfoResponse.getErrorMessage());
            }
        }
        //重新获取焦点
        uiHandler.sendEmptyMessage(4);
    }

    /**
     * 处理委托结果的返回
     */
    private void onEntrustResult(EntrustResponse entrustResponse) {
        // Only a success with at least one result clears the quantity and shows the first entrust
        // number. It then re-queries the quantity for the current code if it is still six digits,
        // so the displayed count reflects the repayment.
        if (entrustResponse.isSuccess()) {
            List<CreditEntrustResult> list = entrustResponse.getEntrustResults();
            if (list != null && list.size() > 0) {
                quantityInput.setText("");
                showToastDialog("您的委托已提交，委托编号：" + list.get(0).mWtbh);
                String code = stockCodeView.getText().toString().trim();
                if (AccountCipher.isNumber(code) && code.length() == 6) {
                    queryStock(code, "");
                }
            }
        } else {
            // Responses whose error was already handled elsewhere show no second dialog.
            if (!entrustResponse.isErrorHandled()) {
                showToastDialog((entrustResponse.getErrorMessage()));
            }
        }
    }

    private void onHyListResult(HyQueryResponse res) {
        // On a first load, an empty or null list shows the no-repay tip; on later loads it shows
        // the count tip instead.
        if (res.isSuccess()) {
            List<CreditHyProduct> _list = res.getHyList();
            if (_list != null) {
                if (_list.size() == 0) {//没数据了
                    if (pageIndex == 0)//第一次没数据
                    {
                        showNoRepayTip();
                    } else {
                        listView.showBottomTip(String.format(getActivity().getResources().
                                getString(R.string.credit_rq_hy_query_list_bottom_tips), (hyList.size())));
                    }
                } else {//处理数据
                    // Page 0 replaces the list and later pages append. Example: three products,
                    // two with rzrqfx "1", on page 0 give a list of two and a tip formatted with
                    // 2.
                    if (pageIndex == 0) {
                        hyList.clear();
                    }
                    int len = _list.size();
                    List<CreditCashRepayHy> newHyList = new ArrayList<CreditCashRepayHy>();
                    for (int i = 0; i < len; i++) {
                        CreditCashRepayHy hy = new CreditCashRepayHy();
                        CreditHyProduct product = _list.get(i);
                        String rzrqfx = product.rzrqfx;
                        // Only products whose rzrqfx is "1" become rows with type 1. If every
                        // product is filtered out, the list stays empty but the count tip shows 0
                        // rather than the no-repay tip.
                        if ("1".equals(rzrqfx)) {
                            hy.wtrq = product.wtrq;//委托日期
                            hy.hybh = product.hybh;//合约编号
                            hy.type = 1;
                            hy.name = product.zqmc;
                            hy.code = product.zqdm;
                            hy.rzrqfx = rzrqfx;//融资融券分类
                            hy.dqrq = product.fzjzrq;//到期日期
                            hy.whxf = BigDecimalUtils.roundDown(product.yhje, 2);//本金&息费
                            hy.rqsl = product.cjsl;//融券数量
                            hy.yhzqsl = product.yhzqsl;//已还证券数量
                            newHyList.add(hy);
                        }
                    }
                    hyList.addAll(newHyList);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.showBottomTip(String.format(getActivity().getResources().
                            getString(R.string.credit_rq_hy_query_list_bottom_tips), (hyList.size())));

                }

            } else {//没数据了
                if (pageIndex == 0)//第一次没数据
                {
                    showNoRepayTip();
                } else {
                    listView.showBottomTip(String.format(getActivity().getResources().
                            getString(R.string.credit_rq_hy_query_list_bottom_tips), (hyList.size())));
                }
            }
        } else {//错误处理
            // A failed list query shows the same tip as an empty first load.
            showNoRepayTip();
        }
    }

    /**
     * The tip goes into the list's bottom tip area rather than emptyView.
     */
    private void showNoRepayTip() {
        listView.showBottomTip(getString(R.string.credit_no_need_repay_hy));
    }
}
