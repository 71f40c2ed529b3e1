/*
 * Moves funds from the credit account to a chosen bank and shows how much can be transferred.
 * refreshBlocked sends a bank-list request and an asset query. completed() sorts each reply by its
 * header message id (1229, 1226 or 1204) and posts a code through postMessage to a main-looper
 * handler, which updates the views and dialogs. The bank list fills selectedBank and bankNames,
 * which the picker and submitTransfer then read. A successful transfer clears the inputs and
 * queries the amount again. A network exception re-runs both queries, at most three times.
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
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.widget.BankPickerDialog;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.credit.CreditBank;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.TradeRequestBuilder;
import com.elveza.service.trade.response.credit.BankBalanceResponse;
import com.elveza.service.trade.response.credit.CreditAssetsParser;

import java.util.List;

/**
 * 融资转银行页面
 */
public class CreditStockToBankFragment extends TradeBaseFragment implements View.OnClickListener {

    private TextView deposit_bank;
    private TextView couldTransferAmount; // 可转金额
    private TextView bankCardNum;
    private EditTextWithDel bankValue;// 转账金额
    private TextView funcPassword;// 资金密码
    private List<CreditBank> bankList;// 保存银行选择页面，银行列表
    private CreditBank selectedBank;// 当前选择的银行
    private String[] bankNames;// 供dialog选择所有银行名称
    /**
     * Counts network exceptions. exception() checks the value before incrementing it, so starting
     * from 0 the queries are re-sent for counts 0, 1 and 2, and the fourth exception sends
     * nothing.
     */
    private int errorCount = 0;// 最多请求3次
    /**
     * Holds the one message or bind-bank dialog. showMessageDialog and showBindBankDialog dismiss
     * it before creating a new one, so they never stack.
     */
    private AlertDialog dialog;

    private View rootView;
    private Activity activity;

