/*
 * Hosts the screen for writing a forum post, a repost or a blog article. getIntentData first fills
 * fields from the launch intent, taking the first that applies of a blog draft, a blog edit,
 * blog-only mode, a post draft or plain extras. initTabBar then either puts a ReferPostFragment
 * into refer_layout or switches between a PostFragment and a BlogPostFragment inside main_layout
 * with a two-tab bar. The title bar's post button runs login, nickname and real-name checks, and
 * then performClickSend hands publishing to the fragment that is showing. Back presses and the
 * left title button go through cancelActivity, which lets a fragment handle its draft, offers to
 * save drafts, or finishes. Activity results are forwarded to the visible fragment, and draft
 * picture URLs are appended to the static PhotoManager.drr list.
 */
package com.elveza.android.gubainfo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.fragment.BlogPostFragment;
import com.elveza.android.gubainfo.fragment.PostFragment;
import com.elveza.android.gubainfo.fragment.ReferPostFragment;
import com.elveza.android.gubainfo.manager.ModifyNameManager;
import com.elveza.android.gubainfo.network.bean.BlogPostData;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.photo.PhotoManager;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubainfo.ui.GubaTabBarBase;
import com.elveza.android.gubainfo.ui.GubaTabBarRect;
import com.elveza.android.gubalib.R;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.ChoiceDialogHelper;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AccountConfig;
import com.elveza.config.GubaConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.passport.PassportConfigManager;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 发帖界面
 */
public class GubaInfoProjPostActivity extends HttpListenerActivity {

    /**
     * Static, so it is shared by every instance; getIntentData sets it from INTENT_GUBA_TYPE only
     * in the plain-extras branch, and every other branch leaves whatever value an earlier launch
     * stored.
     */
    public static String TYPE;

    /** 主题帖 */
    public static final int TYPE_POST_MAIN = 0;
    /** 转发帖 */
    public static final int TYPE_POST_REFER = 2;

    /**
     * Intent extra holding TYPE_POST_MAIN or TYPE_POST_REFER; getIntentData falls back to
     * TYPE_POST_MAIN when it is absent, and a post draft's own type overrides it.
     */
    public static final String INTENT_TYPE_POST = "intent_type_post";
    /** 股吧代码 */
    public static final String INTENT_GUBA_CODE = "intent_guba_code";
    /** 股吧名称 */
    public static final String INTENT_GUBA_NAME = "intent_guba_name";
    /** 股吧类型 */
    public static final String INTENT_GUBA_TYPE = "intent_guba_type";

    /** 当进行跟帖回复/ 转发时用 */
    public static final String INTENT_ARTI_TID = "intent_arti_tid";
    /**
     * Reply id of the target article; it is passed to both fragments under the key "HID".
     */
    public static final String INTENT_ARTI_HID = "intent_arti_hid";
    /**
     * YID is passed to the fragments and is also the first argument of
     * ReferPostFragment.refMainPost when a repost is sent.
     */
    public static final String INTENT_ARTI_YID = "intent_arti_yid";
    public static final String INTENT_AT_TEXT = "intent_at_text";
    /**
     * Title of the target post; it is copied into POST_TITLE and handed to whichever fragment is
     * created.
     */
    public static final String INTENT_POST_TITLE = "intent_post_title";
    /** 回复时是文章内容， 转发时是@ 我们的评论内容， 转发时文章内容为空 */
    public static final String INTENT_POST_TEXT = "intent_post_text";
    /**
     * Image URL of the target post, copied into IMG_URL and handed to the fragments.
     */
    public static final String INTENT_IMG_URL = "intent_img_url";

    /**
     * 话题
     */
    public static final String INTENT_TOPIC_ID = "intent_topic_id";
    /**
     * Topic extras are read only when no draft is given, and are passed only to PostFragment, as
     * "topicId" and "topicName".
     */
    public static final String INTENT_TOPIC_NAME = "intent_topic_name";

    /** 草稿箱数据 */
    public static final String INTENT_DRAFTS_DATA = "intent_drafts_data";

    /**
     * 博客
     */
    /** post only */
    public static final String INTENT_POST_ONLY = "intent_post_only";
    /** blog only */
    public static final String INTENT_BLOG_ONLY = "intent_blog_only";
    /** 博客草稿数据 */
    public static final String INTENT_DRAFTS_BLOG_DATA = "intent_drafts_blog_data";
    /** 博客草稿数据的表id,保存草稿时用 */
    public static final String INTENT_DRAFTS_BLOG_ID = "intent_drafts_blog_id";
    /** 更新博文表示 */
    public static final String INTENT_BLOG_POST_ID = "intent_update_blog_id";
    /** 更新博文标题 */
    public static final String INTENT_BLOG_POST_TITLE = "intent_update_blog_title";
    /** 更新博文是否允许回复 */
    public static final String INTENT_BLOG_POST_ENABLE_REPLY = "intent_update_blog_enable_reply";

