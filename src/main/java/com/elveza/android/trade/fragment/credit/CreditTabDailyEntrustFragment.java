/*
 * Shows the day's entrusts as a paged list built on TradeListBaseFragment and lets the user revoke
 * one of them. requestData sends an entrust query with the page size and listKey, and buildListKey
 * takes listKey from the last item's mDwc. A revoke tap in the adapter builds a confirmation
 * dialog, and confirming sends a revoke request for that one entrust. completed() passes the 1202
 * reply to the handler, which closes the progress dialog, shows the result and reloads the list.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.EntrustItemAdapter;
import com.elveza.android.trade.adapter.EntrustListAdapter;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.service.trade.bean.MGDailyEntrust;
import com.elveza.service.trade.bean.MGDailyEntrustC;
import com.elveza.service.trade.bean.credit.CreditRevokeResult;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.EntrustQueryRequestBuilder;
import com.elveza.service.trade.req.credit.RevokeRequest;
import com.elveza.service.trade.response.credit.RevokeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 融资当日委托
 */
public class CreditTabDailyEntrustFragment extends TradeListBaseFragment<MGDailyEntrust> {

    // 页首
    private ListHeadView headView;

    private View gapView; // 分割线视图

    private final int startPage = 1;

    private boolean showAssets = false;

    /**
     * Kept between revokes. updateRevokeView sets it only when exactly one result comes back, and
     * otherwise shows whatever it held before.
     */
    private String revokeMessage;

    /**
     * Revoke replies posted from completed are handled on this handler's looper, where the dialogs
     * and the list reload run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideProgressDialog();
                    RevokeResponse response2 = (RevokeResponse) msg.obj;
                    updateRevokeView(response2);

                    // 刷新列表
                    reloadData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 撤单点击回调
    private EntrustItemAdapter.OnRevokeClickListener revokeListener = new EntrustItemAdapter.OnRevokeClickListener() {

        @Override
        public void onRevokeClick(final MGDailyEntrustC entrustC) {
            // Builds the dialog text from the user's getKhmc and getUserId, the entrust's mZqdm
            // and mZqmc, then the price and the quantity. The price is passed through
            // BigDecimalUtils.roundDown with 3, and each value is followed by a closing font tag,
            // with a line break between them.
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append(UserInfo.getInstance().getUser().getKhmc());
            builder.append("(");
            builder.append(UserInfo.getInstance().getUser().getUserId());
            builder.append("");
            builder.append(String.format("", entrustC.mZqdm));
            builder.append("");
            builder.append(String.format("", entrustC.mZqmc));
            builder.append("");

            String left = "";
            String middle = "";
            // mMmsm is compared with the buy and sell string resources. For any other value, left
            // and middle stay empty.
            if (entrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_buy))) {
                Integer.toHexString(getActivity().getResources().getColor(R.color.direction_buy));
                left = String.format("", "");
                middle = String.format("", "");
            } else if (entrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_sell))) {
                Integer.toHexString(getActivity().getResources().getColor(R.color.direction_sell));
                left = String.format("", "");
                middle = String.format("", "");
            }

            builder.append(left)
                    .append(BigDecimalUtils.roundDown(entrustC.mWtjg, 3))
                    .append("</font>")
                    .append("<br/>")
                    .append(middle)
                    .append(entrustC.mWtsl)
                    .append("</font>");

            DialogUtils.createAlertDialogWithGravityTwoButtons(getActivity(),
                    getActivity().getString(R.string.trade_revoke_dialog_title),
                    builder.toString(), Gravity.LEFT,
                    getActivity().getString(R.string.trade_revoke_dialog_right_btn_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button wraps the single entrust in a list because
                            // RevokeRequest takes a list. The progress dialog stays open until
                            // handler code 1 closes it.
                            dialog.dismiss();
                            showProgressDialog(R.string.dlg_progress_revoking);
                            List<MGDailyEntrustC> mgDailyEntrustCs = new ArrayList<>();
                            mgDailyEntrustCs.add(entrustC);
                            submitRevoke(mgDailyEntrustCs);
                        }
                    },
                    getActivity().getString(R.string.dialog_right_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取参数
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when there are no arguments or the key is missing.
            showAssets = args.getBoolean("IS_SHOW_ASSETS", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_daily_entrust;
    }

    @Override
    protected void initAdapter() {
        ArrayList<MGDailyEntrust> items = new ArrayList<MGDailyEntrust>();
        // The adapter starts empty and the base class fills it. The listener connects each row's
        // revoke tap to revokeListener.
        adapter = new EntrustListAdapter(this.mActivity, items);
        ((EntrustListAdapter) adapter).setOnRevokeClickListener(revokeListener);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        headView.setTitles(new String[] {});
        gapView = rootView.findViewById(R.id.gap);
        gapView.setVisibility(View.GONE);
    }

    @Override
    protected void showListContent() {
        super.showListContent();
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void requestData() {
        queryDailyEntrust();
    }

    @Override
    protected int getRequestMsgId() {
        // Message id this fragment gives the base list class for its entrust query.
        return 1206;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String buildListKey(List<MGDailyEntrust> list) {
        // The paging key is the last item's mDwc, or null for a null or empty page. With 20 items
        // it is the mDwc at index 19, and queryDailyEntrust sends it as listKey for the next page.
        return list != null && list.size() > 0 ? list.get(list.size() - 1).mDwc
                : null;
    }

    @Override
    protected String getListBottomText() {
        return mActivity.getResources().getString(R.string.query_list_bottom_daily_entrust);
    }

    @Override
    protected String getEmptyText() {
        return mActivity.getResources().getString(R.string.tips_empty_daily_entrust);
    }

    @Override
    protected void resetData() {
        super.resetData();
    }

    /**
     * 提交撤单
     */
    private void submitRevoke(List<MGDailyEntrustC> mgDailyEntrustCs) {
        RevokeRequest builder = new RevokeRequest(mgDailyEntrustCs);
        TradeRequest request = builder.build();
        // The reply comes back through completed under message id 1202.
        sendRequest(new TradeNetworkRequest(request, 0, null));

    }

