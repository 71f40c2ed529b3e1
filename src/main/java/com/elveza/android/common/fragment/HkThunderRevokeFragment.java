/*
 * Lists the current account's revocable orders page by page and revokes one after a confirmation
 * dialog. The "stock_market" argument decides through its "HK" prefix the market code sent with
 * requests, the adapter's market mode and which login activity a timeout opens. Queries and
 * revokes go through HkTradeApi; the returned request ids are kept, and onEvent matches each
 * HkTradeEvent by type and id. The entrusts list is shared with the adapter and grows by one page
 * of up to 10 per query, with page as the paging cursor. A session timeout logs the fund account
 * out and offers a login screen started with request code 100; cancelling it switches user and may
 * close the page.
 */
package com.elveza.android.common.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.base.stock.CloseableFragment;
import com.elveza.android.common.activity.TradeHKEntryActivity;
import com.elveza.android.common.activity.TradeUSAEntryActivity;
import com.elveza.android.common.adapter.RevocableEntrustAdapter;
import com.elveza.android.common.view.HkTradeLogoutDialogFragment;
import com.elveza.android.common.view.HkTradePopupAccountView;
import com.elveza.android.hk.trade.adapter.EntrustListAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.bean.RevocableEntrust;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.common.HkTradeHelper;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.event.HkTradeTimeoutEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.request.HkTradeRequest;
import com.elveza.service.hk.trade.request.QueryRevocableEntrustRequest;
import com.elveza.service.hk.trade.request.RevokeEntrustRequest;
import com.elveza.service.trade.bean.User;

import java.util.ArrayList;
import java.util.List;

public class HkThunderRevokeFragment extends HkTradeBaseFragment implements View.OnClickListener, CloseableFragment {

    /**
     * Backing list shared with entrustAdapter; each page is appended, refresh and reset clear it,
     * and a revoke reads from it by position.
     */
    private ArrayList<RevocableEntrust> entrusts;
    protected RevocableEntrustAdapter entrustAdapter;

    private HkTradePopupAccountView accountView;
    private TradeListViewV3 listView;
    private TextView emptyView;

    /**
     * Page number is 1-based. It is reset to 1 on refresh or a network error and advances only
     * after a full page of 10.
     */
    private int page = 1;
    /**
     * Id of the latest list query; a response carrying any other id is ignored, except for the
     * network-error branch in onEvent.
     */
    private int queryId;
    /**
     * Id of the latest revoke request, matched the same way as queryId.
     */
    private int revokeId;
    /**
     * Comes from the arguments; it stays null without a bundle, and null counts as not HK in
     * isHkMarket.
     */
    private String stockMarket;

