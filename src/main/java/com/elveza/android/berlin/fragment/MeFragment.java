/*
 * Builds and drives the "Me" tab: a user header, a title bar that fades from transparent to the
 * theme color as the page scrolls, and a menu list built from configured groups. onCreateView
 * inflates the views and registers on the default EventBus, and onActivityCreated then builds the
 * menu. onResume asks for sign-in status and refreshes login state, which binds cached user info
 * and starts a user-info request. Replies arrive as GubaEvent, AccountEvent and HomeEvent
 * callbacks. Each is kept only when its request id equals the id stored when the request was sent.
 * Logout, account switching, sign-in and skin changes all update the same header view.
 */
package com.elveza.android.berlin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.account.LoginManager;
import com.elveza.account.bean.User;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.request.AccountRequestManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.BaseFragment;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.berlin.MeUserTitle;
import com.elveza.android.berlin.MeUserTitle.Status;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.adapter.SubRecyclerAdapter;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.intent.IntentHelper;
import com.elveza.android.lib.attachment.network.NetworkUtil;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtils;
import com.elveza.config.SwitchSkinConfig;
import com.elveza.home.bean.MeConfigData;
import com.elveza.home.config.MeConfigManager;
import com.elveza.library.cache.db.DbCache;
import com.elveza.modules.api.QaModule;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.me.SignedReply;
import com.elveza.sdk.home.flow.FlowApiImpl;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import skin.lib.BaseSkinActivity;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;
import skin.lib.SkinViewAttr;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private static LogUtils.Logger log = LogUtils.getLogger(MeFragment.class.getSimpleName());

    /**
     * Jump URL that, when a menu item carries it, opens the skin chooser instead of navigating;
     * the item carrying it also shows the current theme name.
     */
    private static final String SKIN_TAB = "dfcft://Skin";
    private Activity activity;

    private LinearLayout addLayout;
    private ViewGroup rootView;
    private EMTitleBar titleBar;
    private LinearLayout titleBarGroup;
    /**
     * Theme color the title bar fades toward; read in initTitleBar and read again in reSkin so the
     * fade follows the active theme.
     */
    private int titleBarBgColor;
    // {@link titleBarTransparent} is used to avoid doing things frequently when
    // scrolling
    private boolean titleBarTransparent = true;
    private MeUserTitle userTitle; // 用户信息绑定
    private MeItemView messageItem; // 消息单独绑定一次

    /**
     * Menu item whose app URL equals SKIN_TAB; its right-hand text shows the current theme name
     * and is updated after a theme change.
     */
    private MeItemView skinItem;

    private NestedScrollView scrollView;
    private LinearLayout accountOperationLayout; // 退出登录和切换账户

    private String title = "我";

    /**
     * Title bar height in pixels, subtracted from the header height to get the scroll distance
     * over which the bar fades.
     */
    private int titleBarHeight;

    /**
     * UID whose user info was last bound from a server reply; refreshLoginState compares it with
     * the current UID so that a different account reloads, and logout sets it to "".
     */
    private String cachedUid;
    /**
     * Set once a server reply has been bound; while it is false, every refreshLoginState binds the
     * cached copy and sends the request again.
     */
    private boolean userInfoLoaded = false;
    /**
     * Ids of the last requests sent; each event handler drops replies whose id differs, so a reply
     * to an older request is ignored.
     */
    private int gubaRequestId;
    private int signStatusRequestId;
    private int signInRequestId;
    /**
     * True when the header shows the signed state: set by a successful sign-in or by a status
     * reply that says signed, cleared by resetUserTitle, and used to pick LOGON_SIGNED or
     * LOGIN_UNSIGNED.
     */
    private boolean signedToday;
    /**
     * Id of the bind-phone-status request sent from refreshLoginState, matched in
     * onEvent(AccountEvent).
     */
    private int accountEventId;

    /**
     * Order must match the which indices in createSkinDialog and the values returned by
     * currentSkinIndex: 0 DEFAULT, 1 WHITE, 2 BLACK.
     */
    private final String[] allSkinThemeNames = {SkinTheme.DEFAULT.getThemeName(), SkinTheme.WHITE.getThemeName(),
            SkinTheme.BLACK.getThemeName()};

    /**
     * Two-entry list used when SwitchSkinConfig.isSwitchEnable is false, so BLACK is not offered.
     */
    private final String[] basicSkinThemeNames = {SkinTheme.DEFAULT.getThemeName(), SkinTheme.WHITE.getThemeName()};

    /**
     * Dialog listener that opens the self-stock page through CustomURL.
     */
    private DialogInterface.OnClickListener selfStockListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CustomURL.handle(CustomURL.SelfStock.toString());
        }
    };

    /**
     * Dialog listener that only closes the dialog.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.app_fragment_me, container, false);
        // The isRegistered check keeps a repeated onCreateView on the same instance from
        // registering twice; registration lasts until onDestroy, across view recreation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        activity = getActivity();
        // initViews looks up children of rootView, so it must run after the inflate and before the
        // view is returned.
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so addLayout already exists when the menu items are appended to
        // it.
        buildMenu();
    }

    @Override
    public void reSkin(SkinTheme theme) {
        super.reSkin(theme);
        if (titleBar != null) {
            // Takes the fade color from the new theme, resets the bar to transparent, then
            // recomputes the blend from the current scroll offset so the bar matches the new theme
            // at once.
            titleBarBgColor = SkinManager.getTheme().getColor(R.color.title_bar_bg);
            titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            applyTransparentTitleBar();
        }
        if (scrollView != null) {
            updateTitleBarAlpha(scrollView.getScrollY());
        }
    }

    /**
     * Sends the request only when logged in; the reply comes back as a HomeEvent of type 607,
     * matched against signStatusRequestId. The product version is turned into a string with + "".
     */
    private void requestSignStatus() {
        if (AccountManager.isLogin()) {
            User u = AccountManager.user;
            signStatusRequestId = FlowApiImpl
                    .getInstance()
                    .fetchFlowExtra(DeviceInfo.getProductVersion(getContext()) + "",
                            u.getUID(), u.getCToken(), u.getUToken(), DeviceInfo.getVersionName()).requestId;
        }
    }

    /**
     * Sends the sign-in request for the logged-in user; the reply is handled in the 606 case of
     * onEvent(HomeEvent). It is reached from the header's sign button only while the network is
     * available.
     */
    private void signIn() {
        if (AccountManager.isLogin()) {
            User user = AccountManager.user;
            signInRequestId = FlowApiImpl
                    .getInstance()
                    .fetchFlowDetail(DeviceInfo.getProductVersion(getContext()) + "",
                            user.getUID(), user.getCToken(), user.getUToken(), DeviceInfo.getVersionName()).requestId;
        }
    }

    @Override
    public void onResume() {
        // Each resume asks again for sign status and rebinds user state, so a login or logout done
        // on another screen shows when the tab returns.
        requestSignStatus();
        refreshLoginState(); //获取一次用户信息
        if (messageItem != null) {
            // messageItem is set in buildMenu only when a config item's app URL matches
            // CustomURL.MyMessage; its content description is set to a message-count URL string
            // just before this fragment is passed to MessageCountManager.refresh.
            messageItem.setContentDescription(
                    "eastmoney://message/count?type=guba_atme_zt|guba_atme_pl|guba_cme|guba_praiseme_hf|guba_praiseme_zt&isVcenter=true#0,35");
        }
        super.onResume();
        MessageCountManager.refresh(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the login screen opened from a menu item that needs login. On RESULT_OK the
        // scheme in the extra_scheme extra is opened, and an absent extra gives "" to JumpUtil.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String scheme = bundle.getString("extra_scheme", "");
                JumpUtil.jump(getContext(), scheme);
            }
        } else if (requestCode == 201) {
            /* 绑定成功后进入的页面 */
            if (AccountManager.isLogin()) {
                // Code 201 comes from the bind-phone guide opened by the real_name click; on
                // return the real-name tip is shown again whenever the user is still logged in,
                // whatever the result code.
                userTitle.setRealNameTipVisible(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the header views and the two account buttons, and dispatches by view
        // id.
        int id = v.getId();
        if (id == R.id.account_ll || id == R.id.user_name) {
            onUserInfoClick();
        } else if (id == R.id.self_stock_ll) {
            EMLogEvent.w(getView(), "more.zixuan");
            CustomURL.handle("dfcft://selfstock");
        } else if (id == R.id.portfolio_ll) {
            // The portfolio intent is built from the current user's UID; any exception while
            // building or starting it is caught and printed, so the click then does nothing.
            try {
                EMLogEvent.w(getView(), "more.zuhe");
                Intent intent = IntentHelper
                        .getPortfolioIntent(AccountManager.user.getUID());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.guyou_ll) {
            EMLogEvent.w(getView(), "more.guyou");
            ModuleRouter.open(getActivity(), AppModuleConstants.GUBA, "MyGubaFriend");
        } else if (id == R.id.fans_ll) {
            EMLogEvent.w(getView(), "more.fens");
            ModuleRouter.open(getActivity(), AppModuleConstants.GUBA, "MyGubaFans");
        } else if (id == R.id.change_account) {
            changeAccount();
            EMLogEvent.w(v, "more.qhzh");
        } else if (id == R.id.exit_account) {
            showExitDialog();
        } else if (id == R.id.real_name) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("displaySkipFlag", true);
            // Opened with request code 201 so that onActivityResult can show the real-name tip on
            // return.
            ModuleRouter.open(activity, AppModuleConstants.ACCOUNT, "bindPhoneGuide", bundle, 201);
        }
    }

    /*
     * 切换账户
     */
    private void changeAccount() {
        // Logs out, clears the session and resets the header before login opens, so the header is
        // already logged out while the login screen is up; the bundle carries BACK_TO_FLAG 1 and
        // CHANGE_ACCOUNT_FLAG true.
        LoginManager.getInstance().logout();
        AppSession.exitLoginStatus();
        resetUserTitle(); // 重置用户信息
        Bundle bundle = new Bundle();
        bundle.putInt("BACK_TO_FLAG", 1);
        bundle.putBoolean("CHANGE_ACCOUNT_FLAG", true);
        ModuleRouter.open(activity, AppModuleConstants.ACCOUNT, "login", bundle);
        // Returning to the top fires the scroll listener with scrollY 0, giving scale 0 and a
        // fully transparent title bar.
        scrollView.scrollTo(0, 0);
        EMLogEvent.w(getContext(), "more.qhzh.change");
    }

    /*
     * 退出登录
     */
    private void showExitDialog() {
        // Only the positive button logs out; it runs the same logout steps as changeAccount but
        // opens no login screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示")
                .setMessage("亲爱的用户，退出登录将不显示账号中的自选股信息，确定退出?")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        LoginManager.getInstance().logout();
                        AppSession.exitLoginStatus();
                        resetUserTitle(); // 重置用户信息
                        scrollView.smoothScrollTo(0, 0);
                        EMLogEvent.w(getContext(), "more.qhzh.exit");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for every GubaEvent posted; only type 50 carrying the id from
     * loadGubaProfile is used, and its data is read as a JSON string.
     */
    public void onEvent(GubaEvent event) {
        switch (event.type) {
            case 50: {
                if (event.requestId == gubaRequestId) {
                    try {
                        String reply = (String) event.data;
                        UserInfo userInfo = UserInfo.parse(new JSONObject(reply));
                        // Only a reply whose rc is 1 is bound; an empty nickname is logged with
                        // the raw reply but still bound. A parse or cast failure is swallowed and
                        // leaves the values already on screen.
                        if (userInfo != null && userInfo.getRc() == 1) {
                            if (TextUtils.isEmpty(userInfo.getNickname())) {
                                log.e(reply);
                            }
                            bindUserInfo(userInfo);
                            // Records which UID is loaded, so refreshLoginState skips reloading
                            // until the UID changes or the user logs out.
                            cachedUid = AccountManager.user.getUID();
                            userInfoLoaded = true;

                            // Caches the parsed info under the prefix plus the reply's user id for
                            // two days (172,800,000 ms); refreshLoginState reads it back under the
                            // prefix plus the current UID before the next server reply arrives.
                            DbCache.
                                    with(ME_FRAGMENT_USER_INFO + userInfo.getUser_id()).
                                    expire(TimeUnit.DAYS.toMillis(2)).
                                    put(userInfo);
                        }
                    } catch (Exception ignore) {
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cache key prefix; for example, user id 123 gives the key "me_fragment_user_info123".
     */
    private static final String ME_FRAGMENT_USER_INFO = "me_fragment_user_info";

    /**
     * Null input, such as a cache miss, leaves the header unchanged. The name comes from
     * AccountManager.user, using the nickname or else the user name. The self-stock count is read
     * from SelfStockManager and the other counts from userInfo, each turned into text with + "",
     * so 0 shows as "0".
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String nickname;
            if (!TextUtils.isEmpty(AccountManager.user.getNickName())) {
                nickname = AccountManager.user.getNickName();
            } else {
                nickname = AccountManager.user.getUserName();
            }
            if (!TextUtils.isEmpty(nickname)) {
                userTitle.userNameView.setText(nickname);
                userTitle.setRealNameTipVisible(true);
            }
            userTitle.selfStockCountView.setText(
                    SelfStockManager.getInstance().getStockCount(true) + "");
            userTitle.portfolioCountView.setText(userInfo.getCombination_count() + "");
            userTitle.guyouCountView.setText(userInfo.getFollowing_count() + "");
            userTitle.fansCountView.setText(userInfo.getFans_count() + "");
            ModuleRouter.getModule(QaModule.class)
                    .setVIcon(userTitle.vIconView, userInfo.getV() + "");
        }
    }

    /**
     * Handles the reply to the bind-phone-status request; a type 1018 event from any other request
     * id is ignored.
     */
    public void onEvent(AccountEvent event) {
        switch (event.getType()) {
            case 1018:
                if (accountEventId != event.getRequestId()) break;

                // The real-name tip is shown only when the result code is 0, the data is Boolean
                // true and the user is still logged in.
                if (event.getResultCode() == 0 && event.getData() != null) {
                    Boolean re = (Boolean) event.getData();
                    if (re != null && re && AccountManager.isLogin()) {
                        userTitle.setRealNameTipVisible(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sign-in replies (606) and sign-status replies (607) are each matched against their own
     * stored request id.
     */
    public void onEvent(HomeEvent event) {
        switch (event.type) {
            case 606: {
                if (event.requestId == signInRequestId) {
                    if (event.success && event.data != null) {
                        // A successful sign-in marks the header signed and sets signedToday even
                        // when the result data is null; the score text and the two toasts need the
                        // data. A reply whose isSuccess is false shows a failure toast, while a
                        // failed event shows nothing.
                        SignedReply response = (SignedReply) event.data;
                        if (response.isSuccess()) {
                            userTitle.showSigned();
                            SignedReply.ReplyData data = response.getResult();
                            if (data != null) {
                                userTitle.scoreView.setText("积分: " + data.getTotalScore());
                                userTitle.setRealNameTipVisible(true);
                                Toast.makeText(getContext(), "签到成功,积分+" + data.getScore(), Toast.LENGTH_SHORT).show();
                                Toast.makeText(getContext(), "您已连续签到" + data.getSigned_Day() + "天", Toast
                                        .LENGTH_SHORT).show();
                            }
                            signedToday = true;
                        } else {
                            Toast.makeText(getContext(), "签到失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 607: {
                if (event.requestId == signStatusRequestId) {
                    if (event.success && event.data != null) {
                        SignedReply response = (SignedReply) event.data;
                        if (response.isSuccess() && response.getResult() != null) {
                            // The score area becomes visible only from a successful status reply
                            // that has a result. The header switches to signed only when isSigned
                            // is true; otherwise it keeps the status chosen in refreshLoginState.
                            userTitle.scoreLayout.setVisibility(View.VISIBLE);
                            userTitle.showScoreInfo();
                            userTitle.scoreView.setText("积分: " + response.getResult().getTotalScore());
                            userTitle.setRealNameTipVisible(true);
                            if (response.getResult().isSigned()) {
                                userTitle.showSigned();
                                signedToday = true;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Whether the host activity draws under a translucent status bar; when true, the status bar
     * height is also subtracted from the fade distance and given to the placeholder view.
     */
    private boolean translucentSupport;

    /**
     * Status bar height in pixels, read in initTitleBar.
     */
    private int statusBarHeight;

    private void initViews() {

        // Only a BaseActivity can report translucency; any other host is treated as not
        // translucent.
        translucentSupport =
                getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isTranslucentSupport();

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView_me);

        // 标题栏
        titleBar = (EMTitleBar) rootView.findViewById(R.id.TitleBar);
        titleBarGroup = (LinearLayout) rootView.findViewById(R.id.title_bar_group);

        // Must run before the placeholder is sized at the end of this method, because it sets
        // statusBarHeight and titleBarHeight.
        initTitleBar();

        userTitle = (MeUserTitle) rootView.findViewById(R.id.me_title);
        userTitle.setTranslucentSupport(translucentSupport);
        addLayout = (LinearLayout) rootView.findViewById(R.id.addlayout);
        accountOperationLayout = (LinearLayout) rootView.findViewById(R.id.account_operation_ll);
        userTitle.accountLayout.setOnClickListener(this);
        userTitle.userNameView.setOnClickListener(this);
        userTitle.selfStockLayout.setOnClickListener(this);
        userTitle.portfolioLayout.setOnClickListener(this);
        userTitle.guyouLayout.setOnClickListener(this);
        userTitle.fansLayout.setOnClickListener(this);
        userTitle.realNameView.setOnClickListener(this);
        rootView.findViewById(R.id.change_account).setOnClickListener(this);
        rootView.findViewById(R.id.exit_account).setOnClickListener(this);
        // A sign click checks connectivity first; offline it shows the failure toast and sends no
        // request.
        userTitle.setOnSignClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "more.qd");
                if (!NetworkUtil.isNetworkAvailable(v.getContext())) {
                    Toast.makeText(v.getContext(), "签到失败", Toast.LENGTH_SHORT).show();
                } else {
                    signIn();
                }
            }
        });

        // signedToday is false on a fresh instance, so a logged-in user starts as LOGIN_UNSIGNED
        // until a status reply arrives.
        if (AccountManager.isLogin()) {
            updateUserStatus(signedToday ? Status.LOGON_SIGNED : Status.LOGIN_UNSIGNED);
        } else {
            resetUserTitle();
        }

        // Every scroll change recomputes the title bar color.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateTitleBarAlpha(scrollY);
            }
        });

        if (translucentSupport) {
            // Sizes the placeholder to the status bar height so the content starts below the
            // translucent status bar.
            rootView.findViewById(R.id.status_bar_holder).getLayoutParams().height = statusBarHeight;
        }
    }

    /**
     * Fades the bar over the scroll distance until the header's bottom meets the bar. Example: a
     * 600 px header, a 150 px bar and a 60 px translucent status bar give a distance of 390; at
     * scrollY 195 the scale is 0.5 and the alpha 127. Past 390 the bar switches once to the opaque
     * theme color, and a distance that is not positive sends every larger scrollY to the opaque
     * branch.
     */
    private void updateTitleBarAlpha(int scrollY) {
        int distance = userTitle.headerHeight - titleBarHeight;
        if (translucentSupport) {
            distance -= statusBarHeight;
        }
        if (distance > 0 && scrollY <= distance) {
            // Coming back into the fade range after the bar went opaque resets the flag, so the
            // opaque branch can fire again later.
            if (!titleBarTransparent) {
                applyTransparentTitleBar();
            }
            float scale = Math.min(1.f, (float) scrollY / distance);

            final int color = blendColor(scale, titleBarBgColor);
            titleBarGroup.setBackgroundColor(color);
        } else if (scrollY > distance && titleBarTransparent) {
            applyOpaqueTitleBar();
        }
    }

    private void applyTransparentTitleBar() {
        titleBarTransparent = true;
        titleBarGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void applyOpaqueTitleBar() {
        titleBarTransparent = false;
        titleBarGroup.setBackgroundColor(SkinManager.getTheme().getColor(R.color.title_bar_bg));
    }

    /**
     * Replaces the alpha byte of color with scale times 255, clamped to 0..255, and keeps the RGB
     * bits. Example: scale 0.5 with 0xFF336699 gives (int) 127.5 = 127 = 0x7F, so the result is
     * 0x7F336699. Adding the two parts works like a bitwise OR, because the masked color has no
     * bits in the top byte.
     */
    public static int blendColor(float scale, int color) {
        return (Math.min(0xFF, Math.max(0, (int) (scale * 0xFF))) << 24) + (color & 0x00FFFFFF);
    }

    // 初始化标题栏
    private void initTitleBar() {
        // These heights and this color feed updateTitleBarAlpha; the title bar itself stays
        // transparent and the color is applied to titleBarGroup instead.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        titleBarBgColor = SkinManager.getTheme().getColor(R.color.title_bar_bg);
        titleBar.setTitleText(title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.getLeftCtv().setVisibility(View.GONE);
        // The settings icon resource is taken from the current theme at size 25 by 25; the skin
        // dialog sets it again after a theme change.
        titleBar.setRightImage(SkinManager.getTheme().getId(R.drawable.msg_setting_bg), 25, 25);

        titleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ModuleRouter.open(v.getContext(), AppModuleConstants.SETTINGS, "systemSettings");
                EMLogEvent.w(v, "more.xtsz1");
            }
        });
    }

    /***
     * 功能： 获取meoments 数据
     */
    private void buildMenu() {
        // Copies the configured groups into a new list, so a null or empty config gives an empty
        // list and adds no items.
        List<List<MeConfigData>> meGroups = new ArrayList<>();
        final List<List<MeConfigData>> meConfigData = MeConfigManager.getInstance().getMeGroups();
        if (!CollectionUtil.isEmpty(meConfigData)) {
            meGroups.addAll(meConfigData);
        }

        // One LayoutParams instance is shared by the first item of every group; its 10dp top
        // margin is the gap between groups. Later items share the instance with no margin.
        LinearLayout.LayoutParams visibleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 第一个可见的Item单独设置间距
        visibleLayoutParams.setMargins(0, DensityUtil.dpToPx(10), 0, 0);

        LinearLayout.LayoutParams normalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 常规的Item间的间距

        // Divider lines are 1 px tall with 15dp insets on both sides.
        LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineLayout.setMargins(DensityUtil.dpToPx(15), 0, DensityUtil.dpToPx(15), 0);

        for (int i = 0; i < meGroups.size(); i++) {
            List<MeConfigData> group = meGroups.get(i);
            if (group == null || CollectionUtil.isEmpty(group)) continue;
            // Items at indices 1 to 5 of group 1 and index 3 of group 3 are skipped. i and j still
            // count the skipped positions, so the location tags and the j == 0 margin rule follow
            // the configured positions.
            for (int j = 0; j < group.size(); j++) {
                // 这些位置的条目不显示
                if ((i == 1 && (j == 1 || j == 2 || j == 3 || j == 4 || j == 5)) || (i == 3 && j == 3)) continue;
                final MeConfigData config = group.get(j);
                final MeItemView itemView = new MeItemView(getContext());
                // A click logs "more." plus the ad name, hides the red dot and widens the right
                // margin back to 10dp. It then records the item's location tag as clicked, so the
                // dot stays hidden on later builds, and navigates.
                itemView.getTitleContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String statName = "more." + config.getAdname();
                        EMLogEvent.w(v, statName);

                        itemView.getRedDot().setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                itemView.getRightContainer().getLayoutParams();
                        layoutParams.rightMargin = DensityUtil.dpToPx(10);
                        MeConfigManager.getInstance().appendClickedItem(config.getLocationTag());

                        String jumpurl;
                        // The app URL is used when it is set; otherwise the web URL.
                        if (!TextUtils.isEmpty(config.getJumpappurl())) {
                            jumpurl = config.getJumpappurl();
                        } else {
                            jumpurl = config.getJumpweburl();
                        }
                        // An item that needs login while the user is logged out opens login with
                        // the target URL and request code 200, handled in onActivityResult. The
                        // skin URL opens the theme dialog, and every other URL goes to JumpUtil.
                        if (config.needLogin() && !AccountManager.isLogin()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_URI", jumpurl);
                            bundle.putInt("BACK_TO_FLAG", -1);
                            ModuleRouter.open(getActivity(), AppModuleConstants.ACCOUNT, "login", bundle, 200);
                        } else if (SKIN_TAB.equals(jumpurl)) {
                            createSkinDialog().show();
                        } else {
                            JumpUtil.jump(getContext(), jumpurl);
                        }
                    }
                });
                // 设置icon
                if (!TextUtils.isEmpty(config.getIconurl())) {
                    itemView.getIcon().setVisibility(View.VISIBLE);
                    BitmapUtils.loadImage(config.getIconurl(), itemView.getIcon());
                } else {
                    itemView.getIcon().setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(config.getImageurl())) {
                    // 如果adImage网址不为空，则显示右边的小图片，并设置url
                    itemView.getAdImage().setVisibility(View.VISIBLE);
                    BitmapUtils.loadImage(config.getImageurl(), itemView.getAdImage());
                } else {
                    itemView.getAdImage().setVisibility(View.GONE);
                }
                itemView.getTitleView().setText(config.getTitle());
                if (j == 0) {
                    itemView.setLayoutParams(visibleLayoutParams);
                } else {
                    itemView.setLayoutParams(normalLayoutParams);
                }

                // typename and subtitle both write the right-hand text. subtitle runs second, so
                // it wins and also clears the text background; the skin item later replaces the
                // text with the theme name.
                String typename = config.getTypename();
                if (StringUtils.isNotEmpty(typename)) {
                    itemView.getRightTextView().setVisibility(View.VISIBLE);
                    itemView.getRightTextView().setText(typename);
                }

                if (StringUtils.isNotEmpty(config.getSubtitle())) {
                    itemView.getRightTextView().setVisibility(View.VISIBLE);
                    itemView.getRightTextView().setBackgroundResource(0);
                    itemView.getRightTextView().setText(config.getSubtitle());
                }

                // Position tag built from the configured indices; for example, group 2 item 1
                // gives "&2_1&". A red dot shows only when the item has an alert and its tag is
                // not among the clicked items. The dot narrows the right margin to 5dp, and the
                // tag is stored on config so the click handler can record it.
                String locationTag = "&" + i + "_" + j + "&";
                if (!TextUtils.isEmpty(config.getAlert()) && !MeConfigManager.getInstance()
                        .getClickedItem().contains(locationTag)) {
                    itemView.getRedDot().setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) itemView
                            .getRightContainer().getLayoutParams();
                    layoutParams.rightMargin = DensityUtil.dpToPx(5);
                    config.setLocationTag(locationTag);
                }
                // Items with children get a divider and a horizontal icon list under the title.
                if (!CollectionUtil.isEmpty(config.getChildren())) {
                    itemView.divider.setVisibility(View.VISIBLE);
                    setupSubRecycler(itemView.getRecyclerView(), config.getChildren());
                } else {
                    itemView.divider.setVisibility(View.GONE);
                }
                addLayout.addView(itemView);

                // A 1 px line follows every item except the group's last configured index. Its
                // color is set now for the current theme, and the line is passed to addSkinView
                // with its background attribute.
                if (j < group.size() - 1) {
                    View lineView = new View(AppContext.get());

                    lineView.setLayoutParams(lineLayout);
                    lineView.setBackgroundColor(SkinManager.getTheme().getColor(R.color.em_skin_color_10));

                    List<SkinViewAttr> skinAttrs = new ArrayList<SkinViewAttr>();
                    skinAttrs.add(new SkinViewAttr("background", R.color.em_skin_color_10));

                    addLayout.addView(lineView);
                    addSkinView(lineView, skinAttrs);
                }

                // Keeps the message item for onResume and the skin item for the theme dialog; the
                // skin item's right-hand text shows the current theme name.
                if (config.getJumpappurl().equals(CustomURL.MyMessage.getUrlPattern())) {
                    messageItem = itemView;
                } else if (SKIN_TAB.equals(config.getJumpappurl())) {
                    SkinTheme st = SkinManager.getTheme();
                    if (st != null) {
                        skinItem = itemView;
                        itemView.getRightTextView().setVisibility(View.VISIBLE);
                        itemView.getRightTextView().setText(st.getThemeName());
                    }
                }
            }
        }
    }

    /**
     * Gives every child half the spacing on each side, so neighbors end up one full spacing apart,
     * such as 10dp made of 5dp plus 5dp, with a half-spacing inset at both ends.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }

    /**
     * Horizontal list of child icons using item_me_subrecycler rows and 10dp spacing. It is called
     * once for each newly built MeItemView, so decorations do not stack up.
     */
    private void setupSubRecycler(RecyclerView recyclerView, List<MeConfigData.IconChild> iconChildren) {
        SubRecyclerAdapter adapter = new SubRecyclerAdapter(R.layout.item_me_subrecycler,
                iconChildren);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        SpacingDecoration decoration = new SpacingDecoration(DensityUtil.dpToPx(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * One menu row: inflates item_me_fragment into itself and keeps references to its parts;
     * buildMenu reads divider directly and the other parts through getters.
     */
    private static class MeItemView extends LinearLayout {

        ImageView icon;
        TextView title;
        ImageView redDot;
        View divider;
        TextView rightText;
        LinearLayout rightContainer;
        RecyclerView recyclerView;
        ViewGroup titleContainer;
        private ImageView adImage;

        public MeItemView(Context context) {
            super(context);
            initViews();

        }

        private void initViews() {
            // Passing this as the root attaches the layout to this view and returns this
            // LinearLayout, so every lookup searches the row's own children.
            View layout = View.inflate(getContext(), R.layout.item_me_fragment, this);
            titleContainer = (ViewGroup) layout.findViewById(R.id.item_title_rl);
            icon = (ImageView) layout.findViewById(R.id.icon);
            title = (TextView) layout.findViewById(R.id.text);
            rightText = (TextView) layout.findViewById(R.id.tv_right);
            redDot = (ImageView) layout.findViewById(R.id.red_dot);
            recyclerView = (RecyclerView) layout.findViewById(R.id.image_recycler_view);
            adImage = (ImageView) layout.findViewById(R.id.iv_ad);
            divider = layout.findViewById(R.id.me_divider);
            rightContainer = (LinearLayout) layout.findViewById(R.id.tv_right_ll);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getTitleView() {
            return title;
        }

        public TextView getRightTextView() {
            return rightText;
        }

        public ImageView getRedDot() {
            return redDot;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public ViewGroup getTitleContainer() {
            return titleContainer;
        }

        public ImageView getAdImage() {
            return adImage;
        }

        public ViewGroup getRightContainer() {
            return rightContainer;
        }
    }

    /*
     * 重置用户信息
     */
    private void resetUserTitle() {
        // Clearing signedToday makes the next login start as LOGIN_UNSIGNED until a status reply
        // says otherwise; the logout and switch-account buttons are hidden as well.
        signedToday = false;
        userTitle.showLoggedOut();
        accountOperationLayout.setVisibility(View.GONE);
    }

    /*
     * 更新用户信息
     */
    private void updateUserStatus(Status status) {
        // Sets the header status and shows the account buttons that resetUserTitle hides.
        userTitle.setStatus(status);
        accountOperationLayout.setVisibility(View.VISIBLE);
    }

    private void onUserInfoClick() {
        // Logged out, it opens login with request code 0, which onActivityResult does not act on.
        // Logged in, it marks the account-manager guide as seen in the user_guide preferences,
        // writing only the first time, then opens the account manager.
        if (!AccountManager.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putInt("BACK_TO_FLAG", 1);
            ModuleRouter.open(activity, AppModuleConstants.ACCOUNT, "login", bundle, 0);
            EMLogEvent.w(getView(), "more.login");
        } else {
            // 点击账户管理操作
            SharedPreferences preferences = AppContext.get().getSharedPreferences("user_guide",
                    Context.MODE_PRIVATE);
            boolean isLook = preferences.getBoolean("looked_countmanager", false);
            if (!isLook) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("looked_countmanager", true);
                editor.commit();
            }

            ModuleRouter.open(activity, AppModuleConstants.ACCOUNT, "account-manager");
            EMLogEvent.w(getView(), "more.manage");
        }
    }

    /*
     * 更新用户登录状态
     */
    private void refreshLoginState() {
        // Logged in: sets the header status, requests the bind-phone status and, when needed,
        // binds cached info and requests fresh info. Logged out: resets the header and clears both
        // load markers, so the next login loads again.
        if (AccountManager.isLogin()) {
            updateUserStatus(signedToday ? Status.LOGON_SIGNED : Status.LOGIN_UNSIGNED);
            accountEventId = AccountRequestManager.getInstance().requestBindPhoneStatus().requestId;
            // 先取一次本地缓存的用户信息
            if (!userInfoLoaded || (cachedUid != null && !cachedUid.equals(AccountManager.user.getUID()))) {
                // Reached on the first load or after a UID change, for example cachedUid "A" while
                // now logged in as "B". The cached copy is bound first, and bindUserInfo ignores a
                // miss, before the server request goes out.
                UserInfo userInfo = DbCache.
                        with(ME_FRAGMENT_USER_INFO +
                                AccountManager.user.getUID()).
                        get(UserInfo.class);
                bindUserInfo(userInfo);
                // 取服务器数据
                loadGubaProfile(AccountManager.user.getUID());
            }
        } else {
            resetUserTitle();
            userInfoLoaded = false;
            cachedUid = "";
        }
    }

    private void loadGubaProfile(String uid) {
        EMLogEvent.w(rootView, "gb.gr.jianjie");
        gubaRequestId = GubaRequestManager.getInstance().requestUserInfo(uid).requestId;
    }

    /**
     * Builds a single-choice theme list whose checked entry comes from currentSkinIndex; picking
     * an entry closes the dialog right away.
     */
    private AlertDialog createSkinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.EMDialogListTheme);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String statName = null;
                SkinTheme st = null;
                switch (which) {
                    case 0:
                        // 默认的ui
                        st = SkinTheme.DEFAULT;
                        statName = "more.pifu.black";
                        break;
                    case 1:
                        // 白色ui
                        st = SkinTheme.WHITE;
                        statName = "more.pifu.white";
                        break;
                    case 2:
                        // 黑色ui
                        st = SkinTheme.BLACK;
                        statName = "more.pifu.dark";
                        break;
                }
                // Only a change of theme is applied: it sets the theme on the host activity,
                // rebinds login state, refreshes the settings icon and the skin item label, shows
                // a toast, calls reSkin, then passes CustomURL.Me to CustomURL.handle. Picking the
                // current theme only logs the stat and closes.
                if (st != null && !SkinManager.getTheme().equals(st)) {
                    SkinManager.setTheme(st, (BaseSkinActivity) getActivity());
                    refreshLoginState();
                    titleBar.setRightImage(SkinManager.getTheme().getId(R.drawable.msg_setting_bg), 25, 25);
                    skinItem.getRightTextView().setText(st.getThemeName());
                    Toast.makeText(getContext(), "皮肤设置成功", Toast.LENGTH_SHORT).show();
                    reSkin(st);
                    CustomURL.handle(CustomURL.Me.toString());
                }
                if (statName != null) {
                    EMLogEvent.w(getContext(), statName);
                }
                dialog.dismiss();
            }
        };

        // The full list, including BLACK, appears only while the switch flag is on.
        if (SwitchSkinConfig.isSwitchEnable.get()) {
            builder.setSingleChoiceItems(allSkinThemeNames, currentSkinIndex(), dialogListener);
        } else {
            builder.setSingleChoiceItems(basicSkinThemeNames, currentSkinIndex(), dialogListener);
        }

        // The cancel action is placed on the positive button.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("皮肤设置");
        return builder.create();
    }

    /**
     * Maps the current theme to its list index: WHITE is 1, BLACK is 2, and DEFAULT or any other
     * theme is 0.
     */
    private int currentSkinIndex() {
        int index = 0;
        if (SkinManager.getTheme() != SkinTheme.DEFAULT) {
            if (SkinManager.getTheme() == SkinTheme.WHITE) {
                index = 1;
            } else if (SkinManager.getTheme() == SkinTheme.BLACK) {
                index = 2;
            }
        }
        return index;
    }

}
