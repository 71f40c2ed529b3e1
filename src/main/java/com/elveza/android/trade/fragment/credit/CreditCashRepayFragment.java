/*
 * Shows the user's credit contracts with an all-contracts total row, shows an available amount in
 * the header, and lets the user repay one contract or all of them from a dialog. refreshBlocked
 * resets the list and sends two queries, one for assets and one for the contract list. Each reply
 * reaches completed, is parsed according to its header message id, and is posted to a main-thread
 * handler. The handler feeds it to updateRepayList, updateAssets or onRepayResult. Tapping a row
 * opens a dialog that checks the amount before submitRepay sends it, and a successful repay
 * triggers another refresh.
 */
package com.elveza.android.trade.fragment.credit;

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
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.RepayAdapter;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.service.trade.bean.credit.CreditAssets;
import com.elveza.service.trade.bean.credit.CreditCashRepayHy;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.bean.credit.CreditRepayResult;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.HyListRequest;
import com.elveza.service.trade.req.credit.HyRepayRequestBuilder;
import com.elveza.service.trade.response.credit.CreditAssetsParser;
import com.elveza.service.trade.response.credit.CreditRepayResponse;
import com.elveza.service.trade.response.credit.HyQueryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state: repayList is the adapter's backing list and is changed in place. Any change to it
 * must be followed by adapter.notifyDataSetChanged.
 */
public class CreditCashRepayFragment extends TradeBaseFragment {
    private View rootView;
    private TradeTitleBar titleBar;
    private TradeListViewV3 listView;
    private TextView emptyView, availableAmountTv;
    private View headerView, bankTransferLayout;
    private RepayAdapter adapter;

    /**
     * Index 0 holds the synthetic total row once a non-empty page has loaded, and the contract
     * rows follow it.
     */
    private List<CreditCashRepayHy> repayList;
    private int pageIndex;
    private int pageSize = 10;
    private CreditAssets assets;
    /**
     * Starts at 0, so the first title-bar refresh always passes the 5-second check in
     * shouldRefresh.
     */
    private long lastRefreshTime = 0l;
    private RepayAdapter.OnRepayClickListener repayListener;

