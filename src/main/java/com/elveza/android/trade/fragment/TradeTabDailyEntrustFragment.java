/*
 * Shows the day's entrusts as a paged list and lets the user revoke a single one. Each page is
 * requested by queryDailyEntrust with listKey, which buildListKey takes from the last row's mDwc.
 * A revoke starts in the adapter's RevokeListener: the user confirms in a dialog, the single
 * entrust is sent by sendRevokeRequest, and completed picks out replies with message id 202. It
 * passes them through a Handler to updateRevokeView, which shows the result and reloads the list.
 * The progress dialog shown at confirmation is hidden only on that Handler path.
 */
package com.elveza.android.trade.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.DailyEntrustActions;
import com.elveza.android.trade.adapter.DailyEntrustAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.trade.bean.DailyEntrust;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.RevokeResult;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.fund.DailyEntrustRequest;
import com.elveza.service.trade.req.fund.RevokeRequest;
import com.elveza.service.trade.response.fund.RevokeResponse;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

public class TradeTabDailyEntrustFragment extends TradeListBaseFragment<DailyEntrust> {
    private ListHeadView headView;
    private View gapView;
    /**
     * Read from the fragment arguments in onCreate and applied in initViewLastChance; it stays
     * false when there are no arguments or the key is missing.
     */
    private boolean showHeaderDivider = false;// 是否显示Header分割线

    public TradeTabDailyEntrustFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.showHeaderDivider = getArguments().getBoolean("KEY_UI_SHOW_LIST_HEADER_DIVIDER", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_daily_entrust;
    }

