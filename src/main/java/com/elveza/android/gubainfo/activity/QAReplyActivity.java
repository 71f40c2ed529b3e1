/*
 * Lets a user write and submit an answer to a question, then hands the server's response back to
 * the screen that opened it. getIntentData reads the question, API and stock extras, and initView
 * uses them with remote config for length limits, the hint and the restored draft. The user can
 * insert emoticon image spans and @mentions. A publish tap passes login, nickname and real-name
 * checks before sendReply gathers the mentioned user ids and sends them through WenDaReplyManager.
 * replyHandler returns the JSON through setResult and finishes. Backing out stores one unsent
 * draft in prefs, and the keyboard and emoticon panel switch using soft-input modes and a delayed
 * runnable.
 */
package com.elveza.android.gubainfo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.manager.FaceDataManager;
import com.elveza.android.gubainfo.manager.ModifyNameManager;
import com.elveza.android.gubainfo.manager.WenDaReplyManager;
import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubainfo.text.editfilter.impl.QAReplyInputFilter;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.ui.FaceView;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubainfo.ui.QAReplyInputView;
import com.elveza.android.gubainfo.util.DialogUtil;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.KeyboardUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.StringUtils;
import com.elveza.config.GubaConfig;
import com.elveza.home.bean.QAConfigData;
import com.elveza.home.config.RemoteConfigManager;

/**
 * 功能：问答回复..
 */
public class QAReplyActivity extends HttpListenerActivity {

