/*
 * Drives a form where the user enters a mobile number, an image code when the server asks for one,
 * and a six-digit SMS code, then either verifies the account by phone or binds the phone for
 * trading, as chosen by the tradebind flag read in onCreate. A tap on the send button first asks
 * the server whether an image code is needed, and the reply in complete either reveals the image
 * field or sends the SMS request at once; needImageCode carries that choice to the next tap.
 * Server replies reach complete and error and are matched against the stored request ids, so only
 * the latest request of each kind is acted on. A handler and countDownRunnable show the voice-call
 * tip and its countdown. Once READ_SMS is granted, an SMS helper posts received codes into the SMS
 * field through the same handler.
 */
package com.elveza.android.kaihu.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

import com.elveza.android.common.fragment.KaihuBaseFragment;
import com.elveza.android.kaihu.ui.MyEditTextView;
import com.elveza.android.kaihu.util.DisplayUtil;
import com.elveza.android.kaihu.util.KaihuErrorCode;
import com.elveza.android.kaihu.util.KaihuSmsHelper;
import com.elveza.android.kaihu.util.KaihuUiUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.kaihu.R;
import com.elveza.server.kaihu.event.KaihuEvent;
import com.elveza.trade.TradeConfigStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 找回资金账号 / 绑定手机号码：手机号码、图形验证码与短信验证码的校验界面
 */
public class FindAccountGetValCodeFragment extends KaihuBaseFragment {

    /**
     * Simple class name, used only as the log tag when the image-code check reply is logged in
     * complete.
     */
    private final String className  = this.getClass().getSimpleName();
    /**
     * 传递过来的参数为true，表示绑定手机号码
     */
    private boolean     tradeBind   = false;

    /**
     * 手机号码输入框
     * 图形验证码
     * 短信验证码
     */
    private MyEditTextView phoneInput, imageCodeInput, smsCodeInput;

    private Activity mActivity;

    /**
     * 语音验证码的提示文字
     */
    private TextView       getCallText;

    /**
     * 图形验证码的随机key
     */
    private String         yzmRandKey  = "";


    /**
     * 获取验证码的Id
     */
    private int            sendAuthCodeRequestId = -1;


    /**
     * 查询是否需要图形验证码的请求Id
     */
    private int            pvCodeRequestId = -1;

    /**
     * 重试次数
     */
    private int                  bindSmsRetryCount = 0;

    /**
     * 绑定手机号最大重试次数
     */
    private final int            max_bind_sms_retry_count = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode flag comes from the bundle stored under kaihu_para_key; without that bundle
        // tradeBind stays false and the screen runs as account recovery.
        Bundle bundle = (Bundle) getParameter("kaihu_para_key");
        if(bundle != null){
            tradeBind = bundle.getBoolean("tradebind");
        }

