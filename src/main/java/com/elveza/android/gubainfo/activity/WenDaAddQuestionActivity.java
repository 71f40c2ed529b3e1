/*
 * Runs the screen for writing and submitting a question in one of two modes, chosen by the
 * QUESTION_TYPE extra: a normal question with an optional reward, or a paid private question
 * addressed to one answerer. onCreate reads the remote limits, then the intent extras, then builds
 * the views. After that it either inserts a stock span or restores a saved draft, and finally
 * wires up the input-panel buttons. The post button goes through a login check and a real-name
 * check before addQuestion builds the request from the editor's spans. The reply comes back
 * through onEvent, matched by request id, and either opens the pay module or finishes the screen.
 * Drafts are kept in PrefsUtil when the user backs out.
 */
package com.elveza.android.gubainfo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.manager.FaceDataManager;
import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubainfo.text.editfilter.impl.QAPrivateQuestionInputFilter;
import com.elveza.android.gubainfo.text.editfilter.impl.QAQuestionInputFilter;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.text.span.StockReplaceSpan;
import com.elveza.android.gubainfo.ui.BountyDialog;
import com.elveza.android.gubainfo.ui.FaceView;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubainfo.ui.WenDaBountyView;
import com.elveza.android.gubainfo.ui.WenDaQuestionInputView;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.KeyboardUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.StringUtils;
import com.elveza.config.GubaConfig;
import com.elveza.config.QAConfig;
import com.elveza.home.bean.QAConfigData;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.service.guba.bean.PrivateQuestion;
import com.elveza.service.guba.bean.Question;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeListUtils;
import com.google.gson.Gson;