    /**
     * These login-hint views are restyled for the white skin in initView and refilled on every
     * onResume.
     */
    private ImageView imageLoginHint;
    private TextView textLogin;
    private TextView textLoginHint;
    /**
     * Read from INTENT_POST_ONLY only when no draft is present; when true, initTabBar hides the
     * tab bar and the post button logs the post-only event.
     */
    private boolean mPostOnly; // 是否只有post(true的话不用显示切换栏)
    /**
     * Set only when there is neither a blog draft nor a blog id to update; when true, it forces
     * the blog tab and hides the tab bar.
     */
    private boolean mBlogOnly; // 是否只有blog

    /**
     * Container for ReferPostFragment. It is shown only in repost mode, and changeToPost and
     * changeToBlogPost hide it.
     */
    private RelativeLayout refer_layout;
    /**
     * Container that holds PostFragment and BlogPostFragment at the same time; hideFragments and
     * show() switch between them, so the text in each survives tab changes.
     */
    private RelativeLayout main_layout;
    /**
     * Created lazily by startProgress and reused for later shows; onDestroy dismisses it if it is
     * still visible.
     */
    private ProgressDialog mDiaPosting;

    /**
     * Post draft from INTENT_DRAFTS_DATA; when it is non-null, the tab bar is hidden, and
     * cancelActivity lets the visible fragment's dealDraft decide what happens on exit.
     */
    private DraftsData mDraftsData;
    /**
     * PostFragment, ReferPostFragment and BlogPostFragment are each created at most once, on the
     * first switch to their mode, and stay null until then.
     */
    private PostFragment mPostFragment;
    private ReferPostFragment mReferPostFragment;
    private BlogPostFragment mBlogPostFragment;
    /**
     * Blog draft from INTENT_DRAFTS_BLOG_DATA; when it is non-null, every other intent extra is
     * ignored and the screen opens on the blog tab.
     */
    private BlogPostData mBlogPostDraftData;
    /**
     * Defaults to -1 when the intent has no INTENT_DRAFTS_BLOG_ID; it is handed to
     * BlogPostFragment together with the draft.
     */
    private int mBlogDraftId; // 保存博客草稿时的id, 其他文章无需添加
    private String mBlogPostId; // 更新博客文章
    private String mBlogPostTitle; // 更新博客标题
    /**
     * Defaults to true and is changed only when an existing blog article is being updated.
     */
    private boolean mBlogPostEnableReply = true; // 是否可以回复
    private String mTopicId; // 话题id
    private String mTopicName; // 话题名
    /**
     * 判断是否处于发帖状态，防止重复提交
     */
    public boolean isSending = false;
    /**
     * stockId and stockName are never null, because a missing extra becomes ""; TID, HID, YID and
     * the text fields below can be null when their extras are missing.
     */
    private String stockId = "";
    private String stockName = "";
    public String TID = "";
    public String HID = "";
    public String YID = "";
    public String AT_TEXT = "";
    public String POST_TITLE = "";
    public String POST_TEXT = "";
    public String IMG_URL = "";

    private String[] imgUrls;

    /**
     * Assigned in initTileBar, which onCreate calls before initTabBar, because initTabBar's blog
     * branch already writes to it.
     */
    public GTitleBar titleBar;

    /**
     * Decides the whole layout: TYPE_POST_REFER shows only the repost fragment, and any other
     * value shows the post and blog tabs.
     */
    private int TYPE_POST = TYPE_POST_MAIN;

    /**
     * Request codes for screens launched from here or from the fragments; onActivityResult
     * forwards every result to the visible fragment. openLoginDialog uses 109 and onAtInsert uses
     * 107.
     */
    public static final int INTENT_REQUEST_CODE_GUBA_SEARCH = 100; // 跳转到股吧搜索返回
    public static final int INTENT_REQUEST_CODE_AT_FOLLOW_SEARCH = 101; // 跳转到at关注搜索返回
    public static final int INTENT_REQUEST_CODE_IMAGE_FROM_CAMERA = 102; // 跳转到照相机拍摄
    public static final int INTENT_REQUEST_CODE_DEL_IMAGE_PHOTO = 104; // 跳转到图片删除
    public static final int INTENT_REQUEST_CODE_IMAGE_FIX = 105; // 跳转到图片修改
    public static final int INTENT_REQUEST_CODE_TOPIC_SEARCH = 108; // 跳转到话题查找
    public static final int INTENT_REQUEST_CODE_AT_FOLLOW_SEARCH_INSERT = 107; // 写博客时@我关注的按钮插入at
    public static final int INTENT_REQUEST_CODE_IS_LOGIN = 109; // 直接跳转登录界面
    public static final int INTENT_REQUEST_CODE_IS_BIND_PHONE = 110; // 直接跳转绑定手机界面
    public static final int BIND_PHONE_GUIDE_REQUEST_CODE = 201; // 绑定手机引导页request code

    private RelativeLayout rlLoginHint;

