/*
 * Shows a HK connect entrust list and lets the user cancel a row. onRefresh sends an entrust query
 * built from getMsgId and the begin and end dates, and the base list class handles the reply. A
 * row's revoke tap opens a confirm dialog; confirming sends a revoke request for that single
 * entrust. The reply, recognised in completed by its message id, closes the progress dialog, shows
 * the outcome and reloads the list. Subclasses change only the message id, the dates and the empty
 * text to show deals or past days on the same screen.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.ggt.GgtDailyEntrustAdapter;
import com.elveza.android.trade.adapter.ggt.RevokeAdapter;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.bean.RevokeResult;
import com.elveza.service.trade.bean.ggt.GGTDailyEntrust;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.ggt.GgtEntrustQueryRequest;
import com.elveza.service.trade.req.ggt.GgtRevokeRequest;
import com.elveza.service.trade.response.fund.RevokeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK connect entrusts of the day (5011). An entrust still waiting is cancelled from its row
 * (5016) once the user confirms; the list is then loaded again. The day's deals and the past pages
 * are this list with another query ({@link #getMsgId}, {@link #getBeginDate}).
 */
public class GGTDailyEntrustFragment extends TradeListBaseFragment<GGTDailyEntrust> {

    /**
     * Read once in onCreate from the argument KEY_UI_SHOW_LIST_HEADER_DIVIDER; it is false when
     * there are no arguments or the key is absent.
     */
    private boolean showHeaderDivider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHeaderDivider = getArguments() != null && getArguments().getBoolean("KEY_UI_SHOW_LIST_HEADER_DIVIDER", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_daily_entrust;
    }

    @Override
    protected void initAdapter() {
        // The adapter starts empty and is told to send revoke taps to revokeListener, which is how
        // a row's cancel button reaches this fragment.
        adapter = new GgtDailyEntrustAdapter(mActivity, new ArrayList<GGTDailyEntrust>());
        ((GgtDailyEntrustAdapter) adapter).setRevokeListener(revokeListener);
    }

    @Override
    protected void initViewLastChance() {
        ListHeadView headView = (ListHeadView) rootView.findViewById(R.id.list_head_view);
        headView.setTitles(getResources().getStringArray(R.array.ggt_entrust_list_titles));
        // The gap view under the header appears only when the divider argument asked for it.
        rootView.findViewById(R.id.gap).setVisibility(showHeaderDivider ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getMsgId() {
        return GgtEntrustQueryRequest.DAILY_ENTRUSTS;
    }

    /** The first day (yyyyMMdd) of the entrusts asked for; empty for the day's. */
    protected String getBeginDate() {
        return "";
    }

    /** The last day (yyyyMMdd) of the entrusts asked for; empty for the day's. */
    protected String getEndDate() {
        return "";
    }

    @Override
    protected void onRefresh() {
        // The message id is narrowed to short for the request, and the dates come from the
        // overridable getters, so a subclass's period reaches the query here.
        GgtEntrustQueryRequest request = new GgtEntrustQueryRequest((short) getMsgId(), getBeginDate(), getEndDate());
        sendRequest(new TradeNetworkRequest(request.build(), 0, null));
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_daily_entrust);
    }

    @Override
    protected void completed(TradeResponse response) {
        // The base class sees every reply first; only a revoke reply takes the extra path below.
        super.completed(response);
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == GgtRevokeRequest.REVOKE) {
            // The progress dialog opened on confirm is closed before the result is shown, whether
            // the revoke succeeded or failed.
            hideProgressDialog();
            showRevokeResult(new RevokeResponse((TradeNetworkResponse) response));
        }
    }

    private void showRevokeResult(RevokeResponse response) {
        // A failed revoke goes to the shared error handler, and the list is not reloaded.
        if (!response.isSuccess()) {
            onRequestError(response.getErrorCode(), response.getErrorMessage());
            return;
        }
        List<RevokeResult> results = response.getRevokeResults();
        // The reply's own message is the text shown when the result list is null or holds a number
        // of items other than one.
        String message = response.getErrorMessage();
        if (results != null && results.size() == 1) {
            RevokeResult result = results.get(0);
            // With exactly one result, a status of 0 shows mCdsm unless it is "-", and any other
            // case shows mMessage; for example, status 0 with mCdsm "-" shows mMessage.
            message = result.mStatus == 0 && !"-".equals(result.mCdsm) ? result.mCdsm : result.mMessage;
        }
        DialogUtils.createAlertDialog(mActivity, "", message, getString(R.string.dialog_left_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // The reload starts at once while the dialog is still open, so the cancelled row's new
        // state is fetched behind it.
        refresh();
    }

    private final RevokeAdapter.RevokeListener revokeListener = new RevokeAdapter.RevokeListener() {
        @Override
        public void onRevoke(final GGTDailyEntrust entrust) {
            // The confirm text lists the account holder's name and id, then the code, the name,
            // the price passed through roundDown with 3 places, and the quantity, one per line.
            String message = getString(R.string.trade_common_dialog_content_trade_account,
                    UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId())
                    + "\n" + getString(R.string.trade_common_dialog_content_stock_code, entrust.mZqdm32)
                    + "\n" + getString(R.string.trade_common_dialog_content_stock_name, entrust.mZqmc9)
                    + "\n" + getString(R.string.trade_common_dialog_content_price, BigDecimalUtils.roundDown(entrust.mWtjg32, 3))
                    + "\n" + getString(R.string.trade_common_dialog_content_amount, entrust.mWtsl32);
            // The right button confirms and the left one only closes the dialog, so nothing is
            // sent unless the user confirms.
            DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, getString(R.string.trade_revoke_dialog_title),
                    message, Gravity.LEFT, getString(R.string.trade_revoke_dialog_right_btn_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog stays up until completed receives the revoke
                            // reply.
                            showProgressDialog(R.string.dlg_progress_revoking);
                            // The revoke request takes a list; it gets a list holding only this
                            // entrust, so each confirm cancels one row.
                            List<GGTDailyEntrust> single = new ArrayList<GGTDailyEntrust>();
                            single.add(entrust);
                            sendRequest(new TradeNetworkRequest(new GgtRevokeRequest(single).build(), 0, null));
                        }
                    }, getString(R.string.trade_revoke_dialog_left_btn_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };
}
