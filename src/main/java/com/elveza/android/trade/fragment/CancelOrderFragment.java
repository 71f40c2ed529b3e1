/*
 * Lists the current day's orders and lets the user revoke a single order or all of them. A refresh
 * sends an order-list request. Tapping a row opens a confirmation dialog built from that order's
 * fields, and confirming sends a revoke request for that order alone. The footer button sends one
 * revoke request covering every order in the adapter. Replies reach completed, which passes a
 * revoke reply through a main-looper Handler so that the result dialog and the list reload run on
 * the UI thread. The isRevokeAll flag, set just before each revoke request, tells updateRevokeView
 * how to summarise the reply.
 */
package com.elveza.android.trade.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.OrderListAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.RevokeResult;
import com.elveza.service.trade.response.stock.RevokeResponse;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.stock.OrderListRequest;
import com.elveza.service.trade.req.stock.RevokeRequest;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 当日撤单页面
 */

public class CancelOrderFragment extends TradeListBaseFragment<DailyEntrustC> {

    private final int mode = 1;

    /**
     * List area: shown when the footer is set up and hidden on load failure, request error or
     * hideContentView. Each use is null-checked because it is only assigned in initViewLastChance.
     */
    private LinearLayout contentLayout;
    private ListHeadView headView;
    private RelativeLayout revokeAllFooter;
    private Button revokeAllButton;

    /**
     * Bound to the main looper, so a revoke reply that completed posts with what 1 is handled on
     * the UI thread, where dialogs and list views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RevokeResponse response = (RevokeResponse) msg.obj;
                    updateRevokeView(response);
                    // Runs even when updateRevokeView returns early on an empty result list, so
                    // the orders reload whether or not a result dialog appears.
                    refreshList();
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Text for the revoke result dialog, overwritten on every call to updateRevokeView.
     */
    private String dialogMessage;
    /**
     * Written just before each revoke request and read only when the reply arrives, so a reply is
     * summarised according to whichever revoke was sent last.
     */
    private boolean isRevokeAll =false;