    /**
     * May be null; the close button, back, a lost account and a cancelled login all close through
     * it only when set.
     */
    private CloseableFragment.CloseListener closeCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_thunder_revoke;
    }

    @Override
    protected void initViews() {
        // The arguments are read before the views are built, because setupList already calls
        // isHkMarket.
        readArguments();
        initViews2();
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            stockMarket = bundle.getString("stock_market");
        }
    }

    private boolean isHkMarket() {
        // "HK" followed by anything gives true, while null or any other prefix gives false and
        // selects the US side.
        return stockMarket != null && stockMarket.startsWith("HK");
    }

    private void initViews2() {
        accountView = (HkTradePopupAccountView) rootView.findViewById(R.id.account);
        Button closeButton = (Button) rootView.findViewById(R.id.close);

        listView = (TradeListViewV3) rootView.findViewById(R.id.data_list);
        emptyView = (TextView) rootView.findViewById(R.id.no_revocable_entrust);

        closeButton.setOnClickListener(this);

        setupAccountView();
        setupList();
    }

    private void setupAccountView() {
        accountView.setHideDeleteView(true);
        accountView.initPopup();
        accountView.setCancelButton(appContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accountView.dismissPopup();
            }
        });
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountListener() {
            @Override
            public void onShowLoading(int type) {
                showProgressDialog(type);
            }

            @Override
            public void onDismissLoading() {
                hideProgressDialog();
            }

            @Override
            public void onAccountSwitched() {
                // After a switch with no usable user the page closes; otherwise it shows the new
                // user and reloads the list.
                if(!HkTradeAccountManager.getInstance().isUserAvailable()){
                    if(closeCallback != null){
                        closeCallback.onClose();
                    }
                } else {
                    accountView.setUser(HkTradeAccountManager.getInstance().getUser());
                    refresh2();
                }
            }
        });
        accountView.setmDataSourceListener(new AccountListAdapter.DataSourceListener() {
            @Override
            public ArrayList<? extends User> getAccounts() {
                // The popup's account list comes from the manager's cached data, not from a
                // request.
                return HkTradeAccountManager.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountView.setAvaterImageVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the page always shows the current user and
        // reloads the list.
        accountView.setUser(HkTradeAccountManager.getInstance().getUser());
        refresh2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountView != null) {
            accountView.release();
        }
    }

    private void setupList() {
        // Pull-to-refresh is off and onRefresh below does nothing; loading happens only through
        // get-more and explicit refreshes.
        listView.setHeaderRefreshEnabled(false);
        entrusts = new ArrayList<>();
        entrustAdapter = new RevocableEntrustAdapter(hostActivity, entrusts);
        entrustAdapter.setHkMarket(isHkMarket());
        entrustAdapter.setOnItemButtonClickListener(revokeListener);
        listView.setAdapter(entrustAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setGetMoreEnabled(true);
        // With auto get-more on, the list requests the next page through onGetMore without a tap.
        listView.setAutoGetMoreEnabled(true);

        listView.setOnRefreshListener(new TradeListViewV3.OnRefreshListener() {
            @Override
            public void onGetMore() {
                queryEntrusts();
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    private void queryEntrusts() {
        // The current fund id fills both id fields; the "10" asks for a page of 10, and page is
        // sent as a string.
        HkTradeRequest request = new QueryRevocableEntrustRequest(
                HkTradeAccountManager.getInstance().getCurrentFundId(),
                HkTradeAccountManager.getInstance().getCurrentFundId(),
                "", "0", "10", "" + page);
        request.setMarketCode(getMarketCode());
        // Storing the id lets onEvent tell this query's response from older ones.
        queryId = HkTradeApi.getInstance().queryRevocableEntrusts(AppConfig.getInstance().getTradeServerUrl(), request).requestId;
    }

    private void revokeEntrust(RevocableEntrust entrust) {
        // The revoke request is built from the entry's own number, price, quantity and code, plus
        // the revoke entrust type.
        HkTradeRequest request = new RevokeEntrustRequest(
                HkTradeHelper.getUserId(),
                entrust.getmWtbh(),
                entrust.getmWtjg(),
                entrust.getmWtsl(),
                HkTradeDict.wtlx_revoke.getValue(),
                entrust.getmZqdm());
        request.setMarketCode(getMarketCode());
        revokeId = HkTradeApi.getInstance().revokeEntrust(AppConfig.getInstance().getTradeServerUrl(), request).requestId;
    }

    @Override
    public void onEvent(HkTradeEvent event) {
        // A network error on a list query is handled whatever its request id: paging restarts at
        // 1, the list is cleared and a retry message is shown.
        if (event.errorCode == -1 && event.type == HkTradeApi.TYPE_REVOCABLE) {
            if (listView != null) {
                page = 1;
                resetList();
                listView.showErrorMessage(hostActivity.getResources().getString(R.string.network_connect_error_retry));
                hideLoading();
            }
        } else if (event.type == HkTradeApi.TYPE_REVOCABLE && queryId == event.requestId) {
            if (event.success) {
                // event.data is cast unchecked to the entrust list for a successful query.
                showEntrusts((List<RevocableEntrust>) event.data);
                hideLoading();
            } else {
                // A failed query only hides the progress; the list stays as it was.
                hideLoading();
            }
        } else if (event.type == HkTradeApi.TYPE_REVOKE && revokeId == event.requestId) {
            if (event.success) {
                // Both results are shown in a dialog whose OK button reloads the list.
                showMessage(getString(R.string.hk_trade_revoke_entrust_success));
            } else {
                showMessage(event.message);
            }

            hideLoading();
        }
    }

    @Override
    protected void refreshBlocked() {
        LogUtil.info(logTag, "refreshBlocked ");
        // Paging restarts at page 1, and the list is emptied before the first page is queried
        // again.
        page = 1;
        if (entrusts != null) {
            entrusts.clear();
        }
        resetList();
        queryEntrusts();
    }

    private void showMessage(final String msg) {
        AlertDialog alertDialog = DialogUtils.createAlertDialog(
                hostActivity, "",
                msg,
                hostActivity.getString(R.string.dialog_left_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        refresh2();
                    }
                });
        // Touching outside does not close the dialog; its button dismisses it and reloads the
        // list.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showEntrusts(List<RevocableEntrust> results) {
        if (results != null) {
            // An empty page shows the empty view only when nothing is loaded yet. An empty later
            // page leaves the list as it was and turns get-more off.
            if (results.size() == 0) {
                listView.setGetMoreEnabled(false);
                listView.stopGetMore();
                if (entrusts == null || entrusts.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                // Paging example: 10 results advance page from 1 to 2 and keep get-more on, while
                // 7 results leave page unchanged and turn get-more off.
                entrusts.addAll(results);

                boolean isHasMore;
                if (results.size() < 10) {
                    isHasMore = false;
                } else {
                    page++;
                    isHasMore = true;
                }
                if (isHasMore) {
                    listView.setGetMoreEnabled(true);
                } else {
                    listView.setGetMoreEnabled(false);
                }
                entrustAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoading() {
        hideProgressDialog();
    }

    /**
     * Does nothing before the views exist; otherwise it clears the data, shows the list instead of
     * the empty view and stops both loading indicators.
     */
    private void resetList() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            entrusts.clear();
            entrustAdapter.notifyDataSetChanged();
            listView.resetFooter();
            listView.stopRefresh();
            listView.stopGetMore();
        }
    }

    @Override
    protected String getMarketCode() {
        // Market code for every request: the HK code when isHkMarket, otherwise the US code.
        return isHkMarket() ? HkTradeDict.scdm_hk.getValue() : HkTradeDict.scdm_usa.getValue();
    }

    /**
     * The first button of an item opens the revoke confirmation; the second button does nothing.
     */
    private EntrustListAdapter.OnItemButtonClickListener revokeListener = new EntrustListAdapter.OnItemButtonClickListener() {
        @Override
        public void onFirstButtonClick(final int position) {
            StringBuilder all = new StringBuilder();
            RevocableEntrust data = (RevocableEntrust) entrustAdapter.getItem(position);
            HkUser u = HkTradeAccountManager.getInstance().getUser();
            // The account line, with customer name and id, appears only when a user is present.
            if (u != null) {
                all.append(getContext().getResources().getString(R.string.hk_change_order_trade_account, u.getKhmc() ,u.getUserId()));
                all.append("<br/>");
            }
            all.append(String.format("证券代码: %s", data.getmZqdm())).append("<br/>")
                    .append(String.format("证券名称: %s", data.getmZqjtmc())).append("<br/>")
                    .append(String.format("委托方式: %s", data.getmMmfx())).append("<br/>");

            String color;
            // The price and quantity colour depends on whether mMmfx equals the buy or the sell
            // direction text; any other direction gets a third colour.
            if (data.getmMmfx().equals(hostActivity.getResources().getString(R.string.hk_direction_entrust_buy))) {
                color = "FF0000";
            } else if (data.getmMmfx().equals(hostActivity.getResources().getString(R.string.hk_direction_entrust_sell))) {
                color = "56a924";
            } else {
                color = "444444";
            }

            String priceString = String.format("委托价格: <font color=\"#%s\">", color);
            String numberString = String.format("委托数量: <font color=\"#%s\">", color);

            all.append(priceString).append(data.getmWtjg()).append("</font><br/>")
                    .append(numberString).append(data.getmWtsl()).append("</font>");

            AlertDialog alertDialog = DialogUtils.createAlertDialogWithGravityTwoButtons(
                    hostActivity,
                    hostActivity.getString(R.string.dlg_title_revoke),
                    all.toString(),
                    Gravity.LEFT,
                    hostActivity.getString(R.string.dlg_btn_right_tips_revoke),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog shown here is hidden by hideLoading when the
                            // revoke event arrives.
                            showProgressDialog(R.string.dlg_progress_revoking);
                            // The entry is read from entrusts at the same position when confirm is
                            // pressed, not taken from data above.
                            revokeEntrust(entrusts.get(position));
                        }
                    },
                    hostActivity.getString(R.string.dialog_right_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        @Override
        public void onSecondButtonClick(int position) {
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
    }

    @Override
    public void setCloseListener(CloseableFragment.CloseListener closeListener) {
        this.closeCallback = closeListener;
    }

    @Override
    public boolean onBackPressed() {
        // With a close callback, back closes the page and is consumed; without one the base class
        // decides.
        boolean isHandle = false;
        if (closeCallback != null) {
            closeCallback.onClose();
            isHandle = true;
        } else {
            isHandle = super.onBackPressed();
        }
        return isHandle;
    }

    /**
     * Holds the latest logout dialog so that a new timeout dismisses the earlier one before
     * showing another.
     */
    private HkTradeLogoutDialogFragment logoutDialog;

    /**
     * The current fund account is logged out first, even when the page is not active; the dialog
     * appears only if it is, with a default text when the event carries no message.
     */
    public void onEvent(HkTradeTimeoutEvent noUserEvent) {
        // 注销港美通用户
        HkTradeAccountManager.getInstance().loginOutFunc(HkTradeAccountManager.getInstance().getCurrentFundId());

        if(isActive()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("istimeout", true);

            if (!TextUtils.isEmpty(noUserEvent.message)) {
                showLogoutDialog(noUserEvent.message, bundle);
            } else {
                showLogoutDialog("会话已超时，请重新登录!", bundle);
            }
        }
    }

    public void showLogoutDialog(String message, Bundle bundle) {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        // Its button opens the HK or the US login activity with the timeout flag and the current
        // user's id, under request code 100, which onActivityResult checks.
        logoutDialog = HkTradeLogoutDialogFragment.newInstance("1", "", message, new TradeLogoutDialogFragment.LogoutClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("istimeout", true);
                bundle.putString("login_funcid", HkTradeAccountManager.getInstance().getUser().getUserId());
                if(isHkMarket()) {
                    Intent intent = new Intent(hostActivity, TradeHKEntryActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(hostActivity, TradeUSAEntryActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
        logoutDialog.show(getChildFragmentManager(), null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled login from request 100 is handled: the manager switches user, and the
        // page closes if no logged-in user is left and a callback is set.
        if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            HkTradeAccountManager.getInstance().switchToNewUser();
            if(!HkTradeAccountManager.getInstance().isCurrentHasLoginUser() && closeCallback != null){
                closeCallback.onClose();
            }
        }
    }
}