    /**
     * Index 0 selects the post tab and index 1 the blog tab, matching the positions checked in the
     * tab listener; tabStr[1] also becomes the title in blog-only mode.
     */
    private String[] tabStr = {"帖子", "博客文章"};
    private GubaTabBarRect tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The skin theme must be applied before super.onCreate and setContentView, so the layout
        // is inflated with the right style.
        setTheme();
        super.onCreate(savedInstanceState);
        // Intent data is read before any view setup, because initTileBar and initTabBar branch on
        // TYPE_POST, the drafts and the blog fields.
        getIntentData();
        setContentView(R.layout.activity_gubainfo_post);
        initView();
        // The title bar is built before the tab bar: initTabBar may call
        // titleBar.setTitleName2Line, which would fail while titleBar is still null.
        initTileBar();
        initTabBar();
    }

    private void initView() {
        rlLoginHint = (RelativeLayout) this.findViewById(R.id.rl_login_hint);
        imageLoginHint = (ImageView) this.findViewById(R.id.image_login_hint);
        textLogin = (TextView) this.findViewById(R.id.text_login);
        textLoginHint = (TextView) this.findViewById(R.id.text_login_hint);
        // Only the white skin needs these overrides; the other skins keep the colors from the
        // layout.
        if (SkinManager.getTheme() == SkinTheme.WHITE) {
            rlLoginHint.setBackgroundColor(this.getResources().getColor(R.color.guba_login_hint_bg_whitemode));
            imageLoginHint.setBackgroundResource(R.drawable.login_hint_2x_whitemode);
            textLogin.setTextColor(this.getResources().getColor(R.color.guba_login_hint_text_color_whitemode));
            textLogin.setBackgroundResource(R.drawable.guba_login_text_frame_whitemode);
            textLoginHint.setTextColor(this.getResources().getColor(R.color.guba_login_hint_text_color_whitemode));
        }

        main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        refer_layout = (RelativeLayout) findViewById(R.id.refer_layout);
    }

    /**
     * Picks the editing mode. Repost mode hides the tabs and the divider and shows
     * ReferPostFragment with every intent field. Otherwise the two tabs are set up, and the launch
     * data chooses the initial tab.
     */
    private void initTabBar() {
        tabBar = (GubaTabBarRect) findViewById(R.id.tabBar);
        if (TYPE_POST == TYPE_POST_REFER) { // 转发
            findViewById(R.id.viewLine).setVisibility(View.GONE);
            tabBar.setVisibility(View.GONE);
            main_layout.setVisibility(View.GONE);
            refer_layout.setVisibility(View.VISIBLE);
            // Repost mode does not pass topic id or name; only PostFragment receives those.
            Bundle bundle = new Bundle();
            bundle.putSerializable("DraftData", mDraftsData);
            bundle.putString("AT_TEXT", AT_TEXT);
            bundle.putString("POST_TITLE", POST_TITLE);
            bundle.putString("POST_TEXT", POST_TEXT);
            bundle.putString("IMG_URL", IMG_URL);
            bundle.putString("stockId", stockId);
            bundle.putString("stockName", stockName);
            bundle.putString("TID", TID);
            bundle.putString("HID", HID);
            bundle.putString("YID", YID);
            changeToRefer(bundle);
        } else {
            tabBar.initTabs(tabStr);
            // Tab position 1 swaps in the blog fragment, and logs an event first; position 0 swaps
            // in the post fragment.
            tabBar.setOnCheckedChangedListener(new GubaTabBarBase.CheckedChangedListener() {
                @Override
                public void onCheckedChanged(View view, int selectedPosition) {
                    if (selectedPosition == 1) {
                        EMLogEvent.w(view, "ft.fbw");
                        changeToBlogPost();
                    } else if (selectedPosition == 0) {
                        changeToPost();
                    }
                }
            });

            // A blog draft, a blog article to update, or blog-only mode locks the screen to the
            // blog tab: the tab bar is hidden, so the user cannot switch to a plain post.
            if (mBlogPostDraftData != null || !TextUtils.isEmpty(mBlogPostId) || mBlogOnly) {
                tabBar.setItemClicked(1);
                tabBar.setVisibility(View.GONE);
                titleBar.setTitleName2Line(tabStr[1], getUserName());
            } else {
                tabBar.setItemClicked(0);
                // Editing a post draft or running post-only keeps the post tab but hides the bar,
                // so a draft cannot be turned into a blog article.
                if (mDraftsData != null || mPostOnly) {
                    tabBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing after the activity is destroyed leaks its window, so the progress
        // dialog is dismissed here.
        if (mDiaPosting != null && mDiaPosting.isShowing()) {
            mDiaPosting.dismiss();
        }
    }

    /**
     * Refreshes the login banner each time the screen returns, for example after login or phone
     * binding finishes in another screen. Logged out, it offers login. Logged in without real-name
     * status, it offers verification. Otherwise it hides the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin()) {  //已登录
            if (isShowRealNameAuthHint()) {
                rlLoginHint.setVisibility(View.VISIBLE);
                textLogin.setText(getString(R.string.gubainfo_btn_real_name_auth));
                textLoginHint.setText(getString(R.string.guba_real_name_auth_hint));
                rlLoginHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Fetching the message and building the choice dialog sit inside a try
                            // whose catch does nothing, so any failure simply leaves the banner
                            // tap without effect.
                            final String msg = RemoteConfigManager.getInstance().getReportPhoneText();
                            ChoiceDialogHelper.showChoiceDialog(GubaInfoProjPostActivity.this,
                                    getString(R.string.real_name_auth_title_msg),
                                    msg,
                                    new CharSequence[]{Html.fromHtml("<font color='#ea5504'>" + getString(R.string
                                            .real_name_auth_item_phone) + "</font>"), getString(R.string
                                            .real_name_auth_item_bond)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Item 0 opens the H5 page at the passport
                                            // "BindMobile" URL. Item 1 opens the trade-account
                                            // binding URL. Both send the same two flags, and both
                                            // close the choice dialog afterwards.
                                            switch (which) {
                                                case 0:    //本机直接绑定手机
                                                    Intent intent = ModuleRouter.getModule(H5Module.class)
                                                            .createIntent(GubaInfoProjPostActivity.this);
                                                    String bindurl = PassportConfigManager.getInstance()
                                                            .getUrlForKey("BindMobile", null);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", bindurl);
                                                    bundle.putBoolean("bind_phone_no_activity", true);
                                                    bundle.putBoolean("bindtradeaccountcloase", true);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    break;
                                                case 1:
                                                    String url = getBindTradeAccountForSociety();
                                                    Intent intent1 = ModuleRouter.getModule(H5Module.class).createIntent
                                                            (GubaInfoProjPostActivity.this);
                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putString("url", url);
                                                    bundle1.putBoolean("bind_phone_no_activity", true);
                                                    bundle1.putBoolean("bindtradeaccountcloase", true);
                                                    intent1.putExtras(bundle1);
                                                    startActivity(intent1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            dialog.dismiss();
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                rlLoginHint.setVisibility(View.GONE);
            }
        } else {
            rlLoginHint.setVisibility(View.VISIBLE);
            textLogin.setText(getString(R.string.gubainfo_btn_login));
            textLoginHint.setText(getString(R.string.guba_login_hint));
            rlLoginHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BACK_TO_FLAG", 2); //登录界面关闭后跳转至此界面
                    ModuleRouter.open(GubaInfoProjPostActivity.this, AppModuleConstants.ACCOUNT,
                            "login", bundle);
                }
            });
        }
        // Only main posts show the user name in the title, and the nickname may have changed while
        // the screen was away.
        if (TYPE_POST == TYPE_POST_MAIN) {
            // 用户名变了这里要刷新
            titleBar.setTitleName2Line(getString(R.string.ac_post_begin_discuss), getUserName());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private String getUserName() {
        // When logged out, a placeholder string stands in for the nickname, so the title's second
        // line is never empty.
        return isLogin() ? AccountManager.currentUser.getNickName() : getString(R.string.frg_personal_unload);
    }

    /**
     * Sets the title text for the mode and installs the post button and the back button. The post
     * button runs the pre-send gates in a fixed order: login, then a valid nickname, then
     * real-name or phone binding, and only then performClickSend.
     */
    private void initTileBar() {

        titleBar = (GTitleBar) findViewById(R.id.title_guba_main_head);

        titleBar.setActivity(this);

        if (TYPE_POST == TYPE_POST_MAIN) {
            titleBar.setTitleName2Line(getString(R.string.ac_post_begin_discuss),
                    getUserName());
        } else if (TYPE_POST == TYPE_POST_REFER) {

            titleBar.setTitleName(getString(R.string.gubainfo_listview_tv_forward));
        }
        int color = SkinManager.getTheme().equals(SkinTheme.WHITE) ? R.color.gubainfo_color_title_text2_whitemode : R.color.gubainfo_color_title_text2;
        // Text size 16 for the post button; its color depends on the white skin.
        titleBar.setCustomRightText(color, getString(R.string.ac_post_post), 16, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Analytics: a main post logs the post-only or the blog-only event, a normal
                // two-tab main post logs nothing, and a repost logs the repost release event.
                if (TYPE_POST == TYPE_POST_MAIN) {
                    if (mPostOnly) {
                        EMLogEvent.w(arg0, "ft.fbtz");
                    } else if (mBlogOnly) {
                        EMLogEvent.w(arg0, "bk.fbbk");
                    }
                } else if (TYPE_POST == TYPE_POST_REFER) {
                    EMLogEvent.w(GubaInfoProjPostActivity.this, "guba.zhuanfa.release");
                }

                // While isSending is true, a second tap only shows a toast, so the same post is
                // not submitted twice.
                if (!isSending) {
                    // openLoginDialog shows the login dialog itself and returns true when logged
                    // out; the flag tells the visible fragment to resume sending after login. On
                    // the blog tab, a logged-in user falls through, because the second call also
                    // returns false.
                    if (isBlogPost() && openLoginDialog(GubaInfoProjPostActivity.this)) {
                        mBlogPostFragment.isNeedResumeSendReply = true;
                    } else if (openLoginDialog(GubaInfoProjPostActivity.this)) {
                        if (mPostFragment != null) {
                            mPostFragment.isNeedResumeSendReply = true;
                        }
                    } else if (!DeviceInfo.isValidNickname(AccountManager.currentUser.getNickName())) {
                        showChangeNameDialog();
                    } else if (!RealNameAuthHelper.beginAuthFlow(GubaInfoProjPostActivity.this, GubaConfig
                            .isBindPhoneTipType.get(), RemoteConfigManager.getInstance().getReportPhoneText(),
                            onDealBindPhoneEvent)) {
                        performClickSend();
                    }
                } else {
                    showDialog();
                }
            }
        });

        // onCreate calls initTabBar after this method, so mReferPostFragment is still null here.
        // The button therefore starts disabled for main posts and enabled for reposts.
        if (TYPE_POST != TYPE_POST_REFER && (mReferPostFragment == null || !mReferPostFragment.isVisible() ||
                TextUtils.isEmpty(mReferPostFragment.edtContent.getText().toString()))) {
            titleBar.setCustomRightButtonENable(false);
        } else {
            titleBar.setCustomRightButtonENable(true);
        }

        titleBar.setRightButtonVisibility(View.VISIBLE);

        // 返回按钮
        titleBar.setLeftSpecialButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelActivity();
            }
        });
    }

    /**
     * Shows main_layout, hides the other fragments in the same transaction, and then adds the blog
     * fragment on first use or shows the existing one. Setup runs only at creation, so the draft,
     * update and reply settings come from the launch intent alone.
     */
    private void changeToBlogPost() {
        main_layout.setVisibility(View.VISIBLE);
        refer_layout.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (mBlogPostFragment == null) {
            mBlogPostFragment = new BlogPostFragment();
            mBlogPostFragment.setOnEditChangedListener(blogEditChanged);
            mBlogPostFragment.setBlogDraftData(mBlogPostDraftData, mBlogDraftId);
            mBlogPostFragment.setBlogUpdateData(mBlogPostId, mBlogPostTitle);
            mBlogPostFragment.setIsReply(mBlogPostEnableReply);
            fragmentTransaction.add(R.id.main_layout, mBlogPostFragment);
        } else {
            fragmentTransaction.show(mBlogPostFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Same switch as changeToBlogPost but for PostFragment. The arguments bundle is built only on
     * first creation, and later switches just show the retained instance with its edits.
     */
    private void changeToPost() {
        main_layout.setVisibility(View.VISIBLE);
        refer_layout.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (mPostFragment == null) {
            mPostFragment = new PostFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("mDraftsData", mDraftsData);
            bundle.putString("stockId", stockId);
            bundle.putString("stockName", stockName);
            bundle.putString("TID", TID);
            bundle.putString("HID", HID);
            bundle.putString("YID", YID);
            bundle.putString("AT_TEXT", AT_TEXT);
            bundle.putString("POST_TITLE", POST_TITLE);
            bundle.putString("POST_TEXT", POST_TEXT);
            bundle.putString("IMG_URL", IMG_URL);
            bundle.putString("topicId", mTopicId);
            bundle.putString("topicName", mTopicName);
            mPostFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.main_layout, mPostFragment);
        } else {
            fragmentTransaction.show(mPostFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Replaces the refer_layout content instead of hiding and showing fragments, because repost
     * mode is entered once, from initTabBar, and is the only fragment in that container.
     */
    private void changeToRefer(Bundle bundle) {
        if (mReferPostFragment == null) {
            mReferPostFragment = new ReferPostFragment();
        }
        mReferPostFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.refer_layout, mReferPostFragment);
        fragmentTransaction.commit();
    }

    /**
     * Exit path shared by the back key and the title bar's back button. Mid-send it asks for
     * confirmation. A visible post or repost fragment editing an existing draft handles the draft
     * itself. Unsaved content in any created fragment triggers the save prompt. Otherwise the
     * screen just closes.
     */
    protected void cancelActivity() {
        if (isSending) {
            showDialogExitComfirm();

        } else {
            if (mPostFragment != null && mPostFragment.isVisible() && mPostFragment.mDraftsData != null) {
                mPostFragment.dealDraft();

            } else if (mReferPostFragment != null && mReferPostFragment.isVisible() &&
                    mReferPostFragment.mDraftsData != null) {
                mReferPostFragment.dealDraft();

            } else if ((mPostFragment != null && mPostFragment.isCanSaveDraft()) ||
                    (mBlogPostFragment != null && mBlogPostFragment.isCanSaveDraft()) ||
                    (mReferPostFragment != null && mReferPostFragment.isCanSaveDraft())) {
                showWarnDialog();

            } else {
                finish();
            }
        }
    }


    private void showDialogExitComfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_post_confirm_close_remind))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.gubainfo_double_dialog_tv_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 点击确定按钮
                        finish();
                    }

                })
                .setNegativeButton(getString(R.string.gubainfo_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Offers to save before leaving. Saving calls saveDraft on every fragment that has been
     * created, not only the visible one, and both buttons finish the activity.
     */
    public void showWarnDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_post_save_and_exit))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ac_post_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 保存草稿
                        if (mPostFragment != null) {
                            mPostFragment.saveDraft();
                        }
                        if (mBlogPostFragment != null) {
                            mBlogPostFragment.saveDraft();
                        }
                        if (mReferPostFragment != null) {
                            mReferPostFragment.saveDraft();
                        }
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.ac_post_not_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * 处理发帖
     */
    public void performClickSend() {
        try {
            if (isBlogPost()) {
                if (!mBlogPostFragment.checkCanSend()) {
                    return;
                }
                mBlogPostFragment.send(mBlogPostFragment.gubaInputView.isReplyChecked());
                if (!isFinishing()) {
                    finish();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For a main post on the post tab, PostFragment.pubArticle does the publishing. For a
        // repost, refMainPost receives the original article id YID and null as its second
        // argument.
        if (TYPE_POST == TYPE_POST_MAIN) {
            mPostFragment.pubArticle();
        } else if (TYPE_POST == TYPE_POST_REFER) {
            mReferPostFragment.refMainPost(YID, null);
        }
    }

    /*
     * 返回键触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events arriving while the activity is finishing are consumed, so they trigger
        // neither the panel logic nor cancelActivity.
        if (isFinishing()) {
            return true;
        }
        // Only the first back event (repeat count 0) is handled here; auto-repeats and other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // 如果键盘出来了则收起键盘
            if (mPostFragment != null && mPostFragment.isVisible()) {
                if (mPostFragment.gubaInputView.isBottomShowing()) {
                    mPostFragment.gubaInputView.hideBottom();
                    return true;
                }
            } else if (mReferPostFragment != null && mReferPostFragment.isVisible()) {
                if (mReferPostFragment.gubaInputView.isBottomShowing()) {
                    mReferPostFragment.gubaInputView.hideBottom();
                    return true;
                }
            } else if (mBlogPostFragment != null && mBlogPostFragment.isVisible()) {
                if (mBlogPostFragment.gubaInputView.isBottomShowing()) {
                    mBlogPostFragment.gubaInputView.hideBottom();
                    return true;
                }
            }

            // 否则执行关闭此页面方法
            cancelActivity();

        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here, so the system never closes the screen directly; closing
        // goes through cancelActivity.
        return true;
    }

    /**
     * Post-failure dialog. The positive button, labeled cancel, dismisses it, and the negative
     * button retries through performClickSend.
     */
    protected void showErrorDialog() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
            builder.setMessage(getString(R.string.ac_post_post_unsuccess_remind))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.gubainfo_btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.ac_post_retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 重试发帖
                            performClickSend();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    /**
     * 读取意图数据
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
        		/* 博客相关 */
            mBlogPostDraftData = (BlogPostData) intent.getSerializableExtra(INTENT_DRAFTS_BLOG_DATA);
            if (mBlogPostDraftData != null) {
                mBlogDraftId = intent.getIntExtra(INTENT_DRAFTS_BLOG_ID, -1);
            } else {
                mBlogPostId = intent.getStringExtra(INTENT_BLOG_POST_ID);
                if (!TextUtils.isEmpty(mBlogPostId)) {
                    mBlogPostTitle = intent.getStringExtra(INTENT_BLOG_POST_TITLE);
                    mBlogPostEnableReply = intent.getBooleanExtra(INTENT_BLOG_POST_ENABLE_REPLY, true);
                } else {
                    mBlogOnly = intent.getBooleanExtra(INTENT_BLOG_ONLY, false);
                    if (!mBlogOnly) {
            				/* 帖子相关 */
                        mDraftsData = (DraftsData) intent.getSerializableExtra(INTENT_DRAFTS_DATA);

                        if (mDraftsData != null) {

                            // A post draft restores its own post type, so a saved repost draft
                            // reopens in repost mode even if the intent asked for something else.
                            TYPE_POST = mDraftsData.getPostType();
                            mDraftsData.getText();
                            stockId = mDraftsData.getCode();
                            TID = mDraftsData.getTid();
                            HID = mDraftsData.getHuifuid();
                            YID = mDraftsData.getYid();

                            AT_TEXT = mDraftsData.getAtText();
                            POST_TITLE = mDraftsData.getPostTitle();
                            POST_TEXT = mDraftsData.getPostText();
                            IMG_URL = mDraftsData.getImgUrl();
                            // 图片
                            if (!TextUtils.isEmpty(mDraftsData.getPic())) {
                                if (mDraftsData.getPic().contains(",")) {
                                    String[] draftPics = mDraftsData.getPic().split("\\,");
                                    PhotoManager.startChanged = PhotoManager.drr.size();
                                    for (String url : draftPics) {
                                        PhotoManager.drr.add(url);
                                    }
                                } else {
                                    PhotoManager.startChanged = PhotoManager.drr.size();
                                    PhotoManager.drr.add(mDraftsData.getPic());
                                }
                            }

                        } else {
                            // Plain launch: a missing type extra means a main post, and missing
                            // forum code or name become "" rather than null.
                            mPostOnly = intent.getBooleanExtra(INTENT_POST_ONLY, false);
                            TYPE_POST = intent.getIntExtra(INTENT_TYPE_POST, TYPE_POST_MAIN);
                            stockId = intent.getStringExtra(INTENT_GUBA_CODE) != null ? intent
                                    .getStringExtra(INTENT_GUBA_CODE) : "";
                            stockName = intent.getStringExtra(INTENT_GUBA_NAME) != null ? intent
                                    .getStringExtra(INTENT_GUBA_NAME) : "";
                            TID = intent.getStringExtra(INTENT_ARTI_TID);
                            HID = intent.getStringExtra(INTENT_ARTI_HID);
                            YID = intent.getStringExtra(INTENT_ARTI_YID);
                            TYPE = intent.getStringExtra(INTENT_GUBA_TYPE);
                            AT_TEXT = intent.getStringExtra(INTENT_AT_TEXT);
                            POST_TITLE = intent.getStringExtra(INTENT_POST_TITLE);
                            POST_TEXT = intent.getStringExtra(INTENT_POST_TEXT);
                            IMG_URL = intent.getStringExtra(INTENT_IMG_URL);
                            //话题
                            mTopicId = intent.getStringExtra(INTENT_TOPIC_ID);
                            mTopicName = intent.getStringExtra(INTENT_TOPIC_NAME);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isBlogPost()) {
            mBlogPostFragment.onActivityResult(requestCode, resultCode, data);
        } else if (isPost()) {
            mPostFragment.onActivityResult(requestCode, resultCode, data);
        } else if (isReferPost()) {
            mReferPostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getImgs() {
        StringBuffer sbImg = new StringBuffer();
        for (String url : imgUrls) {
            if (!TextUtils.isEmpty(url)) {
                if (sbImg.length() != 0) {
                    sbImg.append(",");
                }
                sbImg.append(url);
            }
        }
        String imgs = sbImg.toString();
        LogUtil.debug("test", "getImgs:" + imgs);
        return imgs;
    }

    /**
     * Reuses the single ProgressDialog and configures it as a cancelable spinner that ignores
     * outside touches. Nothing is shown once the activity is finishing.
     */
    @Override
    public void startProgress() {
        if (!isFinishing()) {
            if (mDiaPosting == null) {
                mDiaPosting = new ProgressDialog(this);
            }
            mDiaPosting.setCancelable(true);
            mDiaPosting.setIndeterminate(false);
            mDiaPosting.setCanceledOnTouchOutside(false);
            mDiaPosting.setMessage(getString(R.string.ac_post_posting_remind));
            mDiaPosting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDiaPosting.show();
        }
    }

    @Override
    public boolean closeProgress() {
        if (!isFinishing() && mDiaPosting != null) {
            mDiaPosting.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 提示用户不能重复提交
     */
    private void showDialog() {

        Toast toast = Toast.makeText(this, getString(R.string.ac_post_posting_remind), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示登录的对话框
     */
    private void showLoginNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ac_alter_personal_remind_title));
        builder.setMessage(getString(R.string.ac_post_eastmoney_post))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ac_post_eastmoney_says), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performClickSend();
                    }
                })
                .setNegativeButton(getString(R.string.ac_post_eastmoney_login_and_register),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (mPostFragment != null && mPostFragment.isVisible()) {
                                    mPostFragment.isNeedResumeSendReply = true;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putInt("BACK_TO_FLAG", 2); //登录界面关闭后跳转至此界面
                                ModuleRouter.open(GubaInfoProjPostActivity.this, AppModuleConstants.ACCOUNT,
                                        "login", bundle);
                            }
                        });
        builder.create().show();
    }

    /**
     * Asks for a nickname when the current one is invalid. Save trims the input and validates it
     * locally first. A valid name is sent through ModifyNameManager with a main-looper handler.
     * Only a reply Bundle whose "isSuccess" is true closes the dialog and resumes sending; any
     * other reply just hides the progress spinner.
     */
    private void showChangeNameDialog() {
        View view = View.inflate(this, R.layout.dialog_gubainfo_modify_nickname, null);
        final EditText editText = (EditText) view.findViewById(R.id.nickname);
        AlertDialogUtils.buildViewDialog(this, "请设置昵称",
                "很遗憾，您尚未设置昵称，请设置昵称后才能继续发言。",
                view, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null, "保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String newName = editText.getText().toString().trim();
                        if (checkNickName(newName)) {
                            startProgress(ProgressDialog.STYLE_SPINNER);
                            ModifyNameManager.getInstance(newName).send(new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    closeProgress(ProgressDialog.STYLE_SPINNER);
                                    final Bundle data = (Bundle) msg.obj;
                                    if (data != null && data.getBoolean("isSuccess")) {
                                        dialog.dismiss();
                                        Toast.makeText(GubaInfoProjPostActivity.this, "正在发帖", Toast.LENGTH_SHORT).show();
                                        performClickSend();
                                    }
                                }
                            });
                        }
                    }
                }).show();
    }

    // 显示发帖失败对话框
    Handler mHandlerShowDialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showErrorDialog();

        }

    };

    // 博客编辑框文本变化逻辑处理
    private BlogPostFragment.EditChanged blogEditChanged = new BlogPostFragment.EditChanged() {

        @Override
        public void onEditChanged(boolean isEmpty) {

            if (titleBar != null) {
                titleBar.setCustomRightButtonENable(isEmpty);
            }
        }

        @Override
        public void onAtInsert() {
            // @-insert requests from the blog editor are handled by the activity, because the
            // search screen's result comes back through onActivityResult.
            GubaInfoProjPostActivity.this.onAtInsert();
        }
    };

    /**
     * Returns false and shows the nickname rule as a toast when DeviceInfo rejects the name; a
     * valid name returns true with no message.
     */
    private boolean checkNickName(String txt) {
        boolean flag = true;
        if (!DeviceInfo.isValidNickname(txt)) {
            Toast.makeText(GubaInfoProjPostActivity.this, R.string.nickname_rule, Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Fragment.isVisible is true only when the fragment is added, not hidden and attached to a
     * window, so a fragment hidden by hideFragments reports false.
     */
    private boolean isBlogPost() {
        if (mBlogPostFragment != null && mBlogPostFragment.isVisible()) {
            return true;
        }
        return false;
    }

    private boolean isPost() {
        if (mPostFragment != null && mPostFragment.isVisible()) {
            return true;
        }
        return false;
    }

    private boolean isReferPost() {
        if (mReferPostFragment != null && mReferPostFragment.isVisible()) {
            return true;
        }
        return false;
    }

    private void onAtInsert() {
        // Opens @-follow search only when logged in; when logged out, the tap does nothing.
        if (isLogin()) {
            Intent intent = new Intent(this, GubaInfoSearchAtFollowActivity.class);
            startActivityForResult(intent, INTENT_REQUEST_CODE_AT_FOLLOW_SEARCH_INSERT);
        }
    }

    /**
     * Hides the two fragments that share main_layout. ReferPostFragment is left alone, because it
     * lives in refer_layout, and that container is hidden through layout visibility instead.
     */
    public void hideFragments(FragmentTransaction fragmentTransaction) {
        if (mPostFragment != null) {
            fragmentTransaction.hide(mPostFragment);
        }
        if (mBlogPostFragment != null) {
            fragmentTransaction.hide(mBlogPostFragment);
        }
    }

    /**
     * Static, so any activity can use it. It returns true, after showing a login prompt, only when
     * no user is logged in. The login screen is opened for a result with
     * INTENT_REQUEST_CODE_IS_LOGIN, so the calling activity receives it in onActivityResult.
     */
    public static boolean openLoginDialog(final Activity activity) {
        if (!isLogin()) {
            AlertDialogUtils.showAlertDialog(activity, null, "温馨提示",
                    "您尚未登录。为了营造更好的社区环境，您需要登录账号后才能发帖。", "立即登录/注册",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("BACK_TO_FLAG", 2); //登录界面关闭后跳转至此界面
                            ModuleRouter.openForResult(activity, AppModuleConstants.ACCOUNT,
                                    "login", bundle, INTENT_REQUEST_CODE_IS_LOGIN);
                        }
                    }, null, null, "取消", null);
            return true;
        }
        return false;
    }

    /**
     * 转发帖子时不显示实名认证提示框
     * 用于显示实名认证提示框
     * 包括线上开关和实名认证开关，以及是否转发帖子
     */
    public boolean isShowRealNameAuthHint() {
        // All three must hold: the user is a non-real-name user, the remote reset switch is on,
        // and the screen is not a repost. onResume uses this to choose the verification banner
        // over hiding it.
        return AccountManager.currentUser.isNonRealNameUser() &&
                com.elveza.config.AccountConfig.userResetSwitch.get() &&
                TYPE_POST != TYPE_POST_REFER;
    }

    /**
     * 为交易大v绑定交易账户地址加上本地控制点
     */
    private static String getBindTradeAccountForSociety() {
        // Appends "?delaytell=delay" once: a configured value "abc" becomes "abc?delaytell=delay",
        // and a value already ending with the suffix is returned unchanged. An empty or null value
        // is returned as is.
        String url = AccountConfig.bindTradeAccountForSociety.get();
        if (StringUtils.isNotEmpty(url) && !url.endsWith("?delaytell=delay")) {
            url = url + "?delaytell=delay";
        }
        return url;
    }


    /**
     * Passed to RealNameAuthHelper.beginAuthFlow from the post button, so finishing the binding
     * flow resumes sending.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            performClickSend();
        }
    };

    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {

        }
    };

    /**
     * Chooses the post style by skin: white and black each get their own style, and any other
     * theme uses the default post style.
     */
    public void setTheme() {
        if (SkinManager.getTheme() == SkinTheme.WHITE) {
            setTheme(R.style.GubaPostNoBackgroundWhiteMode);
        } else if (SkinManager.getTheme() == SkinTheme.BLACK) {
            setTheme(R.style.GubaPostNoBackgroundBlackMode);
        } else {
            setTheme(R.style.GubaPostNoBackground);
        }
    }
}