    /**
     * Row taps open a confirmation dialog listing the account holder and id, the stock code and
     * name, then a price and amount.
     */
    private OrderListAdapter.OnRowClickListener onRowClickListener = new OrderListAdapter.OnRowClickListener() {
        @Override
        public void onRowClick(final DailyEntrustC order) {
            EMLogEvent.logEvent(mActivity, "cd.table.cdbutton");
            StringBuilder builder = new StringBuilder();
            builder.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(),UserInfo.getInstance().getUser().getUserId()))
                    .append("")
                    .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_code, order.mZqdm))
                    .append("")
                    .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_name, order.mZqmc))
                    .append("");
            // The direction text is compared with the localized buy and sell strings to choose
            // buy- or sell-labelled price and amount lines. Any other direction falls to the
            // generic labels in the else branch. In every branch the price goes through
            // BigDecimalUtils.roundDown with 3.
            if (order.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_buy))) {
                builder.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_price, "", BigDecimalUtils.roundDown(order.mWtjg, 3)))
                        .append("")
                        .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_amount, "", order.mWtsl));
            } else if (order.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_sell))) {
                builder.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_price, "", BigDecimalUtils.roundDown(order.mWtjg, 3)))
                        .append("")
                        .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_amount, "", order.mWtsl));
            } else {
                builder.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_price, BigDecimalUtils.roundDown(order.mWtjg, 3)))
                        .append("")
                        .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_amount, order.mWtsl));
            }

            // Left-aligned two-button dialog. The first listener confirms the revoke and the
            // second only dismisses.
            DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, mActivity.getString(R.string.trade_revoke_dialog_title),
                    builder.toString(), Gravity.LEFT, mActivity.getString(R.string.trade_revoke_dialog_right_btn_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EMLogEvent.logEvent(mActivity, "");
                    dialog.dismiss();
                    showProgressDialog(R.string.dlg_progress_revoking);
                    // Wraps the tapped order in a one-element list, because requestRevoke takes a
                    // list so that the revoke-all path can share it.
                    List<DailyEntrustC> list = new ArrayList<DailyEntrustC>();
                    list.add(order);
                    // False makes updateRevokeView report the single order's own result text
                    // instead of an all-orders summary.
                    isRevokeAll = false;
                    requestRevoke(list);
                }
            }, mActivity.getString(R.string.trade_revoke_dialog_left_btn_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EMLogEvent.logEvent(mActivity, "");
                    dialog.dismiss();
                }
            }).show();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cancel_order;
    }

    /**
     * Starts with an empty list that the order-list reply fills. The row listener is attached here
     * so that every row tap reaches the revoke dialog.
     */
    @Override
    protected void initAdapter() {
        ArrayList<DailyEntrustC> orders = new ArrayList<DailyEntrustC>();
        adapter = new OrderListAdapter(mActivity, orders);
        ((OrderListAdapter) adapter).setOnRowClickListener(onRowClickListener);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        // The header is given an empty title array and a skin colour.
        headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        headView.setTitles(new String[]{});
        headView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_16));
    }

    /**
     * Each pull or programmatic refresh reloads by sending a fresh order-list request.
     */
    @Override
    protected void onRefresh() {
        requestOrderList();
    }

    @Override
    protected int getMsgId() {
        return 305;
    }

    @Override
    protected void hideContentView() {
        super.hideContentView();
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected String getEmptyTipText() {
        return mActivity.getResources().getString(R.string.tips_empty_revoke);
    }

    /**
     * The footer layout and its button are inflated once and cached. On every call the click
     * listener is set again and the footer is added to the list after prepareFooter.
     */
    @Override
    protected void initFooterView() {
        super.initFooterView();
        if (contentLayout != null)
            contentLayout.setVisibility(View.VISIBLE);
        if (listView != null) {
            listView.prepareFooter();
            if (revokeAllFooter == null) {
                revokeAllFooter = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_cancel_order, null);
            }
            if (revokeAllButton == null) {
                revokeAllButton = (Button) revokeAllFooter.findViewById(R.id.revoke_all);
            }
            revokeAllButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String content = getActivity().getResources().getString(R.string.dlg_content_revoke_all);
                    // The content string is wrapped in center tags and the dialog is centred. The
                    // first button confirms revoking all orders.
                    DialogUtils.createAlertDialogWithGravityTwoButtons(getActivity(), getActivity().getString(R.string.dlg_title_revoke), "<center>" + content + "</center>", Gravity.CENTER, getActivity().getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog(R.string.dlg_progress_revoking);
                            isRevokeAll = true;
                            // Sends every order currently held by the adapter in one request.
                            requestRevoke(adapter.getList());
                        }
                    }, getActivity().getString(R.string.dialog_right_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            listView.addFooterView(revokeAllFooter);
        }
    }

    /**
     * On load failure, and on request errors below, the list area is hidden after the base class
     * handling.
     */
    @Override
    protected void onLoadFailed(int total, String msg) {
        super.onLoadFailed(total, msg);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onRequestError(int errorCode, String msg) {
        super.onRequestError(errorCode, msg);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
    }


    /**
     * 撤单
     */
    private void requestRevoke(List<DailyEntrustC> entrusts) {
        TradeRequest request = new RevokeRequest(entrusts).build();
        TradeNetworkRequest req = new TradeNetworkRequest(request, 0, null);
        sendRequest(req);
    }

    /**
     * 获取当日委托列表
     */
    private void requestOrderList() {
        TradeRequest request = new OrderListRequest("", "").build();
        TradeNetworkRequest req = new TradeNetworkRequest(request, 0, null);
        sendRequest(req);
    }

    /**
     * After the base handling, only network responses whose header message id is 202 are handled
     * here. Each is wrapped as a RevokeResponse and posted as what 1 to the main-thread handler.
     * Other ids are left to the base class.
     */
    @Override
    protected void completed(TradeResponse response) {
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse netResponse = (TradeNetworkResponse) response;
            Logger.i(TAG, netResponse.getHeader().getmPkgSize() + ">>>>>>>" + netResponse.getHeader().getmMsgId());
            switch (netResponse.getHeader().getmMsgId()) {
                case 202:
                    RevokeResponse resp = new RevokeResponse(netResponse);
                    Message msg = Message.obtain();
                    msg.obj = resp;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * 更新撤单显示
     */
    private void updateRevokeView(RevokeResponse resp) {
        Logger.i(TAG, "revoke updateView " + resp.getCode() + ">>>>>>>" + resp.getMessage());
        ArrayList<RevokeResult> revokeResults = resp.getRevokeResults();
        if (revokeResults == null ||revokeResults.size()==0)
            return;
        if (isRevokeAll) {
            int revoke = 0;
            for (int i = revokeResults.size() - 1; i >= 0; i--) {
                if (revokeResults.get(i).mStatus == 0)
                    revoke += 1;
                }
            if (revoke >=1) {
                dialogMessage = getActivity().getString(R.string.revoke_all_suc);
            } else  {
                dialogMessage = getActivity().getString(R.string.revoke_all_fail);
            }

        } else {
            if (revokeResults.get(0).mStatus == 0) {
                dialogMessage = revokeResults.get(0).mCdsm;
                if ("-".equals(dialogMessage)) {
                    dialogMessage = revokeResults.get(0).mMessage;
                }
            } else
                dialogMessage = revokeResults.get(0).mMessage;
        }
        // Untitled dialog whose button dismisses and calls refresh(), a second reload after the
        // refreshList the handler already ran.
        DialogUtils.createAlertDialog(getActivity(), "", dialogMessage, getActivity().getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refresh();
            }
        }).show();
    }
}
