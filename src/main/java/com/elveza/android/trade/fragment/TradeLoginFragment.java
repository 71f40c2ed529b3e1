/*
 * Runs the trading login screen, which has two modes: trade account plus password, and phone
 * number plus SMS code. In phone mode, the send button first asks the server whether an image code
 * is needed (22004). It then requests the SMS (22002) and logs in with the code (22003). The
 * returned fund accounts lead to a picker or a VerifyDialog, which ends in the inherited
 * performLogin. Server replies arrive through onEventMainThread and are acted on only when their
 * requestId matches the id kept for that request type. View updates from the SMS reader and the
 * event callback go through the handler, keyed by message codes 1, 2 and 8. The views are built in
 * onActivityCreated, so onResume and every handler depend on that step having run first.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.kaihu.ui.LoadingDialog;
import com.elveza.android.kaihu.ui.SendAuthCodeView;
import com.elveza.android.kaihu.util.KaihuErrorCode;
import com.elveza.android.kaihu.util.KaihuSmsHelper;
import com.elveza.android.kaihu.util.KaihuUiUtil;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.trade.R;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.ListDialog;
import com.elveza.android.trade.ui.VerifyDialog;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.AccountPopup;
import com.elveza.android.trade.widget.FuncTabView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.event.EventMessage;
import com.elveza.home.config.FuncConfig;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.server.kaihu.api.KaihuApi;
import com.elveza.server.kaihu.api.KaihuApiImpl;
import com.elveza.server.kaihu.bean.GainedAccount;
import com.elveza.server.kaihu.event.KaihuResponse;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.trade.TradeConfigStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TradeLoginFragment extends TradeLoginBaseFragment implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private static final String TAG = TradeLoginFragment.class.getSimpleName();

    private EMTitleBar titleBar;
    private LinearLayout keyboardContainer;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView otherQuestionView;
    private TextView onlineTimeoutView;
    private ImageView triangleIcon;
    private View triangleLayout;
    private EditTextWithDel accountEdit;
    private EditTextWithDel passwordEdit;
    /**
     * funcId is the currently chosen account and changes on selection, prefill and focus clearing;
     * initialFuncId keeps the "login_funcid" argument unchanged, and whether it is empty decides
     * prefill, locking and the one-time clearing in onFocusChange.
     */
    private String funcId, initialFuncId;
    /**
     * Start offset of the latest edit in accountEdit, written by both TextWatcher callbacks;
     * afterTextChanged reads it to choose between funcId and the typed text for accountNumber.
     */
    private int textChangeStart;
    /**
     * Account string computed in afterTextChanged; in account mode the login click copies it into
     * loginAccount, so the validation and login use this value rather than the raw field text.
     */
    private String accountNumber;

    private View rootView;
    private Activity activity;
    private Context contextField;

    private LayoutInflater inflater = null;
    private AlertDialog dialog;

    private LinearLayout bottomLayout;
    private FuncTabView bottomTabs;

    private AccountPopup accountPopup;

    /**
     * Timeout state from the arguments: it skips the "already online" checks, prefills the current
     * user, locks the account field, and makes finishWithResult return the arguments with
     * loginflag.
     */
    private boolean isTimeout = Boolean.FALSE;
    private boolean isForced = Boolean.FALSE;
    private boolean isFromTradeAccount = Boolean.FALSE;
    private boolean isNewStockFrom = false;

    /**
     * Set on the first focus of the account field when no initial account was given, so that field
     * is cleared only once per fragment.
     */
    private boolean accountFocusCleared = Boolean.FALSE;

    private View topLayout;
    private LinearLayout adLayout;
    private ScrollView contentScroll;

    /**
     * When true, the next tap on the send button requests the SMS at once with the typed image
     * code and skips the need-check request. It is set when 22004 asks for an image code and after
     * SMS failures, and reset when the phone text changes.
     */
    private boolean needImageCode = false;

    private TextView switchModeView;
    private View phoneLayout;
    private View accountLayout;

    private EditTextWithDel phoneEdit;
    private EditTextWithDel imageCodeEdit;
    private EditTextWithDel smsCodeEdit;
    private SendAuthCodeView sendAuthCodeView;
    private LoadingDialog loadingDialog;
    private KaihuApi kaihuApi;
    private String baseUrl;
    private ImageView imageCodeView;
    private View imageCodeLayout;
    private View smsCodeLayout;
    private View passwordLayout;
    private View voiceTipLayout;
    private TextView voiceTipLeft;
    private TextView voiceTipRight;

    /**
     * True for account plus password, false for phone plus SMS. It starts false, and
     * initPhoneLoginViews then calls switchLoginMode(true); the inequality check therefore passes,
     * and the full account-mode setup runs once at start.
     */
    private boolean accountMode;

    private int smsCountdownSeconds = 60;
    /**
     * Counts error tips received while the phone-mode VerifyDialog is showing; showVerifyDialog
     * resets it to 0, and the fifth failure closes the dialog.
     */
    private int failCount = 0;

    /**
     * Id of the latest request of each kind, where -1 means none has been sent yet; a response is
     * handled only when its requestId equals the stored id, so replies to older or other requests
     * are dropped.
     */
    private int smsRequestId = -1;
    private int pvCodeRequestId = -1;
    private int loginRequestId = -1;
    private int voiceRequestId = -1;

    private List<String> funcIdList;
    private boolean popupShowing = false;
    private boolean notFillAccount = false;
    /**
     * Key placed in the image-code URL by getImageCodeUrl and sent back with the SMS request, so
     * the server can pair the typed image code with the picture shown; a 22004 reply clears it.
     */
    private String yzmRandKey = "";

    /**
     * Set only when the READ_SMS dialog is actually requested; if the permission is already
     * granted it stays false, and each switch to phone mode registers the SMS reader again.
     */
    private boolean smsPermissionRequested = false;

    private VerifyDialog verifyDialog;
    private ListDialog accountPicker;

    /**
     * Seconds left in the voice-code countdown; showVoiceCallDialog sets it to voiceCountdownTotal
     * and voiceCountdownRunnable decrements it once per tick.
     */
    private int countdown;
    private int voiceCountdownTotal = 60;
    /**
     * Delay before the voice-code tip appears after an SMS is sent; it is multiplied by 1000 for
     * postDelayed, so the value 0 shows the tip at once.
     */
    private int voiceDelaySeconds = 0;
    private String pendingPhone;
    private WebView tradeWebView;

    // 语音验证码倒计时，结束后显示重新获取入口
    private Runnable voiceCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms while countdown is positive. The postfix decrement
            // shows the value before lowering it: with countdown 3, the tip reads 3, 2 and 1 at 0,
            // 1 and 2 seconds. At 3 seconds the zero branch waits one more second and then
            // replaces the tip with a clickable retry link. The getActivity check stops the ticks
            // once the fragment is detached.
            if (getActivity() != null) {
                if (countdown > 0) {
                    voiceTipLeft.setText(getResources().getString(R.string.home_tip_text2, countdown--));
                    handler.postDelayed(this, 1000L);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceTipLeft.setText("");
                            voiceTipRight.setVisibility(View.VISIBLE);
                            SpannableString retryText = new SpannableString("\u91cd\u65b0\u83b7\u53d6\u8bed\u97f3\u9a8c\u8bc1\u7801");
                            // The red, underlined, clickable span covers only the last five
                            // characters of the retry text; a tap there opens the voice-call
                            // dialog again.
                            int start = "\u91cd\u65b0\u83b7\u53d6\u8bed\u97f3\u9a8c\u8bc1\u7801".length() - 5;
                            int end = "\u91cd\u65b0\u83b7\u53d6\u8bed\u97f3\u9a8c\u8bc1\u7801".length();
                            retryText.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    showVoiceCallDialog();
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            retryText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            retryText.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // LinkMovementMethod is what delivers taps to the ClickableSpan; the
                            // transparent highlight colour removes the press tint on the link.
                            voiceTipRight.setMovementMethod(LinkMovementMethod.getInstance());
                            voiceTipRight.setHighlightColor(Color.TRANSPARENT);
                            voiceTipRight.setText(retryText);
                        }
                    }, 1000L);
                }
            }
        }
    };

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that builds the
     * fragment. Code 1 shows the voice tip after an SMS is sent, code 2 fills in an SMS code read
     * by the receiver, and code 8 applies an account sent through onEvent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (handler != null && voiceCountdownRunnable != null) {
                        // Stops a running voice countdown before the tip is reset; otherwise a
                        // pending tick would write the countdown text over the empty tip.
                        handler.removeCallbacks(voiceCountdownRunnable);
                    }
                    voiceTipLayout.setVisibility(View.VISIBLE);
                    voiceTipLeft.setText("");
                    voiceTipRight.setVisibility(View.VISIBLE);
                    break;
                case 2: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String code = data.getString("write_code");
                        // A missing code in the bundle becomes an empty string, so the field is
                        // cleared rather than left with an old code.
                        smsCodeEdit.setText(code == null ? "" : code);
                    }
                    break;
                }
                case 8: {
                    // The account comes in msg.obj. The tag records it as the chosen account,
                    // which is what the online-timeout lookup reads, and the screen is forced into
                    // account mode.
                    funcId = (String) msg.obj;
                    accountEdit.setText(funcId);
                    accountEdit.setSelection(accountEdit.getText().length());
                    accountEdit.setTag(funcId);
                    accountEdit.setDelIconVisible(false);
                    switchLoginMode(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * A single listener shared by the login button, account rows, the timeout selector, the help
     * links and the dropdown arrow, dispatched on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.trade_login_btn) {
                // Until notice 1 has been read, a tap on login only shows the notice; no
                // validation or login happens on that tap.
                if (!NoticeUtils.getInstance().isNoticeRead(1)) {
                    NoticeUtils.getInstance().showNotice(TradeLoginFragment.this, 1, true, NoticeUtils.MarketType.A);
                } else {
                    // The checks run in order and the first one that fails shows its message and
                    // ends the tap. In account mode loginAccount is taken from accountNumber, so a
                    // masked saved account containing "*" is rejected, and so is an account
                    // shorter than 12 characters (an 11-digit entry fails). In phone mode the
                    // phone number, the image code (when shown) and the SMS code are checked.
                    boolean isAccountMode = accountMode;
                    String account = accountEdit.getText().toString().trim();
                    if (isAccountMode) {
                        loginAccount = accountNumber;
                    }
                    if (isAccountMode && TextUtils.isEmpty(account)) {
                        showToastById(R.string.login_account_noempty_message);
                    } else if (isAccountMode && loginAccount != null && loginAccount.contains("*")) {
                        showToastDialog(String.format(activity.getResources().getString(R.string.login_account_validate_message), loginAccount));
                    } else if (isAccountMode && loginAccount != null && loginAccount.length() < 12) {
                        showToastDialog(activity.getResources().getString(R.string.login_account_noempty_message2));
                    } else if (!isAccountMode && !isPhoneValid()) {
                        showToastById(R.string.trade_login_tips_input_correct_phone_number);
                    } else if (!isAccountMode && imageCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getImageCode())) {
                        showToastById(R.string.trade_login_tips_input_image_vercode);
                    } else if (!isAccountMode && TextUtils.isEmpty(getSmsCode())) {
                        showToastById(R.string.trade_login_tips_input_sms_vercode);
                    } else if (isAccountMode && TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                        showToastById(R.string.login_password_noempty_message);
                    } else if (imageVerifyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                        showToastById(R.string.login_varcode_noempty_message);
                    } else if (imageVerifyLayout.getVisibility() == View.VISIBLE && verifyCodeHelper != null
                            && !verifyCodeHelper.check(verifyCodeEdit.getText().toString().trim())) {
                        showToastById(R.string.login_varcode_notcorrect_message);
                        // A wrong verification code also loads a new picture, so the next attempt
                        // is made against a fresh challenge.
                        verifyCodeHelper.refresh();
                    } else if (isAccountMode && UserInfo.getInstance().isLogin(loginAccount) && isTimeout == Boolean.FALSE) {
                        showToastById(R.string.login_online_already);
                    } else if (accountMode) {
                        loginPassword = passwordEdit.getText().toString().trim();
                        // An online-time choice made in the selector (the view's tag) wins over
                        // the saved position for this account.
                        onlineTimePosition = onlineTimeoutView.getTag() == null ? TradeLocalManager.getTradeOnlineTimePosition(activity, loginAccount) : ((Integer) onlineTimeoutView.getTag()).intValue();
                        performLogin();
                    } else {
                        loginByPhone();
                    }
                }
            } else if (view.getId() == R.id.item) {
                // Account rows carry their index as the view tag; passwordEdit takes focus next so
                // the password can be typed right away.
                int index = (Integer) view.getTag();
                selectAccount(index);
                passwordEdit.requestFocusFromTouch();
            } else if (view.getId() == R.id.online_timeout_tv) {
                // The dialog list is the online-times array with the cancel string removed,
                // because ListDialog adds its own cancel entry. The tag stores the index of the
                // chosen text in the unfiltered array, or -1 if it is not found, and
                // finishWithResult later saves that index.
                final String[] onlineTimes = getActivity().getResources().getStringArray(R.array.trade_online_times);
                String account = accountEdit.getTag() != null ? accountEdit.getTag().toString() : accountEdit.getText().toString().trim();
                int position = onlineTimeoutView.getTag() == null ? TradeLocalManager.getTradeOnlineTimePosition(activity, account) : ((Integer) onlineTimeoutView.getTag()).intValue();
                ArrayList<String> items = new ArrayList<>(Arrays.asList(onlineTimes));
                String cancelText = getString(R.string.app_cancel);
                if (items.contains(cancelText)) {
                    items.remove(cancelText);
                }
                final ListDialog timeDialog = new ListDialog.Builder(items)
                        .setCheckable(true)
                        .setCancelText(getString(R.string.app_cancel))
                        .setSelectedIndex(position)
                        .build(activity);
                timeDialog.create();
                timeDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String selected) {
                        timeDialog.dismiss();
                        if (!selected.equals(getActivity().getString(R.string.app_cancel))) {
                            onlineTimeoutView.setText(selected);
                            int selectedIndex = -1;
                            for (int pos = 0; pos < onlineTimes.length; pos++) {
                                if (onlineTimes[pos].equals(selected)) {
                                    selectedIndex = pos;
                                    break;
                                }
                            }
                            onlineTimeoutView.setTag(Integer.valueOf(selectedIndex));
                        }
                    }
                });
                timeDialog.show();
            } else if (view.getId() == R.id.login_forget_psw_tv) {
                openForgetPassword();
            } else if (view.getId() == R.id.login_by_web_tv) {
                openWebLogin();
            } else if (view.getId() == R.id.find_account_tv) {
                openFindAccount();
            } else if (view.getId() == R.id.other_question) {
                Intent intent = ModuleRouter.route(H5Module.class).createIntent(activity);
                intent.putExtra("url", HomeConfig2.getInstance().otherQuestionUrl);
                intent.putExtra("rightbtn", "\u5237\u65b0");
                intent.putExtra("TRADE_TITLE", activity.getResources().getString(R.string.login_other_question));
                intent.putExtra("isdisplayfuncid", false);
                activity.startActivity(intent);
            } else if (view.getId() == R.id.imageview_triangle_layout) {
                // The flag is flipped after show or dismiss; the popup's dismiss listener also
                // clears it when the popup closes by other means, unless a delete is in progress.
                if (popupShowing) {
                    dismissAccountPopup();
                } else {
                    showAccountPopup(accountEdit);
                }
                popupShowing = !popupShowing;
            }
        }
    };

    /**
     * Receives key codes from the custom keyboard through setLeftKeyHandler on each field and is
     * bound to the main looper. Code -24 moves focus to the next field for the current mode. Code
     * -8 closes the keyboards and clicks login, so the keyboard's submit key runs the same
     * validation chain.
     */
    private Handler keyboardHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            Logger.d(TAG, code + ">>>>>>>handlerKeyboard>>>>>>>>");
            EditText currentEdit = KeyboardManager.getInstance().getCurrentEditText();
            switch (code) {
                case -24:
                    // Focus order in account mode is account, then password, then the verification
                    // code when shown. In phone mode it is phone, then the image code when shown
                    // or else the SMS code, and the image code moves on to the SMS code.
                    if (accountMode) {
                        if (currentEdit == accountEdit) {
                            accountEdit.hideKeyboard();
                            passwordEdit.requestFocusFromTouch();
                        } else if (currentEdit == passwordEdit) {
                            passwordEdit.hideKeyboard();
                            if (imageVerifyLayout.getVisibility() == View.VISIBLE) {
                                verifyCodeEdit.requestFocusFromTouch();
                            }
                        }
                    } else {
                        if (currentEdit == imageCodeEdit) {
                            imageCodeEdit.hideKeyboard();
                            smsCodeEdit.requestFocusFromTouch();
                        } else if (currentEdit == phoneEdit) {
                            phoneEdit.hideKeyboard();
                            if (imageCodeLayout.getVisibility() == View.VISIBLE) {
                                imageCodeEdit.requestFocusFromTouch();
                            } else {
                                smsCodeEdit.requestFocusFromTouch();
                            }
                        }
                    }
                    break;
                case -8:
                    accountEdit.hideKeyboard();
                    passwordEdit.hideKeyboard();
                    loginButton.performClick();
                    break;
                default:
                    break;
            }
        }
    };

    public void setKeyboardContainer(LinearLayout layout) {
        keyboardContainer = layout;
    }

    private boolean isPhoneValid() {
        return isValidPhone(phoneEdit.getText().toString());
    }

    /**
     * Needs exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example, 13912345678
     * passes, while 12912345678 and the ten-digit 1391234567 fail.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9][0-9]\\d{8}$");
    }

    /**
     * Because && binds tighter than ||, the image code passes when its layout is GONE or when it
     * has exactly 4 characters. So with the layout visible and "ab3" typed, the button stays
     * disabled even with a valid phone and no countdown.
     */
    private boolean isSmsButtonEnabled() {
        String imageCode = getImageCode();
        boolean isImageCodeValid = (imageCodeLayout.getVisibility() == View.GONE) || !TextUtils.isEmpty(imageCode) && imageCode.length() == 4;
        return isPhoneValid()
                && !sendAuthCodeView.isCountingDown()
                && isImageCodeValid;
    }

    /**
     * Created on first use and reused afterwards; back cancels it but an outside touch does not.
     * The response handlers dismiss it whether the request succeeds or fails.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(com.elveza.kaihu.R.layout.dialog_kaihu_loding);
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it clears all inputs, scrolls to the top
     * and swaps which layouts are visible. In account mode, five or more saved password errors
     * show the image verification with a new picture. The keyboard types then depend on that
     * layout: password gets type 1 and the verification code type 2, or password alone gets type
     * 2.
     */
    private void switchLoginMode(boolean isAccountMode) {
        if (accountMode != isAccountMode) {
            accountMode = isAccountMode;
            switchModeView.setText(isAccountMode ? getString(R.string.trade_login_switch_to_phone) : getString(R.string.trade_login_switch_to_account));
            contentScroll.scrollTo(0, 0);
            // 清空输入框
            clearInputs();
            if (isAccountMode) { //交易账号登录模式
                phoneLayout.setVisibility(View.GONE);
                imageCodeLayout.setVisibility(View.GONE);
                smsCodeLayout.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                if (TradeLocalManager.getTradePasswordErrorTime(activity) >= 5) {
                    imageVerifyLayout.setVisibility(View.VISIBLE);
                    verifyCodeHelper.refresh();
                }
                if (imageVerifyLayout.getVisibility() == View.VISIBLE) {
                    setupKeyboardField(passwordEdit, 1);
                    setupKeyboardField(verifyCodeEdit, 2);
                } else {
                    setupKeyboardField(passwordEdit, 2);
                }
                if (hasAccountInput()) {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        passwordEdit.requestFocusFromTouch();
                    } else if (imageVerifyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                        verifyCodeEdit.requestFocusFromTouch();
                    }
                }
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                smsCodeLayout.setVisibility(View.VISIBLE);
                voiceTipLayout.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                imageCodeLayout.setVisibility(View.GONE);
                imageVerifyLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {

                }
                // While an SMS countdown is still running its text is kept; only an idle button
                // gets the default label back.
                if (!sendAuthCodeView.isCountingDown()) {
                    sendAuthCodeView.setText(getString(R.string.trade_login_get_vercode));
                }
                // The READ_SMS permission is asked at most once per fragment; the keyboards are
                // closed through runOnUiThread.
                if (!smsPermissionRequested)
                    requestSmsPermission();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeKeyboards();
                    }
                });
            }
        }
    }

    private void clearInputs() {
        phoneEdit.setText("");
        imageCodeEdit.setText("");
        smsCodeEdit.setText("");
        imageCodeLayout.setVisibility(View.GONE);
        passwordEdit.setText("");
        verifyCodeEdit.setText("");
    }

    /**
     * Codes read from incoming SMS are not written to the field directly; they travel as message 2
     * with key "write_code", so smsCodeEdit is updated on the handler's thread. Failed reads are
     * ignored.
     */
    private void registerSmsReceiver() {
        KaihuSmsHelper.getInstance().initialize(activity, new KaihuSmsHelper.SmsCodeListener() {
            @Override
            public void onCodeReceived(boolean success, String code) {
                if (success) {
                    Bundle data = new Bundle();
                    data.putString("write_code", code);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Nothing happens if the activity is gone or finishing. On API 23 and above a missing READ_SMS
     * permission is requested with request code 1, and the reader is then registered in
     * onRequestPermissionsResult. Otherwise, and on older APIs where the permission is granted at
     * install, the reader is registered at once.
     */
    private void requestSmsPermission() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                // 申请读取短信权限
                requestPermissions(new String[]{android.Manifest.permission.READ_SMS}, 1);
                smsPermissionRequested = true;
            } else {
                registerSmsReceiver();
            }
        } else {
            registerSmsReceiver();
        }
    }

    private void unregisterSmsReceiver() {
        KaihuSmsHelper.getInstance().unRegist();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reader is registered only when READ_SMS is granted; if it is denied the user types
        // the code by hand.
        if (requestCode == 1) {
            if (permissions.length > 0 && android.Manifest.permission.READ_SMS.equals(permissions[0])) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                }
            }
        }
    }

    private boolean hasAccountInput() {
        return !TextUtils.isEmpty(accountEdit.getText().toString().trim());
    }

    /**
     * Each reload goes through getImageCodeUrl, which creates a new yzmRandKey, so the key later
     * sent with the SMS request always belongs to the latest picture. The isAdded guard skips
     * loading after the fragment is detached.
     */
    private void refreshImageCode() {
        if (isAdded()) {
            BitmapUtils.loadImage(getImageCodeUrl(), imageCodeView, 0);
        }
    }

    /**
     * Only inflates the layout and sets pan mode for the soft keyboard; the views are looked up
     * and wired in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        rootView = inflater.inflate(R.layout.fragment_trade_login, container, false);
        // Kept for showNewStockDialog, which inflates its dialog layout with it.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topLayout = rootView.findViewById(R.id.topll);
        adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
        if (!TextUtils.isEmpty(HomeConfig2.getInstance().adUrl)) {
        }
        return rootView;
    }

    /**
     * Entry point for KaihuResponse events on the main thread; the success flag decides which
     * handler runs.
     */
    public void onEventMainThread(KaihuResponse response) {
        if (!response.success) {
            handleFailureResponse(response);
        } else {
            handleSuccessResponse(response);
        }
    }

    /**
     * Closes the loading dialog, then acts by type: 22002 means the SMS was sent, 22003 is the
     * phone-login result with fund accounts, and 22004 says whether an image code is needed. Every
     * branch first checks the stored request id.
     */
    private void handleSuccessResponse(KaihuResponse response) {
        logResponse(response);
        dismissLoadingDialog();
        switch (response.type) {
            case 22002:
                if (smsRequestId == response.requestId) {
                    KaihuUiUtil.showToast(getContext(), getString(R.string.trade_login_tips_sms_vercode_already_send));
                    smsCodeEdit.requestFocusFromTouch();
                    if (response.ext != null) {
                        Map<String, String> ext = (Map<String, String>) response.ext;
                        String shouldShowVoice = ext.get("ShowVoiceCode");
                        if (shouldShowVoice != null && shouldShowVoice.equals("1")) {
                            // An ext value "ShowVoiceCode" of "1" schedules message 1 after
                            // voiceDelaySeconds times 1000 ms (0 ms by default), which shows the
                            // voice-code tip.
                            handler.sendEmptyMessageDelayed(1, voiceDelaySeconds * 1000);
                        }
                    }
                }
                break;

            case 22003:
                if (loginRequestId != response.requestId)
                    return;
                // An empty or null account list opens the open-account dialog. Otherwise every
                // entry with a non-empty fund code is passed to launchTradeWithArgs together with
                // its customer name before the user picks one.
                ArrayList<GainedAccount> data = (ArrayList<GainedAccount>) response.data;

                int fundCodeCount = 0;
                if (data != null)
                    fundCodeCount = data.size();

                if (fundCodeCount < 1) { // 没有资金账号，弹出开户通知提示框
                    showKaihuNotifyDialog();
                    return;
                }

                // Entries with empty codes are skipped, so fcSize can be smaller than
                // fundCodeCount. For example, two entries where one has an empty code give fcSize
                // 1, which opens the VerifyDialog directly with no picker.
                final ArrayList<String> fundCodes = new ArrayList<>(fundCodeCount);
                for (GainedAccount fundInfo : data) {
                    String fundCode = fundInfo.getmFundCode();
                    if (!TextUtils.isEmpty(fundCode)) {
                        fundCodes.add(fundCode);
                        // 注入每个账号的信息
                        ModuleRouter.route(TradeEntry.class).launchTradeWithArgs(contextField, fundCode, fundInfo.getmCustName(), "");
                    }
                }
                int fcSize = fundCodes.size();
                if (fcSize < 1) { // 没有资金账号，弹出开户通知提示框
                    showKaihuNotifyDialog();
                } else if (fcSize == 1) { // 只有一个资金账号
                    showVerifyDialog(fundCodes.get(0));
                } else { // 有多个资金账号
                    ArrayList<String> displayListData = new ArrayList<>(fundCodes);
                    accountPicker = new ListDialog.Builder(displayListData)
                            .setCancelText(getString(R.string.app_cancel))
                            .setTitle(getString(R.string.trade_login_multi_account_tips))
                            .setStyle(3)
                            .setCheckable(false)
                            .build(activity)
                            .create();
                    accountPicker.setOnItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(String selectedFundCode) {
                            // The picker's cancel text also comes back as an item; it is not in
                            // fundCodes, so it only clears the SMS code.
                            if (fundCodes.contains(selectedFundCode)) {
                                showVerifyDialog(selectedFundCode);
                            } else {
                                smsCodeEdit.setText("");
                            }
                        }
                    });
                    accountPicker.show();
                }
                break;

            case 22004:
                if (pvCodeRequestId == response.requestId) {
                    Logger.d(TAG, "REQUEST_BZHALL_IS_NEED_PV_CODE");
                    yzmRandKey = "";
                    // yzmRandKey is cleared first, and response.data is cast straight to Boolean.
                    // If an image code is needed, the layout is shown, a picture and key are
                    // loaded, needImageCode is set and no SMS is sent; the user enters the code
                    // and taps send again. Otherwise the SMS is requested with an empty key and
                    // the countdown starts.
                    boolean shouldVerify = (Boolean) response.data;
                    if (shouldVerify) {
                        imageCodeLayout.setVisibility(View.VISIBLE);
                        imageCodeEdit.setText("");
                        imageCodeEdit.requestFocusFromTouch();
                        refreshImageCode();
                        needImageCode = true;
                        return;
                    }
                    imageCodeLayout.setVisibility(View.GONE);
                    showLoadingDialog();
                    String phone = getPhone();
                    smsRequestId = kaihuApi.requestSmsCode(baseUrl, phone, buildSignature(phone), "", "", yzmRandKey, getImageCode()).id;
                    sendAuthCodeView.startCountdown(getString(R.string.login_get_sms_vercode_again));
                }
                break;

            default:
                break;
        }
    }

    /**
     * onCancel closes the picker as well and clears the SMS code. onDismiss keeps the code while
     * the picker is still showing, so another account can be chosen. onConfirm rejects an empty
     * password and, unless this is a timeout login, an account that is already online. Otherwise
     * it stores the credentials and calls performLogin.
     */
    private VerifyDialog.Listener verifyDialogListener = new VerifyDialog.Listener() {

        @Override
        public void onCancel() {
            verifyDialog.dismiss();
            if (accountPicker != null) {
                accountPicker.dismiss();
                accountPicker = null;
            }

            smsCodeEdit.setText("");
        }

        @Override
        public void onDismiss() {
            verifyDialog.dismiss();
            if (accountPicker != null && accountPicker.isShowing()) {
                return;
            }
            smsCodeEdit.setText("");
        }

        @Override
        public void onConfirm(String fundCode, String password) {
            if (TextUtils.isEmpty(password)) {
                showToastById(R.string.login_password_noempty_message);
            } else if (UserInfo.getInstance().isLogin(fundCode) && isTimeout == Boolean.FALSE) {
                showToastById(R.string.login_online_already);
                loginAccount = "";
                loginPassword = "";
            } else {
                loginAccount = fundCode;
                loginPassword = password;
                onlineTimePosition = onlineTimeoutView.getTag() == null ? TradeLocalManager.getTradeOnlineTimePosition(activity, loginAccount) : ((Integer) onlineTimeoutView.getTag()).intValue();
                performLogin();
            }
        }
    };

    /**
     * A new dialog is built for each chosen fund code, carrying the current phone number;
     * failCount restarts at 0 so each dialog gets five tries.
     */
    private void showVerifyDialog(String fundCode) {
        verifyDialog = new VerifyDialog(getActivity(), new VerifyDialog.Params(getPhone(), fundCode));
        verifyDialog.setListener(verifyDialogListener);
        verifyDialog.show();
        // 重置密码输入错误计数
        failCount = 0;
    }

    /**
     * Opens the configured list-menu entry URL as is, or the fixed fallback scheme when none is
     * configured.
     */
    private void buildRandKeyAndOpenKaihu() {
        String kaihuUrl = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
        if (TextUtils.isEmpty(kaihuUrl)) {
            AccountCipher.openScheme("dfcft://kaihu?url=http%3A%2F%2Fstats.example%2F11071");
        } else {
            AccountCipher.openScheme(kaihuUrl);
        }
    }

    /**
     * The base class's account-mode start is passed on only in account mode; in phone mode it is
     * ignored.
     */
    @Override
    public void onAccountModeStart() {
        if (!accountMode)
            return;
        super.onAccountModeStart();
    }

    /**
     * Runs the base setup and then gives passwordEdit keyboard type 1 (internal type 10).
     */
    @Override
    protected void initKeyboardFields() {
        super.initKeyboardFields();
        setupKeyboardField(passwordEdit, 1);
    }

    /**
     * For 22002 the countdown is reset first. A network failure (status -2) only shows the network
     * toast and returns. A page timeout clears all inputs, and a code error loads a new picture
     * and requires the image code. Any other error shows the server message and also requires the
     * image code. Voice-code failures are silent. A 22003 failure with NO_ACCOUNT opens the
     * open-account dialog.
     */
    private void handleFailureResponse(KaihuResponse response) {
        dismissLoadingDialog();
        logResponse(response);
        if (response.type == 22002 && smsRequestId == response.requestId) {
            sendAuthCodeView.resetCountdown(getString(R.string.trade_login_get_vercode));
            if (!checkAndShowError(response, false)) { // 网络请求错误
                return;
            }
            if (response.code == KaihuErrorCode.PAGE_TIMEOUT) { // 页面超时
                KaihuUiUtil.showToast(getContext(), getString(R.string.trade_login_tips_page_timeout));
                clearInputs();
            } else if (response.code == KaihuErrorCode.VERCODE_ERROR_OR_TIMEOUT) { // 验证码错误或页面超时
                KaihuUiUtil.showToast(getContext(), getString(R.string.trade_login_tips_vercode_error_or_page_timeout));
                refreshImageCode();
                imageCodeEdit.setText("");
                needImageCode = true;
            } else {
                KaihuUiUtil.showToast(getContext(), response.message);
                needImageCode = true;
            }
        } else if (response.type == 22007 && response.requestId == voiceRequestId) {
            // 语音验证码请求失败不做提示
        } else if (response.type == 22003 && response.requestId == loginRequestId) {
            if (response.code == KaihuErrorCode.NO_ACCOUNT) { // 弹出开户通知提示框
                showKaihuNotifyDialog();
            } else {
                showResponseError(response);
            }
        } else if (response.type == 22004 && response.requestId == pvCodeRequestId) {
            showResponseError(response);
        }
    }

    /**
     * The three content lines are joined with <br/> markers into one message. The first button
     * opens account opening through buildRandKeyAndOpenKaihu, and the second only closes the
     * dialog.
     */
    private void showKaihuNotifyDialog() {
        final String content1 = getString(R.string.trade_login_tips_kaihu_notify_content_line_first);
        final String content2 = getString(R.string.trade_login_tips_kaihu_notify_content_line_second);
        final String content3 = getString(R.string.trade_login_tips_kaihu_notify_content_line_third);
        DialogUtils.createAlertDialogTwoButtons(getActivity(),
                getString(R.string.trade_login_tips_kaihu_notify_title),
                content1 + "<br/>" + content2 + "<br/>" + content3,
                getString(R.string.trade_login_tips_kaihu_notify_kaihu_rightnow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        buildRandKeyAndOpenKaihu();
                    }
                },
                getString(R.string.dialog_right_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns false for a network failure (status -2) after a toast that is specific to
     * LOGIN_EXPIRED or else generic. Returns true otherwise and shows response.message only when
     * check is true, so callers passing false show their own messages.
     */
    private boolean checkAndShowError(KaihuResponse response, boolean check) {
        if (response.status == -2) { // 网络请求错误
            if (response.code == KaihuErrorCode.LOGIN_EXPIRED) { // 登录信息过期
                KaihuUiUtil.showToast(contextField, getString(R.string.trade_login_tips_login_expired));
            } else {
                KaihuUiUtil.showToast(contextField, getString(R.string.trade_login_tips_net_connect_failed));
            }
            return false;
        } else {
            if (check)
                KaihuUiUtil.showToast(contextField, response.message);
            return true;
        }
    }

    private boolean showResponseError(KaihuResponse response) {
        return checkAndShowError(response, true);
    }

    private void logResponse(KaihuResponse response) {
        StringBuilder msg = new StringBuilder();
        msg.append("type:").append(response.type).append("\n")
                .append("status:").append(response.status).append("\n")
                .append("code:").append(response.code).append("\n")
                .append("msg:").append(response.message).append("\n")
                .append("data:").append(response.data).append("\n")
                .append("ext:").append(response.ext);
        Logger.d(TAG, msg.toString());
    }

    private String getPhone() {
        return phoneEdit.getText().toString();
    }

    private String getImageCode() {
        return imageCodeEdit.getText().toString();
    }

    private String getSmsCode() {
        return smsCodeEdit.getText().toString();
    }

    /**
     * Has a side effect: each call replaces yzmRandKey. baseUrl always ends in "/" (see
     * initPhoneLoginViews), so the relative path is appended directly.
     */
    private String getImageCodeUrl() {
        yzmRandKey = buildRandKey();
        String url = baseUrl + "api/Addin/YZM?yzmRandKey=" + yzmRandKey;
        return url;
    }

    /**
     * Builds "Android_<os release>_<device id>_<current millis>". The timestamp makes each key
     * distinct, and a null device id appears as the text "null" because of string concatenation.
     */
    private String buildRandKey() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String osVersion = Build.VERSION.RELEASE;
        String imei = tm.getDeviceId();
        String timestamp = System.currentTimeMillis() + "";
        String sb = "Android" + "_" +
                osVersion + "_" +
                imei + "_" +
                timestamp;
        return sb;
    }

    /**
     * MD5 over the phone number, a fixed literal and the day of the month (1 to 31, no zero
     * padding); on the 5th, for example, the input ends in "5". The digest is written as lowercase
     * hex, two characters per byte, giving 32 characters. It returns null if MD5 or UTF-8 is
     * unavailable.
     */
    private static String buildSignature(String phone) {
        String date = Calendar.getInstance().get(Calendar.DATE) + "";
        String str = phone + "DFCFKH" + date;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int pos = 0; pos < bytes.length; ++pos) {
                int b = bytes[pos] & 0xFF;
                // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a "0" in
                // front; 0x0a becomes "0a" instead of "a".
                if (b < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used for dialogs, resources and intents throughout, so most
        // methods must run after attach.
        this.activity = activity;
        Logger.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach");
    }

    /**
     * The views are built first, then the timeout or forced account is applied, then the WebView
     * is preloaded. The new-stock dialog appears only when the "isnewstock_from" argument is set
     * and saved accounts exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        initTitleAndInputs();
        applyPrefilledAccount();
        preloadTradeWebView();
        String[] funcIds = TradeLocalManager.getTradeFuncNumberArray(activity);
        if (null != funcIds && funcIds.length > 0 && isNewStockFrom) {
            showNewStockDialog();
        }
    }

    /**
     * Reads the launch flags and the initial account from the arguments; with no arguments every
     * flag stays false and initialFuncId stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        Bundle args = getArguments();
        if (args != null) {
            isTimeout = args.getBoolean("istimeout");
            funcId = args.getString("login_funcid");
            initialFuncId = funcId;
            isForced = args.getBoolean("isForced");
            isFromTradeAccount = args.getBoolean("isFromTradeAccount");
            isNewStockFrom = args.getBoolean("isnewstock_from");
            notFillAccount = args.getBoolean("NOT_FILL_ACCOUNT");
        }
        contextField = getContext();
    }

    /**
     * Fills in the saved or given account unless NOT_FILL_ACCOUNT was set. In account mode it
     * moves focus to the first empty field, and with saved accounts it makes the account field
     * focusable again after prefillAccount turned that off. The notice check runs on each resume
     * while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!notFillAccount) {
            prefillAccount();
        }
        if (accountMode) {
            if (funcIdList == null || funcIdList.isEmpty()) {
                if (!isForced && !isTimeout) {
                    if (!TextUtils.isEmpty(accountEdit.getText().toString()) && TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        passwordEdit.requestFocusFromTouch();
                    }
                } else if (hasAccountInput()) {
                    passwordEdit.requestFocusFromTouch();
                }
            } else {
                if (hasAccountInput()) {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        passwordEdit.requestFocusFromTouch();
                    } else if (imageVerifyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                        verifyCodeEdit.requestFocusFromTouch();
                    }
                }
                accountEdit.setFocusable(true);
                accountEdit.setFocusableInTouchMode(true);
            }
        }
        if (!isHidden())//update the notice.
            NoticeUtils.getInstance().showNotice(this, 1, true, NoticeUtils.MarketType.A);
    }

    /**
     * A timeout fills in the current user's account; a forced login fills in initialFuncId, and
     * when both are set the forced account wins because it is applied last. A non-empty account is
     * then locked and the dropdown arrow hidden, and focus goes to the password.
     */
    private void applyPrefilledAccount() {
        if (isTimeout || isForced) {
            if (isTimeout) { // 超时时显示当前账号
                User user = UserInfo.getInstance().getCurrentUser(UserInfo.getInstance().getKeyFunc());
                if (null != user) {
                    accountEdit.setText(user.getUserId());
                    accountEdit.setTag(user.getUserId());
                }
            }
            if (isForced) { // 强制登录时显示指定账号
                funcId = initialFuncId;
                accountEdit.setText(initialFuncId);
                accountEdit.setTag(initialFuncId);
            }
            // 超时或强制登录时账号不可被修改
            if (!TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                accountEdit.setCursorVisible(true);
                accountEdit.setEnabled(false);
                accountEdit.setClickable(false);
                accountEdit.setDelIconVisible(false);
                passwordEdit.requestFocusFromTouch();
                triangleLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        dismissAccountPopup();
        hideSoftInput();
        closeKeyboards();
        // Removes pending voice-countdown ticks and handler messages so none runs after the views
        // are gone; the WebView is destroyed and the field cleared.
        handler.removeCallbacksAndMessages(null);
        unregisterSmsReceiver();
        NoticeUtils.getInstance().release(this);
        sendAuthCodeView.release();
        if (tradeWebView != null) {
            tradeWebView.destroy();
            tradeWebView = null;
        }
    }

    /**
     * A type-2 event with a non-empty string is sent to the handler as message 8, which fills the
     * account and switches to account mode there.
     */
    public void onEvent(EventMessage event) {
        switch (event.getType()) {
            case 2:
                if (!TextUtils.isEmpty((String) event.getData()))
                    Message.obtain(handler, 8, 0, 0, event.getData()).sendToTarget();
                break;
            default:
                break;
        }
    }

    private void hideSoftInput() {
        // Hides the system soft keyboard using accountEdit's window token; the custom keyboard is
        // closed separately by closeKeyboards.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountEdit != null)
            imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared dialog field holds either the message dialog or the new-stock dialog; either
        // one is closed when the fragment pauses.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void closeKeyboards() {
        if (passwordEdit != null)
            passwordEdit.hideKeyboard();
        if (accountEdit != null)
            accountEdit.hideKeyboard();
    }

    /**
     * Type 1 maps to keyboard type 10, type 2 to 13, and other values leave the type unchanged.
     * Every field shares keyboardHandler and is given the current keyboardContainer, so
     * setKeyboardContainer has to be called before the fields are set up.
     */
    private void setupKeyboardField(EditTextWithDel editText, int type) {
        editText.setLeftKeyHandler(keyboardHandler);
        editText.setupKeyboardViewContainer(keyboardContainer);
        if (type == 1) {
            editText.setmKeyboardType(10);
        } else if (type == 2) {
            editText.setmKeyboardType(13);
        }
    }

    /**
     * The order matters: the account and password fields and the base class's verification views
     * must exist before initPhoneLoginViews runs. That method ends with switchLoginMode(true),
     * which uses passwordEdit, verifyCodeEdit and imageVerifyLayout.
     */
    private void initTitleAndInputs() {
        titleBar = (EMTitleBar) rootView.findViewById(R.id.tradeTitleBar);
        titleBar.setTitleText(getString(R.string.trade_login_title));
        titleBar.setVisibility(View.VISIBLE);
        titleBar.showLeftButton();
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        accountEdit = (EditTextWithDel) rootView.findViewById(R.id.account_tv);
        setupKeyboardField(accountEdit, 1);
        accountEdit.setOnClickListener(clickListener);
        accountEdit.setOnFocusChangeListener(this);
        accountEdit.addTextChangedListener(this);
        passwordEdit = (EditTextWithDel) rootView.findViewById(R.id.password_tv);
        setupKeyboardField(passwordEdit, 2);
        passwordEdit.setOnFocusChangeListener(this);
        loginButton = (Button) rootView.findViewById(R.id.trade_login_btn);
        forgetPasswordView = (TextView) rootView.findViewById(R.id.login_forget_psw_tv);
        otherQuestionView = (TextView) rootView.findViewById(R.id.other_question);
        if (HomeConfig2.getInstance().showOtherQuestion) {
            otherQuestionView.setVisibility(View.VISIBLE);
        } else {
            otherQuestionView.setVisibility(View.GONE);
        }
        forgetPasswordView.setOnClickListener(clickListener);
        otherQuestionView.setOnClickListener(clickListener);
        onlineTimeoutView = (TextView) rootView.findViewById(R.id.online_timeout_tv);
        onlineTimeoutView.setOnClickListener(clickListener);
        triangleIcon = (ImageView) rootView.findViewById(R.id.imageview_triangle);
        triangleLayout = rootView.findViewById(R.id.imageview_triangle_layout);
        triangleLayout.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        initVerifyCodeViews(rootView);
        setupKeyboardField(verifyCodeEdit, 2);
        contentScroll = (ScrollView) rootView.findViewById(R.id.content_scrollview);
        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Closes both the custom and system keyboards when the scroll area is touched;
                // returning false lets the scroll view still handle the touch.
                if (view != keyboardContainer && (view != accountEdit || view != passwordEdit)) {
                    closeKeyboards();
                    hideSoftInput();
                }
                return false;
            }
        });
        initAdLayout();
        initBottomTabs();
        initPhoneLoginViews();
    }

    private void initPhoneLoginViews() {
        switchModeView = (TextView) rootView.findViewById(R.id.switch_login_by_phone_or_account_tv);
        phoneLayout = rootView.findViewById(R.id.login_by_phone_layout);
        accountLayout = rootView.findViewById(R.id.login_by_account_layout);
        imageCodeLayout = rootView.findViewById(R.id.image_vercode_layout);
        phoneEdit = (EditTextWithDel) rootView.findViewById(R.id.phone_et);
        passwordLayout = rootView.findViewById(R.id.psw_layout);
        setupKeyboardField(phoneEdit, 1);
        smsCodeEdit = (EditTextWithDel) rootView.findViewById(R.id.sms_vercode_et);
        setupKeyboardField(smsCodeEdit, 2);
        smsCodeLayout = rootView.findViewById(R.id.login_sms_vercode_layout);
        voiceTipLayout = rootView.findViewById(R.id.login_sms_vercode_voice_tip);
        voiceTipLeft = (TextView) rootView.findViewById(R.id.sms_vercode_voice_tip_left);
        voiceTipRight = (TextView) rootView.findViewById(R.id.sms_vercode_voice_tip_right);
        String callText = getString(R.string.get_call);
        SpannableString callSpan = new SpannableString(callText);
        int start = callText.length() - 5;
        int end = callText.length();
        callSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showVoiceCallDialog();
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callSpan.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceTipRight.setMovementMethod(LinkMovementMethod.getInstance());
        voiceTipRight.setHighlightColor(Color.TRANSPARENT);
        voiceTipRight.setText(callSpan);
        sendAuthCodeView = (SendAuthCodeView) rootView.findViewById(R.id.send_sms_vercode_view);
        // When the SMS countdown ends, the send button's state is worked out again, a visible
        // image code gets a new picture, and both typed codes are cleared, so a new SMS needs a
        // new image code.
        sendAuthCodeView.setOnTimeOverListener(new SendAuthCodeView.OnTimeOverListener() {
            @Override
            public void onTimeOver(boolean finished) {
                if (isAdded()) {
                    sendAuthCodeView.setEnabled(isSmsButtonEnabled());
                    if (imageCodeLayout.getVisibility() == View.VISIBLE) {
                        refreshImageCode();
                    }
                    smsCodeEdit.setText(null);
                    imageCodeEdit.setText(null);
                }
            }
        });
        imageCodeEdit = (EditTextWithDel) rootView.findViewById(R.id.image_vercode_et);
        setupKeyboardField(imageCodeEdit, 1);
        imageCodeView = (ImageView) rootView.findViewById(R.id.image_vercode_view);
        View webLoginView = rootView.findViewById(R.id.login_by_web_tv);
        if (HomeConfig2.getInstance().showWebLogin) {
            webLoginView.setVisibility(View.VISIBLE);
            webLoginView.setOnClickListener(this.clickListener);
        } else {
            webLoginView.setVisibility(View.INVISIBLE);
        }
        rootView.findViewById(R.id.find_account_tv).setOnClickListener(this.clickListener);
        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchLoginMode(!accountMode);
            }
        });
        final View refreshIcon = rootView.findViewById(R.id.refresh_icon);
        rootView.findViewById(R.id.image_vercode_refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshImageCode();
                // Both refresh buttons pass false, so the icon turns from 0 to 180 degrees about
                // its centre while a new picture loads.
                animateRefreshIcon(refreshIcon, false);
            }
        });
        final View authCodeRefreshIcon = rootView.findViewById(R.id.authcode_refresh_icon);
        rootView.findViewById(R.id.authcode_refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCodeHelper.refresh();
                animateRefreshIcon(authCodeRefreshIcon, false);
            }
        });
        imageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the image code re-evaluates whether the send button is enabled, since it
                // needs exactly four characters.
                sendAuthCodeView.setEnabled(isSmsButtonEnabled());
                checkLoginInputs();
            }
        });
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginInputs();
            }
        });
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any phone edit hides the image code and the voice tip, cancels pending voice
                // messages and ticks, and drops the image-code requirement, so the new number
                // starts from the need-check again.
                sendAuthCodeView.setEnabled(isSmsButtonEnabled());
                imageCodeLayout.setVisibility(View.GONE);
                voiceTipLayout.setVisibility(View.GONE);
                handler.removeMessages(1);
                handler.removeCallbacks(voiceCountdownRunnable);
                needImageCode = false;
                checkLoginInputs();
            }
        });
        sendAuthCodeView.setCountdownTip(getString(R.string.login_get_sms_vercode_again_tip));
        sendAuthCodeView.setText(getString(R.string.trade_login_get_vercode));
        sendAuthCodeView.setCountdownSeconds(smsCountdownSeconds);
        sendAuthCodeView.setEnabled(false);
        // Both branches show the loading dialog, and the response handlers close it. With
        // needImageCode set, the SMS is requested straight away with the typed image code and the
        // countdown starts; otherwise only the need-check is sent, and its 22004 reply continues
        // the flow.
        sendAuthCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                if (needImageCode) {
                    String phone = getPhone();
                    smsRequestId = kaihuApi.requestSmsCode(baseUrl, phone, buildSignature(phone), "", "", yzmRandKey, getImageCode()).id;
                    sendAuthCodeView.startCountdown(getString(R.string.login_get_sms_vercode_again));
                    needImageCode = false;
                } else {
                    pvCodeRequestId = kaihuApi.checkNeedPvCode(baseUrl, getPhone()).id;
                }
            }
        });
        kaihuApi = KaihuApiImpl.getInstance();
        baseUrl = HomeConfig2.getInstance().kaihuBaseUrl;
        // Appends a trailing slash when missing; a base of "x" becomes "x/", so the relative paths
        // used later join correctly.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        imageCodeLayout.setVisibility(View.GONE);
        // accountMode starts false, so this call passes the inequality check in switchLoginMode
        // and sets up account mode as the opening state.
        switchLoginMode(true);
    }

    private void showVoiceCallDialog() {
        String phoneNumber = HomeConfig2.getInstance().voiceCallNumber;
        String tipText = getString(R.string.get_call_text, phoneNumber);
        SpannableString tipSpan = new SpannableString(tipText);
        // Colours phoneNumber.length() characters starting at index 13 of the formatted tip text.
        tipSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_kaihu)), 13,
                phoneNumber.length() + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        KaihuUiUtil.showDialog(getContext(), "\u6765\u7535\u63d0\u793a", null, null, tipSpan, true,
                new KaihuUiUtil.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface) {
                        // Confirming resets the countdown to voiceCountdownTotal, hides the retry
                        // link, starts the ticks at once with handler.post and then requests the
                        // voice code; a failure of that request is not shown.
                        countdown = voiceCountdownTotal;
                        voiceTipLeft.setText(getString(R.string.home_tip_text2, Integer.valueOf(countdown)));
                        voiceTipRight.setVisibility(View.GONE);
                        handler.post(voiceCountdownRunnable);
                        voiceRequestId = kaihuApi.requestVoiceCode(baseUrl, getPhone()).id;
                        dialogInterface.dismiss();
                    }
                });
    }

    private void initBottomTabs() {
        bottomTabs = new FuncTabView(activity);
        // The tab strip is 55 dp high with no top margin; its items come from getFuncItems(0, 9).
        bottomTabs.setmHeightForViewPager(DensityUtil.dip2px(55.0F));
        bottomTabs.setmTopMarginForViewPager(0);
        bottomTabs.setData(FuncConfig.getInstance().getFuncItems(0, 9));
        bottomLayout.addView(bottomTabs);
    }

    private void initAdLayout() {
        FuncTabView adView = new FuncTabView(activity);
        adView.removeAllViews();
        adView.setData(FuncConfig.getInstance().getAdItems());
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adLayout.addView(adView);
    }

    /**
     * With saved accounts and no initial account, the first saved account is written only into an
     * empty field, and the field is made non-focusable. onResume turns focusability back on, but a
     * call from the WebView's onPageFinished leaves it off. The dropdown arrow is shown unless
     * this is a timeout or forced login; with no saved or initial account it is hidden.
     */
    private void prefillAccount() {
        String[] funcIds = TradeLocalManager.getTradeFuncNumberArray(activity);
        if (funcIds != null && funcIds.length > 0 && TextUtils.isEmpty(initialFuncId)) {
            funcIdList = Arrays.asList(funcIds);
            funcId = funcIds[0];
            if (accountEdit.getText().length() == 0) {
                accountEdit.setFocusable(false);
                accountEdit.setFocusableInTouchMode(false);
                accountEdit.setText(funcIds[0]);
                accountEdit.setSelection(accountEdit.getText().length());
                accountEdit.setTag(funcIds[0]);
                accountEdit.setDelIconVisible(false);
            }
            if (!isTimeout && !isForced) {
                triangleLayout.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(initialFuncId)) {
            funcId = initialFuncId;
            accountEdit.setText(initialFuncId);
            accountEdit.setSelection(accountEdit.getText().length());
            accountEdit.setTag(initialFuncId);
            accountEdit.setDelIconVisible(false);
            if (!isTimeout && !isForced) {
                triangleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            triangleLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showAccountPopup(final View anchor) {
        if (accountPopup == null) {
            // Built once on first use and bound to that anchor. On dismiss, unless a delete is in
            // progress, the account in the anchor's tag becomes funcId and the field text. The
            // delete callback removes the user, clears the field if it held that account, and
            // hides the arrow when no saved accounts remain.
            accountPopup = new AccountPopup(activity, anchor, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    animateArrow(false);
                    if (!accountPopup.isDeleting()) {
                        popupShowing = false;
                    }
                    if (anchor.getTag() != null && !accountPopup.isDeleting()) {
                        funcId = (String) anchor.getTag();
                        ((EditText) anchor).setText(funcId);
                        ((EditText) anchor).setSelection(((EditText) anchor).getText().length());
                    }
                }
            }, new AccountPopup.OnDeleteListener() {
                @Override
                public void onClick(User user) {
                    userListHelper.removeUser(user);
                    String account = accountEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(account) && user != null && !TextUtils.isEmpty(user.getUserId())
                            && account.equals(user.getUserId())) {
                        accountEdit.setText("");
                    }
                    String[] funcIds = TradeLocalManager.getTradeFuncNumberArray(activity);
                    if (funcIds == null || funcIds.length == 0) {
                        triangleLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        accountPopup.show();
        animateArrow(true);
    }

    private void dismissAccountPopup() {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * The delete icon is shown only on the focused field, and only when it has text. The first
     * focus on the account field, with no initial account, clears its text, tag and funcId once so
     * a new account can be typed. Focus on the password hides the system keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int viewId = view.getId();
        if (viewId == R.id.account_tv) {
            if (hasFocus) {
                if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                    accountEdit.setDelIconVisible(true);
                }
                passwordEdit.setDelIconVisible(false);
                if (TextUtils.isEmpty(initialFuncId) && !accountFocusCleared) {
                    accountFocusCleared = Boolean.TRUE;
                    accountEdit.setText("");
                    accountEdit.setTag(null);
                    funcId = null;
                }
            }
        } else if (viewId == R.id.password_tv) {
            Logger.d(TAG, "password_tv hasFocus:" + hasFocus);
            if (hasFocus) {
                accountEdit.setDelIconVisible(false);
                if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordEdit.setDelIconVisible(true);
                }
                hideSoftInput();
            }
        }
    }

    private void checkLoginInputs() {
        String smsCode = getSmsCode();
        String imageCode = getImageCode();
        boolean isImageCodeValid = (imageCodeLayout.getVisibility() == View.GONE) || !TextUtils.isEmpty(imageCode) && imageCode.length() == 4;
        if (isPhoneValid() && smsCode != null && smsCode.length() == 6 && isImageCodeValid) {
        }
    }

    /**
     * The phone number and SMS code are sent with "Android" and the device id; the 22003 reply
     * leads to account selection or an error.
     */
    private void loginByPhone() {
        pendingPhone = getPhone();
        closeKeyboards();
        showLoadingDialog();
        loginRequestId = kaihuApi.login(baseUrl, getPhone(), getSmsCode(), "Android", KaihuUiUtil.getDeviceId(contextField), "  ").id;
    }

    private void openForgetPassword() {
        Intent intent = ModuleRouter.route(H5Module.class).createIntent(activity);
        intent.putExtra("url", HomeConfig2.getInstance().forgetPasswordUrl);
        intent.putExtra("isdisplayfuncid", false);
        activity.startActivity(intent);
    }

    private void openWebLogin() {
        Intent intent = ModuleRouter.route(H5Module.class).createIntent(activity);
        String loginInfo = TradeConfigStore.getLoginInfo(AppContext.getAppContext());
        String webLoginUrl = HomeConfig2.getInstance().webLoginUrl;
        // When stored login info exists, "#<info>/<current millis>" is added to the web-login URL,
        // so each opening carries a different timestamp.
        intent.putExtra("url", !TextUtils.isEmpty(loginInfo) ? webLoginUrl + "#" + loginInfo + "/" + System.currentTimeMillis() : webLoginUrl);
        intent.putExtra("rightbtn", "\u5237\u65b0");
        intent.putExtra("TRADE_TITLE", activity.getResources().getString(R.string.login_forget_txpassword));
        intent.putExtra("isdisplayfuncid", false);
        activity.startActivity(intent);
    }

    private void openFindAccount() {
        Intent intent = new Intent();
        // The activity is started by class name with ENTRY_KEY 1, so a rename of that class is not
        // caught at compile time.
        intent.setClassName(activity, "com.elveza.android.kaihu.activity.KaihuFrameActivity");
        intent.putExtra("ENTRY_KEY", 1);
        activity.startActivity(intent);
    }

    private void updateTimeoutDisplay(String account) {
        String[] onlineTimes = activity.getResources().getStringArray(R.array.trade_online_times);
        int position = TradeLocalManager.getTradeOnlineTimePosition(activity, account);
        Logger.d(TAG, "resetDisplayTimeout=" + account + ">>>>pos=" + position);
        // The text and the tag are set only when the saved position is within the array; setting
        // both keeps the shown choice and the saved index in step.
        if (onlineTimes.length > position) {
            onlineTimeoutView.setText(onlineTimes[position]);
            onlineTimeoutView.setTag(Integer.valueOf(position));
        }
    }

    private void selectAccount(int index) {
        // An index outside the saved list is ignored and the field is left as it was.
        if (funcIdList != null && funcIdList.size() > index) {
            funcId = funcIdList.get(index);
            accountEdit.setText(funcIdList.get(index));
            accountEdit.setSelection(accountEdit.getText().length());
            accountEdit.setTag(funcIdList.get(index));
            accountEdit.setDelIconVisible(false);
        }
    }

    /**
     * True only in phone mode while the VerifyDialog is showing; account-mode errors therefore
     * never change failCount.
     */
    private boolean isVerifyDialogShowing() {
        return !accountMode && null != verifyDialog && verifyDialog.isShowing();
    }

    @Override
    public void onErrorTip(String errorMsg) {
        super.onErrorTip(errorMsg);
        // 验证弹框显示时累计失败次数，达到5次后关闭弹框
        if (isVerifyDialogShowing()) {
            // For example, the fifth error tip while the dialog is open brings failCount to 5,
            // which closes the dialog and any open account picker.
            failCount++;
            if (failCount >= 5) {
                dismissVerifyDialog();
            }
        }
    }

    private void dismissVerifyDialog() {
        if (isVerifyDialogShowing()) {
            verifyDialog.dismiss();
            if (accountPicker != null && accountPicker.isShowing()) {
                accountPicker.dismiss();
                accountPicker = null;
            }
        }
    }

    @Override
    public void finishWithResult() {
        super.finishWithResult();

        dismissVerifyDialog();

        // With no choice made in the selector, position 3 is saved for the account that logged in.
        // Timeout, forced and account-screen callers get their arguments back with loginflag=true,
        // and all others get RESULT_OK without data.
        int timeout = onlineTimeoutView.getTag() == null ? 3 : (Integer) onlineTimeoutView.getTag();
        TradeLocalManager.saveTradeOnlineTimePosition(getActivity(), loginAccount, timeout);
        if (isTimeout || isForced || isFromTradeAccount) {
            Intent it = new Intent();
            it.putExtras(getArguments());
            it.putExtra("loginflag", true);
            getActivity().setResult(Activity.RESULT_OK, it);
        } else {
            getActivity().setResult(Activity.RESULT_OK, null);
        }
        getActivity().finish();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == Boolean.FALSE) {
            try {
                // With no focused view, getCurrentFocus returns null and the call on it throws;
                // the catch turns that case into a printed stack trace.
                View view = activity.getCurrentFocus();
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "on hidden change!!!");
        }
    }

    /**
     * Turns the arrow 180 degrees about its centre in 300 ms. At the end the animation is cleared
     * and the up or down image set, so the resting state comes from the image and not from the
     * fill-after transform.
     */
    private void animateArrow(final boolean b) {
        RotateAnimation an = null;
        if (b) {
            an = new RotateAnimation(0, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            an = new RotateAnimation(0, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                triangleIcon.clearAnimation();
                triangleIcon.setImageResource(b ? R.drawable.login_icon_account_up : R.drawable.login_icon_account_down);
            }
        });
        an.setFillAfter(true);
        triangleIcon.startAnimation(an);
    }

    private void animateRefreshIcon(final View view, final boolean b) {
        if (view == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pivot is taken from the view's current size inside the UI-thread runnable. b
                // false turns 0 to 180 degrees and b true turns 180 to 360.
                float pivotX = view.getWidth() / 2f;
                float pivotY = view.getHeight() / 2f;
                RotateAnimation an = null;
                if (b) {
                    an = new RotateAnimation(180f, 360f, pivotX, pivotY);
                } else {
                    an = new RotateAnimation(0, 180f, pivotX, pivotY);
                }
                an.setDuration(300);
                an.setFillAfter(true);
                view.clearAnimation();
                view.startAnimation(an);
            }
        });
    }

    private void showToastById(int stringId) {
        try {
            // Any failure to resolve the string id is caught and printed, and no dialog appears.
            String message = activity.getResources().getString(stringId);
            showToastDialog(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToastDialog(String message) {
        // One dialog field is shared, so any dialog already showing is closed before a new one is
        // built; only the latest message remains on screen.
        if (null != dialog) {
            dialog.dismiss();
        }
        String title = activity.getResources().getString(R.string.trade_dailog_title);
        String btnText = "\u786e\u5b9a";
        dialog = DialogUtils.createAlertDialog(activity, title, message, btnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showNewStockDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
        // Uses the inflater kept in onCreateView. OK only closes the dialog. Cancel opens account
        // opening with the configured URL behind the scheme prefix, or the fallback. Back finishes
        // the whole activity.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ui_newstock_apply_dialog, null);
        Button btnOk = (Button) layout.findViewById(R.id.CustomDlgButtonOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) layout.findViewById(R.id.CustomDlgButtonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String kaihuUrl = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                if (TextUtils.isEmpty(kaihuUrl)) {
                    AccountCipher.openScheme("dfcft://kaihu?url=http%3A%2F%2Fstats.example%2F11071");
                } else {
                    AccountCipher.openScheme("dfcft://kaihu?url=" + kaihuUrl);
                }
            }
        });

        Button btnBack = (Button) layout.findViewById(R.id.CustomDlgButtonBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        dialog = DialogUtils.createViewDialogDefault(activity, layout);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only accountEdit registers this fragment as a TextWatcher, so the start offset always
        // describes edits to the account field.
        textChangeStart = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChangeStart = start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A start of 0 means the edit began at the first character, as when setText replaces the
        // whole text, and then a non-empty funcId is preferred over the field text. Typing later
        // in the text uses the trimmed field. Once there are 11 or more characters, the saved
        // online time for that account is shown.
        if (textChangeStart == 0) {
            accountNumber = funcId != null && !funcId.equals("") ? funcId : accountEdit.getText().toString().trim();
        } else {
            accountNumber = accountEdit.getText().toString().trim();
        }
        if (accountEdit.getText().length() >= 11) {
            updateTimeoutDisplay(accountNumber);
        }
    }

    private void preloadTradeWebView() {
        // Runs only until a load has finished once; onPageFinished saves that flag and fills in
        // the account again. The WebView is never added to a layout; it only loads the page in the
        // background and is destroyed in onDestroy.
        if (!TradeLocalManager.isLoadingWebView(activity)) {
            tradeWebView = new WebView(activity);
            tradeWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            tradeWebView.getSettings().setBuiltInZoomControls(true);
            tradeWebView.getSettings().setSupportZoom(false);
            tradeWebView.getSettings().setUseWideViewPort(true);
            tradeWebView.getSettings().setLoadWithOverviewMode(true);
            tradeWebView.getSettings().setAllowFileAccess(true);

            tradeWebView.getSettings().setDatabaseEnabled(true);
            String dir = AppContext.getAppContext().getDir("database", 0).getPath();
            tradeWebView.getSettings().setDatabasePath(dir);
            tradeWebView.getSettings().setDomStorageEnabled(true);
            tradeWebView.getSettings().setGeolocationEnabled(true);
            if (Build.VERSION.SDK_INT >= 21) {
                tradeWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // Any exception from the cache settings is printed, and setting up the client and the
            // page load still continue.
            try {
                tradeWebView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
                String appDir = AppContext.getAppContext().getDir("cache", 0).getPath();
                tradeWebView.getSettings().setAppCachePath(appDir);
                tradeWebView.getSettings().setAppCacheEnabled(true);
                tradeWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tradeWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Logger.e(TAG, "onPageFinished");
                    prefillAccount();
                    TradeLocalManager.saveLoadingWebView(activity);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            tradeWebView.loadUrl("https://trade.example/LogIn/TransitSelect");
        }
    }

    @Override
    public boolean onBackPressed() {
        // While either custom keyboard is showing, back closes both keyboards and consumes the
        // press; only then does back reach the parent.
        if (accountEdit.isKeyboardShowing() || passwordEdit.isKeyboardShowing()) {// if the keyboard is visible,just close it
            accountEdit.hideKeyboard();
            passwordEdit.hideKeyboard();
            return true;
        }
        return super.onBackPressed();
    }
}