    /**
     * 获取当日委托
     */
    private void queryDailyEntrust() {
        // Each call asks for getPageSize() items after the current listKey.
        EntrustQueryRequestBuilder builder = new EntrustQueryRequestBuilder("", getPageSize(), listKey);
        TradeRequest request = builder.build();

        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    @Override
    protected void completed(final TradeResponse response) {
        // The base class handles the list replies first. This override only adds handling for the
        // 1202 revoke reply.
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeNetworkResponse = (TradeNetworkResponse) response;
            LogHelper.Logger
                    .log(TAG, tradeNetworkResponse.getHeader().getmPkgSize() + ">>>>>>>"
                            + tradeNetworkResponse.getHeader().getmMsgId());
            if (tradeNetworkResponse.getHeader().getmMsgId() == 1202) {// 撤单返回
                RevokeResponse revokeResponse = new RevokeResponse(tradeNetworkResponse);
                Message msg = Message.obtain();
                msg.obj = revokeResponse;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 更新撤单提示请求
     */
    private void updateRevokeView(RevokeResponse revokeResponse) {
        LogHelper.Logger.log(TAG, "revoke updateView "
                + revokeResponse.getMessage() + ">>>>>>>" + revokeResponse.isSuccess());
        List<CreditRevokeResult> list = revokeResponse.getResultList();
        // With exactly one result: status 0 uses mCdsm, unless it is "-", in which case mMessage
        // is used; any other status uses mMessage. For example, status 0 with mCdsm "-" shows
        // mMessage. The dialog opens only for a non-null list. A failed reply goes to showError
        // with its code and message.
        if (revokeResponse.isSuccess()) {
            if (list != null) {
                // 单笔撤单时取其结果作为提示
                if (list.size() == 1) {
                    if (list.get(0).mStatus == 0) {
                        revokeMessage = list.get(0).mCdsm;
                        if ("-".equals(revokeMessage)) {
                            revokeMessage = list.get(0).mMessage;
                        }
                    } else {
                        revokeMessage = list.get(0).mMessage;
                    }
                }

                DialogUtils.createAlertDialog(mActivity, "",
                        revokeMessage, mActivity.getString(
                                R.string.dialog_left_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                refresh();
                            }
                        }).show();
            }
        } else {
            showError(revokeResponse.getErrorCode(), revokeResponse.getMessage());
        }
    }

    @Override
    protected void showError(int messageType, String msg) {
        super.showError(messageType, msg);
    }
}