    @Override
    protected void initAdapter() {
        ArrayList<DailyEntrust> dailyEntrustList = new ArrayList<DailyEntrust>();
        // The adapter starts empty. The revoke listener set on it is the only way into the revoke
        // flow.
        adapter = new DailyEntrustAdapter(mActivity, dailyEntrustList);
        ((DailyEntrustAdapter) adapter).setRevokeListener(revokeListener);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        // The header is given no titles here; only its colours come from the current skin.
        headView.setTitles(new String[] {});
        headView.setBackgroundColor(SkinManager.getSkin().getColor(R.color.em_skin_color_6));
        headView.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_16));
        gapView = rootView.findViewById(R.id.gap);
        // GONE rather than INVISIBLE, so a hidden gap takes no room above the list.
        gapView.setVisibility(this.showHeaderDivider ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onLoadStart() {
        super.onLoadStart();
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRefresh() {
        // 刷新,查询当日委托数据
        queryDailyEntrust();
    }

    @Override
    protected int getMsgId() {
        // The list's own message id. Revoke replies use 202 and are filtered out in completed.
        return 304;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String buildListKey(List<DailyEntrust> data) {
        String newListKey = null;
        if (data != null && data.size() > 0) {
            // The key is the mDwc of the last row. For rows whose mDwc values are "a", "b", "c" it
            // is "c". An empty or null page gives null.
            newListKey = data.get(data.size() - 1).mDwc;
        }
        return newListKey;
    }

    @Override
    protected String getBottomTipText() {
        return mActivity.getResources().getString(R.string.query_list_bottom_daily_entrust);
    }

    @Override
    protected String getEmptyTipText() {
        return mActivity.getResources().getString(R.string.tips_empty_daily_entrust);
    }

    @Override
    protected void onLoadEnd() {
        super.onLoadEnd();
    }

    /**
     * Takes a list, but onRevoke always passes a list with exactly one entrust.
     */
    private void sendRevokeRequest(List<DailyEntrustC> revokeEntrustsList) {
        // 1. 构造撤单请求
        RevokeRequest request = new RevokeRequest(revokeEntrustsList);
        TradeRequest tradeRequest = request.build();

        // 2. 发送网络请求
        TradeNetworkRequest networkRequest = new TradeNetworkRequest(tradeRequest, 0, null);
        // The reply comes back through completed, where message id 202 marks it as a revoke
        // result.
        sendRequest(networkRequest);
    }

    /**
     * 向服务器发送查询当日委托请求..
     */
    private void queryDailyEntrust() {
        // The request carries the inherited listKey, set from the last row's mDwc by buildListKey,
        // together with the currency type. Refreshing therefore depends on how the base class
        // manages listKey.
        Logger.info(TAG, "updateDailyEntrust start");
        // 1. 构建查当日委托请求
        DailyEntrustRequest dailyEntrustRequest =
            new DailyEntrustRequest("", "", listKey, getCurrencyType());// 数据类型，数据标识

        // 2. 发送网络请求
        TradeRequest tradeRequest = dailyEntrustRequest.build();
        TradeNetworkRequest request = new TradeNetworkRequest(tradeRequest, 0, null);

        sendRequest(request);

        Logger.info(TAG, "updateDailyEntrust end");
    }

    @Override
    protected void completed(TradeResponse response) {
        // The base class runs first. The code below only adds handling for revoke packets.
        super.completed(response);

        if ((response instanceof TradeNetworkResponse)) {
            TradeNetworkResponse networkResponse = (TradeNetworkResponse)response;

            Logger.info(TAG, networkResponse.getPacket().getmPkgSize() + ">>>>>>>" + networkResponse.getPacket().getmMsgId());

            // Packets with any other message id are left to the base class alone.
            if (networkResponse.getPacket().getmMsgId() == 202) {// 如果为撤单包
                RevokeResponse revokeR = new RevokeResponse(networkResponse);

                // 发送消息
                Message resMsg = Message.obtain();
                // UI work for the result is posted to the Handler. This Handler is bound to the
                // Looper of the thread that constructs the fragment.
                resMsg.obj = revokeR;
                resMsg.what = MSG_UPDATE_VIEW;
                handler.sendMessage(resMsg);
            }
        }
    }

    /**
     * Assigned in updateRevokeView only when exactly one revoke result comes back.
     */
    private String revokeMessage;
    // 消息更新头
    private final int MSG_UPDATE_VIEW = 1;
    // Handler处理相应请求
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 撤单
                case MSG_UPDATE_VIEW:
                    // Hides the progress dialog shown when the revoke was confirmed, whatever the
                    // outcome.
                    hideProgressDialog();// 撤单落袋之后就取消菊花
                    updateRevokeView((RevokeResponse)msg.obj);

                    // The list is reloaded as soon as the result is handled. Tapping the result
                    // dialog's button refreshes it again.
                    reloadList();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // listener of revoke entrust
    private final DailyEntrustActions.RevokeListener revokeListener = new DailyEntrustActions.RevokeListener() {
        @Override
        public void onRevoke(final DailyEntrustC entrust) {

            // LOG
            EMLogEvent.log(mActivity, "");

            // Builds the confirmation text: account, code and name first, then price and amount.
            // The price is passed through BigDecimalUtils.roundDown with scale 3. The empty
            // appends add nothing to the text.
            StringBuilder sb = new StringBuilder();
            sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_trade_account,
                UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId()));
            sb.append("");
            sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_code,
                entrust.mZqdm));
            sb.append("");
            sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_name,
                entrust.mZqmc));
            sb.append("");

            /* 买入 */
            if (entrust.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_buy))) {
                // Buy and sell entrusts are recognised by comparing mMmsm with the direction
                // strings. Any other value falls through to the generic price and amount strings.
                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_price, "",
                    BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                sb.append("");

                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_amount, "",
                    entrust.mWtsl));
                /* 卖出 */
            } else if (entrust.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_sell))) {
                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_price, "",
                    BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                sb.append("");

                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_amount, "",
                    entrust.mWtsl));
            } else {
                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_price,
                    BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                sb.append("");

                sb.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_amount,
                    entrust.mWtsl));
            }

            // 显示对话框给用户
            DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                mActivity.getString(R.string.trade_revoke_dialog_title), sb.toString(), Gravity.LEFT,
                mActivity.getString(R.string.trade_revoke_dialog_right_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // LOG
                        EMLogEvent.log(mActivity, "");

                        // The confirmation is dismissed before the progress dialog appears, so the
                        // two never overlap.
                        dialog.dismiss();

                        // 显示菊花反馈
                        showProgressDialog(R.string.dlg_progress_revoking);

                        // Wrapped in a one-element list because sendRevokeRequest takes a list.
                        List<DailyEntrustC> singleRevoke = new ArrayList<DailyEntrustC>();
                        singleRevoke.add(entrust);

                        sendRevokeRequest(singleRevoke);
                    }
                }, mActivity.getString(R.string.trade_revoke_dialog_left_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // LOG
                        EMLogEvent.log(mActivity, "");

                        // Cancelling only logs and closes the dialog; no request is sent.
                        dialog.dismiss();
                    }
                }).show();
        }
    };

    /**
     * 撤单
     * 
     * @param response
     */
    private void updateRevokeView(RevokeResponse response) {

        List<RevokeResult> revokeResults;
        Logger.info(TAG, "revoke updateView " + response.getErrorMessage() + ">>>>>>>" + response.isSuccess());
        // 查看批量撤单的成功与失败情况
        revokeResults = response.getRevokeResults();
        // 请求数据成功
        if (response.isSuccess()) {
            // A successful reply with null results shows no dialog. The progress dialog has
            // already been hidden by the Handler.
            if (revokeResults != null) {

                if (revokeResults.size() == 1) {
                    // Status 0 shows mCdsm, unless mCdsm is "-", in which case it shows mMessage.
                    // For example, status 0 with mCdsm "-" shows mMessage. Any other status shows
                    // mMessage directly.
                    if (revokeResults.get(0).mStatus == 0) {
                        revokeMessage = revokeResults.get(0).mCdsm;
                        revokeMessage = ("-".equals(revokeMessage)) ? revokeResults.get(0).mMessage : revokeMessage;
                    } else {
                        revokeMessage = revokeResults.get(0).mMessage;
                    }
                }

                Dialog dialog = DialogUtils.createAlertDialog(mActivity, "", revokeMessage,
                    mActivity.getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming the result dialog refreshes the list through the base
                            // class.
                            refresh();// 刷新数据

                        }
                    });

                dialog.show();
            }
        } else {
            // 请求数据出错
            onRequestError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    @Override
    protected void onRequestError(int errCode, String errMsg) {
        super.onRequestError(errCode, errMsg);
    }

}
