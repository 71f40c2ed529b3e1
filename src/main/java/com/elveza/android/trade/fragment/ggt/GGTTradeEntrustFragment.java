/*
 * Hosts the ggt entrust query screen and switches its content area among four child fragments:
 * daily entrusts, daily deals, history entrusts and history deals. It also checks authorization.
 * Each refreshBlocked call runs checkAuthorization, which shows a dialog that cannot be dismissed
 * by touching outside when neither the hgt nor the sgt flag is set. Choosing to open the
 * quick-trade link sets quickTradeFlag, so later checks send a privilege request instead. A
 * successful 2014 reply clears that flag on the UI thread and shows the dialog again if neither
 * flag is set.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeEntrustBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;
import com.elveza.service.trade.holder.HolderListResult;

/**
 * 港股通委托查询主页，包括 当日委托、当日成交、历史委托、历史成交
 */
public class GGTTradeEntrustFragment extends TradeEntrustBaseFragment {

    /**
     * Set by openQuickTrade and cleared only on the UI thread after a successful 2014 reply. Until
     * then every checkAuthorization call sends another privilege request.
     */
    private boolean quickTradeFlag;
    /** 未授权提醒dialog */
    private AlertDialog unauthorizedDialog;
    private boolean hgtAuthenticated = false;
    private boolean sgtAuthenticated = false;

    @Override
    protected void switchTab(final int position) {
    	// currentPosition is updated even for positions outside 0 to 3, which change no fragment.
    	currentPosition = position;
        FragmentManager fragmentManager = getChildFragmentManager();
        Bundle bundle = new Bundle();

        switch (position) {
            // 当日委托
            case 0:
                // The daily tabs receive a bundle that asks for the list header divider. The
                // history tabs on 2 and 3 are shown through FragmentUtil without a bundle.
                bundle.putBoolean(
                        "KEY_UI_SHOW_LIST_HEADER_DIVIDER",
                        true);
                fragments[position] = (TradeListBaseFragment) showOrCreateFragment(
                        fragmentManager, R.id.content, GGTDailyEntrustFragment.class,
                        "GGTDailyEntrustFragment",
                        -1, -1, true, bundle);
                break;
            // 当日成交
            case 1:
                bundle.putBoolean(
                        "KEY_UI_SHOW_LIST_HEADER_DIVIDER",
                        true);
                fragments[position] = (TradeListBaseFragment) showOrCreateFragment(
                        fragmentManager, R.id.content, GGTDailyDealFragment.class,
                        "GGTDailyDealFragment", -1, -1, true, bundle);
                break;
            // 历史委托
            case 2:
                fragments[position] = (TradeListBaseFragment) FragmentUtil.showFragment(
                        fragmentManager, R.id.content, GGTHistoryEntrustFragment.class,
                        "GGTHistoryEntrustFragment");
                break;
            // 历史成交
            case 3:
                fragments[position] = (TradeListBaseFragment) FragmentUtil.showFragment(
                        fragmentManager, R.id.content, GGTHistoryDealFragment.class,
                        "GGTHistoryDealFragment");
                // Only the history deal tab gets the queryTime value, and it is set after the
                // fragment is shown.
                fragments[position].setParameter("time", queryTime);
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshBlocked() {
        super.refreshBlocked();
        // The base handling runs first, then the authorization check, which may show the blocking
        // dialog.
        checkAuthorization();
    }

    /**
     * 未授权操作弹窗提醒
     */
    protected void showUnauthorizedDialog() {
        // A new dialog is built only when none exists or the current one is not showing, so
        // repeated checks do not stack dialogs.
        if (unauthorizedDialog == null || !unauthorizedDialog.isShowing()) {
            String title = mActivity.getResources().getString(R.string.ggt_unauthorized_title);
            String message = mActivity.getResources().getString(R.string.ggt_unauthorized_message);
            String rightBtnText = mActivity.getResources().getString(R.string.ggt_unauthorized_right_btn);
            String leftBtnText = mActivity.getResources().getString(R.string.ggt_unauthorized_left_btn);
            unauthorizedDialog = DialogUtils.createAlertDialogTwoButtons(mActivity, title, message, rightBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //确定按钮操作
                    unauthorizedDialog.dismiss();
                    openQuickTrade();
                }
            }, leftBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //取消按钮操作
                    unauthorizedDialog.dismiss();
                    // The cancel button, and cancelling by back (set below), both finish the
                    // activity. With outside touches disabled, the user must open the quick-trade
                    // link or leave.
                    GGTTradeEntrustFragment.this.mActivity.finish();
                }
            });
            unauthorizedDialog.setCanceledOnTouchOutside(false);
            unauthorizedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GGTTradeEntrustFragment.this.mActivity.finish();
                }
            });
            unauthorizedDialog.show();
        }
    }

    private void openQuickTrade(){
        quickTradeFlag = true;
        Uri.Builder builder = Uri.parse("dfcft://quicktrade").buildUpon();
        builder.appendQueryParameter("tradeflag", "webh5");
        builder.appendQueryParameter("is_trade_shortcut", "1");
        builder.appendQueryParameter("url","/GGT/Step1_App");
        Uri uri = builder.build();
        if (CustomURL.canHandle(uri.toString())) {
            CustomURL.handle(uri.toString());
        }
    }

    /**
     * Unlike the entry screen, this branch does not clear quickTradeFlag before sending, so the
     * flag stays set until a successful reply arrives.
     */
    private void checkAuthorization(){
        if(!quickTradeFlag) {
            hgtAuthenticated = TradeRule.isHgtAuthenticated();
            sgtAuthenticated = TradeRule.isSgtAuthenticated();
            if(!hgtAuthenticated && !sgtAuthenticated){
                showUnauthorizedDialog();
            }
        }else{
            GgtPrivilegeRequestBuilder builder = new GgtPrivilegeRequestBuilder();
            TradeRequest tradeRequest = builder.build();
            sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
        }
    }

    @Override
    protected void completed(final TradeResponse response) {
        // The base class handles the response first; this override only adds handling for message
        // id 2014.
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeResponse = (TradeNetworkResponse) response;
            Logger.info(TAG, tradeResponse.getHead().getmPkgSize() + ">>>>>>>" + tradeResponse.getHead().getmMsgId());
            switch (tradeResponse.getHead().getmMsgId()) {
                case 2014: {
                    final HolderListResult holderResult = new HolderListResult(tradeResponse);
                    if (holderResult.isSuccess()) {
                        UserInfo.getInstance().updateGgtPreviledge(holderResult.getHolderList());
                        hgtAuthenticated = TradeRule.isHgtAuthenticated();
                        sgtAuthenticated = TradeRule.isSgtAuthenticated();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared on the UI thread together with the dialog
                                // check, after the privileges have been stored and the flags
                                // recomputed.
                                quickTradeFlag = false;
                                if (!hgtAuthenticated && !sgtAuthenticated) {
                                    showUnauthorizedDialog();
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

}
