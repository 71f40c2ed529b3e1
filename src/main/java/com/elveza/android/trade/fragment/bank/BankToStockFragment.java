/*
 * Moves money from a bank account into the trading account: the user picks a bank, can query its
 * balance, and submits a transfer. refreshBlocked sends a list request (code 405) and a status
 * request (code 401). Their replies fill the bank list, select a bank and set that bank's password
 * flags. Every request goes out through sendRequest, and every reply comes back in completed,
 * which dispatches on the header message id. completed turns each result into a numbered message
 * for messageHandler, which updates the views on the main looper. A balance query takes two steps:
 * a 404 reply carries a request number, which is sent back as a 403 request three seconds later,
 * and the 403 reply holds the balance.
 */
package com.elveza.android.trade.fragment.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.BankPickerDialog;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.Bank;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.response.bank.BankTransferResponse;

import java.util.List;

/**
 * @Description: 银行转帐页面
 */
public class BankToStockFragment extends TradeBaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach. Dialog helpers and EMLogEvent calls use it as their context.
     */
    private Activity activity;
    private View rootView;
    private LinearLayout keyboardContainer;
    private LinearLayout depositBankLayout;
    private TextView depositBank;

    private TextView bankCardNum;
    private EditTextWithDel bankCardPassword;
    private TextView clickMeQuery;
    private TextView bankBalance;
    private TextView bankTransferQuestion;
    private EditTextWithDel bankValue;
    private AlertDialog alertDialog;
    /**
     * Filled from a successful 405 reply. Its positions match bankNames, so a picker position
     * indexes straight into it.
     */
    private List<Bank> bankList;
    /**
     * The bank that the balance, transfer and guide code act on. Each 405 reply sets it to the
     * first entry, and a picker choice replaces it. A 401 reply overwrites its three password
     * flags when the getYhdm values match.
     */
    private Bank selectedBank;
    private ProgressBar queryProgress;
    /**
     * Stays null until a 405 reply lists at least one bank. While it is null, tapping the bank
     * field requests the list again instead of opening the picker.
     */
    private String[] bankNames;
    //请求失败后的重试次数
    private int refreshRetryCount = 0;
    /**
     * Makes refreshBlocked send its two setup requests only once per resume or visibility change.
     * exception clears it to force a resend.
     */
    private boolean refreshed = false;
    /**
     * -1 means the rate window for balance queries has not started yet.
     */
    private long firstClickTime = -1;
    /**
     * Counts the balance-query taps inside the current 60-second window.
     */
    private int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the retry budget that exception spends, so each onCreate allows three automatic
        // resends again.
        refreshRetryCount = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bank_to_stock, container, false);
        // Must run after rootView is inflated, because every lookup in initViews goes through
        // rootView.
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the next refreshBlocked call send the list and status requests
        // again.
        refreshed = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshed = false;
    }

    /**
     * Binds the views and listeners. The password row starts hidden, and only
     * updateTransferPasswordVisibility shows it, once the selected bank's flags call for a
     * password.
     */
    private void initViews() {
        Button tv_bank_transfer = (Button) rootView.findViewById(R.id.trade_transfer_btn);
        depositBankLayout = (LinearLayout) rootView.findViewById(R.id.deposit_bank_layout);
        depositBank = (TextView) rootView.findViewById(R.id.deposit_bank);
        bankCardNum = (TextView) rootView.findViewById(R.id.bank_card_num);
        bankCardPassword = (EditTextWithDel) rootView.findViewById(R.id.bank_card_password);
        clickMeQuery = (TextView) rootView.findViewById(R.id.click_me_query);
        bankBalance = (TextView) rootView.findViewById(R.id.bank_balance);
        bankTransferQuestion = (TextView) rootView.findViewById(R.id.bank_transfer_question);
        bankValue = (EditTextWithDel) rootView.findViewById(R.id.bank_value);
        //默认不需要
        rootView.findViewById(R.id.line1).setVisibility(View.GONE);
        rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.GONE);
        queryProgress = (ProgressBar) rootView.findViewById(R.id.query_progress);
        // Casts the parent to BankFrameFragment, so any other parent throws ClassCastException.
        // When the parent's shared keyboard container exists, it hosts the amount field's
        // keyboard.
        keyboardContainer = ((BankFrameFragment) getParentFragment()).getKeyboardContainer();
        if (keyboardContainer != null) {
            bankValue.setupKeyboardViewContainer(keyboardContainer);
        }
        tv_bank_transfer.setOnClickListener(this);
        clickMeQuery.setOnClickListener(this);
        depositBank.setOnClickListener(this);
        depositBankLayout.setOnClickListener(this);
        bankValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EMLogEvent.w(activity, "yzzz.yhzzq.zzje");
                }
            }
        });
    }

    /**
     * The list request goes out before the status request. A 401 reply only patches selectedBank,
     * so its flags reach a bank only if a 405 reply has already selected one. Setting refreshed
     * after sending keeps repeated calls from duplicating the requests.
     */
    @Override
    protected void refreshBlocked() {
        if (!refreshed) {
            requestBankList();
            requestBankAccountStatus();
            refreshed = true;
        }
    }


    /**
     * Dispatches by view id. The confirm button submits a transfer, the query link runs a chain of
     * checks and then a balance request, and the bank field either opens the picker or reloads the
     * list.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.trade_transfer_btn) {
            EMLogEvent.w(activity, "yzzz.yhzzq.qrzr");
            requestTransfer();
        } else if (v.getId() == R.id.click_me_query) {
            EMLogEvent.w(activity, "yzzz.yhzzq.cxye");
            // With no banks, the bind-bank prompt is queued, but the checks below still run. With
            // selectedBank null, isBankSelectionValid then shows its own dialog.
            if (bankList == null || bankList.isEmpty()) {
                sendMessage(UI_BANKINFO_MESSAGE_6, null);
            }
            // A bank with code 2020 gets the unsupported notice. Its taps never reach
            // isClickTooFrequent, so they do not use up the rate allowance.
            if (selectedBank != null && "2020".equals(selectedBank.getYhdm())) {//2020招商不支持绑定
                showDialog(getString(R.string.trade_bank_bind_not_support_info), Gravity.CENTER);
            } else if (isClickTooFrequent()) {
                showDialog(getString(R.string.trade_click_too_frequent_tips), Gravity.CENTER);
            } else if (isBankSelectionValid()) {
                // Clears the old balance and shows the spinner. hideQueryProgress hides it when a
                // 403 reply or a failed 404 reply arrives, or when a request throws.
                if (queryProgress != null) {
                    queryProgress.setVisibility(View.VISIBLE);
                    bankBalance.setText("");
                }
                requestBankBalance();
            }

        } else if (v.getId() == R.id.deposit_bank || v.getId() == R.id.deposit_bank_layout) {
            if (bankNames == null) {
                requestBankList();
            } else {
                final BankPickerDialog dialog = new BankPickerDialog(getActivity());
                dialog.show(selectedBank != null ? selectedBank.getYhmc() : "",
                        bankNames, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A picker position is also a bankList position, because bankNames
                                // was built from that same list in the same order.
                                selectedBank = bankList.get(position);
                                Logger.debug("BankToStockFragment", ">>>>>>>>UI_BANKINFO_MESSAGE_2>>>>>>");
                                // Routed through the handler, which redraws the name, the masked
                                // card number, the guide link and the password row.
                                sendMessage(UI_BANKINFO_MESSAGE_2, null);
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Allows five queries per window. The window starts at the first tap and restarts on the first
     * tap more than 60 seconds later. Example: taps at 0, 10, 20, 30 and 40 seconds bring
     * clickCount to 1 through 5 and return false. A sixth tap at 50 seconds makes it 6 and returns
     * true. A tap at 61 seconds restarts the window with clickCount 1. Rejected taps still
     * increment the count.
     */
    private boolean isClickTooFrequent() {
        if (firstClickTime == -1) {
            firstClickTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - firstClickTime > 60 * 1000) {//一分钟外，刷新算法
            firstClickTime = System.currentTimeMillis();
            clickCount = 1;
            return false;
        } else {
            return ++clickCount > 5;//每分钟5次
        }
    }

    private void requestBankAccountStatus() {
        // Its 401 reply copies the password flags onto selectedBank and then redraws the bank info
        // through message 2.
        TradeRequest request = new BankBalanceRequest((short) 401).build();
        sendRequest(new TradeNetworkRequest(request, 0, null, true));
    }

    private void requestBankList() {
        // Requests the RMB bank list. The 405 reply fills bankList and bankNames and selects the
        // first bank.
        TradeRequest request = new BankBalanceRequest((short) 405,
                TradeRule.BZ.RMB.name()).build();
        sendRequest(new TradeNetworkRequest(request, 0, null, true));
    }

    /**
     * Second step of a balance query. It sends back the request number taken from the 404 reply,
     * and the 403 reply carries the balance.
     */
    private void requestBalance(String requestNo) {
        TradeRequest request = new BankBalanceRequest((short) 403,
                TradeRule.BZ.RMB.name(), requestNo).build();
        sendRequest(new TradeNetworkRequest(request, 0, null, false));
    }

    /**
     * A selection is valid when a bank is chosen and either a password was typed or the bank's
     * getYhye_yhmm flag is not "1". In every other case a dialog names what is missing.
     */
    private boolean isBankSelectionValid() {
        boolean valid = false;
        if (selectedBank != null) {
            if (!TextUtils.isEmpty(bankCardPassword.getText().toString().trim()) || !"1".equals(selectedBank.getYhye_yhmm())) {
                valid = true;
            } else {
                showTipDialog(R.string.trade_bank_password_empty);
            }
        } else {
            showDialog("没有选择的银行", Gravity.CENTER);
        }
        return valid;
    }

    /**
     * First step of a balance query. It repeats the password rule from isBankSelectionValid and
     * silently sends nothing when that rule fails. The request carries the bank code, the
     * currency, an empty field and the trimmed password.
     */
    private void requestBankBalance() {
        if (selectedBank != null) {
            if (!TextUtils.isEmpty(bankCardPassword.getText().toString().trim()) || !"1".equals(selectedBank.getYhye_yhmm())) {
                TradeRequest request = new BankBalanceRequest((short) 404,
                        selectedBank.getYhdm(), TradeRule.BZ.RMB.name(), "",
                        bankCardPassword.getText().toString().trim()).build();
                sendRequest(new TradeNetworkRequest(request, 0, null, false));
            }
        }
    }

    /**
     * Transfers check a different flag than balance queries: the password is required only when
     * getY_z_yhmm is "1".
     */
    private void requestTransfer() {
        if (selectedBank != null) {
            String password = bankCardPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password) && "1".equals(selectedBank.getY_z_yhmm())) {
                showTipDialog(R.string.trade_bank_password_empty);
                return;
            }
            String zr_value = bankValue.getText().toString().trim();
            if (TextUtils.isEmpty(zr_value)) {
                showTipDialog(R.string.trade_bank_zr_empty_text);
                return;
            } else {
                try {
                    // Amounts of zero or less stop here with a tip. Text that Double.parseDouble
                    // rejects skips this check and is sent exactly as typed.
                    if (Double.parseDouble(zr_value) <= 0) {
                        showTipDialog(R.string.trade_bank_zr_empty_text2);
                        return;
                    }
                } catch (Exception e) {

                }
            }
            // The progress dialog stays up until a 402 reply reaches message 3 or message 16, or
            // until exception hides it.
            showProgressDialog(R.string.loading_progress_text);
            // The fields go out in this order: "0", bank code, currency, amount, an empty field,
            // password.
            TradeRequest request = new BankBalanceRequest((short) 402,
                    "0", selectedBank.getYhdm(), TradeRule.BZ.RMB.name()
                    , zr_value, "", password).build();
            sendRequest(new TradeNetworkRequest(request, 0, null, false));
        } else {
            showDialog("没有选择的银行", Gravity.CENTER);
        }
    }

    @Override
    protected void completed(TradeResponse response) {
        // Non-network responses, and replies whose ids are not handled below, are ignored.
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeNetworkResponse = (TradeNetworkResponse) response;
            Logger.debug("BankToStockFragment", tradeNetworkResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) tradeNetworkResponse.getHeader().getmMsgId());
            if (tradeNetworkResponse.getHeader().getmMsgId() == 401) {
                BankTransferResponse transferResponse = new BankTransferResponse(tradeNetworkResponse);
                if (transferResponse.isSuccess()) {
                    List<Bank> bankAccountList = transferResponse.getBankList();
                    if (bankAccountList != null && bankAccountList.size() > 0) {
                        for (Bank bank : bankAccountList) {
                            // Only the selected bank's three flags are copied, matched on getYhdm.
                            // The loop stops at the first match.
                            if (selectedBank != null && selectedBank.getYhdm().equals(bank.getYhdm())) {
                                selectedBank.setYhye_yhmm(bank.getYhye_yhmm());
                                selectedBank.setY_z_zjmm(bank.getY_z_zjmm());
                                selectedBank.setY_z_yhmm(bank.getY_z_yhmm());
                                break;
                            }
                        }
                    }
                    // Sent even when no bank matched, so every successful status reply redraws the
                    // bank info and the password row.
                    sendMessage(UI_BANKINFO_MESSAGE_2, null);
                } else {
                    sendMessage(UI_BANKINFO_MESSAGE_3, transferResponse.getMessage());
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 403) {
                // Hides the spinner before the reply is parsed, so it goes away on success and on
                // failure alike.
                hideQueryProgress();
                BankTransferResponse transferResponse = new BankTransferResponse(tradeNetworkResponse);
                if (transferResponse.isSuccess()) {
                    List<BankDayAccount> bankDayAccountList = transferResponse.getBankDayAccountList();
                    if (bankDayAccountList != null && bankDayAccountList.size() > 0) {
                        // Only the first day-account entry is used. Its getFshye value becomes the
                        // balance text, and its getQrxx value goes to message 5, which filters
                        // what is shown.
                        sendMessage(UI_BANKINFO_MESSAGE_1, bankDayAccountList.get(0).getFshye());
                        sendMessage(UI_BANKINFO_MESSAGE_5, bankDayAccountList.get(0).getQrxx());//查询成功时提示一下
                    }
                } else {
                    sendMessage(UI_BANKINFO_MESSAGE_5, transferResponse.getMessage());
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 404) {
                BankTransferResponse transferResponse = new BankTransferResponse(tradeNetworkResponse);
                if (transferResponse.isSuccess()) {
                    // Success here does not yet carry the balance. The request number is posted
                    // with a three-second delay and then sent as a 403 request, and the spinner
                    // stays up until that reply arrives.
                    sendMessageDelayed(UI_BANKINFO_MESSAGE_4, transferResponse.getRequestNo());
                } else {
                    hideQueryProgress();
                    sendMessage(UI_BANKINFO_MESSAGE_5, transferResponse.getMessage());
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 405) {
                BankTransferResponse transferResponse = new BankTransferResponse(tradeNetworkResponse);
                if (transferResponse.isSuccess()) {
                    // Replaces the list and resets the selection to the first bank, dropping any
                    // earlier picker choice. No message 2 is sent from this branch; the views are
                    // redrawn when a 401 reply arrives. An unsuccessful reply leaves the list and
                    // the selection as they were.
                    bankList = transferResponse.getBankList();
                    if (bankList != null && bankList.size() > 0) {
                        selectedBank = bankList.get(0);
                        int index = 0;
                        bankNames = new String[bankList.size()];
                        for (Bank bank : bankList) {
                            bankNames[index++] = bank.getYhmc();
                        }
                    } else {
                        sendMessage(UI_BANKINFO_MESSAGE_6, null);
                    }
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 402) {
                BankTransferResponse transferResponse = new BankTransferResponse(tradeNetworkResponse);
                if (transferResponse.isSuccess()) {
                    // A non-empty transfer message clears the form through message 16. Otherwise
                    // the general message is shown through message 3.
                    if (!TextUtils.isEmpty(transferResponse.getTransferMessage())) {
                        sendMessage(UI_BANKINFO_MESSAGE_16, transferResponse.getTransferMessage());
                    } else {
                        sendMessage(UI_BANKINFO_MESSAGE_3, transferResponse.getMessage());
                    }
                } else {
                    sendMessage(UI_BANKINFO_MESSAGE_3, transferResponse.getMessage());
                }
            }
        }
    }

    private void showBankInfo() {
        if (selectedBank != null) {
            depositBank.setText(selectedBank.getYhmc());
            // The card number is shown only in the form returned by TradeRule.getHiddenBankcode.
            bankCardNum.setText(TradeRule.getHiddenBankcode(selectedBank.getYhzh()));
        }
    }


    private void updateTransferPasswordVisibility() {
        if (selectedBank != null) {
            Logger.debug("BankToStockFragment", selectedBank.getYhye_yhmm() + ">>>>getYhye_yhmm>>>" + selectedBank.getY_z_yhmm());
            // The field is shown if either the balance flag or the transfer flag is "1", because
            // the same field serves both the query and the transfer.
            if (!"1".equals(selectedBank.getYhye_yhmm())
                    && !"1".equals(selectedBank.getY_z_yhmm())) {    //两项都不为1时不需要输入银行密码
                bankCardPassword.setEnabled(false);
                rootView.findViewById(R.id.line1).setVisibility(View.GONE);
                rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.GONE);
            } else {
                bankCardPassword.setEnabled(true);
                rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void exception(Exception e, HttpHandler httpHandler) {
        e.printStackTrace();
        hideQueryProgress();
        hideProgressDialog();
        if (refreshRetryCount++ < 3) {
            refreshed = false;
            refreshBlocked();
        }
    }

    /**
     * What-values for messageHandler. Only message 4 is posted with a delay.
     */
    private static final int UI_BANKINFO_MESSAGE_1 = 1;    //成功，查询余额
    private static final int UI_BANKINFO_MESSAGE_2 = 2;    //成功，银行信息
    private static final int UI_BANKINFO_MESSAGE_3 = 3;    //失败提示
    private static final int UI_BANKINFO_MESSAGE_4 = 4;    //延迟执行，查询余额
    private static final int UI_BANKINFO_MESSAGE_5 = 5;    //查询余额提示
    private static final int UI_BANKINFO_MESSAGE_6 = 6;    // 没有绑定银行提示
    private static final int UI_BANKINFO_MESSAGE_16 = 16;  //转账成功

    /**
     * Unlike showDialog, this does not store the dialog in alertDialog, so opening another dialog
     * does not dismiss it.
     */
    private void showTipDialog(int stringId) {
        DialogUtils.createAlertDialogByResId(activity, "", stringId, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Dismisses any dialog held in alertDialog first, so only one dialog created through that
     * field is on screen at a time.
     */
    public void showDialog(String msg, int gravity) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = DialogUtils.createAlertDialogWithGravity(activity,
                "", msg, gravity, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Works like showDialog but adds a title and aligns the text left. It is used for the numbered
     * guide steps.
     */
    public void showTitledDialog(String title, String msg) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = DialogUtils.createAlertDialogWithGravity(activity,
                title, msg, Gravity.LEFT, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Does nothing until onAttach has set activity. Confirm opens the bind-card web page through
     * ModuleRouter, passing a URL from HomeConfig2 and login flags. Cancel only closes the dialog.
     */
    public void showBindBankDialog() {
        if (activity != null) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = DialogUtils.createAlertDialogByResIdTwoButtons(activity,
                    "系统提示", R.string.trade_bank_bind_info, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("url", HomeConfig2.getInstance().getUrl("/More/BindBankCard_App"));
                            bundle.putString("islogin", "1");
                            bundle.putString("tradeflag", "webh5");
                            ModuleRouter.start(activity, AppModuleConstants.WEB, bundle);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

    }

    /**
     * Returns true only while the amount field exists and its custom keyboard is open.
     */
    public boolean hasBankValueInput() {
        return bankValue != null && bankValue.isKeyboardShowing();
    }

    /**
     * Hides the amount keyboard only if it is open. The field's text is kept.
     */
    public void clearBankValue() {
        if (bankValue != null && bankValue.isKeyboardShowing()) {
            bankValue.hideKeyboard();
        }
    }

    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // Posting to messageHandler makes every view update from completed run on the main looper.
        messageHandler.sendMessage(msg);
    }

    private void sendMessageDelayed(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // Fixed delay of 3000 ms. It is used only between the 404 step and the 403 step.
        messageHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Bound to the main looper, so handleMessage may touch views whatever thread posted the
     * message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_BANKINFO_MESSAGE_1:
                    if (msg.obj != null) {
                        try {
                            // If the selected bank needs a password for balance queries and the
                            // field is now empty, the result is dropped. This also covers a
                            // password cleared between the request and the reply.
                            if (TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                                    && "1".equals(selectedBank.getYhye_yhmm())) {
                                return;
                            }

                            // Formatted with BigDecimalUtils.roundDown at scale 2. If formatting
                            // throws, the catch leaves the field as onClick left it.
                            bankBalance.setText(BigDecimalUtils.roundDown((String) msg.obj, 2));
                            bankBalance.setTextSize(16.0f);
                            bankBalance.setTextColor(activity.getResources().getColor(R.color.important_black));
                        } catch (Exception ex) {

                        }
                    }
                    break;
                case UI_BANKINFO_MESSAGE_2:
                    showBankInfo();
                    // 判断是否显示银证转账向导
                    setupTransferGuide();
                    updateTransferPasswordVisibility();
                    break;
                case UI_BANKINFO_MESSAGE_3:
                    hideProgressDialog();
                    try {
                        if (msg.obj != null) {
                            showDialog((String) msg.obj, Gravity.CENTER);
                        }
                    } catch (Exception ex) {

                    }
                    break;
                case UI_BANKINFO_MESSAGE_4:
                    try {
                        // obj is the request number from the 404 reply. It is converted to text
                        // before the follow-up request is sent.
                        requestBalance(String.valueOf(msg.obj));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UI_BANKINFO_MESSAGE_5:
                    if (null != msg.obj) {
                        try {
                            // Applies the same drop rule as message 1, so notes and errors for a
                            // query that needed a password stay hidden once the field is empty.
                            if (TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                                    && "1".equals(selectedBank.getYhye_yhmm())) {
                                return;
                            }

                            //忽略没有错误的提示
                            if (null != msg.obj) {
                                String message = (String) msg.obj;
                                // Messages that contain the trade_transfer_success_tips text are
                                // skipped. All others, errors included, appear in a centred
                                // dialog.
                                if (message == null || message.contains(getString(R.string.trade_transfer_success_tips))) {
                                    break;
                                }
                            }
                            showDialog((String) msg.obj, Gravity.CENTER);
                        } catch (Exception ex) {

                        }
                    }
                    break;
                case UI_BANKINFO_MESSAGE_6:
                    showBindBankDialog();
                    break;
                case UI_BANKINFO_MESSAGE_16:
                    // A finished transfer clears the amount, the password and the balance, so a
                    // second transfer needs fresh input.
                    hideProgressDialog();
                    bankValue.setText("");
                    bankCardPassword.setText("");
                    if (msg.obj != null) {
                        showDialog((String) msg.obj, Gravity.CENTER);
                    }
                    bankBalance.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    private void hideQueryProgress() {
        // Goes through runOnUiThread so that completed and exception can both call it directly,
        // not only the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (queryProgress != null) {
                    queryProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The guide link is visible only for bank codes 2020, 2031 and 2028. The listener reads
     * selectedBank at tap time, so it follows whatever bank is chosen later.
     */
    private void setupTransferGuide() {
        if (selectedBank != null) {
            // 招商银行、浦发银行和平安银行显示银证转账指南
            if ("2020".equals(selectedBank.getYhdm()) || "2031".equals(selectedBank.getYhdm()) || "2028".equals(selectedBank.getYhdm())) {
                bankTransferQuestion.setVisibility(View.VISIBLE);
            } else {
                bankTransferQuestion.setVisibility(View.GONE);
            }

            bankTransferQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three codes opens its own titled dialog of numbered steps. Other
                    // codes hide the link, so they never reach this listener.
                    if ("2020".equals(selectedBank.getYhdm())) {
                        showTitledDialog("招商银行银证转账激活流程", "1、登录招商银行个人网上银行大众版(网页版)<br/>2、点击左上角“自助转账”，打开下拉菜单，选择“银证转账”<br/>3、继续点击第三方存管，选择活期转保证金，然后输入转账金额和取款密码，确认即可。<br/>");
                    } else if ("2031".equals(selectedBank.getYhdm())) {
                        showTitledDialog("浦发银行银证转账激活流程", "1、登录浦发银行网银(网页版)<br/>2、进入投资理财→股票与期货→银证转账<br/>3、选择签约管理标签<br/>4、选中示例券商，点击激活按钮<br/>");
                    } else if ("2028".equals(selectedBank.getYhdm())) {
                        showTitledDialog("平安银行银证转账激活流程", "1、登录平安银行网银(网页版)<br/>2、在顶部功能栏中选择“证券”<br/>3、在左侧功能栏中选择第三方存管→银行转证券<br/>4、按照页面提示输入转账金额，点击确认<br/>");
                    }
                }
            });
        }
    }
}