import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class WenDaAddQuestionActivity extends HttpListenerActivity {
    /**
     * Values expected in the QUESTION_TYPE extra. Every mode branch in this class compares QAType
     * against these two strings, so any other value skips all mode-specific setup.
     */
    public static final String QA_TYPE_NORMAL = "0";
    public static final String QA_TYPE_PRIVATE = "1";
    /**
     * Intent extra keys. The ANSWERER_* keys and QUESTION_MONEY are read only in private mode; the
     * QA_* stock keys are read in both modes.
     */
    public static final String ANSWERER_NAME = "AnswererName";
    public static final String ANSWERER_ID = "AnswererId";
    public static final String ANSWERER_INTRODUCTION = "AnswererIntroduction";
    public static final String QUESTION_TYPE = "QuestionType";
    public static final String QUESTION_MONEY = "QuestionMoney";
    public static final String QA_IS_FROM_STOCK = "QA_IS_FROM_STOCK";
    public static final String QA_STOCK_CODE = "QA_STOCK_CODE";
    public static final String QA_STOCK_NAME = "QA_STOCK_NAME";
    public static final String KEY_STOCK = "stock";
    /**
     * Request codes. 1003 is also used by the static openLoginDialog, so a login started from this
     * screen comes back to onActivityResult under this code.
     */
    public static final int INTENT_REQUEST_CODE_SEARCH_STOCK = 1001;
    public static final int QA_PAY_REQUEST_CODE = 1002;
    public static final int INTENT_REQUEST_CODE_IS_LOGIN = 1003;

    /**
     * 普通问题草稿 key
     */
    private static final String SP_KEY_QA_NORMAL_QUESTION_CONTENT = "QAQuestionContent";

    /**
     * 私密问答草稿 key
     */
    private static final String SP_KEY_QA_PAIVATE_ANSWERER_ID = "QAPrivateAnswererId";
    /**
     * The private draft is stored together with the answerer id in the key above. setLastDraft
     * restores it only for the same answerer, and cancelActivity overwrites it for whichever
     * answerer was last being asked.
     */
    private static final String SP_KEY_QA_PRIVATE_QUESTION_CONTENT = "QAPrivateQuestionContent";

    private String titleBarStr = "";
    private EditText editContent;

    /**
     * Comma-joined stock text sent with the question; it is reset and rebuilt on every addQuestion
     * call.
     */
    private String stockCodeStr = "";
    /**
     * Stock passed in by the caller. getIntentData turns a missing value into "" so that later
     * isNotEmpty checks and string joins never see null.
     */
    private String qaStockCode = "";
    private String qaStockName = "";
    private boolean isFromStock = false;
    private String stockId = "";
    private String stockName = "";
    /**
     * Normal-mode reward as a decimal string, later parsed with Integer.parseInt. It is set by
     * initView from the first configured reward, forced to "0" in onCreate when rewards are off,
     * or replaced by the bounty dialog.
     */
    private String moneyStr;


    /**
     * Parsed reward from the most recent normal submit; onEvent uses it to choose between opening
     * payment and finishing.
     */
    private int bountyMoney = 0;
    private String QAType = QA_TYPE_NORMAL;
    /**
     * Fixed price of a private question, taken from QUESTION_MONEY (default 0). The user cannot
     * edit it here.
     */
    private int privateBountyMoney = 0;
    private String answererIdStr = "";
    private String replierName = "";
    private String answererIntroduction = "";
    private GTitleBar titleBar;
    private WenDaQuestionInputView wenDaQuestionInputView;
    private RelativeLayout rlAnswerer;
    private ProgressDialog mDiaPosting;
    /**
     * Most recent submit request; onEvent ignores events whose requestId differs from this one.
     */
    private HttpRequest emRequest;

    InputMethodManager inputMethodManager;

    /**
     * Last known keyboard height. It is applied to the keyboard placeholder and the face panel
     * only when it is above 100.
     */
    private int mKeyboardHeight;

    /**
     * These four limits come from remote config. When the config is absent, getConfigData leaves
     * them at 0.
     */
    int rewardMin;//打赏最小值
    int rewardMax;//打赏最大值
    int questionMin;//问题最小字数
    int questionMax;//问题最大字数

    String apiUrl;
    /**
     * Base URL handed to the pay module after a successful submit; onEvent appends query
     * parameters that depend on the mode.
     */
    String returnUrl;
    private Stock stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses the style that matches the current skin.
        setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenda_add_question);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Config must be read before initView, which uses questionMin for the hint and questionMax
        // for the length filter.
        getConfigData();

        // QAType has to be known before initView, because it picks the title, the filters and
        // whether the answerer block is visible.
        getIntentData();

        initView();
        initKeyborad();

        // initView sets moneyStr only when rewards are enabled, so in normal mode without rewards
        // this is what gives addQuestion a parsable "0".
        if (QAType.equals(QA_TYPE_NORMAL) && !QAConfig.isContainReward.get()) {
            //普通问答打赏0
            moneyStr = "0";
        }
        // When opened from a stock, the field is pre-filled with that stock and the draft is not
        // restored. cancelActivity and onEvent also skip saving and clearing drafts in this case.
        if (isFromStock) {
            if (StringUtils.isNotEmpty(qaStockCode) && StringUtils.isNotEmpty(qaStockName)) {
                // Builds the same marker text that the stock search result produces. For example,
                // name "ABC" and code "000001" give "$ABC(000001)$", covered by one
                // StockReplaceSpan.
                String str = "$" + qaStockName + "(" + qaStockCode + ")$";
                SpannableString span = new SpannableString(str);
                span.setSpan(new StockReplaceSpan(this, str), 0,
                        str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Because initView already attached mTextWatcher, this insert runs
                // afterTextChanged, which decides whether the post button is enabled.
                this.getEditText().getEditableText().insert(this.getEditText().getSelectionStart(), span);
            }

        } else {

            setLastDraft();
        }
        // Button listeners are attached last. Private mode never gets the @ or bounty buttons.
        setListener();
    }


    /**
     * 设置最近编辑的草稿（自动还原）
     */
    private void setLastDraft() {
        // A normal draft is restored whenever its key exists, even if the saved value is empty.
        // The draft was saved as plain trimmed text, so it is passed through SpannableUtil before
        // display, and the caret is moved to the end.
        if (QAType.equals(QA_TYPE_NORMAL)) {
            // 普通提问
            if (PrefsUtil.contains(SP_KEY_QA_NORMAL_QUESTION_CONTENT)) {
                String questionText = PrefsUtil.getString(SP_KEY_QA_NORMAL_QUESTION_CONTENT, "");
                CharSequence span = SpannableUtil.handQAText(questionText);
                editContent.setText(span);
                editContent.setSelection(span.length());
            }

        } else if (QAType.equals(QA_TYPE_PRIVATE)) {
            // 私密提问
            if (PrefsUtil.contains(SP_KEY_QA_PAIVATE_ANSWERER_ID)
                    && PrefsUtil.contains(SP_KEY_QA_PRIVATE_QUESTION_CONTENT)) {
                String answererId = PrefsUtil.getString(SP_KEY_QA_PAIVATE_ANSWERER_ID, "");
                String string = PrefsUtil.getString(SP_KEY_QA_PRIVATE_QUESTION_CONTENT, "");
                if (StringUtils.isNotEmpty(answererId) && StringUtils.isNotEmpty(string)) {
                    if (answererId.equals(answererIdStr)) {
                        CharSequence span = SpannableUtil.handPrivateQAText(string);
                        editContent.setText(span);
                        editContent.setSelection(span.length());
                    }
                }
            }

        }
    }

    /**
     * Removes only the current mode's draft. The private pair is removed only when both keys
     * exist, mirroring the restore condition.
     */
    private void clearDraft() {
        if (QAType.equals(QA_TYPE_NORMAL)) {
            // 普通提问
            if (PrefsUtil.contains(SP_KEY_QA_NORMAL_QUESTION_CONTENT)) {
                PrefsUtil.remove(SP_KEY_QA_NORMAL_QUESTION_CONTENT);
            }

        } else if (QAType.equals(QA_TYPE_PRIVATE)) {
            // 私密提问
            if (PrefsUtil.contains(SP_KEY_QA_PAIVATE_ANSWERER_ID)
                    && PrefsUtil.contains(SP_KEY_QA_PRIVATE_QUESTION_CONTENT)) {
                PrefsUtil.remove(SP_KEY_QA_PAIVATE_ANSWERER_ID);
                PrefsUtil.remove(SP_KEY_QA_PRIVATE_QUESTION_CONTENT);
            }

        }
    }


    /**
     * If the remote config is null, the limits keep their current values, which are 0 on the first
     * call from onCreate.
     */
    private void getConfigData() {
        QAConfigData qaConfigData = RemoteConfigManager.getInstance().getQaConfigData();
        if (qaConfigData != null) {
            rewardMin = qaConfigData.getRewardMin();
            rewardMax = qaConfigData.getRewardMax();
            questionMin = qaConfigData.getQuestionWordsMin();
            questionMax = qaConfigData.getQuestionWordsMax();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The posting dialog may still be showing if the activity is destroyed mid-request, so it
        // is dismissed after super.onDestroy.
        if (mDiaPosting != null && mDiaPosting.isShowing()) {
            mDiaPosting.dismiss();
        }
    }

    private void getIntentData() {
        Intent it = getIntent();
        // Precondition: the caller must supply QUESTION_TYPE, because QAType.equals is called
        // right below and throughout the class.
        QAType = it.getStringExtra(QUESTION_TYPE);
        isFromStock = it.getBooleanExtra(QA_IS_FROM_STOCK, false);
        qaStockCode = it.getStringExtra(QA_STOCK_CODE);
        qaStockName = it.getStringExtra(QA_STOCK_NAME);
        if (qaStockCode == null) {
            qaStockCode = "";
        }
        if (qaStockName == null) {
            qaStockName = "";
        }
        // Both modes share returnUrl and differ only in the API URL. The answerer fields are read
        // only for private questions and stay "" and 0 otherwise.
        if (QAType.equals(QA_TYPE_NORMAL)) {
            apiUrl = QAConfig.addQuestionUrl.get();
            returnUrl = QAConfig.returnUrl.get();
        } else if (QAType.equals(QA_TYPE_PRIVATE)) {
            apiUrl = QAConfig.addPrivateQuestionUrl.get();
            returnUrl = QAConfig.returnUrl.get();
            replierName = it.getStringExtra(ANSWERER_NAME);
            answererIdStr = it.getStringExtra(ANSWERER_ID);
            privateBountyMoney = it.getIntExtra(QUESTION_MONEY, 0);
            answererIntroduction = it.getStringExtra(ANSWERER_INTRODUCTION);
        }
    }

    private void setListener() {
        // The bounty button is wired only when rewards are enabled, matching the label initView
        // shows under the same condition.
        if (QAType.equals(QA_TYPE_NORMAL)) {
            wenDaQuestionInputView.setOnBtnStockClickListener(onBtnStockClickListener);
            wenDaQuestionInputView.setOnBtnAtClickListener(onBtnAtClickListener);
            wenDaQuestionInputView.setOnBtnFaceClickListener(onBtnFaceClickListener);
            wenDaQuestionInputView.setOnItemFaceClickListener(faceClickListener);

            if (QAConfig.isContainReward.get()) {
                wenDaQuestionInputView.setOnBtnBountyClickListener(onBtnBountyClickListener);
            }

        } else if (QAType.equals(QA_TYPE_PRIVATE)) {
            wenDaQuestionInputView.setOnBtnStockClickListener(onBtnStockClickListener);
            wenDaQuestionInputView.setOnBtnFaceClickListener(onBtnFaceClickListener);
            wenDaQuestionInputView.setOnItemFaceClickListener(faceClickListener);
        }

    }

    private void initView() {
        String tipStr = "";
        titleBar = (GTitleBar) findViewById(R.id.title_guba_post_question_head);
        titleBar.setActivity(this);
        wenDaQuestionInputView = (WenDaQuestionInputView) findViewById(R.id.inputView_wenda_question);
        editContent = (EditText) findViewById(R.id.editContent);
        rlAnswerer = (RelativeLayout) findViewById(R.id.rl_Answerer);
        stockCodeStr = "";
        // If QAType matches neither mode, filters stays null and the EditText keeps its default
        // filters.
        InputFilter[] filters = null;
        if (QAType.equals(QA_TYPE_NORMAL)) {
            tipStr = "提问不能少于" + questionMin + "个字";
            titleBarStr = getString(R.string.wenda_add_question);
            rlAnswerer.setVisibility(View.GONE);
            // LengthFilter counts raw characters, so an emoticon's whole text code uses up
            // questionMax. The minimum check in afterTextChanged uses getEditTotalLength instead,
            // where each emoticon counts as 2.
            filters = new InputFilter[]{new QAQuestionInputFilter(), new InputFilter.LengthFilter(questionMax)};

            // The label defaults to a reward of "2" and is replaced by the first configured reward
            // when the list is non-empty. For example, a first reward of "5" sets moneyStr to "5"
            // and builds the label from it.
            if (QAConfig.isContainReward.get()) {
                String money = "2";
                String btnBountyAmount = "悬赏" + money + "元";
                QAConfigData qaConfigData = RemoteConfigManager.getInstance().getQaConfigData();
                if (qaConfigData != null) {
                    List<QAConfigData.QARewards> rewards = qaConfigData.getRewards();
                    if (rewards != null && rewards.size() > 0) {
                        money = rewards.get(0).getMoney();
                        btnBountyAmount = "悬赏" + money + "元";
                    }
                }
                moneyStr = money;
                wenDaQuestionInputView.showPrivateBountyAmount(btnBountyAmount);
            }
        } else if (QAType.equals(QA_TYPE_PRIVATE)) {
            tipStr = QAConfig.privateAskPlaceholderText.get();
            titleBarStr = "付费提问";
            rlAnswerer.setVisibility(View.VISIBLE);
            ImageView imgHead = (ImageView) findViewById(R.id.img_answerer_head);
            TextView tvNickname = (TextView) findViewById(R.id.text_answerer_nickname);
            TextView tvIntroduce = (TextView) findViewById(R.id.text_answerer_introduce);
            // The avatar is loaded by the answerer id that came in the intent.
            AvatarLoader.loadAvatar(imgHead, 10, R.drawable.guba_icon_default_head, answererIdStr, 0, 0);
            tvNickname.setText(replierName);
            tvIntroduce.setText(answererIntroduction);
            filters = new InputFilter[]{new QAPrivateQuestionInputFilter(), new InputFilter.LengthFilter(
                    questionMax)};

            // Shows the fixed private price followed by the currency unit; for example, 10 gives
            // "10元".
            String bountyAmount = "" + privateBountyMoney + "元";
            wenDaQuestionInputView.showPrivateBountyAmount(bountyAmount);
        }
        if (filters != null) {
            editContent.setFilters(filters);
        }
        // Gaining focus enables and shows the toolbar for the current mode. Losing focus changes
        // nothing.
        editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (QAType.equals(QA_TYPE_NORMAL)) {
                        wenDaQuestionInputView.setNormalLayoutBtnEnable(hasFocus);
                        wenDaQuestionInputView.setQANormalShow();
                    } else if (QAType.equals(QA_TYPE_PRIVATE)) {
                        wenDaQuestionInputView.setPrivateLayoutBtnEnable(hasFocus);
                        wenDaQuestionInputView.setQAPrivateShow();

                    }
                }
            }
        });
        editContent.addTextChangedListener(mTextWatcher);
        editContent.setOnTouchListener(onTouchListener);
        editContent.setHint(tipStr);
        // The second title line is the nickname, or the "not logged in" string when there is no
        // account.
        titleBar.setTitleName2Line(titleBarStr, getUserName());

        // The white skin uses its own colour resource for the post button text; every other skin
        // uses the default one.
        int color = R.color.gubainfo_color_title_text2;
        if (SkinManager.getSkinTheme().equals(SkinTheme.WHITE)) {
            color = R.color.gubainfo_color_title_text2_whitemode;
        }
        titleBar.setCustomRightText(color, getString(R.string.ac_post_post), 16, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // openLoginDialog returns true when it had to show the login prompt, so nothing is
                // posted yet; that path resumes in onActivityResult under
                // INTENT_REQUEST_CODE_IS_LOGIN. When logged in, a false return from beginAuthFlow
                // posts right away, while a true return leaves posting to
                // onDealBindPhoneLoginEvent.
                if (!openLoginDialog(WenDaAddQuestionActivity.this)) {
                    if (!RealNameAuthHelper.beginAuthFlow(WenDaAddQuestionActivity.this, GubaConfig.QARealNameOptType.get().intValue(),
                            RemoteConfigManager.getInstance().getUserQaText(), onDealBindPhoneLoginEvent)) {
                        addQuestion();
                    }
                }
            }
        });
        // Sets the initial state from the raw text only. Later edits go through afterTextChanged,
        // which also applies questionMin.
        if (!TextUtils.isEmpty(getEditText().getText().toString())) {
            titleBar.setCustomRightButtonENable(true);
        } else {
            titleBar.setCustomRightButtonENable(false);
        }
        titleBar.setRightButtonVisibility(View.VISIBLE);
        // The left title button takes the same path as the back key, which saves a draft before
        // finishing.
        titleBar.setLeftSpecialButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelActivity();
            }
        });
    }

    // 每个表情图片按两个字计算
    private int getEditTotalLength(EditText mEditText) {
        // Starts from the trimmed length and replaces the text length of each ImageSpan (an
        // inserted emoticon or a GubaImageSpan) with 2, whatever text lies under it.
        // Example: "ab" followed by a span over 7 characters gives 9 - 7 + 2 = 4.
        int length = mEditText.getText().toString().trim().length();
        // The total is trimmed once, but span contents are measured untrimmed. A span whose text
        // lies in trimmed edge whitespace can therefore make the result differ from the visible
        // count.
        ImageSpan[] spans = mEditText.getEditableText().getSpans(0,
                mEditText.length(), ImageSpan.class);
        int num = spans.length;
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                ImageSpan span = spans[i];
                int start = mEditText.getEditableText().getSpanStart(span);
                int end = mEditText.getEditableText().getSpanEnd(span);
                String content = mEditText.getEditableText()
                        .subSequence(start, end).toString();
                length = length - content.length() + 2;
            }
        }
        return length;
    }


    /**
     * Watches the editor to open the @ picker and to keep the post button's enabled state in step
     * with the length rules.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // count == 1 means exactly one character was inserted at start, so charAt(start) is
            // that character. A single typed '@' opens the picker, while pasting "@x" (count 2)
            // does not. The length guard skips deletions, where start can equal the new length.
            if ((s != null) && (s.length() > start)) {
                char t = s.charAt(start);
                if (('@' == t) && (count == 1)) {
                    onAtInsert();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only for non-blank text whose weighted length reaches
            // questionMin. For example, with questionMin 10, "abc" plus two emoticons of 4
            // characters each gives 11 - 8 + 4 = 7, so the button stays disabled.
            String content = editContent.getText().toString().trim();
            int length = getEditTotalLength(editContent);
            if (StringUtils.isNotEmpty(content)) {
                if (length < questionMin) {
                    titleBar.setCustomRightButtonENable(false);
                } else {
                    titleBar.setCustomRightButtonENable(true);
                }
            } else {
                titleBar.setCustomRightButtonENable(false);
            }
        }

    };


    /**
     * Opens the @ picker only when logged in. Its result is handled by AtUserTextHandler in
     * onActivityResult.
     */
    private void onAtInsert() {
        if (isLogin()) {
            Intent intent = new Intent(this, GubaInfoSearchAtFollowActivity.class);
            startActivityForResult(intent, 107);
        }
    }

    /**
     * Opened from a stock: finish without saving anything.
     */
    private void cancelActivity() {
        if (isFromStock) {
            finish();
        } else {

            String editStr = getEditText().getText().toString().trim();
            // A normal draft is always written, even as "", so a blank field replaces any earlier
            // draft. A private draft is written only when both the answerer id and the text are
            // non-empty.
            if (QAType.equals(QA_TYPE_NORMAL)) {
                PrefsUtil.putString(SP_KEY_QA_NORMAL_QUESTION_CONTENT, editStr);
            } else if (QAType.equals(QA_TYPE_PRIVATE)) {
                if (StringUtils.isNotEmpty(answererIdStr) && StringUtils.isNotEmpty(editStr)) {
                    PrefsUtil.putString(SP_KEY_QA_PAIVATE_ANSWERER_ID, answererIdStr);
                    PrefsUtil.putString(SP_KEY_QA_PRIVATE_QUESTION_CONTENT, editStr);
                }

            }
            finish();
        }
    }

    /**
     * Runs only when logged in. It joins stock span texts, gathers @ user ids in normal mode,
     * sends the request for the current mode, and shows the progress dialog.
     */
    private void addQuestion() {
        stockCodeStr = "";
        if (isLogin()) {
            String mHtml = getEditText().getText().toString();

            // The text under each StockReplaceSpan is the full "$name(code)$" marker, so that
            // whole marker is what gets joined.
            StockReplaceSpan[] stockReplaceSpans = this.getEditText().getEditableText().getSpans(0, this.getEditText().length(), StockReplaceSpan.class);

            int count = stockReplaceSpans.length;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    StockReplaceSpan span = stockReplaceSpans[i];
                    int start = this.getEditText().getEditableText().getSpanStart(span);
                    int end = this.getEditText().getEditableText().getSpanEnd(span);
                    CharSequence replaceStr = this.getEditText().getEditableText().subSequence(start, end);
                    stockCodeStr += "," + replaceStr;
                }

                // The intent stock goes first. With intent code "X" and spans A and B, the result
                // is "X,A,B". Without an intent code, ",A,B" loses its leading comma and becomes
                // "A,B".
                if (StringUtils.isNotEmpty(qaStockCode)) {
                    stockCodeStr = qaStockCode + stockCodeStr;
                } else {
                    stockCodeStr = stockCodeStr.substring(1);
                }

            } else {
                if (StringUtils.isNotEmpty(qaStockCode)) {
                    stockCodeStr = qaStockCode;
                } else {
                    stockCodeStr = "";
                }
            }

            String userId = getLoginUserId();

            if (QAType.equals(QA_TYPE_NORMAL)) {

                // Normal questions send text passed through AtUserTextHandler.decode; private
                // questions send the raw editor text.
                String cotent = AtUserTextHandler.decode(mHtml);

                int intMoney = 0;
                // A null or empty moneyStr counts as 0. Any other value must be an integer string,
                // or Integer.parseInt throws.
                if (StringUtils.isNotEmpty(moneyStr)) {
                    intMoney = Integer.parseInt(moneyStr);
                }

                String atUserIds = "";

                // Each AtReplaceSpan's text is decoded to a user id, and empty ids are skipped.
                // For example, ids 11 and 22 build ",11,22", which becomes "11,22".
                AtReplaceSpan[] ars = getEditText().getEditableText().getSpans(0,
                        getEditText().length(), AtReplaceSpan.class);
                count = ars.length;
                if (count > 0) {
                    String result_id = "";
                    for (int i = 0; i < count; i++) {
                        AtReplaceSpan span = ars[i];
                        int start = getEditText().getEditableText().getSpanStart(span);
                        int end = getEditText().getEditableText().getSpanEnd(span);

                        CharSequence replaceStr = getEditText().getEditableText().toString().substring(start, end);
                        String id = AtUserTextHandler.decodeUserId(replaceStr.toString());
                        if (!TextUtils.isEmpty(id)) {
                            result_id += "," + id;
                        }
                    }
                    if (!TextUtils.isEmpty(result_id)) {
                        atUserIds = result_id.substring(1);
                    }
                }
                // The reward is kept in a field so onEvent can later decide whether the question
                // needs payment.
                bountyMoney = intMoney;
                emRequest = GubaRequestManager.getInstance().addQuestion(cotent, stockCodeStr, atUserIds, bountyMoney, qaStockCode, userId);

            } else if (QAType.equals(QA_TYPE_PRIVATE)) {

                int intMoney = this.privateBountyMoney;

                // Private questions carry no @ ids ("") and always use the fixed price from the
                // intent.
                emRequest = GubaRequestManager.getInstance().addPrivateQuestion(mHtml, stockCodeStr, "", intMoney, answererIdStr, qaStockCode, userId);

            }
            // Logs the submit and shows the spinner. onEvent closes it when the matching response
            // arrives.
            EMLogEvent.w(titleBar.mRightButton, "wenda.ask.submit");
            openProgress();
        }
    }

    /**
     * Cancels any pending bounty hide, stops the window from resizing, hides the soft keyboard,
     * and then shows the bounty panel.
     */
    private void showBounty() {
        mHandler.removeCallbacks(mHideBountyRunnable);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }

        if (mKeyboardHeight > 100) {
        }
        wenDaQuestionInputView.showBounty();
    }


    /**
     * Starts from the cached height. The listener receives each new height in msg.what and caches
     * it whenever it changes.
     */
    private void initKeyborad() {
        mKeyboardHeight = KeyboardUtil.getKeyboardHeight(WenDaAddQuestionActivity.this);
        KeyboardUtil.setKeyboardHeightListener(WenDaAddQuestionActivity.this, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what != mKeyboardHeight) {
                    mKeyboardHeight = msg.what;
                    KeyboardUtil.saveKeyboardHeight(WenDaAddQuestionActivity.this, msg.what);
                }
            }
        });
    }


    /**
     * Switches from the emoticon panel back to the keyboard: facePreShowKeyBoard prepares the
     * panels, then the editor takes focus and the soft keyboard is requested.
     */
    public void faceShowKeyBoard() {
        facePreShowKeyBoard();
        if (inputMethodManager != null) {
            getEditText().requestFocus();
            inputMethodManager.showSoftInput(getEditText(), 0);
        }
    }


    /**
     * If the face panel is hidden, the window is pinned with ADJUST_NOTHING and a placeholder of
     * keyboard height is shown in place of the keyboard. If the face panel is showing,
     * mHideFaceRunnable is posted to run 500 ms later; it restores ADJUST_RESIZE and closes the
     * panel.
     */
    private void facePreShowKeyBoard() {
        if (!wenDaQuestionInputView.isFaceShowing()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (mKeyboardHeight > 100) {
                wenDaQuestionInputView.setKeyboardBackHeight(mKeyboardHeight);
            }
            wenDaQuestionInputView.showKeyBoardBack();
        } else {
            if (wenDaQuestionInputView.isFaceShowing()) {
                mHandler.postDelayed(mHideFaceRunnable, 500);
            }
        }
    }

    /**
     * Any pending delayed hide is cancelled first, so a quick toggle back to emoticons is not
     * closed by an earlier post. The panel takes the keyboard height when that height is above
     * 100.
     */
    public void showFace() {
        mHandler.removeCallbacks(mHideFaceRunnable);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }

        if (mKeyboardHeight > 100) {
            wenDaQuestionInputView.setFaceViewHeight(mKeyboardHeight);
        }
        wenDaQuestionInputView.showFace();
    }

    /**
     * Main-thread handler used only to post and remove the hide runnables.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    private EditText getEditText() {
        return editContent;
    }

    private String getUserName() {
        return isLogin() ? AccountManager.AccountInfo.getNickName() : getString(R.string.frg_personal_unload);

    }

    /**
     * Only called from addQuestion after isLogin, so in practice it returns the account UID.
     */
    private String getLoginUserId() {
        return isLogin() ? AccountManager.AccountInfo.getUID() : getString(R.string.frg_personal_unload);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While finishing, every key is consumed.
        if (isFinishing()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // First back press: close an open bottom panel, or otherwise save the draft and
                // finish through cancelActivity. Repeated presses and all other keys go to the
                // superclass.
                if (event.getRepeatCount() == 0) {
                    if (wenDaQuestionInputView.isBottomShowing()) {
                        wenDaQuestionInputView.hideBottom();
                    } else {
                        cancelActivity();
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Delayed half of the face-to-keyboard switch, posted by facePreShowKeyBoard and cancelled by
     * showFace.
     */
    Runnable mHideFaceRunnable = new Runnable() {

        @Override
        public void run() {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            wenDaQuestionInputView.hideBottom();
        }

    };

    Runnable mHideBountyRunnable = new Runnable() {

        @Override
        public void run() {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            wenDaQuestionInputView.hideBounty();
        }

    };


    /**
     * On finger-up in the editor, both panels close and the window resizes again for the keyboard.
     * Returning false lets the EditText still handle the touch for the cursor and keyboard.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                wenDaQuestionInputView.hideBottom();
                wenDaQuestionInputView.hideBounty();
            }

            return false;
        }

    };

    private View.OnClickListener onBtnStockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EMLogEvent.w(v, "wenda.ask.stock");

            Intent intent = new Intent();
            // The stock search screen is started by class name. Its result comes back under
            // INTENT_REQUEST_CODE_SEARCH_STOCK with the stock stored under KEY_STOCK.
            intent.setClassName(WenDaAddQuestionActivity.this, "com.elveza.android.berlin.activity.SearchStockActivity");
            startActivityForResult(intent, INTENT_REQUEST_CODE_SEARCH_STOCK);
        }
    };

    private View.OnClickListener onBtnAtClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EMLogEvent.w(v, "wenda.ask.metion");
            wenDaQuestionInputView.hideBottom();
            Intent intent = new Intent(WenDaAddQuestionActivity.this, GubaInfoSearchAtFollowActivity.class);
            // The picker's result is applied to the editor by AtUserTextHandler in
            // onActivityResult.
            startActivityForResult(intent, 101);
        }
    };

    private View.OnClickListener onBtnFaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EMLogEvent.w(v, "wenda.ask.emoji");
            // Toggles between the emoticon panel and the keyboard.
            if (wenDaQuestionInputView.isFaceShowing()) {
                faceShowKeyBoard();
            } else {
                showFace();
            }
        }
    };


    /**
     * Opens the reward dialog at the bottom of the screen, full display width, with the first
     * preset amount already selected through performClick.
     */
    private View.OnClickListener onBtnBountyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EMLogEvent.w(v, "wenda.ask.reward");
            final BountyDialog dialog = new BountyDialog(WenDaAddQuestionActivity.this);
            dialog.show();
            dialog.setEditUnFocused();
            dialog.setBtnConfirmClickable();
            dialog.setEditHint(rewardMin, rewardMax);
            dialog.setBountyItemClickListener();
            View view = dialog.setFirstBountyItemClicked();
            if (view != null) {
                view.performClick();
            }
            dialog.setPositiveBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A typed amount takes priority over the preset. A single leading zero is
                    // removed: "05" becomes "5", "0" stays, and "005" becomes "05". With nothing
                    // typed, the selected preset amount is used.
                    String mConfirmBounty = dialog.getBounty();
                    if (StringUtils.isNotEmpty(mConfirmBounty)) {
                        if (mConfirmBounty.length() != 1 && mConfirmBounty.startsWith("0")) {
                            mConfirmBounty = mConfirmBounty.substring(1);
                        }
                        moneyStr = mConfirmBounty;

                    } else {
                        String money = dialog.getBountyMoney();
                        moneyStr = money;
                    }
                    dialog.dismiss();
                    wenDaQuestionInputView.showBountyAmount(moneyStr);
                }
            });
            dialog.setNegativeBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = dialog.getWindow()
                    .getAttributes();
            layoutParams.width = display.getWidth(); // 设置宽度
            dialog.getWindow().setAttributes(layoutParams);

        }
    };

    /**
     * The emoticon's text code is wrapped in one ImageSpan over its full length. The stored text
     * keeps the code while the editor draws a FACE_SIZE square bitmap, and getEditTotalLength
     * counts it as 2.
     */
    private FaceView.OnItemFaceClickListener faceClickListener = new FaceView.OnItemFaceClickListener() {

        @Override
        public void onItemClick(final View view, final Bitmap iconBitmap,
                                final String imgIndex) {
            String mText = FaceDataManager.getFaceText(imgIndex);
            //表情图标
            SpannableString spannableString = new SpannableString(mText);
            Drawable drawable = new BitmapDrawable(iconBitmap);
            drawable.setBounds(0, 0, FaceDataManager.FACE_SIZE,
                    FaceDataManager.FACE_SIZE);
            ImageSpan span = new ImageSpan(drawable);
            spannableString.setSpan(span, 0, mText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getEditText().getText().insert(
                    getEditText().getSelectionStart(), spannableString);


        }
    };


    /**
     * A preset amount is applied at once. The value "0" instead opens a dialog for a custom
     * amount, which stays open on confirm until a non-empty value is entered.
     */
    private WenDaBountyView.BountyItemClickListener bountyItemClickListener = new WenDaBountyView.BountyItemClickListener() {
        @Override
        public void onBountyItemClick(View view, int position, final String money) {
            wenDaQuestionInputView.showBountyAmount(money);
            moneyStr = money;
            if (money.equals("0")) {
                final BountyDialog dialog = new BountyDialog(WenDaAddQuestionActivity.this);
                dialog.show();
                dialog.setEditHint(rewardMin, rewardMax);
                dialog.setPositiveBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String confirmBounty = dialog.getBounty();
                        if (StringUtils.isNotEmpty(confirmBounty)) {
                            if (confirmBounty.length() != 1 && confirmBounty.startsWith("0")) {
                                confirmBounty = confirmBounty.substring(1);
                            }
                            wenDaQuestionInputView.showBountyAmount(confirmBounty);
                            moneyStr = confirmBounty;
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setNegativeBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, whatever its request code, first goes to the real-name helper and the @
        // handler, before the request-specific branches below.
        RealNameAuthHelper.handleAuthResult(requestCode, onDealBindPhoneEvent);
        AtUserTextHandler.onActivityResult(requestCode, resultCode, intent, getEditText());

        if (requestCode == WenDaAddQuestionActivity.INTENT_REQUEST_CODE_SEARCH_STOCK) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen stock is inserted at the caret as a "$name(code)$" StockReplaceSpan,
                // the same way onCreate does for an intent stock.
                stock = (Stock) intent.getSerializableExtra(KEY_STOCK);
                String stockID = stock.getStockNum();
                String stockName = stock.getStockName();
                if (StringUtils.isNotEmpty(stockID) && StringUtils.isNotEmpty(stockName)) {
                    String str = "$" + stockName + "(" + stockID + ")$";
                    SpannableString span = new SpannableString(str);
                    span.setSpan(new StockReplaceSpan(this, str), 0,
                            str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.getEditText().getEditableText().insert(this.getEditText().getSelectionStart(), span);
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                stockId = intent.getStringExtra("STOCK_CODE");
                this.stockName = intent.getStringExtra("STOCK_NAME");
                if (StringUtils.isNotEmpty(this.stockName)) {
                    if (this.stockName.endsWith("吧")) {
                        this.stockName = this.stockName.substring(0, this.stockName.length() - 1);

                    }
                    stockId = StockCodeListUtils.formatStockCode(stockId);
                }
            }
        } else if (requestCode == QA_PAY_REQUEST_CODE) {
            // The screen closes only on result code 4099 from the pay module; any other result
            // leaves it open.
            if (resultCode == 4099) {
                finish();
            }

        } else if (requestCode == INTENT_REQUEST_CODE_IS_LOGIN) {
            // After returning from login, the post flow is repeated and the title is refreshed
            // with the new nickname. If the user is still logged out, nothing happens.
            if (isLogin()) {
                if (!RealNameAuthHelper.beginAuthFlow(WenDaAddQuestionActivity.this, GubaConfig.QARealNameOptType.get().intValue(),
                        RemoteConfigManager.getInstance().getUserQaText(), onDealBindPhoneLoginEvent)) {
                    addQuestion();
                }
                titleBar.setTitleName2Line(titleBarStr, getUserName());
            }
        }

    }

    /**
     * Passed to beginAuthFlow; when the helper invokes it, the question is posted without further
     * checks.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent = new RealNameAuthHelper.SelfEventListener() {

        @Override
        public void dealSelfEvent() {
            addQuestion();
        }
    };

    /**
     * Invoked from handleAuthResult; the question is posted only if the user has become a
     * real-name user.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener() {

        @Override
        public void dealSelfEvent() {
            if (RealNameAuthHelper.isRealNameUser()) {
                addQuestion();
            }
        }

    };

    @Override
    public void onEvent(final GubaEvent event) {
        super.onEvent(event);
        // Events from other requests are ignored by comparing them with the request id of the
        // latest submit.
        if (event == null || event.requestId != this.emRequest.requestId) {
            return;
        }
        switch (event.type) {
            // Type 118 is parsed as a Question and status 0 counts as success. With a positive
            // reward, the pay module opens at returnUrl?id=<question id> and the screen stays open
            // until payment returns 4099. With no reward, the server message or a default text is
            // toasted, the screen finishes, and real-name checking is set to always run.
            case 118:
                if (event.success) {
                    String jsonStr = (String) event.data;
                    final Gson gson = new Gson();
                    Question question = gson.fromJson(jsonStr, Question.class);
                    if (question.getStatus() == 0) {
                        //打赏>0
                        if (this.bountyMoney > 0) {
                            String id = question.getResult().getId();
                            String url = returnUrl + "?id=" + id;
                            Bundle bundle = new Bundle();
                            bundle.putString("leftbtn", "关闭");
                            bundle.putString("rightbtn", "分享");
                            bundle.putString("url", url);
                            ModuleRouter.startActivityForResult(this, AppModuleConstants.MODULE_PAY, "pay", bundle, QA_PAY_REQUEST_CODE);
                            if (!isFromStock) {
                                clearDraft();
                            }
                            cloProgress();
                        } else {
                            final String message = question.getMessage();
                            if (StringUtils.isNotEmpty(message)) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "提问成功！", Toast.LENGTH_SHORT).show();
                            }
                            if (!isFromStock) {
                                clearDraft();
                            }
                            cloProgress();
                            finish();

                            RealNameAuthHelper.setAlwaysCheck(true);
                        }
                    } else {
                        cloProgress();
                        String message = question.getMessage();
                        if (StringUtils.isNotEmpty(message)) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "提问失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    cloProgress();
                    Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
                }
                break;
            // Type 120 is parsed as a PrivateQuestion. On success, payment always opens, because
            // private questions carry a fixed price.
            case 120:
                if (event.success) {
                    String jsonStr = (String) event.data;
                    final Gson gson = new Gson();
                    PrivateQuestion question = gson.fromJson(jsonStr, PrivateQuestion.class);
                    if (question.getStatus() == 0) {
                        String id = question.getResult().getqId();
                        // For example, answerer "7", name "A B", price 10 and qid "q1" give
                        // returnUrl?answererId=7&answererName=A%20B&money=10&qid=q1. Only the name
                        // is URI-encoded.
                        String url = returnUrl + "?answererId=" + answererIdStr + "&answererName=" + Uri.encode(replierName) + "&money=" + privateBountyMoney + "&qid=" + id;
                        Bundle bundle = new Bundle();
                        bundle.putString("leftbtn", "关闭");
                        bundle.putString("rightbtn", "分享");
                        bundle.putString("url", url);
                        ModuleRouter.startActivityForResult(this, AppModuleConstants.MODULE_PAY, "pay", bundle, QA_PAY_REQUEST_CODE);
                        if (!isFromStock) {
                            clearDraft();
                        }
                        cloProgress();
                    } else {
                        cloProgress();
                        String message = question.getMessage();
                        if (StringUtils.isNotEmpty(message)) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "提问失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    cloProgress();
                    Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when the user is logged out and the prompt was shown. Confirming suppresses the
     * real-name helper and starts the login module for INTENT_REQUEST_CODE_IS_LOGIN on the given
     * activity; cancelling does nothing.
     */
    public static boolean openLoginDialog(final Activity activity) {
        boolean isShown = !isLogin();
        if (isShown) {
            AlertDialogUtils.showDialog(activity, null, "温馨提示", "您尚未登录。为了营造更好的社区环境，您需要登录账号后才能发帖。", "立即登录/注册",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            RealNameAuthHelper.setSuppressed(true);
                            Bundle bundle = new Bundle();
                            bundle.putInt("BACK_TO_FLAG", 2);
                            ModuleRouter.startActivityForResult(activity, AppModuleConstants.MODULE_LOGIN, "login", bundle, INTENT_REQUEST_CODE_IS_LOGIN);
                        }
                    }, null, null, "取消", null);
        }
        return isShown;
    }

    /**
     * A single dialog is created lazily and reused across submits, and nothing is shown while
     * finishing. It can be cancelled with back, which only hides the spinner; the request keeps
     * running.
     */
    public void openProgress() {
        if (!isFinishing()) {
            if (mDiaPosting == null) {
                mDiaPosting = new ProgressDialog(this);
            }
            mDiaPosting.setCancelable(true);
            mDiaPosting.setIndeterminate(false);
            mDiaPosting.setCanceledOnTouchOutside(false);
            mDiaPosting.setMessage(getString(R.string.qa_post_posting_remind));
            mDiaPosting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDiaPosting.show();
        }
    }

    /**
     * Returns true when a dismiss was attempted, and false while finishing or before any dialog
     * has been created.
     */
    public boolean cloProgress() {
        if (!isFinishing() && (mDiaPosting != null)) {
            mDiaPosting.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Chooses the no-background post style that matches the current skin; any skin other than
     * WHITE or BLACK gets the default style.
     */
    public void setTheme() {

        if (SkinManager.getSkinTheme() == SkinTheme.WHITE) {
            setTheme(R.style.GubaPostNoBackgroundWhiteMode);

        } else if (SkinManager.getSkinTheme() == SkinTheme.BLACK) {
            setTheme(R.style.GubaPostNoBackgroundBlackMode);

        } else {

            setTheme(R.style.GubaPostNoBackground);
        }
    }

}
