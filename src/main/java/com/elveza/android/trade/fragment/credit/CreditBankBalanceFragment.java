/*
 * Shows a paged list of daily bank-account records for a chosen date range, using request id 1227.
 * refreshBlocked checks the range, resets the cursor and list, and asks for the first page. The
 * list's automatic get-more then calls requestBalance again with the current pageCursor.
 * completed() posts each reply to a main-looper Handler, where updateView appends records and
 * moves the cursor to the last record's getDwc while pages come back full. A "time" argument, if
 * present, presets both ends of the range.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.adapter.BankDayAccountAdapter;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtil;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.response.credit.BankBalanceResponse;
import com.elveza.service.trade.req.credit.TradeRequestBuilder;
import com.elveza.service.trade.common.TradeRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import skin.lib.SkinManager;

public class CreditBankBalanceFragment extends TradeBaseFragment {


    private View rootView;
    private ListHeadView headView;
    private TradeListViewV3 listView;
    private TextView emptyView;
    private BankDayAccountAdapter accountAdapter;
    private List<BankDayAccount> accounts;
    /**
     * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
     */
    private int pageSize = 10;
    /**
     * 0 means the first page; after a full page it holds getDwc of that page's last record, which
     * is sent as the start position of the next request.
     */
    private int pageCursor;
    private TimeChooseQueryView timeChooseView;

    public CreditBankBalanceFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bank_balance, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (TradeListViewV3) rootView.findViewById(R.id.bank_balance_list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_list);
        headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        headView.setColumnTitles(new String[]{});
        headView.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_6));
        headView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_16));

        accounts = new ArrayList<>();
        accountAdapter = new BankDayAccountAdapter(accounts, getActivity());
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(accountAdapter);
        listView.setGetMoreEnabled(true);
        listView.setAutoGetMoreEnabled(true);
        listView.setHeaderRefreshEnabled(false);
        // Header pull-to-refresh is disabled and onRefresh does nothing, so new pages are only
        // requested through onGetMore.
        listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onGetMore() {
                requestBalance();
            }
        });
        listView.setParentView(mScrollView);

        timeChooseView = (TimeChooseQueryView) rootView.findViewById(R.id.time_choose_view);
        timeChooseView.setOnQueryListener(new TimeChooseQueryView.OnQueryListener() {
            @Override
            public void onQuery() {
                refresh();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("time")) {
            // Parsed with the pattern yyyy-MM-dd HH:mm:ss and applied to both start and end; on a
            // ParseException the view keeps its default times.
            String timeText = bundle.getString("time", "");
            if (!TextUtils.isEmpty(timeText)) {
                try {
                    Date timeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeText);
                    Calendar timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(timeDate);
                    timeChooseView.setStartTimeFromCalendar(timeCalendar);
                    timeChooseView.setEndTimeFromCalendar(timeCalendar);
                } catch (ParseException e) {
                }
            }
        }
    }

    @Override
    protected void refreshBlocked() {
        // The range must pass the validity check first and then isRangeOver(100); either failure
        // shows a toast and sends no request.
        if (!timeChooseView.isTimeValid()) {
            AccountCipher.showInvalidTimeToast(getContext());
        } else if (timeChooseView.isRangeOver(100)) {
            AccountCipher.showTimeRangeExceededToast(getContext());
        } else {
            // The cursor is reset before resetList and requestBalance so the request asks for the
            // first page.
            pageCursor = 0;
            resetList();
            requestBalance();
        }
    }

    private void resetList() {
        // listView is assigned in onViewCreated, so before that this does nothing.
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            accounts.clear();
            accountAdapter.notifyDataSetChanged();
            listView.resetState();
            listView.hideBottomText();
            listView.resetGetMore();
        }
    }

    private void requestBalance() {
        // Reads both time strings from timeChooseView, so it can only run after onViewCreated; it
        // sends pageCursor and pageSize along with the RMB currency name.
        TradeRequest request = new TradeRequestBuilder((short) 1227,
                timeChooseView.getStartTimeString(), timeChooseView.getEndTimeString(),
                TradeRule.BZ.RMB.name(), pageCursor, pageSize).build();

        TradeNetworkRequest tradeRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(tradeRequest);
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tnr = (TradeNetworkResponse) response;
            LogUtil.debug("BankBalanceFragment", tnr.getHeader().getmPkgSize() + ">>>>>>>"
                    + tnr.getHeader().getmMsgId());
            // Only replies with message id 1227 are handled; others are ignored.
            if (tnr.getHeader().getmMsgId() == 1227) {
                BankBalanceResponse res = new BankBalanceResponse(tnr);
                Message message = Message.obtain();
                message.obj = res;
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    protected void exception(Exception e, HttpHandler handler) {
        e.printStackTrace();
        // After the base handling, the list's refresh state is ended and loading is finished so a
        // failed page does not leave indicators running.
        super.exception(e, handler);
        listView.refreshComplete();
        finishLoading();
    }

    private void finishLoading() {
        hideProgressDialog();
        // The end of loading is announced by a local broadcast of
        // ACTION_OPEN_TRADE_TITLEBAR_REFRESH rather than by a direct call, since this fragment
        // holds no title bar.
        Intent intent = new Intent(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH);
        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateView((BankBalanceResponse) msg.obj);
                    finishLoading();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void updateView(BankBalanceResponse res) {
        LogUtil.debug("BankBalanceFragment", "updateView " + res.getResultCode() + ">>>>>>>" + res.isSuccess());
        // A null list on a successful reply changes nothing in the list, though the handler still
        // finishes loading.
        if (res.isSuccess()) {
            List<BankDayAccount> list = res.getAccountList();
            if (list != null) {
                if (list.size() == 0) {
                    // An empty reply on the first page shows the empty view. On a later page it
                    // only shows the bottom text with the number of records loaded so far.
                    if (pageCursor == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // 已加载全部记录
                        listView.showBottomText(String.format(mActivity.getResources().getString(
                                R.string.query_list_bottom_history_day_account), (accounts.size())));
                    }
                } else {
                    if(pageCursor == 0){
                        accounts.clear();
                    }
                    accounts.addAll(list);
                    // A full page advances the cursor and keeps get-more on. Example: 10 rows
                    // whose last getDwc is 57 set pageCursor to 57; if the next reply has 4 rows,
                    // the bottom text shows 14.
                    boolean needGetMore = list.size() >= pageSize;
                    if (needGetMore) {
                        pageCursor = list.get(list.size() - 1).getDwc();
                    }
                    accountAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if (!needGetMore) {
                        listView.showBottomText(String.format(mActivity.getResources().getString(
                                R.string.query_list_bottom_history_day_account), (accounts.size())));
                    } else {
                        listView.setGetMoreEnabled(true);
                    }
                }
            }
        } else {
            // A failed reply hides both the list and the empty view, leaving the area blank.
            hideList();
            finishLoading();
        }
    }

    private void hideList() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

}
