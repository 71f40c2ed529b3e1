/*
 * Moves money from a bound bank account into the trading account and queries the bank balance,
 * using numbered trade requests whose replies all arrive in completed. A refresh sends request
 * 1229, whose reply fills bankList, bankNames and a default selectedBank. It also sends request
 * 1225, whose reply copies password flags into selectedBank and triggers a view update. Replies
 * become Messages for a main-looper Handler that updates views and shows dialogs. A balance query
 * takes two steps: request 1228 with the card password, then, 3 seconds after it succeeds, request
 * 1227, whose reply shows the balance.
 */
package com.elveza.android.trade.fragment.credit;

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

import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.BaseTradeRequest;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.BankPickerDialog;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.bean.credit.CreditBank;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.credit.TradeRequestBuilder;
import com.elveza.service.trade.response.credit.BankBalanceResponse;

import java.util.List;

public class CreditBankToStockFrag extends TradeBaseFragment implements View.OnClickListener {
    private static final String TAG = "CreditBankToStockFrag";

    private View rootView;
    private TextView depositBank;
    private TextView bankCardNum;
    private EditTextWithDel bankCardPassword;
    private TextView clickMeQuery;
    private TextView bankBalance;
    private EditTextWithDel bankValue;

    /**
     * Set in onAttach and used as the context for every dialog and for reading colour resources,
     * so dialogs need the fragment to be attached.
     */
    private Activity activity;
    /**
     * Counts failed requests reported to exception; only the first three trigger a retry.
     */
    private int exceptionCount = 0;
    /**
     * 刷新标识
     */
    private boolean refreshDone = false;
    /**
     * The one tracked dialog shared by showTipDialog, showTitledDialog and showBindBankDialog;
     * each dismisses the previous one before replacing it, so at most one of these is open at a
     * time.
     */
    private AlertDialog alertDialog;
    /**
     * Filled only by a successful 1229 reply; its order matches bankNames, so a picker position
     * indexes both.
     */
    private List<CreditBank> bankList;
    /**
     * Starts as the first bank of the 1229 reply and is then changed by the picker. Its password
     * flags are later overwritten by the 1225 reply, and every query and transfer reads its code
     * and flags.
     */
    private CreditBank selectedBank;
    /**
     * Stays null until a 1229 reply with at least one bank arrives; while null, tapping the bank
     * row re-requests the list instead of opening the picker.
     */
    private String[] bankNames;
    private LinearLayout depositBankLayout;
    /**
     * 显示加载进度的progress bar
     */
    private ProgressBar queryProgress;
    // 用于统计点击查询余额的频率
    private long lastClickTime = -1;
    /**
     * Together with lastClickTime, forms a 60-second window used by isClickTooFrequent.
     */
    private int clickCount = 0;
    private TextView bankTransferQuestion;
    private LinearLayout keyboardContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance starts with a full budget of three retries.
        exceptionCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before refreshBlocked runs, because the reply handlers write to
        // these fields without checking them for null.
        rootView = inflater.inflate(R.layout.fragment_bank_to_stock, container, false);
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
        // Clearing the flag makes the next refreshBlocked call request the bank list and account
        // info again each time the fragment resumes.
        refreshDone = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding the fragment also allows one fresh load on the next refreshBlocked
        // call.
        refreshDone = false;
    }

    private void initViews() {
        Button transferBtn = (Button) rootView.findViewById(R.id.trade_transfer_btn);
        depositBankLayout = (LinearLayout) rootView.findViewById(R.id.deposit_bank_layout);

        depositBank = (TextView) rootView.findViewById(R.id.deposit_bank);
        bankCardNum = (TextView) rootView.findViewById(R.id.bank_card_num);
        bankCardPassword = (EditTextWithDel) rootView.findViewById(R.id.bank_card_password);
        clickMeQuery = (TextView) rootView.findViewById(R.id.click_me_query);
        bankBalance = (TextView) rootView.findViewById(R.id.bank_balance);
        bankTransferQuestion = (TextView) rootView.findViewById(R.id.bank_transfer_question);
        bankValue = (EditTextWithDel) rootView.findViewById(R.id.bank_value);
        // 刚开始都隐藏了
        rootView.findViewById(R.id.line1).setVisibility(View.GONE);
        // The password row stays hidden until updateSecurityViews finds a bank whose flags need a
        // password.
        rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.GONE);
        queryProgress = (ProgressBar) rootView.findViewById(R.id.query_progress);

        // The parent fragment must be a CreditBankFrameFrag, or this cast throws; the amount field
        // uses the parent's keyboard container only when one exists.
        keyboardContainer = ((CreditBankFrameFrag)getParentFragment()).getKeyboardContainer();
        if (keyboardContainer != null) {
            bankValue.setupKeyboardViewContainer(keyboardContainer);
        }

        transferBtn.setOnClickListener(this);
        clickMeQuery.setOnClickListener(this);
        depositBank.setOnClickListener(this);
        depositBankLayout.setOnClickListener(this);
    }

    /**
     * 尚未刷新时请求银行列表和账户信息
     */
    @Override
    protected void refreshBlocked() {
        // The flag is set right after the two requests are sent, not when their replies arrive.
        // Repeated calls therefore send nothing until onResume, onHiddenChanged or exception
        // clears it.
        if (!refreshDone) {
            queryBankList();
            queryBankAccountInfo();
            refreshDone = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Three targets are handled: the transfer button, the balance-query link, and the bank
        // name or its row, which both open the picker.
        int i = v.getId();
        if (i == R.id.trade_transfer_btn) {
            transferToBank();
        } else if (i == R.id.click_me_query) {
            // With no banks loaded, the bind-bank prompt is posted. The checks below still run and
            // stop at checkBankInput if no bank is selected.
            if (bankList == null || bankList.isEmpty()) {
                sendMessage(MESSAGE_BIND_BANK, null);
            }

            // Bank code "2020" gets a tip dialog instead of a balance query, and that tap is not
            // counted toward the click limit.
            if (selectedBank != null && "2020".equals(selectedBank.getYhdm())) { // 招行银行不支持查询，执行提示弹岀框
                showTipDialog(getString(R.string.trade_bank_bind_not_support_info), Gravity.CENTER);
            } else {
                // Every tap that reaches this check is counted, including ones that are then
                // refused.
                if (isClickTooFrequent()) {
                    showTipDialog(getString(R.string.trade_click_too_frequent_tips), Gravity.CENTER);
                } else {
                    // The spinner is shown and the old balance is cleared only once the input is
                    // valid. hideQueryProgress later hides the spinner when a 1227 reply, a failed
                    // 1228 reply or an exception arrives.
                    if (checkBankInput()) {
                        if (queryProgress != null) {
                            queryProgress.setVisibility(View.VISIBLE);
                            bankBalance.setText("");
                        }
                        queryBalanceWithPassword();
                    }
                }
            }
        } else if (i == R.id.deposit_bank || i == R.id.deposit_bank_layout) {
            if (bankNames == null) {
                queryBankList();
            } else {
                final BankPickerDialog picker = new BankPickerDialog(getActivity());
                // The picker is given the current bank's name as its initial choice, or an empty
                // string when none is selected.
                picker.setData(selectedBank != null ? selectedBank.getYhmc() : "", bankNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Position p in bankNames maps to bankList.get(p) because both were built
                        // in the same loop. The view refresh then runs through the handler.
                        selectedBank = bankList.get(position);
                        Logger.info(TAG, ">>>>>>>>UI_BANKINFO_MESSAGE_2>>>>>>");
                        sendMessage(UI_BANKINFO_MESSAGE_2, null);
                        picker.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 检测按钮频繁点击
     */
    private boolean isClickTooFrequent() {
        // The first call ever starts the window at the current time.
        if (lastClickTime == -1) {
            lastClickTime = System.currentTimeMillis();
        }
        // If more than 60000 ms have passed since the window started, a new window begins with
        // this click counted as 1. For example, clicks at 0 s, 10 s, 20 s, 30 s, 40 s and 50 s
        // give counts 1 to 6, so the sixth returns true; a click at 61 s resets the count to 1.
        if (System.currentTimeMillis() - lastClickTime > 60000) {
            lastClickTime = System.currentTimeMillis();
            clickCount = 1;
        } else {
            ++clickCount;
        }
        // More than five clicks in the window counts as too frequent.
        return clickCount > 5;
    }

    private void queryBankAccountInfo() {
        // The reply to 1225 is read in completed, where it updates the selected bank's password
        // flags.
        TradeRequest tradeRequest = new TradeRequestBuilder((short) 1225).build();
        super.sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, true));
    }

    /**
     * 请求银行列表
     */
    private void queryBankList() {
        // The reply to 1229 replaces bankList and resets selectedBank to its first entry, which
        // drops any earlier picker choice.
        TradeRequest tradeRequest = new TradeRequestBuilder((short) 1229,
                TradeRule.BZ.RMB.name()).build();
        super.sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));
    }

    /**
     * 请求会员在某银行的余额
     */
    private void queryBankBalance(String dayStr) {
        // Sent only by the handler 3 seconds after a successful 1228 reply. dayStr is that reply's
        // getBalance() value, converted with String.valueOf.
        TradeRequest tradeRequest = new TradeRequestBuilder((short) 1227,
                TradeRule.BZ.RMB.name(), dayStr, 10).build();
        super.sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));
    }

    private boolean checkBankInput() {
        // Returns true only when a bank is selected and either its balance-query flag is not "1"
        // or the trimmed password is non-empty. Otherwise it shows the matching dialog and returns
        // false.
        boolean msgTag = false;
        if (selectedBank == null) {
            showTipDialog("没有选择的银行", Gravity.CENTER);
        } else if (TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                && "1".equals(selectedBank.getYhye_yhmm())) { // 密码为必须输入,且输入框没内容
            showMessageDialog(R.string.trade_bank_password_empty);
        } else {
            msgTag = true;
        }
        return msgTag;
    }

    /**
     * 查询银行余额
     */
    private void queryBalanceWithPassword() {
        // Repeats the checkBankInput conditions, so the request is sent only when those checks
        // would pass.
        if (selectedBank != null && !(TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                && "1".equals(selectedBank.getYhye_yhmm()))) {
            // Sends the bank code, currency, an empty field and the trimmed password. The 1228
            // reply then either schedules the balance fetch or shows an error.
            TradeRequest tradeRequest = new TradeRequestBuilder((short) 1228,
                    selectedBank.getYhdm(), TradeRule.BZ.RMB.name(), "", bankCardPassword.getText().toString()
                            .trim()).build();
            super.sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));
        }
    }

    /**
     * 银证转账
     */
    private void transferToBank() {
        // Transfer checks run in order: a bank must be selected, the password must be present if
        // the bank's transfer flag is "1", and the amount must be non-empty and greater than 0.
        if (selectedBank == null) {
            showTipDialog("没有选择的银行", Gravity.CENTER);
        } else {
            String passwordStr = bankCardPassword.getText().toString().trim();
            // This uses getY_z_yhmm, the transfer flag, not the balance-query flag used by
            // checkBankInput, so a bank can need a password for one action and not the other.
            if (TextUtils.isEmpty(passwordStr) && "1".equals(selectedBank.getY_z_yhmm())) {
                showMessageDialog(R.string.trade_bank_password_empty);
            } else {
                String amountStr = bankValue.getText().toString().trim();
                if (TextUtils.isEmpty(amountStr)) {
                    showMessageDialog(R.string.trade_bank_zr_empty_text);
                } else {

                    try {
                        // An amount such as "0" or "-5" is rejected here.
                        if (Double.parseDouble(amountStr) <= 0) {
                            showMessageDialog(R.string.trade_bank_zr_empty_text2);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // The progress dialog stays up until the handler processes
                    // MESSAGE_TRANSFER_SUCCESS or UI_TOAST_MESSAGE, or until exception hides it.
                    showProgressDialog(R.string.loading_progress_text);
                    // Sends the amount as the trimmed text the user typed, not as the parsed
                    // double.
                    TradeRequest tradeRequest = new TradeRequestBuilder((short) 1226, "0",
                            selectedBank.getYhdm(), TradeRule.BZ.RMB.name(), amountStr, "", passwordStr).build();
                    super.sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));
                }
            }
        }
    }

    @Override
    protected void completed(TradeResponse message) {
        // Replies are routed by the package message id, which matches the short code given to
        // TradeRequestBuilder. Other response types are ignored.
        if (message instanceof TradeNetworkResponse) {
            TradeNetworkResponse response = (TradeNetworkResponse) message;
            Logger.info(TAG, response.getPackage().getmPkgSize() + ">>>>>>>" + (int) response.getPackage().getmMsgId());
            // Matching is by bank code, so the flags are copied only if selectedBank already
            // exists, which requires a 1229 reply to have arrived.
            if (response.getPackage().getmMsgId() == 1225) {
                BankBalanceResponse bankResponse = new BankBalanceResponse(response);
                if (bankResponse.isSuccess()) {
                    List<CreditBank> bankAccountList = bankResponse.getBankList();
                    if (bankAccountList != null && bankAccountList.size() > 0) {
                        for (CreditBank newBank : bankAccountList) {
                            if (selectedBank != null && selectedBank.getYhdm().equals(newBank.getYhdm())) {
                                selectedBank.setYhye_yhmm(newBank.getYhye_yhmm());
                                selectedBank.setY_z_zjmm(newBank.getY_z_zjmm());
                                selectedBank.setY_z_yhmm(newBank.getY_z_yhmm());
                                break;
                            }
                        }
                    }
                    // The view refresh is posted even if no bank matched, so the views show
                    // whatever selectedBank currently holds.
                    sendMessage(UI_BANKINFO_MESSAGE_2, null);
                } else {
                    if (!bankResponse.isSilent()) {
                        sendMessage(UI_TOAST_MESSAGE, bankResponse.getErrorMessage());
                    }
                }
            } else if (response.getPackage().getmMsgId() == 1227) {
                // Each 1227 reply ends the balance query, so the spinner is hidden on both success
                // and failure.
                hideQueryProgress();
                BankBalanceResponse bankResponse = new BankBalanceResponse(response);
                if (bankResponse.isSuccess()) {
                    List<BankDayAccount> tempList = bankResponse.getAccountList();
                    if (tempList != null && tempList.size() > 0) {
                        sendMessage(UI_BANK_BALANCE_MESSAGE, tempList.get(0).getZjye());
                        sendMessage(UI_BANKTRANSH_INFO_MESSAGE, tempList.get(0).getQrxx());
                    }
                } else {
                    sendMessage(UI_BANKTRANSH_INFO_MESSAGE, bankResponse.getErrorMessage());
                }
            } else if (response.getPackage().getmMsgId() == 1228) {
                BankBalanceResponse bankResponse = new BankBalanceResponse(response);
                if (bankResponse.isSuccess()) {
                    // Instead of fetching the balance at once, the value from this reply is passed
                    // to request 1227 after a 3-second delay.
                    sendMessageDelayed(UI_BANKTRANSH_QUERYBALANCE_MESSAGE, bankResponse.getBalance());
                } else {
                    hideQueryProgress();
                    sendMessage(UI_BANKTRANSH_INFO_MESSAGE, bankResponse.getErrorMessage());
                }
            } else if (response.getPackage().getmMsgId() == 1229) {
                BankBalanceResponse bankResponse = new BankBalanceResponse(response);
                if (bankResponse.isSuccess()) {
                    // A successful reply always replaces the list; a null or empty list leads to
                    // the bind-bank prompt and leaves the old selectedBank and bankNames as they
                    // were.
                    bankList = bankResponse.getBankList();
                    if (bankList != null && bankList.size() > 0) {
                        // Unlike the 1225 reply, this one does not post UI_BANKINFO_MESSAGE_2, so
                        // the bank views change only after a 1225 reply or a picker choice.
                        selectedBank = bankList.get(0);
                        bankNames = new String[bankList.size()];
                        int i = 0;
                        for (CreditBank b : bankList) {
                            bankNames[i] = b.getYhmc();
                            i++;
                        }
                    } else {
                        sendMessage(MESSAGE_BIND_BANK, null);
                    }
                }
            } else if (response.getPackage().getmMsgId() == 1226) {
                BankBalanceResponse bankResponse = new BankBalanceResponse(response);
                if (bankResponse.isSuccess()) {
                    // A success reply without a success message is shown through the error-message
                    // path instead.
                    if (!TextUtils.isEmpty(bankResponse.getSuccessMessage())) {
                        sendMessage(MESSAGE_TRANSFER_SUCCESS, bankResponse.getSuccessMessage());
                    } else {
                        sendMessage(UI_TOAST_MESSAGE, bankResponse.getErrorMessage());
                    }
                } else {
                    sendMessage(UI_TOAST_MESSAGE, bankResponse.getErrorMessage());
                }
            }
        }
    }

    /**
     * 转账成功
     */
    private static final int MESSAGE_TRANSFER_SUCCESS = 16;
    /**
     * 银行转账的提示信息
     */
    private static final int UI_BANKTRANSH_INFO_MESSAGE = 5;
    /**
     * 查询银行的余额
     */
    private static final int UI_BANKTRANSH_QUERYBALANCE_MESSAGE = 4;
    /**
     * 银行的转账资金余额信息，并用于显示
     */
    private static final int UI_BANK_BALANCE_MESSAGE = 1;
    /**
     * 更新银行信息
     */
    private static final int UI_BANKINFO_MESSAGE_2 = 2;
    /**
     * 请求失败的提示信息
     */
    private static final int UI_TOAST_MESSAGE = 3;
    /**
     * 绑定银行
     */
    private static final int MESSAGE_BIND_BANK = 6;
    /**
     * Bound to the main looper, so every message posted by sendMessage or sendMessageDelayed is
     * handled on the UI thread, whichever thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_BANK_BALANCE_MESSAGE:
                    try {
                        if (msg.obj != null) {
                            // The balance is shown only if a password was typed or the selected
                            // bank does not require one for queries. Any exception here, including
                            // from the cast, is swallowed and nothing is shown.
                            if (!TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                                    || !"1".equals(selectedBank.getYhye_yhmm())) {
                                // Formats the balance with BigDecimalUtils.roundDown to 2 decimal
                                // places before showing it in the emphasised style.
                                bankBalance.setText(BigDecimalUtils.roundDown((String) msg.obj, 2));
                                bankBalance.setTextSize(16);
                                bankBalance.setTextColor(activity.getResources().getColor(R.color.important_black));
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case UI_BANKINFO_MESSAGE_2:
                    // 请求后就马上更新显示
                    updateBankInfoViews();
                    setupActivateButton();
                    updateSecurityViews();
                    break;
                // After a transfer, both the amount and password fields are cleared, and the shown
                // balance is blanked because it no longer matches.
                case MESSAGE_TRANSFER_SUCCESS:
                    hideProgressDialog();
                    bankValue.setText("");
                    bankCardPassword.setText("");
                    if (msg.obj != null) {
                        showTipDialog((String) msg.obj, Gravity.CENTER);
                    }
                    bankBalance.setText("");
                    break;
                case UI_BANKTRANSH_INFO_MESSAGE:        // 处理转账提示信息
                    try {
                        if (msg.obj != null) {
                            if (!TextUtils.isEmpty(bankCardPassword.getText().toString().trim())
                                    || !"1".equals(selectedBank.getYhye_yhmm())) {
                                String tempStr = (String) msg.obj;
                                // The dialog appears only when AccountCipher.isValid accepts the
                                // text and the text does not contain the transfer-success tip, so
                                // replies carrying that tip are not shown here.
                                if (AccountCipher.isValid(tempStr) && !tempStr.contains(getString(R.string.trade_transfer_success_tips))) {
                                    showTipDialog((String) msg.obj, Gravity.CENTER);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case UI_BANKTRANSH_QUERYBALANCE_MESSAGE:
                    // 延迟3s后查询可用资金
                    try {
                        // msg.obj is the getBalance() value from the 1228 reply; an exception from
                        // the request is printed and otherwise ignored.
                        queryBankBalance(String.valueOf(msg.obj));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case UI_TOAST_MESSAGE:
                    // Also used for transfer errors, so it closes the progress dialog opened by
                    // transferToBank before showing the text.
                    hideProgressDialog();
                    try {
                        if (msg.obj != null) {
                            showTipDialog((String) msg.obj, Gravity.CENTER);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MESSAGE_BIND_BANK:
                    showBindBankDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void exception(final Exception e, BaseTradeRequest request) {
        // Each reported failure hides both progress indicators so the screen never stays in a
        // loading state.
        e.printStackTrace();
        // exceptionCount is reset only in onCreate, so this makes at most three calls per fragment
        // instance. Each call clears refreshDone so that the requests are sent again.
        hideQueryProgress();
        hideProgressDialog();
        ++exceptionCount;
        if (exceptionCount <= 3) {
            refreshDone = false;
            refreshBlocked(); // 刷新数据
        }
    }

    /**
     * 显示提示信息
     */
    private void showMessageDialog(int message) {
        // Not stored in alertDialog, so it can appear on top of a tip dialog rather than replacing
        // it.
        DialogUtils.createAlertDialogByResId(activity, "", message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示提示对话框
     */
    public void showTipDialog(final String msg, final int msgDialog) {
        // Dismissing first keeps only the newest tip visible. msgDialog is passed as the text
        // gravity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = DialogUtils.createAlertDialogWithGravity(activity, "", msg, msgDialog,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        alertDialog.show();
    }

    public void showTitledDialog(String title, String message) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = DialogUtils.createAlertDialogWithGravity(activity, title, message, Gravity.LEFT,
                "确定", new DialogInterface.OnClickListener() {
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
     * 提示用户绑定银行卡
     */
    public void showBindBankDialog() {
        if (activity != null) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // The confirm button opens the bank-binding module with a URL from HomeConfig2 and
            // login and trade flags; the cancel button only closes the dialog.
            alertDialog = DialogUtils.createAlertDialogByResIdTwoButtons(activity,
                    "系统提示",
                    R.string.trade_bank_bind_info, "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("url", HomeConfig2.getInstance().getUrl("/MarginSearch/BindBankCard_App"));
                            bundle.putString("islogin", "1");
                            bundle.putString("tradeflag", "webh5");
                            ModuleRouter.open(activity, AppModuleConstants.MODULE_BANK_BIND, bundle);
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
     * 银行转证券激活流程
     */
    private void setupActivateButton() {
        // With no selected bank, the link keeps its previous visibility and listener.
        if (selectedBank != null) {
            // This method shows the link for banks with a guide and hides it for other codes. The
            // listener is replaced on each call and reads selectedBank when it is clicked, not
            // when it is set.
            if ("2020".equals(selectedBank.getYhdm()) || "2031".equals(selectedBank.getYhdm())
                    || "2028".equals(selectedBank.getYhdm())) {
                bankTransferQuestion.setVisibility(View.VISIBLE);
            } else {
                bankTransferQuestion.setVisibility(View.GONE);
            }
            // The titled dialog shows left-aligned text with line breaks marked by <br/>, and is
            // shown for the same three bank codes that make the link visible.
            bankTransferQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("2020".equals(selectedBank.getYhdm())) { // 银行获取招商银行
                        showTitledDialog("招商银行银证转账激活流程",
                                "1、登录招商银行个人网上银行大众版(网页版)<br/>"
                                        + "2、点击左上角“自助转账”，打开下拉菜单，选择“银证转账”<br/>"
                                        + "3、继续点击第三方存管，选择活期转保证金，然后输入转账金额和取款密码，确认即可。<br/>");
                    } else if ("2031".equals(selectedBank.getYhdm())) {   // 银行获取浦发银行
                        showTitledDialog("浦发银行银证转账激活流程",
                                "1、登录浦发银行网银(网页版)<br/>"
                                        + "2、进入投资理财→股票与期货→银证转账<br/>"
                                        + "3、选择签约管理标签<br/>"
                                        + "4、选中星辰投资，点击激活按钮<br/>");
                    } else if ("2028".equals(selectedBank.getYhdm())) {  // 银行获取平安银行
                        showTitledDialog("平安银行银证转账激活流程",
                                "1、登录平安银行网银(网页版)<br/>"
                                        + "2、在顶部功能栏中选择“证券”<br/>"
                                        + "3、在左侧功能栏中选择第三方存管→银行转证券<br/>"
                                        + "4、按照页面提示输入转账金额，点击确认<br/>");
                    }

                }
            });
        }
    }

    public boolean hasBankValue() {
        // Returns true only while the custom keyboard for the amount field is showing, not based
        // on whether an amount was typed.
        if (bankValue != null && bankValue.isCustomKeyboardShowing()) {
            return true;
        }
        return false;
    }

    public void clearBankValueFocus() {
        // Detaches the custom keyboard only when it is showing, so calling this before
        // onCreateView or with the keyboard hidden does nothing.
        if (bankValue != null && bankValue.isCustomKeyboardShowing()) {
            bankValue.detachKeyboard();
        }
    }

    /**
     * 立刻发送到主线程中去
     *
     * @param what 消息类型
     * @param obj  消息内容
     */
    private void sendMessage(int what, Object obj) {
        // A new Message is built for each call, and its handling happens later on the main thread,
        // not inside this call.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * 延迟3秒发送到主线程中去
     *
     * @param what 消息类型
     * @param obj  消息内容
     */
    private void sendMessageDelayed(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // The 3000 ms delay sets the gap between a successful 1228 reply and the 1227 request.
        handler.sendMessageDelayed(message, 3 * 1000);
    }

    /**
     * 隐藏加载进度条
     */
    private void hideQueryProgress() {
        // Posted to the UI thread because this can be called from completed or exception, which
        // may run off the main thread.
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
     * 更新界面信息
     */
    private void updateBankInfoViews() {
        if (selectedBank != null) {
            depositBank.setText(selectedBank.getYhmc());
            // Shows the account number only in the form returned by TradeRule.getHiddenBankcode.
            bankCardNum.setText(TradeRule.getHiddenBankcode(selectedBank.getYhzh()));
        }
    }

    private void updateSecurityViews() {
        if (selectedBank != null) {
            Logger.info(TAG, selectedBank.getYhye_yhmm() + ">>>>getYhye_yhmm>>>" + selectedBank.getY_z_yhmm());
            // The password row is shown if either the balance-query flag or the transfer flag is
            // "1", because either action may need it. Otherwise the field is disabled and hidden,
            // but any text already typed in it is kept.
            if ("1".equals(selectedBank.getYhye_yhmm()) || "1".equals(selectedBank.getY_z_yhmm())) {
                bankCardPassword.setEnabled(true);
                rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.VISIBLE);
            } else {
                bankCardPassword.setEnabled(false);
                rootView.findViewById(R.id.line1).setVisibility(View.GONE);
                rootView.findViewById(R.id.bank_card_password_layout).setVisibility(View.GONE);
            }
        }
    }
}
