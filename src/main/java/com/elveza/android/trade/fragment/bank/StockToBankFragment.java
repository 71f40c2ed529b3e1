/*
 * Drives a screen for moving money from the securities account into a linked bank account. Once
 * the base class calls refreshBlocked, three queries go out (bank list, fund info, assets). Their
 * replies arrive in completed, which picks a branch by header message id, updates bankList and
 * selectedBank, and posts numbered messages to a main-looper Handler that alone changes the views.
 * Submitting checks amount, password and bank before sending a transfer request; a reply carrying
 * a result clears the form and re-queries assets, and failures reach exception, which re-runs
 * refreshBlocked a bounded number of times.
 */
package com.elveza.android.trade.fragment.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.logevent.EMLogEvent;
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
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.bean.Bank;
import com.elveza.service.trade.bean.FundInfo;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.req.query.FundInfoRequest;
import com.elveza.service.trade.response.bank.BankTransferResponse;
import com.elveza.service.trade.fund.AssetsResponse;
import com.elveza.service.trade.fund.FundInfoListResult;

import java.util.List;

/**
 * Description:证券转银行
 */
public class StockToBankFragment extends TradeBaseFragment implements View.OnClickListener {

    // frame layout
    private View rootView;
    /**
     * Set in onAttach and used as the context for dialogs, event logging and module routing; null
     * until the fragment is attached.
     */
    private Activity activity;

    // data
    private List<Bank> bankList;
    /**
     * Bank the transfer goes to. It is reset to the first entry whenever a bank list arrives,
     * replaced from the picker, and must be non-null before submitTransfer sends anything.
     */
    private Bank selectedBank;
    /**
     * Display names parallel to bankList by index, filled only from a successful 405 reply; while
     * null, tapping the bank row re-queries the list instead of opening the picker.
     */
    private String[] bankNames;

    /**
     * Counts failures handled by exception and is reset only in onCreate, so one fragment instance
     * re-runs refreshBlocked at most three times in its life.
     */
    private int retryCount = 0;


    // ui
    private TextView depositBank;
    private TextView bankCardNum;
    private TextView couldTransferAmount;

    /**
     * Amount entry; its trimmed text is sent unchanged in the transfer request and cleared after a
     * transfer reply that has a result.
     */
    private EditTextWithDel bankValue;

    private TextView funcPassword;
    /**
     * ttbText shows a formatted tip whose last three characters are a tappable link; ttbLayout is
     * the row hidden whenever the amount is not positive.
     */
    private TextView ttbText;
    private RelativeLayout ttbLayout;

