/*
 * Hosts a reply editor in its own activity. It reads the reply target and any draft or preset text
 * from the launching intent, shows a GubaInfoCommentView with the keyboard raised, and sends the
 * text through one of three managers chosen by the intent. Publishing passes login, a valid
 * nickname and the RealNameAuthHelper flow in that order; login and auth results come back through
 * onActivityResult or the two SelfEventListener fields and resume sendReply. replyHandler receives
 * the result, clears isSending, keeps or drops drafts, broadcasts the outcome and finishes. Back
 * key, outside touch and the view's outside callback all leave through cancelActivity, which keeps
 * unsent text in preferences (isFromAskDM) or in the drafts database after confirmation.
 */
package com.elveza.android.gubainfo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.manager.AskDmManager;
import com.elveza.android.gubainfo.manager.GubaReplyCommonManager;
import com.elveza.android.gubainfo.manager.GubaReplyManager;
import com.elveza.android.gubainfo.manager.ModifyNameManager;
import com.elveza.android.gubainfo.model.GubaInfoResult;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.ReplyComment;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.ui.DoubleButtonView;
import com.elveza.android.gubainfo.ui.GubaInfoCommentView;
import com.elveza.android.gubainfo.util.DialogUtil;
import com.elveza.android.gubainfo.util.db.DraftsDataCache;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.KeyboardUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.StringUtils;
import com.elveza.config.GubaConfig;
import com.elveza.home.config.RemoteConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReplyDialogActivity extends HttpListenerActivity {

    /**
     * Intent extra keys read by getIntentData. A caller sets TAG_NEWSID or TAG_TID to pick the
     * reply route; leaving both empty selects the common path, which uses TAG_TTYPE and TAG_ID
     * instead.
     */
    public static final String TAG_NEWSID = "intent_newsid";
    public static final String TAG_TYPE = "intent_type";
    public static final String TAG_TTYPE = "intent_t_type";
    public static final String TAG_TID = "intent_tid";
    public static final String TAG_HID = "intent_hid";
    public static final String TAG_HINT_TEXT = "intent_hint_text";
    public static final String TAG_DRAFTS_DATA = "intent_draftsdata";
    public static final String TAG_IS_DRAFS = "intent_is_drafs";
    public static final String TAG_IS_REFER_CHECKED = "intent_is_refer_checked";
    public static final String TAG_IS_REFER_VISIBLE = "intent_is_refer_visible";
    public static final String TAG_ID = "intent_id";
    public static final String TAG_INSERT_TEXT = "intent_insert_text";
    public static final String TAG_PRE_TEXT = "intent_pre_text";

    /**
     * Preference keys that hold unsent isFromAskDM text and its stock code. initView restores the
     * text only when the saved code equals the code in the intent.
     */
    public static final String ASK_DM_STOCK_CODE = "AskDMStockCode";
    public static final String ASK_DM_CONTENT = "AskDMContent";

    /**
     * Post type values that setDraftsData writes into DraftsData; the common reply path writes 11
     * instead.
     */
    public static final int TYPE_POST_REPLY = 1;
    public static final int TYPE_POST_NEWS_REPLY = 3;

    /** 如果不是空,代表是回复 */
    private String newsid;
    /**
     * Sent along with newsid and stored as the draft type when a news reply is saved.
     */
    private String newsType;
    private String tid;
    private String hid;
    /**
     * Draft being edited when the editor is reopened from drafts. setDraftsData creates one if it
     * is null, and a positive id marks the cache row to delete after a successful send.
     */
    private DraftsData data;
    private boolean isDrafs;
    private boolean isReferChecked = false; // 是否勾选转投靠
    private boolean isReferVisible = true; // 是否显示转投靠
    private String hintText;
    private String userId;

    private ProgressDialog progressDialog;
    private GubaInfoCommentView mCommentView;
    /**
     * Set by sendReply once a request goes out and cleared by replyHandler on any result, so
     * publish taps are ignored while a request is pending.
     */
    private boolean isSending = false;
    private DraftsDataCache draftsDataCache;
    private InputMethodManager inputMethodManager;
    /**
     * Set when publishing hit the login prompt; onActivityResult for code 109 consumes it once, so
     * the reply is sent after login.
     */
    private boolean isNeedResumeSendReply = false;
    private String insertText; // 传入的文字
    /**
     * Reply type for the common path; a value of 9 also makes several listener callbacks log
     * events.
     */
    private int mType = 0;
    private String mPreText; //前面要传输的字符串
    private String mId;

    /**
     * Weak references to dialogs shown here, so destroyAllDialog can dismiss any still alive
     * without holding them in memory.
     */
    private ArrayList<WeakReference<Dialog>> mDilogList = new ArrayList<>();

    private int forwardType;
    private String stockCode;
    private String summary;
    private String api;
    private String questionId;
    private String at_follow = "";
    private String at_follow_id = "";
    private boolean isToDiscuss = false;
    private String callbackname;
    private boolean isFromAskDM = false;
    private String askDMStockCode;
    private String callback;
    private int answerWordsMin = 0;
    private int answerWordsMax = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntentData must run first, because the refer flags it sets are read just below and
        // its texts are read in initView.
        getIntentData();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mCommentView = new GubaInfoCommentView(this);
        // The check box is cleared unless the caller asked for it checked. When it is hidden it is
        // also forced off, so sendReply never passes true for a box the user could not see.
        if (!isReferChecked) {
            mCommentView.setChecked(false);
        }

        if (!isReferVisible) {
            mCommentView.setCheckBoxVisible(View.GONE);
            mCommentView.setChecked(false);
        }


        setContentView(mCommentView);

        // Opened here and closed in onDestroy; setDraftsData and replyHandler use it in between.
        draftsDataCache = new DraftsDataCache(this);
        initView();
        initKeyborad();

        // dispatchTouchEvent swallows all touches until this flag flips, 200 ms after creation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanTouch = true;
            }
        }, 200);
    }

    @Override
    public boolean isTranslucentSupport() {
        return false;
    }

    @SuppressWarnings("deprecation")
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            newsid = intent.getStringExtra(TAG_NEWSID);
            newsType = intent.getStringExtra(TAG_TYPE);
            tid = intent.getStringExtra(TAG_TID);
            hid = intent.getStringExtra(TAG_HID);
            hintText = intent.getStringExtra(TAG_HINT_TEXT);
            data = (DraftsData) intent.getSerializableExtra(TAG_DRAFTS_DATA);
            isDrafs = intent.getBooleanExtra(TAG_IS_DRAFS, false);
            isReferChecked = intent.getBooleanExtra(TAG_IS_REFER_CHECKED, false);
            isReferVisible = intent.getBooleanExtra(TAG_IS_REFER_VISIBLE, true);
            mId = intent.getStringExtra(TAG_ID);
            mType = intent.getIntExtra(TAG_TTYPE, 0);
            insertText = intent.getStringExtra(TAG_INSERT_TEXT);
            mPreText = intent.getStringExtra(TAG_PRE_TEXT);
            questionId = intent.getStringExtra("questionId");
            summary = intent.getStringExtra("summary");
            api = intent.getStringExtra("api");
            isToDiscuss = intent.getBooleanExtra("isToDiscuss", false);
            callbackname = intent.getStringExtra("callbackname");
            stockCode = intent.getStringExtra("stockCodeStr");
            isFromAskDM = intent.getBooleanExtra("isFromAskDM", false);
            askDMStockCode = intent.getStringExtra("AskDM-StockCode");
            callback = intent.getStringExtra("AskDM-callback");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Closes the drafts database, collapses the bottom panel, and dismisses the tracked
        // dialogs and the sending dialog.
        super.onDestroy();
        if (draftsDataCache != null) {
            draftsDataCache.close();
            draftsDataCache = null;
        }

        if (mCommentView != null) {
            mCommentView.hideBottom();
        }
        this.destroyAllDialog();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the auth helper first, which may call onDealBindPhoneEvent and so
        // send the reply.
        RealNameAuthHelper.handleAuthResult(requestCode, onDealBindPhoneEvent);
        // 101 and 107 are the @-user pickers started by onAtClicked and onAtInsert.
        if (requestCode == 101 || requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> nickNameMap = new HashMap<String, String>();
                String stirng = data.getStringExtra("AT_USER");
                // Collects the distinct texts of existing @ spans. Duplicates collapse, so @A, @A,
                // @B counts as 2.
                for(AtReplaceSpan span : mCommentView.getEditText().getEditableText().getSpans(0, mCommentView.getEditText().length(), AtReplaceSpan.class)){
                    int startIndex = mCommentView.getEditText().getEditableText().getSpanStart(span);
                    int endIndex = mCommentView.getEditText().getEditableText().getSpanEnd(span);
                    CharSequence temp = mCommentView.getEditText().getEditableText().subSequence(startIndex, endIndex);
                    nickNameMap.put(temp.toString(), temp.toString());
                }
                // With 3 or more distinct names, the picked name is inserted only if it is already
                // present. With @A, @B and @C in the text, picking A is inserted, while picking D
                // shows the limit toast.
                if(nickNameMap.size() >= 3){
                    if(nickNameMap.containsKey(stirng)){
                        AtUserTextHandler.onActivityResult(requestCode, resultCode, data, mCommentView.getEditText());
                    }else{
                        Toast.makeText(this, "最多只能@3个股友!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    AtUserTextHandler.onActivityResult(requestCode, resultCode, data, mCommentView.getEditText());
                }
            }
        } else if (requestCode == 109) {
            // 109 is the login request from openLoginDialog. The resume flag is read and cleared
            // first so a later result cannot send again. The nickname and auth checks from
            // publishing are then repeated, and the reply is sent directly only when beginAuthFlow
            // returns false.
            boolean resumeSend = isNeedResumeSendReply;
            isNeedResumeSendReply = false;
            if (isLogin() && resumeSend && StringUtils.isNotEmpty(mCommentView.getContent())) {
                if (!DeviceInfo.isValidNickname(AccountManager.currentUser.getNickName())) {
                    showChangeNameDialog();
                } else {
                    String tipMsg = RemoteConfigManager.getInstance().getReportPhoneText();
                    int authTipType = GubaConfig.isBindPhoneTipType.get();
                    if (!RealNameAuthHelper.beginAuthFlow(ReplyDialogActivity.this, authTipType, tipMsg, onDealBindPhoneLoginEvent)) {
                        sendReply();
                    }
                }
            }
        }
    }

    private int mKeyboardHeight;

    private void initKeyborad() {
        // Starts from the stored keyboard height. Each differing height reported in msg.what is
        // kept for showFace and saved for later launches.
        mKeyboardHeight = KeyboardUtil.getKeyboardHeight(this);
        KeyboardUtil.listenKeyboardHeight(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != mKeyboardHeight) {
                    mKeyboardHeight = msg.what;
                    KeyboardUtil.saveKeyboardHeight(ReplyDialogActivity.this, msg.what);
                }
            }
        });
        // Focus and the soft keyboard are requested 50 ms later through the main-looper handler
        // rather than immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null) {
                    mCommentView.etComment.requestFocus();
                    inputMethodManager.showSoftInput(mCommentView.etComment, 0);
                }
            }
        }, 50);
    }


    private void initView() {

        // For isFromAskDM, a saved draft is restored only when the intent has a stock code and
        // both preference keys hold non-empty values for that same code. Hint and insert texts are
        // not applied in this mode.
        if (isFromAskDM) {
            mCommentView.setAskDMView(isFromAskDM);
            if (StringUtils.isNotEmpty(askDMStockCode) && PrefsUtil.contains(ASK_DM_STOCK_CODE)
                    && PrefsUtil.contains(ASK_DM_CONTENT)) {
                String tmpStockCode = PrefsUtil.getString(ASK_DM_STOCK_CODE, "");
                String tmpContent = PrefsUtil.getString(ASK_DM_CONTENT, "");
                if (StringUtils.isNotEmpty(tmpStockCode) && StringUtils.isNotEmpty(tmpContent)) {
                    if (askDMStockCode.equals(tmpStockCode)) {
                        mCommentView.setAskDMDraft(tmpContent);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(hintText)) {
                mCommentView.insertHintText(hintText);
            }
            // A reopened draft with text takes precedence; TAG_INSERT_TEXT is used only otherwise.
            if (isDrafs && data != null && data.getText() != null) {
                mCommentView.insertText(data.getText());
            } else if (!TextUtils.isEmpty(insertText)) {
                mCommentView.insertText(insertText);
            }
        }

        mCommentView.setReplyListener(new GubaInfoCommentView.ReplyListener() {
            @Override
            public void onTransHomeClicked(CompoundButton compoundButton,
                                           boolean isChecked) {
                if (mType == 9) {
                    EMLogEvent.w(AppContext.getContext(), "tzzh.pinglun.tongshi");
                }
                // Checking the box while logged out opens the login prompt and reverts the check.
                if (isChecked && openLoginDialog(ReplyDialogActivity.this)) {
                    compoundButton.setChecked(false);
                }

            }

            // Checks run in this order: empty content, pending send, login, nickname, then the
            // auth flow. Only the last step reaches sendReply. A logged-out user gets
            // isNeedResumeSendReply set, so the code 109 result finishes the send.
            @Override
            public void onPublishClicked() {
                if (mType == 9) {
                    EMLogEvent.w(AppContext.getContext(), "tzzh.pinglun.release");
                }
                if (!TextUtils.isEmpty(newsid)) {
                    EMLogEvent.w(ReplyDialogActivity.this,"news.tbar.fabiao");
                }
                if (StringUtils.isEmpty(mCommentView.getContent())) {
                    Toast.makeText(ReplyDialogActivity.this, getString(R.string.ac_replydialog_reply_remind), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!isSending) {
                        if (openLoginDialog(ReplyDialogActivity.this)) {
                            isNeedResumeSendReply = true;
                        } else {
                            if (!DeviceInfo
                                    .isValidNickname(AccountManager.currentUser.getNickName()))
                                showChangeNameDialog();
                            else {
                                if(isLogin()){
                                    String tipMsg = RemoteConfigManager.getInstance().getReportPhoneText();
                                    int authTipType = GubaConfig.isBindPhoneTipType.get();
                                    // When beginAuthFlow returns true nothing is sent here; the
                                    // passed onDealBindPhoneLoginEvent sends later if the user is
                                    // logged in.
                                    if (!RealNameAuthHelper.beginAuthFlow(ReplyDialogActivity.this, authTipType, tipMsg, onDealBindPhoneLoginEvent)) {
                                        sendReply();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDollarClicked() {

            }

            @Override
            public void onAtClicked() {
                if (mType == 9) {
                    EMLogEvent.w(AppContext.getContext(), "tzzh.pinglun.at");
                }
                startActivityForResult(new Intent(ReplyDialogActivity.this, GubaInfoSearchAtFollowActivity.class),
                        101);
            }

            @Override
            public void onFaceClicked() {

                if (mType == 9) {
                    EMLogEvent.w(AppContext.getContext(), "tzzh.pinglun.express");
                }

                // The face button toggles: with the face panel open it brings back the keyboard,
                // otherwise it swaps the keyboard for the face panel.
                if (mCommentView.isFaceShowing()) {
                    showKeyBoard();
                } else {
                    showFace();
                }
            }

            @Override
            public void onEdtClicked() {
                // Tapping the editor schedules the face panel to hide 500 ms later, as the
                // keyboard comes up.
                preShowKeyBoard();
            }

            @Override
            public void onOutSideClicked() {
                cancelActivity();
            }

            @Override
            public void onAtInsert() {
                // Typing @ opens the picker with code 107, except in isFromAskDM mode.
                if (!isFromAskDM) {
                    startActivityForResult(new Intent(ReplyDialogActivity.this, GubaInfoSearchAtFollowActivity.class),
                            107);
                }
            }
        });
    }

    protected void sendReply() {
        // With no network only a toast is shown and isSending stays false. Otherwise a loading
        // dialog appears and mPreText is prepended, so "A" and "B" send "AB". A manager is then
        // chosen: isFromAskDM first, then the common path when both tid and newsid are empty, else
        // the news or post path. All of them report to replyHandler.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(ReplyDialogActivity.this, R.string.ac_post_net_error, Toast.LENGTH_SHORT).show();
        } else {
            DialogUtil.loadingDialog(this, null, getString(R.string.ac_replydialog_sending));
            isSending = true;
            String content = mCommentView.getContent();
            if (!TextUtils.isEmpty(mPreText)) {
                content = mPreText + content;
            }

            if (isFromAskDM) {
                AskDmManager.getInatance(askDMStockCode, content, null).send(replyHandler);
            } else if (isCommonReply()) {
                GubaReplyCommonManager.getInatance(mType, mId, 0, hid, content, mCommentView
                        .isChecked()).send(replyHandler);
            } else {
                GubaReplyManager.getInatance(newsid, newsType, tid, hid, content, mCommentView
                        .isChecked()).send(replyHandler);
            }
        }
    }

    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // isSending is cleared before the bundle is checked. With a null bundle no dialog is
            // closed and the activity stays open.
            isSending = false;
            Bundle bundle = (Bundle) msg.obj;
            if (isFromAskDM) {
                if (bundle != null) {
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    GubaInfoResult askResult = (GubaInfoResult) bundle.getSerializable("AskDmResult");
                    DialogUtil.closeToastDialog();
                    // Success removes the saved ask draft. Failure stores the current text under
                    // the stock code for initView to restore next time. The activity finishes in
                    // both cases.
                    if (isSuccess) {
                        if (PrefsUtil.contains(ASK_DM_STOCK_CODE)
                                && PrefsUtil.contains(ASK_DM_CONTENT)) {
                            PrefsUtil.remove(ASK_DM_STOCK_CODE);
                            PrefsUtil.remove(ASK_DM_CONTENT);
                        }
                    } else {
                        if (StringUtils.isNotEmpty(mCommentView.getContent()) && StringUtils.isNotEmpty(askDMStockCode)) {
                            PrefsUtil.putString(ASK_DM_STOCK_CODE, askDMStockCode);
                            PrefsUtil.putString(ASK_DM_CONTENT, mCommentView.getContent());
                        }
                    }
                    if (!isFinishing()) {
                        finish();
                        RealNameAuthHelper.setAlwaysCheck(true);
                    }
                }

            } else {
                if (bundle != null) {
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    ReplyComment mReplyData = (ReplyComment) bundle.getSerializable("mReplyData");
                    DialogUtil.closeToastDialog();
                    // On success the reopened draft row is deleted if its id is positive. The
                    // caller receives REPLY_TEXT, plus REPLY_ID and REPLY_DATA when a ReplyComment
                    // came back.
                    if (isSuccess) {
                        //如果回复上次草稿
                        Long cacheid = 0l;
                        if (data != null && data.getId() > 0 && draftsDataCache != null) {
                            cacheid = data.getId();
                            draftsDataCache.deleteCache(cacheid + "");
                        }

                        Intent intent = new Intent();
                        intent.putExtra("REPLY_TEXT", mCommentView.getContent());
                        if(mReplyData != null) {
                            intent.putExtra("REPLY_ID", mReplyData.replyId + "");
                            intent.putExtra("REPLY_DATA",mReplyData.reply);
                        }
                        // This local broadcast carries isSuccess and, under "tid", the new reply
                        // id for screens listening for the reply action.
                        final Intent mIntent = new Intent("com.eastmonet.android.gubainfo.reply");
                        mIntent.putExtra("isSuccess",isSuccess);
                        if(mReplyData != null){
                            mIntent.putExtra("tid",mReplyData.replyId+ "");
                        }
                        LocalBroadcastUtil.sendBroadcast(getApplicationContext(),mIntent);
                        setResult(RESULT_OK, intent);
                        if (!isFinishing()) {
                            finish();
                            RealNameAuthHelper.setAlwaysCheck(true);
                        }
                    } else {
                        // On failure only the broadcast goes out; the editor stays open with its
                        // text.
                        final Intent mIntent = new Intent("com.eastmonet.android.gubainfo.reply");
                        mIntent.putExtra("isSuccess",isSuccess);
                        if(mReplyData != null){
                            mIntent.putExtra("tid",mReplyData.replyId+ "");
                        }
                        LocalBroadcastUtil.sendBroadcast(getApplicationContext(),mIntent);
                    }
                }

            }

        }
    };
    /**
     * Main-looper handler for the delayed focus, touch-unlock and face-hide runnables.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFinishing())
            return true;
        // A back press with repeat count 0 first collapses an open bottom panel; only a press with
        // nothing open goes through cancelActivity. Presses while finishing are consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mCommentView.isBottomShowing()) {
                mCommentView.hideBottom();
            } else {
                cancelActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showDialogSaveDraftsComfirm() {
        // The top button saves the draft and finishes, returning RESULT_OK when an existing draft
        // was reopened. The bottom button only dismisses.
        DoubleButtonView view = new DoubleButtonView(this);
        final Dialog dlg = DialogUtil.showDoubleButtonDialog(ReplyDialogActivity.this, view);
        view.setOnTopButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDraftsData();
                if (isDrafs) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
                RealNameAuthHelper.setAlwaysCheck(true);
            }
        });
        view.setOnBottomButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
        mDilogList.add(new WeakReference<Dialog>(dlg));

    }

    @SuppressWarnings("unused")
    private void showWarnDialog() {
        // Shown by cancelActivity when the text has changed. Save stores a draft and finishes;
        // not-save finishes without storing. Both play the push-up exit animation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_post_save_and_exit))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ac_post_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                setDraftsData();
                                if (isDrafs) {
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                }
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(R.anim.guba_push_up_in, R.anim.guba_push_up_out);
                            }
                        })
                .setNegativeButton(getString(R.string.ac_post_not_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(R.anim.guba_push_up_in, R.anim.guba_push_up_out);
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
        mDilogList.add(new WeakReference<Dialog>(dialog));
    }

    @SuppressWarnings("unused")
    private void showLoginNoticeDialog() {
        // Lets the user send right away or go to login; the login choice sets
        // isNeedResumeSendReply first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_post_eastmoney_post))
                .setCancelable(true)
                .setPositiveButton(
                        getString(R.string.ac_post_eastmoney_says),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendReply();
                            }
                        })
                .setNegativeButton(
                        getString(R.string.ac_post_eastmoney_login_and_register),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                isNeedResumeSendReply = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("BACK_TO_FLAG", 2);
                                ModuleRouter.open(ReplyDialogActivity.this, AppModuleConstants.LOGIN_MODULE, "login", bundle);
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
        mDilogList.add(new WeakReference<Dialog>(dialog));
    }

    @SuppressWarnings("unused")
    private void showWarnPortfolioDialog() {
        // Asks for confirmation before finishing without saving anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_replydialog_makesure_exit))
                .setCancelable(true)
                .setPositiveButton(
                        getString(R.string.ac_replydialog_exit_remind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.gubainfo_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
        mDilogList.add(new WeakReference<Dialog>(dialog));
    }

    private void setDraftsData() {
        // Reuses the intent's draft object, keeping its id, or creates one. It stamps the current
        // time and fills the target by route: the common path writes 11 with mType and mId, the
        // news path writes newsid, newsType and 3, and the post path writes tid and 1. The draft
        // is saved under the current user's UID.
        if (data == null) {
            data = new DraftsData();
        }
        data.setPublishTime(DataDefaults.getCurrentTime());

        if (isCommonReply()) {
            data.setPostType(11);
            data.setType(mType + "");
            data.setTid(mId);
        } else {
            if (StringUtils.isNotEmpty(newsid)) {
                data.setNewsid(newsid);
                data.setType(newsType);
                data.setPostType(TYPE_POST_NEWS_REPLY);
            } else {
                data.setTid(tid);
                data.setPostType(TYPE_POST_REPLY);
            }
        }
        data.setHuifuid(hid);
        data.setText(mCommentView.getContent());
        draftsDataCache.saveCache(AccountManager.currentUser.getUID(), data, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event outside the window bounds cancels, just as the back key does.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            cancelActivity();
            return true;
        }
        return super.onTouchEvent(event);

    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        // Allows the scaled window touch slop past each edge. With a decor 1080 wide and a slop of
        // 16, x = 1096 counts as inside and x = 1097 as outside; on the left, x must fall below
        // -16.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    private void cancelActivity() {
        // isFromAskDM saves non-empty text to preferences and finishes without asking. Otherwise
        // the save prompt appears only for non-empty text that is new or differs from the reopened
        // draft; reopening draft "abc" and leaving it unchanged just finishes.
        if (isFromAskDM) {
            if (StringUtils.isNotEmpty(mCommentView.getContent()) && StringUtils.isNotEmpty(askDMStockCode)) {
                PrefsUtil.putString(ASK_DM_STOCK_CODE, askDMStockCode);
                PrefsUtil.putString(ASK_DM_CONTENT, mCommentView.getContent());
            }
            finish();
        } else {
            if (StringUtils.isNotEmpty(mCommentView.getContent())
                    && (!isDrafs || (isDrafs && data != null && !mCommentView.getContent().equals(data.getText())))) {
                showWarnDialog();
            } else {
                finish();
            }
        }

        // The exit animation override runs even when only the save dialog was shown.
        overridePendingTransition(R.anim.guba_push_up_in, R.anim.guba_push_up_out);
    }

    public void showFace() {
        // Cancels any pending hide and switches to ADJUST_NOTHING so the layout does not resize
        // while the keyboard closes. The face panel is sized to the last keyboard height only when
        // that height is above 100, then the keyboard is hidden.
        mHandler.removeCallbacks(mHideFaceRunnable);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (mKeyboardHeight > 100) {
            mCommentView.setFaceViewHeight(mKeyboardHeight);
        }
        mCommentView.showFace();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mCommentView.etComment.getWindowToken(), 0);
        }
    }

    public void showKeyBoard() {
        // Raises the keyboard and schedules mHideFaceRunnable, so the face panel goes away 500 ms
        // later.
        if (inputMethodManager != null) {
            mCommentView.etComment.requestFocus();
            inputMethodManager.showSoftInput(mCommentView.etComment, 0);
        }
        preShowKeyBoard();
    }

    private void preShowKeyBoard() {
        mHandler.postDelayed(mHideFaceRunnable, 500);
    }

    /**
     * Hides the bottom panel and restores ADJUST_RESIZE, undoing what showFace set.
     */
    Runnable mHideFaceRunnable = new Runnable() {
        @Override
        public void run() {
            mCommentView.hideBottom();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    };

    private void showChangeNameDialog() {
        // Save validates the trimmed name, shows progress and sends it through ModifyNameManager.
        // On success it dismisses the dialog and calls sendReply directly, without the auth flow;
        // a failed save sends nothing.
        View view = View.inflate(this, R.layout.dialog_gubainfo_modify_nickname,
                null);
        final EditText editText = (EditText) view.findViewById(R.id.nickname);
        final AlertDialog changeNameDialog = AlertDialogUtils.createDialog(this, "请设置昵称", "很遗憾，您尚未设置昵称，请设置昵称后才能继续发言。", view, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null,
                "保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputNickName = editText.getText().toString()
                                .trim();
                        if (checkNickName(inputNickName)) {
                            Toast.makeText(ReplyDialogActivity.this, "正在保存昵称", Toast.LENGTH_SHORT).show();
                            startProgress(0);
                            ModifyNameManager.getInstance(inputNickName).send(new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    closeProgress(0);
                                    Bundle bundle = (Bundle) msg.obj;
                                    if (bundle != null) {
                                        boolean isSuccess = bundle.getBoolean("isSuccess");
                                        if (isSuccess) {
                                            dialog.dismiss();
                                            Toast.makeText(ReplyDialogActivity.this, "正在发帖", Toast.LENGTH_SHORT).show();
                                            sendReply();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
        changeNameDialog.show();
        mDilogList.add(new WeakReference<Dialog>(changeNameDialog));
    }

    private boolean checkNickName(String inputedName) {
        // Returns the result of DeviceInfo.isValidNickname and shows the naming-rule toast when
        // the name fails.
        boolean hasPass = false;
        if (DeviceInfo.isValidNickname(inputedName)) {
            hasPass = true;
        } else {
            Toast.makeText(ReplyDialogActivity.this, R.string.nickname_rule,
                    Toast.LENGTH_SHORT).show();
        }
        return hasPass;
    }

    /**
     * Passed to beginAuthFlow from both publish paths; it sends only if the user is still logged
     * in.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (isLogin()) {
                sendReply();
            }
        }
    };

    /**
     * Passed to handleAuthResult in onActivityResult; it sends only for a real-name user.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (RealNameAuthHelper.isRealNameUser()) {
                sendReply();
            }
        }
    };


    private void destroyAllDialog() {
        // Dismisses each tracked dialog that has not been collected, then the shared loading
        // dialog opened by sendReply.
        if (mDilogList != null) {
            for (WeakReference<Dialog> wr : mDilogList) {
                Dialog dialog = wr.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
        DialogUtil.closeToastDialog();//关闭帖子发送Dialog
    }

    /**
     * False until 200 ms after onCreate.
     */
    private boolean mCanTouch;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While mCanTouch is false, every event is reported as handled and never dispatched, so
        // early touches reach neither the views nor the outside-touch cancel.
        return !mCanTouch || super.dispatchTouchEvent(ev);
    }

    private boolean isCommonReply() {
        // True only when both tid and newsid are null or empty; mType and mId then identify the
        // target.
        return TextUtils.isEmpty(tid) && TextUtils.isEmpty(newsid);
    }

    private String getUserId_2() {
        // Returns the UID when logged in, and a string resource otherwise.
        return isLogin() ? AccountManager.currentUser.getUID() : getString(R.string.frg_personal_unload);
    }

    public static boolean openLoginDialog(final Activity activity){
        // When logged out, shows the login prompt and returns true; its login button opens the
        // login module for result 109, which onActivityResult handles. When logged in, returns
        // false with no UI.
        if(!isLogin()){
            AlertDialogUtils.showDialog(activity, null, "温馨提示", "您尚未登录。为了营造更好的社区环境，您需要登录账号后才能发帖。", "立即登录/注册", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BACK_TO_FLAG", 2);
                    ModuleRouter.openForResult(activity, AppModuleConstants.LOGIN_MODULE, "login", bundle,109);
                }
            }, null, null, "取消",null);
            return true;
        }
        return false;
    }
}
