/*
 * Shows the credit account's revocable orders of the day and lets the user cancel one order or
 * every listed order. initData sends the revocable-order query. When loading finishes,
 * onLoadFinished shows the content and adds a footer with a revoke-all button. Both revoke paths
 * confirm in a dialog, set revokingAll and hand a list to revokeOrders. completed keeps only
 * responses whose header message id is 1202, wraps them in RevokeResponse and posts them to
 * resultHandler, which shows the result dialog and reloads the list.
 */
package com.elveza.android.trade.fragment.credit;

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
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.EntrustItemAdapter;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.bean.MGDailyEntrustC;
import com.elveza.service.trade.bean.credit.CreditRevokeResult;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.QueryRevocableRequest;
import com.elveza.service.trade.req.credit.RevokeRequest;
import com.elveza.service.trade.response.credit.RevokeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 融资融券
 * 当日委托（撤单）Tab
 *
 * 包含UI和操作逻辑
 */
public class CreditCancelOrderFragment extends TradeListBaseFragment<MGDailyEntrustC> {

    /**
     * Hidden while a load runs or after a request error or failure, and shown when loading
     * finishes. Every use is null-checked because the load callbacks can run before
     * initViewLastChance has assigned it.
     */
    private LinearLayout contentLayout;
    private ListHeadView headView;
    /**
     * Text of the most recent revoke result dialog, overwritten on each call to showRevokeResult.
     */
    private String dialogMessage;
    private final int listType = 1;
    /**
     * Set to true by the revoke-all confirmation and to false by the single-order confirmation,
     * always before the request is sent. showRevokeResult reads it to choose between a summary and
     * a per-order message.
     */
    private boolean revokingAll = false;
    /**
     * The footer and its button are created lazily in onLoadFinished and then reused.
     */
    private Button revokeAllButton;
    private RelativeLayout revokeAllView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cancel_order;
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with an empty list and gets its rows from later loads. The revoke
        // listener is attached here so that each row's revoke action reaches revokeListener.
        List<MGDailyEntrustC> entrustList = new ArrayList<>();
        adapter = new EntrustItemAdapter(mActivity, entrustList);
        ((EntrustItemAdapter) adapter).setOnRevokeClickListener(revokeListener);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        // The head view is given an empty title array.
        headView.setTitles(new String[]{});
    }

    @Override
    protected void initData() {
        // The first load is the query for orders that can still be revoked.
        queryRevocableOrders();
    }

    @Override
    protected int getPageType() {
        return 1221;
    }

    @Override
    protected void onLoadStart() {
        super.onLoadStart();

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getEmptyTip() {
        return mActivity.getResources().getString(R.string.tips_empty_revoke);
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();

        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        if (listView != null) {
            listView.onRefreshComplete();
            if (revokeAllView == null) {
                // The footer is inflated and added only on the first finished load, so repeated
                // refreshes never stack extra footers on the list.
                revokeAllView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_cancel_order, null);
                listView.addFooterView(revokeAllView);
            }
            if (revokeAllButton == null) {
                revokeAllButton = (Button) revokeAllView.findViewById(R.id.revoke_all);
            }
            // The click listener is set again on every finished load, replacing the previous one.
            revokeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String message = getActivity().getResources().getString(R.string.dlg_content_revoke_all);
                    // The message is wrapped in center tags and shown with Gravity.CENTER, so the
                    // confirmation text appears centered.
                    DialogUtils.createAlertDialogWithGravityTwoButtons(getActivity(), getActivity().getString(R.string.dlg_title_revoke),
                            "<center>" + message + "</center>", Gravity.CENTER,
                            getActivity().getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The progress dialog is shown before the request is sent. The
                                    // flag must be set before revokeOrders so that the result
                                    // handler reads the right mode.
                                    showProgressDialog(R.string.dlg_progress_revoking);
                                    revokingAll = true;
                                    // Every item the adapter holds at the moment of confirmation
                                    // is sent in one request.
                                    revokeOrders(adapter.getItems());

                                }
                            }, getActivity().getString(R.string.dialog_right_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            });
        }

    }

    @Override
    protected void onRequestError(int rv, String data) {
        super.onRequestError(rv, data);

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestFail(int errorCode, String errorValue) {
        super.onRequestFail(errorCode, errorValue);

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 撤单操作
     */
    private void revokeOrders(List<MGDailyEntrustC> revokeList) {
        // The same request type serves a one-element list from a row tap and the full list from
        // revoke-all.
        RevokeRequest request = new RevokeRequest(revokeList);
        TradeNetworkRequest tradeRequest = new TradeNetworkRequest(request.build(), 0, null);
        sendRequest(tradeRequest);
    }

    private void queryRevocableOrders() {
        QueryRevocableRequest request = new QueryRevocableRequest(0, "", "");
        TradeNetworkRequest tradeRequest = new TradeNetworkRequest(request.build(), 0, null);
        sendRequest(tradeRequest);
    }

    @Override
    protected void completed(TradeResponse response) {
        // The base class handles the response first. Here only message id 1202 is picked out, and
        // other ids pass through without effect.
        super.completed(response);

        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse networkResponse = (TradeNetworkResponse) response;
            Logger.log(TAG, networkResponse.getHeader().getmPkgSize() + ">>>>>>>" + networkResponse.getHeader().getmMsgId());
            if (networkResponse.getHeader().getmMsgId() == 1202) {
                RevokeResponse revokeResponse = new RevokeResponse(networkResponse);
                // The result is posted to a handler bound to the main looper, so the dialog and
                // the reload run on the UI thread whatever thread calls completed.
                Message msg = Message.obtain();
                msg.obj = revokeResponse;
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
        }
    }

    private Handler resultHandler =  new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showRevokeResult((RevokeResponse) msg.obj);
                    // The list reloads right after the dialog is shown, and the dialog's button
                    // calls refresh() again when it is dismissed.
                    refreshData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * show撤单结果
     */
    private void showRevokeResult(RevokeResponse revokeResult) {
        int count = 0;
        Logger.log(TAG, "revoke updateView " + revokeResult.getResultCode() + ">>>>>>>" + revokeResult.getResultMessage());
        ArrayList<CreditRevokeResult> errorList = revokeResult.getRevokeResults();
        // A null or empty result list returns without showing any dialog.
        if (errorList == null || errorList.size() == 0) {
            return;
        }

        if (revokingAll) {
            int size = errorList.size();
            // Counts the entries whose mStatus is 0. For statuses 0, 3, 0 the count is 2 and the
            // success text is shown. If no entry has status 0, the fail text is shown instead.
            for (int i = size - 1; i >= 0; i--) {
                if (errorList.get(i).mStatus == 0) {
                    count++;
                }
            }
            if (count >= 1) {
                dialogMessage = getActivity().getString(R.string.revoke_all_suc);
            } else {
                dialogMessage = getActivity().getString(R.string.revoke_all_fail);
            }
        } else {
            // A single revoke reads only the first entry. With status 0 it shows mCdsm, unless
            // mCdsm is "-", in which case it shows mMessage. Any other status shows mMessage.
            if (errorList.get(0).mStatus == 0) {
                dialogMessage = errorList.get(0).mCdsm;
                dialogMessage = "-".equals(dialogMessage)?errorList.get(0).mMessage:dialogMessage;
            } else {
                dialogMessage = errorList.get(0).mMessage;
            }
        }

        // The result dialog has an empty title and one button.
        DialogUtils.createAlertDialog(getActivity(), "",
                dialogMessage,
                getActivity().getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        refresh();
                    }
                }).show();
    }

    /**
     * 撤单功能
     */
    private EntrustItemAdapter.OnRevokeClickListener revokeListener = new EntrustItemAdapter.OnRevokeClickListener() {
        @Override
        public void onRevoke(final MGDailyEntrustC entrustC) {

            //拼接弹出框中的信息
            String fontStart = "";
            String fontStart2 = "";
            // Builds the HTML-style confirmation text from the user and order fields. It ends with
            // the price rounded by BigDecimalUtils.roundDown to scale 3, then a line break, then
            // mWtsl, each closed by a font tag.
            StringBuilder contect = new StringBuilder();

            contect.append("");
            contect.append(UserInfo.getInstance().getUser().getKhmc());
            contect.append("(");
            contect.append(UserInfo.getInstance().getUser().getUserId());
            contect.append("");
            contect.append(String.format("", entrustC.mZqdm));
            contect.append("");
            contect.append(String.format("", entrustC.mZqmc));
            contect.append("");
            // The prefixes are chosen by comparing mMmsm with the buy and sell direction strings.
            // If neither matches, both stay empty. mMmsm must be non-null, because equals is
            // called on it.
            if (entrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_buy))) {
                fontStart = String.format("", "");
                fontStart2 = String.format("", "");

            } else if (entrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_sell))) {
                fontStart = String.format("", "");
                fontStart2 = String.format("", "");
            }
            contect.append(fontStart);
            contect.append(BigDecimalUtils.roundDown(entrustC.mWtjg, 3));
            contect.append("</font><br/>");
            contect.append(fontStart2);
            contect.append(entrustC.mWtsl);
            contect.append("</font>");

            // The order details are laid out with Gravity.LEFT, unlike the centered revoke-all
            // prompt.
            DialogUtils.createAlertDialogWithGravityTwoButtons(getActivity(),
                    getActivity().getString(R.string.trade_revoke_dialog_title),
                    contect.toString(), Gravity.LEFT,
                    getActivity().getString(R.string.trade_revoke_dialog_right_btn_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog(R.string.dlg_progress_revoking);

                            // The tapped order is wrapped in a one-element list. Clearing
                            // revokingAll makes showRevokeResult report that order's own status
                            // message.
                            List<MGDailyEntrustC> revokeList = new ArrayList<MGDailyEntrustC>();
                            revokeList.add(entrustC);
                            revokingAll = false;
                            //调用上边的撤单请求操作
                            revokeOrders(revokeList);
                        }
                    }, getActivity().getString(R.string.dialog_right_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };
}