    // dialog
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the full retry budget that exception draws on.
        retryCount = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_to_bank, container, false);
        // Views must be inflated into rootView before initViews looks them up by id.
        initViews();
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateView, so activity is set by the time listeners
        // and dialogs use it.
        this.activity = activity;
    }

    private void initViews() {
        Button transferBtn = (Button) rootView.findViewById(R.id.trade_transfer_btn);
        LinearLayout depositBankLayout = (LinearLayout) rootView.findViewById(R
                .id.deposit_bank_layout);
        depositBank = (TextView) rootView.findViewById(R.id.deposit_bank);
        bankCardNum = (TextView) rootView.findViewById(R.id.bank_card_num);
        couldTransferAmount = (TextView) rootView.findViewById(R.id.could_transfer_amount);
        bankValue = (EditTextWithDel) rootView.findViewById(R.id.bank_value);
        funcPassword = (TextView) rootView.findViewById(R.id.func_password);

        ttbText = (TextView) rootView.findViewById(R.id.ttb_text);
        ttbLayout = (RelativeLayout) rootView.findViewById(R.id.trade_ttb);
        // Starts with the placeholder "--", which isPositiveAmount treats as not positive, so the
        // row stays hidden until a fund info reply supplies a real amount.
        updateTtbText("--");

        // The cast requires the parent fragment to be a BankFrameFragment; the amount field is
        // wired to its keyboard container only when one is returned.
        LinearLayout baseContainer = ((BankFrameFragment) getParentFragment()).getKeyboardContainer();
        if (baseContainer != null) {
            bankValue.setupKeyboardViewContainer(baseContainer);
        }

        transferBtn.setOnClickListener(this);
        depositBank.setOnClickListener(this);
        depositBankLayout.setOnClickListener(this);

        // Logs an event each time the field gains focus, never on focus loss; the password field
        // below does the same with its own tag.
        bankValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EMLogEvent.w(activity, "yzzz.zqzyh.zzje");
                }
            }
        });

        funcPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EMLogEvent.w(activity, "yzzz.zqzyh.zjmm");
                }
            }
        });
    }

    @Override
    protected void refreshBlocked() {
        // The three queries are sent back to back without waiting; each reply is told apart in
        // completed by its header message id rather than by arrival order.
        queryBankList();

        queryFundInfo();

        queryAssets();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trade_transfer_btn) {
            EMLogEvent.w(activity, "yzzz.zqzyh.qrzc");
            submitTransfer();
        } else if (v.getId() == R.id.deposit_bank || v.getId() == R.id.deposit_bank_layout) {
            // Without names from a successful list reply there is nothing to pick, so this tap
            // asks for the list again and the picker can open on a later tap.
            if (bankNames == null) {
                queryBankList();
            } else {
                final BankPickerDialog bankPicker = new BankPickerDialog(getActivity());
                // The picker gets the current bank name, or an empty string when none is selected;
                // pos indexes bankList directly because bankNames was built from it in the same
                // order.
                bankPicker.show((selectedBank != null) ? selectedBank.getYhmc() : "", bankNames,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int
                                    pos, long l) {
                                selectedBank = bankList.get(pos);
                                sendMessage(2, null);
                                bankPicker.dismiss();
                            }
                        });
            }

        }
    }


    private void queryBankList() {
        // Code 405 pairs with the branch in completed that fills both bankList and bankNames, in
        // RMB.
        TradeRequest tradeRequest = new BankBalanceRequest((short) 405,
                TradeRule.BZ.RMB.name()).build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, true));
    }


    private void queryFundInfo() {
        TradeRequest tradeRequest = new FundInfoRequest("").build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, true));

    }


    private void queryAssets() {
        // Called at refresh and again after a transfer that returns a result, so the transferable
        // amount label is fetched anew; the 2001 branch in completed reads it.
        TradeRequest tradeRequest = new AssetsRequest((short) 2001, TradeRule.BZ.RMB.name()).build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
    }


    /**
     * Checks run in order amount, password, bank; each failure shows a dialog and returns, and
     * only when all pass is the progress dialog shown and a 402 request sent.
     */
    private void submitTransfer() {
        String strBankValue = bankValue.getText().toString().trim();
        if (TextUtils.isEmpty(strBankValue)) {
            showMessage(R.string.trade_bank_zr_empty_text);
            return;

        } else {
            try {
                double value = Double.parseDouble(strBankValue);
                // Amounts of zero or below, such as "0", "0.00" or "-5", stop here with the second
                // amount message.
                if (value <= 0) {
                    showMessage(R.string.trade_bank_zr_empty_text2);
                    return;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        String strPassword = funcPassword.getText().toString().trim();
        if (TextUtils.isEmpty(strPassword)) {
            showMessage(R.string.trade_bank_func_password_empty);
            return;
        }

        if (selectedBank == null) {
            showMessage("没有选择的银行", Gravity.CENTER);
            return;
        }

        // This progress dialog is closed by handler messages 3 and 16, or by exception.
        showProgressDialog(R.string.loading_progress_text);
        // Carries the selected bank's Yhdm, the raw amount string and the password; the reply is
        // handled under message id 402 in completed.
        TradeRequest tradeRequest = new BankBalanceRequest((short) 402, "1", selectedBank.getYhdm
                (), TradeRule.BZ.RMB.name(), strBankValue, strPassword, "").build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));

    }


    @Override
    protected void completed(TradeResponse response) {
        // Each branch parses the reply into its own response type and only posts messages, leaving
        // all view changes to the main-looper handler.
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tr = (TradeNetworkResponse) response;
            LogHelper.Logger.log("StockToBankFragment", tr.getHeader().getmPkgSize() + ">>>>>>>" + tr.getHeader()
                    .getmMsgId());

            // A 401 reply replaces bankList and defaults selectedBank to its first entry without
            // rebuilding bankNames.
            if (tr.getHeader().getmMsgId() == 401) {
                BankTransferResponse bankTransferResponse = new BankTransferResponse(tr);
                bankList = bankTransferResponse.getBanks();

                if (bankList != null && bankList.size() > 0) {
                    selectedBank = bankList.get(0);
                }
                sendMessage(2, null);


            } else if (tr.getHeader().getmMsgId() == 405) {
                BankTransferResponse bankTransferResponse = new BankTransferResponse(tr);

                // On success an empty or null list posts message 6, which prompts binding a bank
                // card; an unsuccessful reply posts nothing.
                if (bankTransferResponse.isSuccess()) {
                    bankList = bankTransferResponse.getBanks();

                    if (bankList != null && bankList.size() > 0) {
                        selectedBank = bankList.get(0);

                        // Names are copied in list order so picker position pos maps back to
                        // bankList.get(pos); three banks give an array of length 3 with indices 0
                        // to 2.
                        bankNames = new String[bankList.size()];
                        int i = 0;
                        for (Bank bank : bankList) {
                            bankNames[i++] = bank.getYhmc();
                        }

                        sendMessage(2, null);
                    } else {
                        sendMessage(6, null);
                    }
                }

            } else if (tr.getHeader().getmMsgId() == 402) {
                BankTransferResponse bankTransferResponse = new BankTransferResponse(tr);
                // Success with a non-empty transfer result posts 16 (clear form, re-query assets,
                // show the result); every other outcome posts 3 with the server message, which
                // closes the progress dialog and shows that message only if it is non-null.
                if (bankTransferResponse.isSuccess()) {
                    if (!TextUtils.isEmpty(bankTransferResponse.getTransferResult())) {
                        sendMessage(16, bankTransferResponse.getTransferResult());
                    } else {
                        sendMessage(3, bankTransferResponse.getMessage());
                    }
                } else {
                    sendMessage(3, bankTransferResponse.getMessage());
                }


            } else if (tr.getHeader().getmMsgId() == 2001) {
                AssetsResponse assetsResponse = new AssetsResponse(tr);
                // Only the first Assets entry counts; its Kqzj string becomes the transferable
                // amount label through message 1.
                if (assetsResponse.getList() != null && assetsResponse.getList().size() > 0) {
                    Assets assets = (Assets) assetsResponse.getList().get(0);
                    sendMessage(1, assets.getKqzj());
                }
            } else if (tr.getHeader().getmMsgId() == 601) {
                FundInfoListResult fundInfoListResult = new FundInfoListResult(tr);
                // Only the first FundInfo counts; its mJjye string drives the tip row through
                // message 4.
                if (fundInfoListResult.getList() != null && fundInfoListResult.getList().size() >
                        0) {
                    FundInfo fundInfo = fundInfoListResult.getList().get(0);
                    sendMessage(4, fundInfo.mJjye);
                }

            }
        }
    }

    /**
     * Shows the bank's Yhmc and its Yhzh masked by TradeRule.getHiddenBankcode; leaves the labels
     * untouched while no bank is selected.
     */
    private void showSelectedBank() {
        if (selectedBank != null) {
            depositBank.setText(selectedBank.getYhmc());
            bankCardNum.setText(TradeRule.getHiddenBankcode(selectedBank.getYhzh()));
        }
    }

    @Override
    protected void exception(Exception e, HttpHandler handler) {
        e.printStackTrace();
        // Closes any progress dialog, then re-sends all three queries, not only the failed one.
        // retryCount++ < 3 passes when the count is 0, 1 and 2, so from the fourth failure on only
        // the stack trace is printed.
        hideProgressDialog();

        if (retryCount++ < 3) {
            refreshBlocked();
        }
    }


    public boolean canTransfer() {
        return false;
    }

    public void reset() {

    }


    /**
     * Each call builds a new dialog from a string resource and leaves the shared dialog field
     * alone, so several of these can be open at once.
     */
    private void showMessage(int msg) {
        AlertDialog msgDialog = DialogUtils.createAlertDialogByResId(activity, "", msg, "确定", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        msgDialog.show();
    }


    /**
     * Shares the dialog field with showBindBankDialog and dismisses the previous one first, so at
     * most one of those dialogs shows at a time.
     */
    public void showMessage(String msg, int gravity) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = DialogUtils.createAlertDialogWithGravity(activity, "", msg, gravity, "确定", new
                DialogInterface
                        .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Every view update passes through handler, which runs on the main looper, so callers need not
     * be on the UI thread; obj is the string payload, or null for messages 2 and 6.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }


    /**
     * Message codes: 1 sets the transferable amount, 2 refreshes the bank row, 3 ends a transfer
     * without a result, 4 updates the tip row, 6 asks to bind a bank, 16 finishes a transfer with
     * a result; any other code does nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        couldTransferAmount.setText((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    showSelectedBank();
                    break;

                case 3:
                    hideProgressDialog();

                    if (msg.obj != null) {
                        showMessage((String) msg.obj, Gravity.CENTER);
                    }
                    break;

                case 4:
                    updateTtbText((String) msg.obj);
                    break;

                case 6:
                    showBindBankDialog();
                    break;

                case 16:
                    hideProgressDialog();
                    // Both inputs are cleared and assets re-queried before the result text is
                    // shown.
                    bankValue.setText("");
                    funcPassword.setText("");

                    queryAssets();

                    if (msg.obj != null) {
                        showMessage((String) msg.obj, Gravity.CENTER);
                    }
                    break;
            }
        }
    };


    /**
     * Hides the row unless amount parses to a number above zero; otherwise formats the amount into
     * the tip string and turns its last three characters into a red, non-underlined link.
     */
    private void updateTtbText(final String amount) {
        try {
            if (!isPositiveAmount(amount)) {
                ttbLayout.setVisibility(View.GONE);
            } else {
                ttbLayout.setVisibility(View.VISIBLE);
                SpannableString spannableString;
                if (".00".equals(amount)) {
                    spannableString = new SpannableString(String.format(getString(R.string
                            .trade_bank_ttb_tips), "0.00"));
                } else {
                    spannableString = new SpannableString(String.format(getString(R.string
                            .trade_bank_ttb_tips), amount));
                }
                // The link covers the final three characters; for a 20-character string that is
                // indices 17 to 20, end exclusive.
                int start = spannableString.length() - 3;
                int end = spannableString.length();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Re-checks the captured amount when tapped to choose which of the two
                        // relative pages openH5Page opens.
                        if (isPositiveAmount(amount)) {
                            openH5Page("/SchroederFund/FundCash_App");
                        } else {
                            openH5Page("/SchroederFund/Index_App");
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.trade_bank_red_color));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what lets the ClickableSpan receive taps on this TextView.
                ttbText.setMovementMethod(LinkMovementMethod.getInstance());
                ttbText.setText(spannableString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for text that parses to a double above zero. "3.2" gives true; "--", "0"
     * and "-1" give false; unparsable text and null give false because the parse throws and the
     * catch returns false.
     */
    private boolean isPositiveAmount(String amount) {
        if (!"--".equals(amount)) {
            try {
                Double assets = Double.valueOf(Double.parseDouble(amount));
                if (assets > 0) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Opens the relative path in the QUICK_TRADE module, flagged as logged in, by appending it to
     * the url parameter of the uri string.
     */
    private void openH5Page(String relativeUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("islogin", "1");
        bundle.putString("uri", "dfcft://quicktrade?tradeflag=webh5&url=" + relativeUrl);
        ModuleRouter.open(activity, AppModuleConstants.QUICK_TRADE, bundle);
    }

    /**
     * Does nothing before attachment; otherwise it replaces the shared dialog with a two-button
     * prompt. Confirm dismisses it and opens the bind-card URL resolved by HomeConfig2 in the
     * QUICK_TRADE module, passing url and tradeflag as separate keys rather than inside a uri as
     * openH5Page does; cancel only dismisses.
     */
    public void showBindBankDialog() {
        if (activity != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogUtils.createAlertDialogByResIdTwoButtons(activity, "系统提示", R
                    .string.trade_bank_bind_info, "确定", new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", HomeConfig2.getInstance().getUrl("/More/BindBankCard_App"));
                    bundle.putString("islogin", "1");
                    bundle.putString("tradeflag", "webh5");
                    ModuleRouter.open(activity, AppModuleConstants.QUICK_TRADE, bundle);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