    private GTitleBar titleBar;
    private EditText editContent;
    /**
     * Question text shown above the editor; the view is hidden when this is empty.
     */
    private String summary;
    private String stockCode;
    /**
     * Not used here except to be echoed back in the result intent, so the caller can tell which
     * callback the response belongs to.
     */
    private String callbackname;
    private String questionId;
    private TextView textQuestion;
    private String api;
    /**
     * Read from the intent and turned into forwardType (1 or 0) in initView.
     */
    private boolean isToDiscuss = false;
    private int forwardType = 0;
    /**
     * Publish threshold checked in afterTextChanged. It stays 0 without remote config, so any
     * length enables the button.
     */
    private int answerWordsMin = 0;
    /**
     * When above 0 it becomes a LengthFilter cap on the editor.
     */
    private int answerWordsMax = 0;
    /**
     * The account UID when logged in, else the string from frg_personal_unload; it is sent with
     * the reply.
     */
    private String userId;
    private String hintText;
    private QAReplyInputView qaReplyInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras must be read before initView, which uses summary, questionId and
        // isToDiscuss. setListener must follow initView, because qaReplyInputView is looked up
        // there.
        getIntentData();
        setContentView(R.layout.activity_qa_reply);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        setListener();
        initKeyborad();
    }

    private void setListener() {
        qaReplyInputView.setOnBtnAtClickListener(onBtnAtClickListener);
        qaReplyInputView.setOnBtnFaceClickListener(onBtnFaceClickListener);
        qaReplyInputView.setOnItemFaceClickListener(itemFaceClickListener);
        qaReplyInputView.setPublishClickListener(onPublishClickListener);
    }

    /**
     * Set in sendReply and cleared in replyHandler; publish taps do nothing while it is true.
     */
    private boolean isSending = false;
    /**
     * Main-looper handler used only to post and cancel mHideFaceRunnable; it adds no message
     * handling of its own.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * 回复时的handler
     */
    private Handler replyHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Cleared before the null check, so publishing is possible again even when no bundle
            // arrives; in that case the screen stays open.
            isSending = false;
            Bundle bundle = (Bundle) msg.obj;
            if (bundle != null) {
                String respJson = bundle.getString("respJson");
                DialogUtil.closeToastDialog();
                Intent intent = new Intent();
                intent.putExtra("callbackname", callbackname);
                intent.putExtra("respJson", respJson);
                QAReplyActivity.this.setResult(Activity.RESULT_OK, intent);
                // Removes whichever draft is stored, even one saved for another question, since
                // only one draft slot exists.
                if (PrefsUtil.hasKey("QAReplyQuestionId") && PrefsUtil.hasKey("QAReplyContent")) {
                    PrefsUtil.remove("QAReplyQuestionId");
                    PrefsUtil.remove("QAReplyContent");
                }
                // The isFinishing guard avoids finishing twice; the real-name always-check flag is
                // set only on this path.
                if (!isFinishing()) {
                    finish();
                    RealNameAuthHelper.setAlwaysCheck(true);
                }
            }
        }
    };

    /**
     * Returns with a toast when offline, before the loading dialog is shown or isSending is set,
     * so nothing is left to undo.
     */
    private void sendReply() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, R.string.ac_post_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.loadingDialog(this, null, getString(R.string.ac_replydialog_sending));
        isSending = true;
        String content = getContent();
        // Becomes a comma-joined list of mentioned user ids, or stays "" when there are no
        // AtReplaceSpans or none decode.
        String atuserids = "";
        AtReplaceSpan[] ats = getEditText().getEditableText().getSpans(0, getEditText().length(), AtReplaceSpan.class);
        if (ats.length > 0) {
            String s = "";
            for (int k = 0; k < ats.length; k++) {
                AtReplaceSpan at = ats[k];
                int start = getEditText().getEditableText().getSpanStart(at);
                int end = getEditText().getEditableText().getSpanEnd(at);
                // Each mention span's covered text is decoded back into a user id, and empty
                // results are skipped.
                String atUserId = AtUserTextHandler.decodeUserId(getEditText().getEditableText().toString().substring(start, end));
                if (!TextUtils.isEmpty(atUserId)) {
                    s += "," + atUserId;
                }
            }
            // s is built with a leading comma, e.g. ",12,34"; substring(1) gives "12,34".
            if (!TextUtils.isEmpty(s)) {
                atuserids = s.substring(1);
            } else {
                atuserids = s;
            }
        }
        // Logs the reply event against the publish button with the question id.
        EMLogEvent.w(qaReplyInputView.findViewById(R.id.btn_publish), "wenda.dating.reply", questionId);
        WenDaReplyManager.getInatance(api, stockCode, atuserids, forwardType, userId, questionId, content).send(replyHandler);
    }


    /**
     * keyboard
     */
    private int mKeyboardHeight;

    private void initKeyborad() {
        // Starts from the stored keyboard height. The listener's msg.what carries a newly measured
        // height, and it is saved only when it differs from the current one.
        mKeyboardHeight = KeyboardUtil.getKeyboardHeight(this);
        KeyboardUtil.registerKeyboardHeightListener(this, new Handler() {
            public void handleMessage(final Message msg) {
                if (msg.what != mKeyboardHeight) {
                    mKeyboardHeight = msg.what;
                    KeyboardUtil.saveKeyboardHeight(QAReplyActivity.this, msg.what);
                }
            }
        });
    }

    private void showFace() {
        // Cancels any pending hide from showKeyBoard, so a delayed runnable cannot collapse the
        // panel that is being shown.
        mHandler.removeCallbacks(mHideFaceRunnable);
        // ADJUST_NOTHING stops the window resizing while the keyboard hides, so the panel takes
        // the keyboard's space without the layout jumping.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }
        if (mKeyboardHeight > 100) {
            qaReplyInputView.setFaceViewHeight(mKeyboardHeight);
        }
        qaReplyInputView.showFace();
    }

    private void showKeyBoard() {
        // Places the placeholder first, so the bottom area already has the keyboard's height when
        // the soft input appears.
        preShowKeyBoard();
        if (inputMethodManager != null) {
            getEditText().requestFocus();
            inputMethodManager.showSoftInput(getEditText(), 0);
        }
    }

    private EditText getEditText() {
        return editContent;
    }

    private void preShowKeyBoard() {
        // When no emoticon panel is showing, a keyboard-high back view holds the space. Either
        // way, 500 ms later mHideFaceRunnable switches to ADJUST_RESIZE and hides the bottom area,
        // leaving the keyboard in its place.
        if (!qaReplyInputView.isFaceShown()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (mKeyboardHeight > 100) {
                qaReplyInputView.setKeyboardBackHeight(mKeyboardHeight);
            }
            qaReplyInputView.showKeyBoardBack();
        }
        mHandler.postDelayed(mHideFaceRunnable, 500);
    }

    private void initView() {
        titleBar = (GTitleBar) findViewById(R.id.title_qa_reply);
        titleBar.setActivity(this);
        titleBar.setTitleName("回答");
        titleBar.setRightButtonVisibility(View.GONE);
        titleBar.setLeftSpecialButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The title bar back button goes through cancelActivity, so a draft is saved there
                // too.
                cancelActivity();
            }
        });
        qaReplyInputView = (QAReplyInputView) findViewById(R.id.inputView_qa_reply);
        textQuestion = (TextView) findViewById(R.id.text_question);

        editContent = (EditText) findViewById(R.id.editContent);
        editContent.addTextChangedListener(textWatcher);
        editContent.setOnTouchListener(onTouchListener);
        // With null config the limits stay 0 and hintText stays null.
        QAConfigData qaConfigData = RemoteConfigManager.getInstance().getQaConfigData();
        if (qaConfigData != null) {
            answerWordsMin = qaConfigData.getAnswerWordsMin();
            answerWordsMax = qaConfigData.getAnswerWordsMax();
            hintText = "回答不能少于" + answerWordsMin + "个字";
        }
        editContent.setHint(hintText);
        if (StringUtils.isNotEmpty(summary)) {
            textQuestion.setVisibility(View.VISIBLE);
            textQuestion.setText(summary);
        } else {
            textQuestion.setVisibility(View.GONE);
        }

        // With no QA config, both limits stay 0 and hintText stays null. Any length then enables
        // publishing, and no length filter is added. LengthFilter counts UTF-16 chars, so a
        // span's text counts fully here.
        InputFilter[] filters = answerWordsMax > 0
                ? new InputFilter[]{new QAReplyInputFilter(), new InputFilter.LengthFilter(answerWordsMax)}
                : new InputFilter[]{new QAReplyInputFilter()};
        editContent.setFilters(filters);

        // 1 when isToDiscuss is true, else 0; sent with the reply.
        forwardType = isToDiscuss ? 1 : 0;
        // userId is set here and refreshed after a login through request 109,
        // and a logged-out user gets the placeholder string.
        userId = getUserId_2();

        //草稿
        if (StringUtils.isNotEmpty(questionId)) {
            // A draft is restored only when the stored question id and content are both non-empty
            // and the id equals this questionId. The filters are installed above first, so the
            // restored text also goes through them and is cut at answerWordsMax.
            if (PrefsUtil.hasKey("QAReplyQuestionId") && PrefsUtil.hasKey("QAReplyContent")) {
                String qid = PrefsUtil.getString("QAReplyQuestionId", "");
                String content = PrefsUtil.getString("QAReplyContent", "");
                if (StringUtils.isNotEmpty(qid) && StringUtils.isNotEmpty(content)) {
                    if (questionId.equals(qid)) {
                        setQALastReplyDraft(SpannableUtil.handQAText(content));
                    }
                }

            }
        }
    }

    /**
     * Saves a draft only when both the content and questionId are non-empty, replacing any earlier
     * draft. Only the plain text is stored, not the spans.
     */
    private void cancelActivity() {
        if (StringUtils.isNotEmpty(getContent()) && StringUtils.isNotEmpty(questionId)) {
            PrefsUtil.put("QAReplyQuestionId", questionId);
            PrefsUtil.put("QAReplyContent", getContent());
        }
        finish();
    }

    /**
     * Turns the editor text into bytes with the default charset and decodes them as UTF-8; on any
     * exception it returns null.
     */
    private String getContent() {
        String content = null;
        try {
            content = new String(editContent.getText().toString().getBytes(), "utf-8");
        } catch (Exception ignored) {
        }
        return content;
    }

    private void setQALastReplyDraft(CharSequence content) {
        editContent.setText(content);
        // Puts the cursor after the restored text.
        editContent.setSelection(content.length());
    }

    private void getIntentData() {
        // With no intent every extra stays null or false; note that stockCode comes from the
        // "stockCodeStr" key.
        Intent intent = getIntent();
        if (intent != null) {
            questionId = intent.getStringExtra("questionId");
            summary = intent.getStringExtra("summary");
            api = intent.getStringExtra("api");
            isToDiscuss = intent.getBooleanExtra("isToDiscuss", false);
            callbackname = intent.getStringExtra("callbackname");
            stockCode = intent.getStringExtra("stockCodeStr");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFinishing())
            return true;
        // Only the first back press is handled here. It closes the bottom panel if one is shown,
        // otherwise it saves the draft and leaves. Repeated back events and other keys go to
        // super, and while finishing every key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (qaReplyInputView.isBottomShown()) {
                qaReplyInputView.hideBottom();
            } else {
                cancelActivity();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 获取用户ID
     */
    private String getUserId_2() {
        // Falls back to a string resource when logged out, so userId is never null.
        return isLogin() ? AccountManager.AccountInfo.getUID() : getString(R.string.frg_personal_unload);
    }

    Runnable mHideFaceRunnable = new Runnable() {
        // Restores ADJUST_RESIZE and collapses the bottom area once the keyboard has had time to
        // appear.
        public void run() {
            QAReplyActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            qaReplyInputView.hideBottom();
        }
    };
    /**
     * Set in onCreate; the null checks in showFace and showKeyBoard guard its use.
     */
    InputMethodManager inputMethodManager;

    private FaceView.OnItemFaceClickListener itemFaceClickListener = new FaceView.OnItemFaceClickListener() {
        // Inserts the face code's text at the cursor with an ImageSpan over its whole length,
        // drawn as a FACE_SIZE square. The text stays in the editable, so getContent sends the
        // code text and afterTextChanged counts the face as 2.
        public void onItemClick(View view, Bitmap bitMap, String faceCode) {
            String text = FaceDataManager.getFaceText(faceCode);
            SpannableString spannableString = new SpannableString(text);
            Drawable drawable = new BitmapDrawable(bitMap);
            drawable.setBounds(0, 0, FaceDataManager.FACE_SIZE, FaceDataManager.FACE_SIZE);
            ImageSpan imageSpan = new ImageSpan(drawable);
            spannableString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getEditText().getText().insert(getEditText().getSelectionStart(), spannableString);
        }
    };


    /**
     * The checks run in order: empty content gives a toast, a send in progress is ignored, a
     * logged-out user gets the login dialog, and an invalid nickname gets the rename dialog.
     * Otherwise the real-name flow runs. sendReply is called directly only if beginAuthFlow
     * returns false; if it returns true, onDealBindPhoneLoginEvent may send later.
     */
    private View.OnClickListener onPublishClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String content = getContent();
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(QAReplyActivity.this, getString(R.string.ac_replydialog_reply_remind), Toast.LENGTH_SHORT).show();
            } else if (isSending) {
            } else if (openLoginDialog(QAReplyActivity.this)) {
                isNeedResumeSendReply = true;
            } else if (!DeviceInfo.isValidNickname(AccountManager.AccountInfo.getNickName())) {
                showChangeNameDialog();
            } else {
                if (BaseActivity.isLogin()) {
                    RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                    String scene = remoteConfigManager.getUserQaText();
                    int optType = GubaConfig.QARealNameOptType.get();
                    boolean isShowTip = RealNameAuthHelper.beginAuthFlow(QAReplyActivity.this, optType, scene, onDealBindPhoneLoginEvent);
                    if (!isShowTip) {
                        sendReply();
                    }
                }
            }
        }
    };

    /**
     * Closes the bottom panel and opens the mention picker with request 101; the result goes to
     * AtUserTextHandler in onActivityResult.
     */
    private View.OnClickListener onBtnAtClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            qaReplyInputView.hideBottom();
            Intent intent = new Intent(QAReplyActivity.this, GubaInfoSearchAtFollowActivity.class);
            startActivityForResult(intent, 101);
        }
    };
    private View.OnClickListener onBtnFaceClickListener = new View.OnClickListener() {
        // Toggles between the emoticon panel and the keyboard, so only one is shown at a time.
        public void onClick(View v) {
            // face and keyboard shows only one
            if (qaReplyInputView.isFaceShown()) {
                showKeyBoard();
            } else {
                showFace();
            }
        }
    };
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // On finger-up it restores ADJUST_RESIZE and hides the panel, so the keyboard opened by
        // the tap resizes the layout. Returning false lets the EditText still handle focus and the
        // cursor.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                QAReplyActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                qaReplyInputView.hideBottom();
            }
            return false;
        }
    };

    private boolean isNeedResumeSendReply = false;
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length check keeps charAt in range, e.g. after a deletion where start can equal
            // the length. Typing "@" at the end of "ab" gives start 2, count 1 and length 3, so
            // the picker opens with request 107 if the user is logged in. A pasted "@x" has count
            // 2 and does not open it.
            if (null != s && s.length() > start) {
                char pre = s.charAt(start);
                if ('@' == pre && count == 1) {
                    if (BaseActivity.isLogin()) {
                        Intent intent = new Intent(QAReplyActivity.this, GubaInfoSearchAtFollowActivity.class);
                        startActivityForResult(intent, 107);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = editContent.getText().toString().trim();
            int length = content.length();
            ImageSpan[] gs = editContent.getEditableText().getSpans(0, editContent.length(), ImageSpan.class);
            if (gs.length > 0) {
                for (int k = 0; k < gs.length; k++) {
                    ImageSpan span = gs[k];
                    int start = editContent.getEditableText().getSpanStart(span);
                    int end = editContent.getEditableText().getSpanEnd(span);
                    String spanTxt = editContent.getEditableText().subSequence(start, end).toString();
                    // Each ImageSpan (emoticon) counts as 2 characters, whatever the length of its
                    // underlying text. For example, if the trimmed text has 20 chars and one span
                    // covers 6, the count is 20 - 6 + 2 = 16. Span ranges come from the untrimmed
                    // text, while the starting length is trimmed.
                    length = length - spanTxt.length() + 2;
                }
            }
            // With answerWordsMin 0 the button is enabled even for empty text; the publish click
            // still rejects empty content.
            if (length >= answerWordsMin) {
                qaReplyInputView.setBtnPublishEnable();
            } else {
                qaReplyInputView.setBtnPublishUnable();
            }
        }

    };

    /**
     * Callback passed to beginAuthFlow; it sends only if the user is logged in when it fires.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (BaseActivity.isLogin()) {
                sendReply();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both RealNameAuthHelper and AtUserTextHandler whatever its request
        // code. Request 109 is the login screen opened by openLoginDialog; after a successful
        // login, userId is refreshed and the real-name gate runs again before sending.
        super.onActivityResult(requestCode, resultCode, data);
        RealNameAuthHelper.handleAuthResult(requestCode, onDealBindPhoneEvent);
        AtUserTextHandler.onActivityResult(requestCode, resultCode, data, getEditText());
        if (requestCode == 109) {
            if (BaseActivity.isLogin()) {
                userId = getUserId_2();
                RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                String scene = remoteConfigManager.getUserQaText();
                int optType = GubaConfig.QARealNameOptType.get();
                boolean isShowTip = RealNameAuthHelper.beginAuthFlow(QAReplyActivity.this, optType, scene,
                        onDealBindPhoneLoginEvent);
                if (!isShowTip) {
                    sendReply();
                }
            }
        }
    }

    /**
     * Passed to handleAuthResult; sends only once the user counts as a real-name user.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (RealNameAuthHelper.isRealNameUser()) {
                sendReply();
            }
        }
    };


    /**
     * "Save" checks the name first and then shows progress while ModifyNameManager runs. The
     * dialog is dismissed and the reply sent only when the result Bundle has isSuccess true;
     * otherwise only the progress is closed.
     */
    private void showChangeNameDialog() {
        View view = View.inflate(this, R.layout.dialog_gubainfo_modify_nickname, null);
        final EditText editText = (EditText) view.findViewById(R.id.nickname);
        AlertDialogUtils.buildViewDialog(this, "请设置昵称", "很遗憾，您尚未设置昵称，请设置昵称后才能继续发言。", view,
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface subDialog, final int which) {
                        subDialog.dismiss();
                    }
                }, null, null, "保存", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        String nickName = editText.getText().toString().trim();
                        if (checkNickName(nickName)) {
                            Toast.makeText(QAReplyActivity.this, "正在保存昵称", Toast.LENGTH_SHORT).show();
                            startProgress(0);
                            ModifyNameManager.getInstance(nickName).send(new Handler(Looper.getMainLooper()) {

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    closeProgress(0);
                                    Bundle obj = (Bundle) msg.obj;
                                    if (obj != null) {
                                        boolean isSuccess = obj.getBoolean("isSuccess");
                                        if (isSuccess) {
                                            dialog.dismiss();
                                            Toast.makeText(QAReplyActivity.this, "正在发帖", Toast.LENGTH_SHORT).show();
                                            sendReply();
                                        }
                                    }
                                }
                            });
                        }

                    }
                }).show();
    }


    /**
     * Shows the nickname rule toast when DeviceInfo rejects the name.
     */
    private boolean checkNickName(String name) {
        if (DeviceInfo.isValidNickname(name)) {
            return true;
        } else {
            Toast.makeText(this, R.string.nickname_rule, Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Returns false at once when logged in. Otherwise it shows the prompt and returns true;
     * choosing login opens the login module with BACK_TO_FLAG 2 and request 109, so the result
     * comes back to the calling activity's onActivityResult.
     */
    public static boolean openLoginDialog(final Activity activity) {
        if (!BaseActivity.isLogin()) {
            AlertDialogUtils.showAlertDialog(activity, null,
                    "温馨提示", "您尚未登录。为了营造更好的社区环境，您需要登录账号后才能发帖。",
                    "立即登录/注册", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface subDialog, final int which) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("BACK_TO_FLAG", 2);
                            ModuleRouter.open(activity, AppModuleConstants.LOGIN, "login", bundle, 109);
                        }
                    }, null, null, "取消", null);
            return true;
        }
        return false;
    }
}