        // READ_SMS is requested here so the auto-fill receiver can be registered early; while the
        // permission is pending, onRequestPermissionsResult registers it instead.
        requestSmsPermission();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Dropping focus on each resume means the phone field's focus listener opens the keyboard
        // only once the field gains focus again.
        phoneInput.clearFocus();
    }



    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so countDownRunnable stops rescheduling itself after
        // the fragment is destroyed.
        if(handler != null && countDownRunnable != null){
            handler.removeCallbacks(countDownRunnable);
        }

        // Pairs with initSmsReceiver; the helper is released here whether or not the permission
        // was ever granted.
        unregisterSmsReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_account_get_val_code;
    }

    @Override
    protected void initView() {
        // One layout serves both modes; the title, the next-button action and the bind retry
        // counting are what differ.
        if(tradeBind){
            setTitleBarText("绑定手机号码");
        }else{
            setTitleBarText("找回资金账号");
        }
        setLeftAsBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null)
                    getActivity().finish();
            }
        });



        phoneInput = (MyEditTextView) mParentView.findViewById(R.id.view_phone_num);
        imageCodeInput = (MyEditTextView)mParentView.findViewById(R.id.view_img_val_code);


        // Tapping the text under the image fetches a fresh image, and buildImageCodeUrl also
        // replaces yzmRandKey, so the key later sent with the SMS request belongs to the image now
        // shown.
        imageCodeInput.getmRightImageView().setOnBottomTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCodeInput.loadImageCode(buildImageCodeUrl());
            }
        });

        imageCodeInput.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        smsCodeInput = (MyEditTextView)mParentView.findViewById(R.id.view_sms_val_code);


        phoneInput.getmEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The keyboard opens 300 ms after the phone field gains focus, posted on the
                    // main looper; losing focus does nothing here.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput();
                        }
                    },300);
                }

            }
        });

        phoneInput.initLabel(mContext, 90, getString(R.string.phone_num)).withTextSize(DisplayUtil.dip2px(mContext, 15))                                       //字号
        .withLabelGravity(Gravity.CENTER)
        .withHint(getString(R.string.phone_edit_hint))                        //提示语句
        .withNumberInput()
        .withInputGravity(Gravity.CENTER)
        .withHorizontalPadding(DisplayUtil.dip2px(mContext, 5))                                                   //左右padding
        .withSendCodeSize(DisplayUtil.dip2px(mContext, 115), DisplayUtil.dip2px(mContext, 28), DisplayUtil.dip2px(mContext,15))
        .withSendCodeButton(R.drawable.selector_find_account_send_auth_code, "获取验证码", new MyEditTextView.SendCodeClickListener() {

            @Override
            public void onClick() {
                showLoadingDialog();
                // needImageCode is true only after a check reply asked for an image code or after
                // a failed send, and then the SMS code is requested directly with the current key
                // and typed image code.
                if(needImageCode){
                    phoneInput.getText();
                    sendAuthCodeRequestId = mKaihuApi.sendAuthCode(mBaseUrl,
                            phoneInput.getText().toString(),buildSign(phoneInput.getText().toString()),
                            "","",yzmRandKey,imageCodeInput.getText().toString()).requestId;
                    // The button counts down from the moment of the request; if the request fails,
                    // error restores its original caption.
                    phoneInput.getSendAuthCodeView().startCountdown("重新获取");
                    // Cleared so the following tap starts again with a fresh check.
                    needImageCode = false;
                }else {
                    // Otherwise the server is first asked whether an image code is needed; its
                    // reply, handled in complete under type 22004, decides the next step.
                    pvCodeRequestId = mKaihuApi.checkNeedPvCode(mBaseUrl, phoneInput.getText()).requestId;
                }

            }
        }).getmEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the number restarts the flow: the image field and voice tip are
                // hidden, a queued tip message (what 1) and the countdown are cancelled, and the
                // next send tap checks again.
                phoneInput.getSendAuthCodeView().setEnabled(isAuthInputValid());
                imageCodeInput.setVisibility(View.GONE);
                homeTipLayout.setVisibility(View.GONE);
                handler.removeMessages(1);
                handler.removeCallbacks(countDownRunnable);
                needImageCode = false;
                updateNextButton();
            }
        });

        // The send button counts down authCodeDarationTime, 60 seconds, before it can be used
        // again.
        phoneInput.getSendAuthCodeView().setCountdownSeconds(authCodeDarationTime);


        imageCodeInput.initLabel(mContext, 90, getString(R.string.auth_code))
                .withTextSize(DisplayUtil.dip2px(mContext, 15))
                .withLabelGravity(Gravity.CENTER)
                .withHint(getString(R.string.image_code_edit_hint))
                .withHorizontalPadding(DisplayUtil.dip2px(mContext, 5))
                .withInputGravity(Gravity.CENTER).getmEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the image field re-evaluates the send button, which needs exactly four
                // characters while that field is visible.
                phoneInput.getSendAuthCodeView().setEnabled(isAuthInputValid());
                updateNextButton();
            }
        });

        // The six-character limit matches the exact length updateNextButton requires before
        // enabling the next button.
        smsCodeInput.initLabel(mContext, 90, getString(R.string.sms_auth_code))
                .withTextSize(DisplayUtil.dip2px(mContext, 15))
                .withLabelGravity(Gravity.CENTER)
                .withHint(getString(R.string.code_edit_hint))
                .withHorizontalPadding(DisplayUtil.dip2px(mContext, 5))
                .withNumberInput()
                .withMaxLength(6)
                .withInputGravity(Gravity.CENTER).getmEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();

            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tradeBind){
                    // In bind mode each bind request raises the counter; once it reaches
                    // max_bind_sms_retry_count, 3, a further tap skips the server and saves and
                    // broadcasts the number as a successful bind does in complete. For example,
                    // the first three taps send requests at counts 0, 1 and 2, and the fourth tap
                    // finds 3.
                    if(bindSmsRetryCount == max_bind_sms_retry_count){
                        //将手机号码存入交易中
                        TradeConfigStore.saveTradeMobileSecret(AppContext.getContext(),phoneInput.getText());
                        Intent intent = new Intent("com.elveza.trade.bindmobile.action");
                        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
                    }else{
                        showLoadingDialog();
                        //绑定手机
                        bindMobileRequestId = mKaihuApi.bindMobile(mBaseUrl,
                                phoneInput.getText(),smsCodeInput.getText().toString(),"4","Android",KaihuUiUtil.getDeviceInfo(mContext),"").requestId;
                        bindSmsRetryCount ++;
                    }
                }else{
                    showLoadingDialog();
                    // In recovery mode the number and SMS code are verified; a success reply of
                    // type 22003 opens the result screen with the accounts returned.
                    verifyAccountRequestId = mKaihuApi.verifyAccount(mBaseUrl,phoneInput.getText(),smsCodeInput.getText()
                            .toString(),"Android",  KaihuUiUtil.getDeviceInfo(mContext),"").requestId;
                }
            }
        });

        homeTipLayout = mParentView.findViewById(R.id.layout_kaihu_home_tip);
        getCallText = (TextView) mParentView.findViewById(R.id.text_home_get_call);
        String text = getString(R.string.get_call);
        SpannableString spannableString = new SpannableString(text);
        // The last five characters of the prompt are drawn red and underlined.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), text
                .length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), text.length() - 5,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getCallText.setText(spannableString);
        homeTipText = (TextView)mParentView.findViewById(R.id.text_home_tip);

        getCallText.setOnClickListener(getCalllistener);

        phoneInput.setInputText("");

    }
    /**
     * The send button needs a valid number, no running countdown, and an image code of exactly
     * four characters unless the image field is GONE, in which case the image part counts as
     * valid.
     */
    private boolean isAuthInputValid(){
        boolean imgValid = false;
        if(imageCodeInput.getVisibility() != View.GONE && imageCodeInput.getText().length() !=4){
            imgValid = false;
        }else{
            imgValid = true;
        }
        return isPhoneValid() && !phoneInput.getSendAuthCodeView().isCountingDown() && imgValid;
    }
    /**
     * Signs the send request with the lowercase hex MD5 of the number, a fixed literal and the day
     * of the month, so the value changes daily; it returns null when MD5 or UTF-8 is unavailable.
     */
    private String  buildSign(String mobileNum){
        String sign = null;
        // The day is not zero-padded: on the 5th the input ends in 5, on the 25th in 25.
        String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"";
        String sourceStr = mobileNum+"DFCFKH"+day;
        byte[] digest = null;
        MessageDigest messageDigest =null;
        try{
            messageDigest = MessageDigest.getInstance("MD5");
            digest = messageDigest.digest(sourceStr.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length*2);

            // Each byte is masked to 0-255 and written as two hex digits, padding values below
            // 0x10 with a zero; a byte of -1 becomes ff and 10 becomes 0a, giving 32 characters
            // for the 16-byte digest.
            for(byte b:digest){
                if((b&0xFF) < 0x10){
                    builder.append("0");
                }
                builder.append(Integer.toHexString(b&0xFF));
            }
            sign = builder.toString();
        }catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sign;
    }
    /**
     * Back closes the whole host activity, the same as the title-bar back button.
     */
    @Override
    public boolean onBackPressed() {
        if(getActivity() != null)
            getActivity().finish();
        return true;
    }

    /**
     * Message codes: what 0 shows msg.obj as a toast, what 1 reveals the voice-call tip, what 2
     * copies an SMS code from the SMS helper into the SMS field.
     */
    private Handler  handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){
                case 0:
                    KaihuUiUtil.showToast(mContext,(String)msg.obj);
                    break;
                case 1:
                    // Any running voice countdown is stopped before the tip is shown with empty
                    // text and the call link visible.
                    if(handler != null && countDownRunnable != null)
                        handler.removeCallbacks(countDownRunnable);
                    homeTipLayout.setVisibility(View.VISIBLE);
                    homeTipText.setText("");
                    getCallText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Bundle data = msg.getData();
                    String text = "";
                    // A missing write_code entry becomes an empty string, which clears the SMS
                    // field.
                    if(data != null){
                        text = data.getString("write_code");
                        if(text ==  null){
                            text = "";
                        }
                        smsCodeInput.setInputText(text);
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * The next button needs a valid number, an SMS code of exactly six characters, and the same
     * image-code rule as isAuthInputValid; the send-button countdown plays no part here.
     */
    private void updateNextButton() {
        String smsCode = smsCodeInput.getText();
        boolean imgValid = false;
        if(imageCodeInput.getVisibility() != View.GONE && imageCodeInput.getText().length() !=4){
            imgValid = false;
        }else{
            imgValid = true;
        }
        if (isPhoneValid() && smsCode != null && smsCode.length() == 6 && imgValid) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }
    /**
     * Accepts 11 digits starting with 1 whose second digit is 3 to 9; for example 13800000000
     * passes, while 12000000000 or a 10-digit number fails.
     */
    private  boolean isPhoneValid(){
        String phoneNum = phoneInput.getmEditText().getText().toString();
        if(phoneNum == null || !phoneNum.matches("^1[3-9][0-9]\\d{8}$")){
            return false;
        }
        return true;
    }

    /**
     * 语音验证码的倒计时时长（秒）
     */
    private int      voiceCountDownTime = 60;

    /**
     * 短信验证码的倒计时时长（秒）
     */
    private final  int  authCodeDarationTime = 60;
    /**
     * Seconds left in the voice countdown; set from voiceCountDownTime when a call is confirmed,
     * decremented by countDownRunnable and reset to 0 by resetInputs.
     */
    private int      countDownNum;

    /**
     * 找回资金账号请求的Id
     */
    private int verifyAccountRequestId = -1;

    /**
     * True while the next send tap should request the SMS code directly with the image code
     * instead of first checking whether one is needed.
     */
    private boolean needImageCode = false;

    /**
     * Id of the latest voice-call request, matched against error replies of type 22007.
     */
    private int checkRequestId = -1;

    /**
     * Id of the latest bind request, matched against replies of type 22005.
     */
    private int bindMobileRequestId  = -1;

    /**
     * Container for the voice-call tip; hidden whenever the number changes and shown by handler
     * message 1.
     */
    private View homeTipLayout;
    private TextView homeTipText;

    /**
     * 验证码发出后，显示语音验证码入口前的延时（秒）
     */
    private int voice_code_limit = 0;

    /**
     * 语音验证码倒计时
     */
    private final Runnable countDownRunnable = new Runnable() {
        // Each run shows the current count and reschedules itself one second later. Because of the
        // post-decrement, a start of 60 shows 60, 59 and so on down to 1, and the run that finds 0
        // waits one more second before restoring the call link with a retry caption.
        @Override
        public void run() {
            // Stops once the fragment is detached, since getResources needs an attached fragment.
            if(getActivity() == null) return;
            if(countDownNum > 0){
                homeTipText.setText(getResources().getString(R.string.home_tip_text2, countDownNum--));
                handler.postDelayed(this, 1000);
            }else{
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeTipText.setText("");
                        getCallText.setVisibility(View.VISIBLE);
                        // The red underline again covers the last five characters: this caption
                        // has nine, so the span runs from index 4 to 9.
                        String text = "重新获取语音验证码";
                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), text
                                .length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), text.length() - 5,
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getCallText.setText(spannableString);
                    }
                },1000);


            }
        }
    };
    /**
     * Opens a confirmation dialog naming the service number; confirming starts the countdown,
     * hides the call link and requests the voice call.
     */
    private View.OnClickListener getCalllistener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v == getCallText){
                String tel = HomeConfig2.getInstance().serviceTel;
                String text = getString(R.string.get_call_text, tel);
                SpannableString spannableString = new SpannableString(text);

                // Colors the service number blue counting from index 13 of the formatted text; for
                // an 11-character number the span runs from 13 to 24, end exclusive.
                spannableString.setSpan(new ForegroundColorSpan(getResources().
                                getColor(R.color.color_blue_kaihu)), 13, 13 + tel.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                KaihuUiUtil.showDialog(getContext(), "来电提示", null, null, spannableString, true, new KaihuUiUtil.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // The count is set and handler.post runs the first tick at once, so the
                        // countdown shows before the voice request returns.
                        countDownNum = voiceCountDownTime;
                        homeTipText.setText(getString(R.string.home_tip_text2,countDownNum));
                        getCallText.setVisibility(View.GONE);
                        handler.post(countDownRunnable);
                        // Only failures of this request are handled, in error under type 22007,
                        // where the countdown stops and the call link returns.
                        checkRequestId = mKaihuApi.requestVoiceCall(mBaseUrl,phoneInput.getText()).requestId;
                        dialog.dismiss();
                    }
                });
            }
        }
    };


    /**
     * 显示清零
     */
    private void resetInputs(){
        // Called on a page-timeout reply: all three fields are emptied and the voice count reset
        // to 0.
        phoneInput.setInputText("");
        imageCodeInput.setInputText("");
        smsCodeInput.setInputText("");
        countDownNum = 0;
    }

    @Override
    protected void complete(KaihuEvent response) {
        printEvent(response);
        // The loading dialog closes for every reply, before its request id is checked.
        hideLoadingDialog();
        switch (response.type){
            case 22002:
                // Comparing request ids ignores replies to earlier requests of the same kind.
                if (sendAuthCodeRequestId == response.requestId) {
                    KaihuUiUtil.showToast(mContext,"验证码已发出");
                    smsCodeInput.requestInputFocus();
                    if (response.extra != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> networkTime = (Map<String, String>) response.extra;
                        String value = networkTime.get("ShowVoiceCode");
                        if (value != null && value.equals("1")) {
                            // When the server sets ShowVoiceCode to 1, message 1 is queued after
                            // voice_code_limit seconds; with the field at 0 the delay is 0 ms and
                            // the tip appears at once. Editing the number removes the queued
                            // message.
                            handler.sendEmptyMessageDelayed(1,voice_code_limit*1000);
                        }
                    }
                }
                break;
            case 22003:
                if(verifyAccountRequestId == response.requestId){
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("BUNDLE_KEY_MOBILE",phoneInput.getText());
                    // response.data is handed on as the account list for the result screen,
                    // together with the number.
                    bundle.putParcelableArrayList("BUNDLE_KEY_FUND_CODE",(ArrayList)response.data);
                    openFragment(FindAccountSucFragment.class,bundle);
                }
                break;
            case 22004:{
                if(pvCodeRequestId == response.requestId){
                    Logger.info(className, "REQUEST_BZHALL_IS_NEED_PV_CODE");
                    // The key is cleared before either branch: the visible branch loads a new
                    // image, which sets a fresh key, while the hidden branch sends the SMS request
                    // with the empty key.
                    yzmRandKey = "";
                    // data is a Boolean saying whether an image code is required; true shows and
                    // clears the image field and sets needImageCode so the next tap sends the
                    // code.
                    if((Boolean)response.data){
                        imageCodeInput.setVisibility(View.VISIBLE);
                        imageCodeInput.setInputText("");
                        imageCodeInput.loadImageCode(buildImageCodeUrl());
                        needImageCode = true;
                    }else{
                        imageCodeInput.setVisibility(View.GONE);
                        showLoadingDialog();
                        sendAuthCodeRequestId = mKaihuApi.sendAuthCode(mBaseUrl,
                                phoneInput.getText().toString(),buildSign(phoneInput.getText().toString()),
                                "","",yzmRandKey,imageCodeInput.getText().toString()).requestId;
                        phoneInput.getSendAuthCodeView().startCountdown("重新获取");
                    }
                }
            }
                break;
            case 22005:{
                // A successful bind stores the number for trading and announces it by local
                // broadcast, the same steps the fourth bind tap takes without a request.
                if(bindMobileRequestId == response.requestId){
                    //将手机号码存入交易中
                    TradeConfigStore.saveTradeMobileSecret(AppContext.getContext(),phoneInput.getText());
                    Intent intent = new Intent("com.elveza.trade.bindmobile.action");
                    LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
                }
            }
            break;
            default:
                break;
        }

    }
    @Override
    protected void error(KaihuEvent response) {
        // The base class handles the error first; the checks below act only on replies to this
        // screen's latest requests.
        super.error(response);
        printEvent(response);
        switch (response.type) {
            case 22002:
                if (sendAuthCodeRequestId == response.requestId) {
                    // Every failed send restores the button so the user can try again at once.
                    phoneInput.getSendAuthCodeView().resetCountdown("获取验证码");
                    // The specific messages follow only when checkNetError, called with false,
                    // returns true.
                    if(checkNetError(response,false)){
                        if(response.errorCode == KaihuErrorCode.PAGE_TIMEOUT){
                            KaihuUiUtil.showToast(mContext, "页面超时");
                            resetInputs();
                        }else if(response.errorCode == KaihuErrorCode.VERCODE_ERROR_OR_TIMEOUT){
                            KaihuUiUtil.showToast(mContext, "图形验证码错误或超时");
                            // On a wrong or expired image code, a new image and key are loaded,
                            // the typed code is cleared, and needImageCode is set so the next tap
                            // resends with the new image.
                            imageCodeInput.loadImageCode(buildImageCodeUrl());
                            imageCodeInput.getmEditText().setText("");
                            needImageCode = true;
                        }else {
                            KaihuUiUtil.showToast(mContext,response.errorMsg);
                            // Other errors show the server message and also set needImageCode, so
                            // the next tap resends directly instead of checking again.
                            needImageCode = true;
                        }
                    }
                }
                break;
            case 22003:
               if(verifyAccountRequestId == response.requestId) {
                   checkNetError(response);
               }
                break;
            case 22004:
                if(pvCodeRequestId == response.requestId){
                    checkNetError(response);
                }
                break;
            case 22007:
                if(checkRequestId == response.requestId){
                    // When the voice call fails, the countdown stops, the tip text is cleared and
                    // the call link shows again.
                    handler.removeCallbacks(countDownRunnable);
                    homeTipText.setText("");
                    getCallText.setVisibility(View.VISIBLE);
                    checkNetError(response);
                }
                break;
            case 22005:
                if(bindMobileRequestId == response.requestId){
                    checkNetError(response);
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,  permissions, grantResults);
        // Request code 1 is the one requestSmsPermission uses; the receiver is registered only
        // when READ_SMS was granted.
        if (requestCode == 1) {
            if (permissions.length > 0 && Manifest.permission.READ_SMS.equals(permissions[0])) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSmsReceiver();
                }
            }
        }
    }


    private void requestSmsPermission(){
        if(getActivity() == null || getActivity().isFinishing())
            return;

        // Before API 23 the permission is granted at install time, so the receiver is registered
        // directly, as it is when the permission is already held.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS}, 1);
        }else{
            initSmsReceiver();
        }
    }


    private void initSmsReceiver(){
        // Codes are posted as handler message 2, so the SMS field is written on the handler's
        // thread; failed reads are dropped.
        KaihuSmsHelper.getInstance().initialize(mContext, new KaihuSmsHelper.SmsCodeListener() {
            @Override
            public void onCodeReceived(boolean getResult, String code) {
                if(getResult) {
                    Bundle bundle = new Bundle();
                    bundle.putString("write_code", code);
                    Message message = Message.obtain();
                    message.what = 2;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

            }
        });
    }

    private void unregisterSmsReceiver(){
        KaihuSmsHelper.getInstance().unRegist();
    }
    /**
     * Each call replaces yzmRandKey, so the key sent later with sendAuthCode belongs to the most
     * recently loaded image.
     */
    private String buildImageCodeUrl(){
        yzmRandKey = buildYzmRandKey();

        // The image URL is the base URL plus the image path, with the key as a query parameter.
        String imgUrl = mBaseUrl +"api/Addin/YZM?yzmRandKey="+yzmRandKey;
        Log.d(mLogTag, "获取图形验证码的URL：" + imgUrl);
        return imgUrl;
    }

    /**
     * The key joins Android, the OS release, the telephony device id and the current time in
     * milliseconds with underscores; the timestamp makes each new key differ from the one before.
     */
    private String buildYzmRandKey(){
        TelephonyManager tm = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneVersion = Build.VERSION.RELEASE;//手机系统版本号
        String deviceId = tm.getDeviceId(); //获取智能设备唯一编号

        String time = System.currentTimeMillis()+"";//获取当前时间
        String yzmRandKey = "Android"+"_"+phoneVersion+"_"+deviceId+"_"+time;
        Log.d(mLogTag, "yzmRandKey:" + yzmRandKey);
        return yzmRandKey;
    }
}