    /**
     * Bound to the main looper, so the view updates that completed posts here run on the UI thread
     * whatever thread delivered the reply. what 1, 2 and 3 match the message ids handled in
     * completed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // finishLoading runs only after the list reply. The progress dialog and the
                    // title spinner stop when the contracts arrive, not when the assets do, or
                    // when a request fails.
                    updateRepayList((HyQueryResponse) msg.obj);
                    finishLoading();
                    break;
                case 2:
                    updateAssets((CreditAssetsParser) msg.obj);
                    break;
                case 3:
                    onRepayResult((CreditRepayResponse) msg.obj);
                    break;
                default:
                    break;
            }
            // Forwarded after the switch, so unknown what values fall through to the default
            // Handler behaviour.
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_credit_cash_repay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TradeTitleBar) rootView.findViewById(R.id.frame_titlebar_layout);
        titleBar.setTitle(mActivity.getResources().getString(R.string.credit_cash_repay_prefix, UserInfo.getInstance().getUser().getDisplayName()));
        // The title-bar pull is throttled. A pull within 5 seconds of the last accepted one only
        // stops the spinner and sends no requests.
        titleBar.setOnRefreshListener(new TradeTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (shouldRefresh())
                    refresh();
                else
                    stopRefresh();
            }
        });

        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }
        });

        listView = (TradeListViewV3) rootView.findViewById(R.id.content_listview);
        // The header holding the available amount and the transfer entry stays hidden until a
        // non-empty contract page arrives in updateRepayList.
        headerView = View.inflate(getContext(), R.layout.fragment_credit_cash_repay_head_view, null);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        availableAmountTv = (TextView) rootView.findViewById(R.id.kyje_tv);
        bankTransferLayout = rootView.findViewById(R.id.bank_stock_transfer_layout);
        // The action URL is only handed to CustomURL when canHandle accepts it, so the tap does
        // nothing where no handler exists.
        bankTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=credityzzz"))
                    CustomURL.handle("dfcft://quicktrade?tradeflag=credityzzz");
            }
        });

        emptyView = (TextView) rootView.findViewById(R.id.empty_list);
        repayList = new ArrayList<>();
        adapter = new RepayAdapter(repayList, getActivity());
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        // Paging and pull-to-refresh on the list itself are switched off here. Refreshing goes
        // through the title bar and onResume.
        listView.setGetMoreEnabled(false);
        listView.setAutoGetMoreEnabled(false);
        listView.setHeaderRefreshEnabled(false);
        listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                queryRepayList();
            }
        });

        listView.setParentView(mScrollView);
        // Reuses an existing listener if one is already set, so a re-created view keeps the same
        // RepayDialogListener instance.
        adapter.setOnRepayClickListener(repayListener != null ? repayListener : (repayListener = new RepayDialogListener()));
    }

    /**
     * Only updates lastRefreshTime when it returns true. Example: an accepted refresh at t=10000
     * ms and a pull at t=13000 ms gives 3000 < 5000, so the pull returns false. A pull at t=15000
     * ms passes and becomes the new reference.
     */
    private boolean shouldRefresh() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime >= 5000) {
            lastRefreshTime = now;
            return true;
        }
        return false;
    }

    public void stopRefresh() {
        if (titleBar != null)
            titleBar.stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the data without the 5-second throttle, because
        // shouldRefresh is only checked in the title-bar listener.
        refresh();
    }

    @Override
    protected void refreshBlocked() {
        // pageIndex 0 makes updateRepayList treat the next list reply as a first page: it clears
        // old rows and shows the empty view when nothing comes back.
        pageIndex = 0;
        resetListView();
        queryAssets();
        queryRepayList();
    }

    /**
     * Sends a repay for one contract identified by its wtrq and hybh, in RMB, with a repay mode of
     * "0". The reply arrives as message id 1203 and is shown by onRepayResult.
     */
    private void submitRepay(CreditCashRepayHy cashRepayHy, String repayAmount) {
        final int REPAY_MODE = 0;
        TradeRequest request = new HyRepayRequestBuilder(TradeRule.BZ.RMB.name(), repayAmount, "", REPAY_MODE + "", "",
                cashRepayHy.wtrq, cashRepayHy.hybh)
                .build();
        sendRequest(new TradeNetworkRequest(request, 0, null, false));
    }

    /**
     * The reply is message id 1204, parsed by CreditAssetsParser and shown by updateAssets.
     */
    private void queryAssets() {
        TradeRequest request = new BankListRequestBuilder(TradeRule.BZ.RMB.name()).build();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    /**
     * Queries contracts for the user's main credit account. The reply is message id 1212 and is
     * handled by updateRepayList.
     */
    private void queryRepayList() {
        TradeRequest request = new HyListRequest("", "",
                UserInfo.getInstance().getUser().getMainCreditAccount(), "", "", "", "")
                .build();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    /**
     * Guarded on listView so a refresh before onViewCreated has assigned the views does nothing
     * here. It clears rows and stops any running list animations before new data arrives.
     */
    private void resetListView() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            repayList.clear();
            adapter.notifyDataSetChanged();
            listView.resetFooter();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Dispatches on the header message id. Replies with any other id, and responses that are not
     * TradeNetworkResponse, are ignored.
     */
    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeResponse = (TradeNetworkResponse) response;
            LogHelper.Logger.info(TAG, tradeResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) tradeResponse.getHeader().getmMsgId());
            if (tradeResponse.getHeader().getmMsgId() == 1212) {
                postResult(1, new HyQueryResponse(tradeResponse));
            } else if (tradeResponse.getHeader().getmMsgId() == 1204) {
                postResult(2, new CreditAssetsParser(tradeResponse));
            } else if (tradeResponse.getHeader().getmMsgId() == 1203) {
                postResult(3, new CreditRepayResponse(tradeResponse));
            }
        }
    }

    /**
     * Wraps the parsed response in a Message so the handler switch can route it by type.
     */
    private void postResult(int type, Object obj) {
        Message message = handler.obtainMessage();
        message.what = type;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    protected void exception(Exception e, HttpHandler httpHandler) {
        e.printStackTrace();
        super.exception(e, httpHandler);
        stopRefresh();
    }

    private void finishLoading() {
        hideProgressDialog();
        stopRefresh();
    }


    /**
     * Only the first asset entry is used, and its zjkys is shown rounded down to 2 decimal places.
     * An empty or null data list leaves the previous amount on screen.
     */
    private void updateAssets(CreditAssetsParser assetsResponse) {
        List<CreditAssets> dataList = assetsResponse.getDataList();
        if (dataList != null && dataList.size() > 0) {
            assets = dataList.get(0);
            if (assets != null) {
                availableAmountTv.setText(BigDecimalUtils.roundDown(assets.zjkys, 2));
            }
        }
    }

    /**
     * A success with an empty result list shows nothing. A failure shows its message unless the
     * response is flagged silent.
     */
    private void onRepayResult(CreditRepayResponse response) {
        if (response.isSuccess()) {
            List<CreditRepayResult> list = response.getDataList();
            if (list != null && list.size() > 0) {
                String dialog_tile = getString(R.string.trade_dailog_title);
                // The success tip is filled with mSjhkje from the first result entry.
                String msg = String.format(getString(R.string.credit_cash_repay_success_tips), list.get(0).mSjhkje);
                DialogUtils.createAlertDialog(mActivity, dialog_tile, msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing the success dialog reloads assets and contracts, so the new
                        // unpaid amounts appear.
                        refresh();
                    }
                }).show();
            }
        } else if (!response.isSilent()) {
            showToastDialog(response.getMessage());
        }
    }

    /**
     * Builds the display list from a contract reply. Failure, a null list and an empty first page
     * all show the empty view. A non-empty reply produces one total row followed by one row per
     * contract whose rzrqfx is "0" or "1". Contracts with any other rzrqfx value are skipped.
     */
    private void updateRepayList(HyQueryResponse queryResponse) {
        LogHelper.Logger.info(TAG, "updateView " + queryResponse.getMessage() + ">>>>>>>" + queryResponse.isSuccess());
        if (queryResponse.isSuccess()) {
            List<CreditHyProduct> dataList = queryResponse.getDataList();
            if (dataList != null) {
                int size = dataList.size();
                if (size == 0) {
                    if (pageIndex == 0) {
                        showEmptyView();
                    } else {
                        // Empty page after the first: only the footer count changes, and the rows
                        // already loaded stay.
                        listView.setFooterText(String.format(getActivity().getResources().getString(R.string.credit_hy_query_list_bottom_tips), repayList.size()));
                    }
                } else {
                    if (pageIndex == 0) {
                        repayList.clear();
                    }

                    size = dataList.size();
                    //add total count cell
                    CreditCashRepayHy total = new CreditCashRepayHy();
                    total.name = "全部合约";
                    total.type = 2;
                    total.rzje = "0.00";
                    total.rzsl = "0";
                    total.rqsl = "0";
                    total.whbj = "0.00";

                    List<CreditCashRepayHy> resultList = new ArrayList<>();

                    for (int i = 0; i < size; i++) {
                        CreditCashRepayHy repayHy = new CreditCashRepayHy();
                        CreditHyProduct product = dataList.get(i);
                        String rzrqfx = product.rzrqfx;
                        // rzrqfx "0" rows carry principal and fees. whze is whbj + whxf, with
                        // non-numeric parts counted as 0. Example: whbj "100" and whxf "2.5" give
                        // whze 102.5 before rounding.
                        if ("0".equals(rzrqfx)) {
                            repayHy.wtrq = product.wtrq;
                            repayHy.hybh = product.hybh;
                            repayHy.type = 0;
                            repayHy.name = product.zqmc;
                            repayHy.code = product.zqdm;
                            repayHy.rzrqfx = rzrqfx;
                            repayHy.dqrq = product.fzjzrq;
                            repayHy.rzje = product.qsje;
                            repayHy.whxf = product.rzwhxf;
                            repayHy.whbj = product.yhje;
                            repayHy.whze = BigDecimalUtils.add2(toSafeNumber(repayHy.whbj), toSafeNumber(repayHy.whxf));
                            repayHy.rzsl = product.cjsl;

                            // Totals are summed from the unrounded row values. Rounding happens
                            // afterwards, so the total row reflects raw sums rather than the sum
                            // of the rounded figures shown per row.
                            total.rzje = BigDecimalUtils.add2(toSafeNumber(total.rzje), toSafeNumber(repayHy.rzje));
                            total.rzsl = BigDecimalUtils.add2(toSafeNumber(total.rzsl), toSafeNumber(repayHy.rzsl));
                            total.whze = BigDecimalUtils.add2(toSafeNumber(total.whze), toSafeNumber(repayHy.whze));
                            total.whbj = BigDecimalUtils.add2(toSafeNumber(total.whbj), toSafeNumber(repayHy.whbj));
                            total.whxf = BigDecimalUtils.add2(toSafeNumber(total.whxf), toSafeNumber(repayHy.whxf));

                            repayHy.rzje = BigDecimalUtils.roundDown(repayHy.rzje, 2);
                            repayHy.whze = BigDecimalUtils.roundDown(repayHy.whze, 2);
                            repayHy.whbj = BigDecimalUtils.roundDown(repayHy.whbj, 2);
                            repayHy.whxf = BigDecimalUtils.roundDown(repayHy.whxf, 2);
                            resultList.add(repayHy);
                        } else if ("1".equals(rzrqfx)) {
                            repayHy.wtrq = product.wtrq;
                            repayHy.hybh = product.hybh;
                            repayHy.type = 1;
                            repayHy.name = product.zqmc;
                            repayHy.code = product.zqdm;
                            repayHy.rzrqfx = rzrqfx;
                            repayHy.dqrq = product.fzjzrq;
                            repayHy.whxf = product.yhje;
                            repayHy.rqsl = product.cjsl;

                            total.rqsl = BigDecimalUtils.add2(toSafeNumber(total.rqsl), toSafeNumber(repayHy.rqsl));
                            total.whxf = BigDecimalUtils.add2(toSafeNumber(total.whxf), toSafeNumber(repayHy.whxf));
                            // For these rows whze grows by whxf alone, so the total's whze covers
                            // principal plus fees of "0" rows and fees of "1" rows.
                            total.whze = BigDecimalUtils.add2(toSafeNumber(total.whze), toSafeNumber(repayHy.whxf));

                            repayHy.whxf = BigDecimalUtils.roundDown(repayHy.whxf, 2);
                            resultList.add(repayHy);
                        }
                    }
                    // rzsl and rqsl on the total are left unrounded, since they are counts rather
                    // than amounts.
                    total.rzje = BigDecimalUtils.roundDown(total.rzje, 2);
                    total.whze = BigDecimalUtils.roundDown(total.whze, 2);
                    total.whbj = BigDecimalUtils.roundDown(total.whbj, 2);
                    total.whxf = BigDecimalUtils.roundDown(total.whxf, 2);

                    // The total is inserted first, so it always sits above the contract rows of
                    // this page.
                    repayList.add(total);
                    repayList.addAll(resultList);

                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    // The footer count subtracts 1 to leave out the synthetic total row. Example:
                    // 3 contracts give repayList.size() 4 and a footer count of 3.
                    listView.setFooterText(String.format(getActivity().getResources().getString(R.string.credit_hy_query_list_bottom_tips), repayList.size() - 1));
                }
            } else {
                if (pageIndex == 0) {
                    showEmptyView();
                } else {
                    listView.setFooterText(String.format(getActivity().getResources().getString(R.string.credit_hy_query_list_bottom_tips), repayList.size()));
                }
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Any value AccountCipher.isNumeric rejects is replaced with "0", so a blank or malformed
     * field cannot break the BigDecimalUtils sums.
     */
    private static String toSafeNumber(String s) {
        return !AccountCipher.isNumeric(s) ? "0" : s;
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the repay dialog for a tapped row. The upper limit shown in whzeTv depends on the row
     * type: type 2 (total) and type 0 use whze, and type 1 uses whxf with a relabelled title. Any
     * other type leaves the layout's text in place.
     */
    private class RepayDialogListener implements RepayAdapter.OnRepayClickListener {

        @Override
        public void onRepayClick(final CreditCashRepayHy repay) {
            View dialogView = View.inflate(getActivity(), R.layout.dialog_trade_credit_cash_repay, null);
            final TextView whzeTv = (TextView) dialogView.findViewById(R.id.whze_tv);
            final EditText hkjeEt = (EditText) dialogView.findViewById(R.id.hkje_et);
            TextView tipsTv = (TextView) dialogView.findViewById(R.id.tips_tv);
            final TextView warnTv = (TextView) dialogView.findViewById(R.id.warn_tv);
            final int type = repay.type;
            switch (type) {
                case 2:
                    whzeTv.setText(repay.whze);
                    tipsTv.setText("提示： 系统会按照合约到期日依次还款");
                    break;
                case 0:
                    whzeTv.setText(repay.whze);
                    tipsTv.setText("提示： 单笔合约还款顺序为未还息费-本金");
                    break;
                case 1:
                    ((TextView) dialogView.findViewById(R.id.whze_title_tv)).setText("融券未还息费：");
                    whzeTv.setText(repay.whxf);
                    tipsTv.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
            // The amount field starts at the full shown limit, so confirming straight away repays
            // everything owed for that row.
            hkjeEt.setText(whzeTv.getText().toString());
            hkjeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String hkje = hkjeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(hkje)) {
                        if (warnTv.getVisibility() != View.GONE) {
                            warnTv.setVisibility(View.GONE);
                        }
                    } else {
                        if (!AccountCipher.isNumeric(hkje)) {
                            warnTv.setText("还款金额必须是数字！");
                            warnTv.setVisibility(View.VISIBLE);
                        } else if (Double.parseDouble(hkje) <= 0) {
                            warnTv.setText("还款金额不能为0");
                            warnTv.setVisibility(View.VISIBLE);
                        } else {
                            // The upper-bound check is skipped when the shown limit is not
                            // numeric, so any positive number is then accepted.
                            if (AccountCipher.isNumeric(whzeTv.getText().toString())
                                    && Double.parseDouble(hkje) > Double.parseDouble(whzeTv.getText().toString())) {
                                warnTv.setText(type == 1 ? "还款金额不能高于融券未还息费" : "还款金额不能高于未还总额");
                                warnTv.setVisibility(View.VISIBLE);
                            } else if (warnTv.getVisibility() != View.GONE) {
                                warnTv.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            DialogUtils.createViewDialogTwoButtons(getActivity(), null, dialogView, "确认还款", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Repeats the live checks in the same order: non-numeric, then not positive,
                    // then above the shown limit. Only an amount that passes all three reaches
                    // submitRepay, and each failure is reported in a toast dialog.
                    String amount = hkjeEt.getText().toString().trim();
                    if (!AccountCipher.isNumeric(amount)) {
                        showToastDialog("还款金额必须是数字！");
                    } else if (Double.parseDouble(amount) <= 0) {
                        showToastDialog("还款金额不能为0");
                    } else {
                        if (AccountCipher.isNumeric(whzeTv.getText().toString())
                                && Double.parseDouble(amount) > Double.parseDouble(whzeTv.getText().toString())) {
                            showToastDialog(type == 1 ? "还款金额不能高于融券未还息费" : "还款金额不能高于未还总额");
                        } else {
                            submitRepay(repay, amount);
                        }
                    }
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

}