    /**
     * Tied to the main looper, so each posted code is handled on the UI thread whichever thread
     * calls postMessage. Code 1 sets the transferable amount, 2 shows the selected bank, 3 reports
     * a failed transfer, 6 asks the user to bind a card, and 16 handles a successful transfer.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        // msg.obj is the kqzj value of the first asset record, posted from the
                        // 1204 branch of completed.
                        couldTransferAmount.setText((String) msg.obj);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    updateBankInfo();
                    break;
                case 3:
                    // Code 3 closes the progress dialog that submitTransfer opened, even when
                    // there is no message to show.
                    hideProgressDialog();

                    // 转帐失败，显示失败原因
                    if (msg.obj != null) {
                        showMessageDialog((String) msg.obj, Gravity.CENTER);
                    }
                    break;
                case 6:
                    showBindBankDialog();
                    break;
                case 16:
                    hideProgressDialog();
                    // 清空转帐
                    bankValue.setText("");
                    funcPassword.setText("");

                    // 重新请求可转帐金额
                    queryCardInfo();

                    // 转帐成功，显示提示信息
                    if (msg.obj != null) {
                        showMessageDialog((String) msg.obj, Gravity.CENTER);
                    }
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the retry budget each time the fragment is created, so earlier failures do not
        // use up retries.
        errorCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_to_bank, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the dialogs and for navigation; showBindBankDialog does nothing while this is
        // null.
        this.activity = activity;
    }

    private void initViews() {
        View depositBankLayout = rootView.findViewById(R.id.deposit_bank_layout);
        // 转帐按钮
        Button transferButton = (Button) rootView.findViewById(R.id.trade_transfer_btn);
        deposit_bank = (TextView) rootView.findViewById(R.id.deposit_bank);
        bankCardNum = (TextView) rootView.findViewById(R.id.bank_card_num);
        couldTransferAmount = (TextView) rootView.findViewById(R.id.could_transfer_amount); // 可转金额
        bankValue = (EditTextWithDel) rootView.findViewById(R.id.bank_value);// 转账金额
        funcPassword = (TextView) rootView.findViewById(R.id.func_password);// 资金密码

        // 为金额输入框设置键盘容器
        LinearLayout keyboardContainer = ((CreditBankFrameFrag) getParentFragment()).getKeyboardContainer();
        if (keyboardContainer != null)
            bankValue.setupKeyboardViewContainer(keyboardContainer);

        transferButton.setOnClickListener(this);
        deposit_bank.setOnClickListener(this);
        depositBankLayout.setOnClickListener(this);
        rootView.findViewById(R.id.trade_ttb).setVisibility(View.GONE);
    }

    /**
     * Both requests are sent together. Each reply is matched in completed by its message id, so
     * the two need no set order. exception() also calls this method to retry.
     */
    @Override
    protected void refreshBlocked() {
        // 查询银行列表
        queryBankList();

        // 查询资产信息
        queryCardInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trade_transfer_btn) {// 转账操作
            submitTransfer();

        } else if (v.getId() == R.id.deposit_bank || v.getId() == R.id.deposit_bank_layout) {// 选择银行
            // bankNames stays null until a bank-list reply arrives with at least one bank. Until
            // then a tap asks for the list instead of opening the picker, and the user taps again
            // once it has loaded.
            if (bankNames == null) {
                queryBankList();
            } else {
                final BankPickerDialog picker = new BankPickerDialog(getActivity());
                // Marks the current bank's getYhmc name in the picker, or passes "" when no bank
                // is chosen yet.
                picker.show(selectedBank != null ? selectedBank.getYhmc() : "", bankNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes bankList directly because bankNames was built from
                        // bankList in the same order.
                        selectedBank = bankList.get(position);
                        postMessage(2, null);
                        picker.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 查询信用资产（可转金额）
     */
    private void queryCardInfo() {
        BankListRequestBuilder builder = new BankListRequestBuilder(TradeRule.BZ.RMB.name());
        TradeRequest request = builder.build();

        // The reply to this request is handled in the 1204 branch of completed, which updates the
        // transferable amount.
        sendRequest(new TradeNetworkRequest(request, 0, null, false));
    }

    /**
     * 查询银行列表
     */
    private void queryBankList() {
        // 查询银行列表
        TradeRequestBuilder builder = new TradeRequestBuilder((short) 1229, TradeRule.BZ.RMB.name());
        TradeRequest request = builder.build();

        sendRequest(new TradeNetworkRequest(request, 0, null, false));
    }

    /**
     * 提交转账请求
     */
    private void submitTransfer() {
        // Checks run in order: empty amount, amount of zero or less, empty password, then no
        // selected bank. The first failure shows a dialog and nothing is sent. For example "0"
        // parses to 0.0 and shows trade_bank_zr_empty_text2.
        String bankValueString = bankValue.getText().toString().trim();
        if (TextUtils.isEmpty(bankValueString)) {
            showErrorDialog(R.string.trade_bank_zr_empty_text);
        } else {
            try {
                double d = Double.parseDouble(bankValueString);
                if (d <= 0) {
                    showErrorDialog(R.string.trade_bank_zr_empty_text2);
                    return;
                }
            } catch (Exception e) {
            }
            String funcPassword = this.funcPassword.getText().toString().trim();
            if (TextUtils.isEmpty(funcPassword)) {
                showErrorDialog(R.string.trade_bank_func_password_empty);
            } else if (selectedBank == null) {
                showMessageDialog("没有选择的银行", Gravity.CENTER);
            } else {
                // 弹出转账进度条
                showProgressDialog(R.string.loading_progress_text);
                // Message id 1226 is the one the transfer branch of completed matches. The amount
                // is sent as the trimmed text the user typed, with the selected bank's getYhdm
                // code.
                TradeRequestBuilder builder = new TradeRequestBuilder((short) 1226, "1",
                        selectedBank.getYhdm(), TradeRule.BZ.RMB.name(), bankValueString, funcPassword, "");
                TradeRequest request = builder.build();

                sendRequest(new TradeNetworkRequest(request, 0, null, false));
            }
        }
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeNetworkResponse = (TradeNetworkResponse) response;
            LogHelper.Logger.log("CreditStockToBankFragment", tradeNetworkResponse.getHeader().getmPkgSize() + ">>>>>>>" + tradeNetworkResponse
                    .getHeader().getmMsgId());
            // A reply with any other message id is logged and otherwise ignored.
            if (tradeNetworkResponse.getHeader().getmMsgId() == 1229) {// 请求银行列表返回
                BankBalanceResponse bankBalanceResponse = new BankBalanceResponse(tradeNetworkResponse);

                if (bankBalanceResponse.isSuccess()) {
                    bankList = bankBalanceResponse.getDataList();
                    // For a successful list, the first bank is preselected and bankNames gets one
                    // getYhmc entry per bank. Two banks give a two-element array and selectedBank
                    // at index 0. A null or empty list posts 6 to prompt binding a card. A failed
                    // reply posts nothing.
                    if (bankList != null && bankList.size() > 0) {
                        selectedBank = bankList.get(0);

                        int i = 0;
                        bankNames = new String[bankList.size()];
                        for (CreditBank bank : bankList) {
                            bankNames[i] = bank.getYhmc();
                            i++;
                        }
                        postMessage(2, null);
                    } else {
                        postMessage(6, null);
                    }
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 1226) {// 转账请求返回
                BankBalanceResponse transferResponse = new BankBalanceResponse(tradeNetworkResponse);

                // A transfer counts as done only if it succeeds and has a non-empty result
                // message. A success without one is shown through code 3 with getMessage, so the
                // inputs are not cleared.
                if (transferResponse.isSuccess()) {
                    // 转账成功，清空转账金额、密码、关闭进度条、提示转账成功
                    // 然后重新请求可转金额
                    if (!TextUtils.isEmpty(transferResponse.getResultMessage())) {
                        postMessage(16, transferResponse.getResultMessage());
                    } else {
                        postMessage(3, transferResponse.getMessage());
                    }
                } else {
                    postMessage(3, transferResponse.getMessage());
                }
            } else if (tradeNetworkResponse.getHeader().getmMsgId() == 1204) {// 请求信用资金
                CreditAssetsParser response2 = new CreditAssetsParser(tradeNetworkResponse);

                // Only the first asset record's kqzj is shown. An empty or null list leaves the
                // old amount on screen.
                if (response2.getDataList() != null && response2.getDataList().size() > 0) {// 更新可转金额
                    postMessage(1, response2.getDataList().get(0).kqzj);
                }
            }
        }
    }

    /**
     * 显示当前选择的银行
     */
    private void updateBankInfo() {
        if (selectedBank != null) {
            deposit_bank.setText(selectedBank.getYhmc());
            // The account number from getYhzh is passed through TradeRule.getHiddenBankcode before
            // it is shown.
            bankCardNum.setText(TradeRule.getHiddenBankcode(selectedBank.getYhzh()));
        }
    }

    @Override
    protected void exception(Exception e, HttpHandler handler) {
        e.printStackTrace();
        hideProgressDialog();
        // 最多重试三次
        if ((errorCount++) < 3) {
            refreshBlocked();
        }
    }

    /**
     * 自定的错误提示弹出框
     *
     * @param resId 错误信息
     */
    private void showErrorDialog(int resId) {
        DialogUtils.createAlertDialogByResId(activity, "", resId, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Replaces any open dialog with one button that only closes it. The text is placed by the
     * given Gravity value.
     */
    public void showMessageDialog(final String info, int gravity) {
        if (dialog != null)
            dialog.dismiss();

        dialog = DialogUtils.createAlertDialogWithGravity(activity, "", info, gravity, "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public boolean isTransferEnabled() {
        return false;
    }

    public void clearBankSelection() {

    }

    private void postMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * The confirm button opens the web module at the HomeConfig2 bind-card URL, with islogin set
     * to "1". The other button only closes the dialog.
     */
    public void showBindBankDialog() {
        if (activity != null) {
            if (dialog != null)
                dialog.dismiss();

            dialog = DialogUtils.createAlertDialogByResIdTwoButtons(activity, "", R.string.trade_bank_bind_info, "",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (dialog != null)
                                dialog.dismiss();

                            Bundle bundle = new Bundle();
                            bundle.putString("url",
                                    HomeConfig2.getInstance().getUrl("/MarginSearch/BindBankCard_App"));
                            bundle.putString("islogin", "1");
                            bundle.putString("tradeflag", "");
                            ModuleRouter.navigate(activity,
                                    AppModuleConstants.WEB, bundle);
                        }
                    }, "", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }
}
