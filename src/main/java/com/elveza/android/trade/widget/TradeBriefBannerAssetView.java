/*
 * Shows the current trade account's masked id, its total asset and its daily profit, with a saved
 * show/hide toggle, a spinning refresh button and a popup list for switching, adding, deleting or
 * logging out accounts. On attach the view registers on EventBus and sends an asset query, keeping
 * its request id; onEvent accepts only the matching response, parses it into totalAsset and
 * dailyProfit, and redraws through updateAssetView. Popup actions pass through actionListener (an
 * ActionForwarder) to the LoginPresenter, whose LoginView callbacks are forwarded to the
 * StatusListener. The constructor must inflate the views first, because the adapter that the data
 * source is set on is created there.
 */
package com.elveza.android.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.common.presenter.LoginPresenter;
import com.elveza.android.common.presenter.LoginPresenterImpl;
import com.elveza.android.common.view.LoginView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.api.TradeService;
import com.elveza.service.trade.event.TradeEvent;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 交易资产界面
 *
 */
public class TradeBriefBannerAssetView extends FrameLayout implements View.OnClickListener, LoginView {

    /**
     * Log tag used by the popup's select and delete callbacks.
     */
    private static final String TAG = TradeBriefBannerAssetView.class.getSimpleName();

    /**
     * 向下
     */
    private int arrowDownRes = R.drawable.arrow_down_trade_brief_banner_asset_view;
    /**
     * 向上
     */
    private int arrowUpRes = R.drawable.arrow_up_trade_brief_banner_asset_view;

    /**
     * Found in initViews from the banner layout, so every method that touches them relies on init
     * having run.
     */
    private TextView accountNameView;
    private TextView totalAssetView;
    private TextView profitView;

    /**
     * These belong to the popup layout, not to the banner, and are found in initPopupViews.
     */
    private ListView accountListView;
    private TextView addUserView;
    private TextView logoutAllView;

    private ImageView accountArrowView;
    private ImageView eyeView;
    private ImageView refreshView;

    /**
     * Created in initPopupViews; setmDataSourceListener, showUserInfo and the popup all
     * dereference it, so it must exist before any of them run.
     */
    private AccountListAdapter accountAdapter;
    /*
     * 是否隐藏删除按钮;
     */
    private boolean hideDelete = true;

    /**
     * Built once in initViews and reused; it closes through the blank area, an outside touch or
     * dismissPopup, and every close runs its dismiss listener.
     */
    private PopupWindow accountPopup;
    /**
     * At most one is kept: showPasswordDialog dismisses the previous dialog before replacing it.
     */
    private AlertDialog confirmDialog;//密码确认框
    private LoginPresenter presenter;
    /**
     * Listener for all action events
     */
    private AccountActionListener actionListener;

    /**
     * Listener for current state
     */
    private StatusListener statusListener;
    /**
     * 总资产
     */
    private String totalAsset;
    /**
     * 当日盈亏
     */
    private String dailyProfit;

    /**
     * 是否睁开
     */
    private boolean eyeOpen = false;

    /**
     * Stays -1 until a query is sent; onEvent ignores events with any other id, so a newer query
     * makes the answers to older ones be dropped.
     */
    private int requestId = -1;
    /**
     * Gates refresh clicks. It is cleared on a click and set again by either reset task, on attach
     * and on window focus gain.
     */
    private boolean refreshEnabled = true;

    /**
     * Created lazily once; after a successful asset response it stops the spin and re-enables
     * refresh 800 ms later.
     */
    private Runnable refreshResetTask;
    /**
     * Built on the first rotateView call and then reused, so it keeps that call's view and flags;
     * the only caller passes refreshView, false and true.
     */
    private Runnable rotateTask;
    /**
     * Re-enables refresh 800 ms after a click, whether or not the response has arrived.
     */
    private Runnable resetRefreshTask;

    /**
     * Bound to the main looper, so delayed tasks touch views on the UI thread;
     * onDetachedFromWindow removes the pending reset tasks.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    public TradeBriefBannerAssetView(Context context) {
        this(context, null);
    }

    public TradeBriefBannerAssetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and init runs after super so the layout is inflated into this
     * frame.
     */
    public TradeBriefBannerAssetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Order matters: initViews creates accountAdapter before setmDataSourceListener uses it, and
     * eyeOpen is loaded before any setUser or response redraws the assets.
     */
    public void init() {
        initViews();

        initPresenter();

        actionListener = new ActionForwarder();

        //设置用户数据源监听
        setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> fetchUsers() {
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        // Restores the stored visibility choice, so hidden amounts stay hidden across new
        // instances.
        eyeOpen = TradeLocalManager.isTradeBriefBannerAssetEyeOpen(getContext());
        refreshEnabled = true;
    }

    /**
     * 设置账户监听
     *
     * @param statusListener
     */
    public void setAccountListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * 设置数据源
     *
     * @param listener
     */
    public void setmDataSourceListener(AccountListAdapter.AccountDataSource listener) {
        // Replaces the adapter's data source, including the one set in init, and needs
        // accountAdapter to exist.
        accountAdapter.setDataSource(listener);
    }

    private void initPresenter() {
        // The anonymous subclass adds one behaviour: when the presenter needs a password login,
        // the status listener is told first and then the prompt dialog is shown.
        presenter = new LoginPresenterImpl(this) {
            @Override
            public void onPasswordLoginRequired(String funcId, String msg) {
                if (statusListener != null) {
                    statusListener.onStateChanged();
                }
                showPasswordDialog(funcId, msg);
            }
        };
    }

    /**
     * 显示密码验证框
     */
    protected void showPasswordDialog(final String funcId, String msg) {
        // Keeps only one prompt on screen before the field is pointed at the new dialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // Precondition: the view's context must be an Activity, otherwise this cast throws
        // ClassCastException.
        confirmDialog = DialogUtils.createAlertDialogTwoButtons((Activity) getContext(), "", msg, "密码登录", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button closes the prompt and then navigates to password
                        // login with the funcId that raised it.
                        confirmDialog.dismiss();
                        goToPasswordLogin(funcId);
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });

        // Neither back nor an outside tap closes it, so the user has to pick one of the two
        // buttons.
        confirmDialog.setCancelable(false);//不可取消
        confirmDialog.setCanceledOnTouchOutside(false);//点击外不消失
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    public void setHideDeleteView(boolean isHideDelete) {
        this.hideDelete = isHideDelete;
    }

    /**
     * 处理点击事件;
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.zzc_eye_iv) {
            // The new state is the stored value inverted rather than the field, so the saved
            // preference decides; it is saved before the redraw.
            eyeOpen = !TradeLocalManager.isTradeBriefBannerAssetEyeOpen(getContext());
            TradeLocalManager.saveTradeBriefBannerAssetEyeOpen(getContext(), eyeOpen);
            updateAssetView(eyeOpen);
        } else if (id == R.id.account_layout) {
            showAccountPopup();
        } else if (id == R.id.asset_layout) {
            // The asset row opens a custom URL only when a handler accepts it; otherwise the tap
            // does nothing.
            if (CustomURL.canHandle("dfcft://quicktrade?tab_position=4")) {
                CustomURL.handle("dfcft://quicktrade?tab_position=4");
            }
        } else if (id == R.id.dryk_refresh_iv) {
            // Debounce: with a click at t=0 the query is sent, the icon spins and clicks are
            // ignored until resetRefreshTask runs at 800 ms; the spin itself stops only when
            // refreshResetTask runs or focus is lost.
            if (refreshEnabled) {
                requestAssetInfo();
                rotateView(refreshView, false, true);
                refreshEnabled = false;
                if (resetRefreshTask == null) {
                    resetRefreshTask = new Runnable() {
                        @Override
                        public void run() {
                            refreshEnabled = true;
                        }
                    };
                }
                handler.postDelayed(resetRefreshTask, 800L);
            }
        }
    }

    /**
     * 让view持续旋转, reverse控制旋转方向
     *
     * @param v
     * @param reverse
     * @param useInterpolator
     */
    private void rotateView(final View v, final boolean reverse, final boolean useInterpolator) {
        // A null view is ignored without building the task.
        if (v == null) {
            return;
        }

        if (rotateTask == null) {
            rotateTask = new Runnable() {
                @Override
                public void run() {
                    RotateAnimation animation;
                    // The pivot is the view's centre from its current size; a 48x48 icon turns
                    // about (24, 24).
                    float midX = v.getWidth() / 2.0f;
                    float midY = v.getHeight() / 2.0f;
                    if (reverse) {
                        // When reverse is set it turns counter-clockwise, from 360 down to 0
                        // degrees.
                        animation = new RotateAnimation(360.0f, 0.0f, midX, midY);
                    } else {
                        animation = new RotateAnimation(0.0f, 360.0f, midX, midY);
                    }
                    // One turn every 800 ms, repeated until something calls clearAnimation on the
                    // view.
                    animation.setDuration(800);
                    animation.setRepeatCount(Animation.INFINITE);
                    // Without fill-after the icon returns to its unrotated pose once cleared.
                    animation.setFillAfter(false);
                    // A linear interpolator keeps the speed constant; the default one would ease
                    // in and out on every turn.
                    if (useInterpolator) {
                        animation.setInterpolator(new LinearInterpolator());
                    }
                    // Clearing first restarts the rotation instead of running it on top of an
                    // older one.
                    v.clearAnimation();
                    v.startAnimation(animation);
                }
            };
        }
        DeviceInfo.postToMainThread(rotateTask);

    }

    /**
     * 当前用户的信息设置, 用于更新UI;
     */
    public void setUser(User user) {
        // A null user is ignored and the banner keeps showing the previous account.
        if (user != null) {
            showUserInfo(user);
            // Redraws the amounts with the current visibility so they match the new account.
            updateAssetView(eyeOpen);
        }
    }


    /**
     * 刷新用户信息, 主要是账户信息;
     *
     * @param user
     */
    private void showUserInfo(User user) {
        // Only the masked form of the account id from TradeRule is ever displayed.
        accountNameView.setText(TradeRule.getHiddenAccount(user.getUserId()));

        //更新用户列表的当前用户;
        accountAdapter.setCurrentUserId(user.getUserId());
        // Lets the list mark the new current user the next time the popup is shown.
        accountAdapter.notifyDataSetChanged();
    }


    /**
     * The parameter shadows the field; every caller passes the field, so the drawn state matches
     * the stored one.
     */
    private void updateAssetView(boolean eyeOpen) {
        if (eyeOpen) {
            // Empty text or the literal "null" is stored back into the field as "--", so later
            // redraws skip this step.
            if (TextUtils.isEmpty(totalAsset) || totalAsset.equalsIgnoreCase("null")) {
                totalAsset = "--";
            }
            if (TextUtils.isEmpty(dailyProfit) || dailyProfit.equalsIgnoreCase("null")) {
                dailyProfit = "--";
            }
            eyeView.setImageResource(R.drawable.eye_open_trade_brief_banner_asset_view);
            // Colour rules in order: "--" is gray, a leading "-" is green (so "-12.5" and "-0.00"
            // are green), a value that AccountCipher.isNumeric accepts and is within 1e-6 of zero
            // is gray, and anything else, such as "3.40", is red.
            if (dailyProfit.equalsIgnoreCase("--")) {
                profitView.setTextColor(getResources().getColor(R.color.general_gray0));
            } else if (dailyProfit.startsWith("-")) {
                profitView.setTextColor(getResources().getColor(R.color.trade_brief_banner_asset_dryk_green_color));
            } else if (AccountCipher.isNumeric(dailyProfit) && (Math.abs(Double.valueOf(dailyProfit)) < 1e-6)) {
                profitView.setTextColor(getResources().getColor(R.color.general_gray0));
            } else {
                profitView.setTextColor(getResources().getColor(R.color.trade_brief_banner_asset_dryk_red_color));


            }
            totalAssetView.setText(totalAsset);
            profitView.setText(dailyProfit);
        } else {
            // Only the display is masked; totalAsset and dailyProfit are kept, so opening the eye
            // again shows them without a new query.
            eyeView.setImageResource(R.drawable.eye_close_trade_brief_banner_asset_view);
            totalAssetView.setText("****");
            profitView.setText("****");
            profitView.setTextColor(getResources().getColor(R.color.general_gray0));
        }
    }

    /**
     * 获取资产信息
     */
    public void requestAssetInfo() {
        // With no available user no query is sent and requestId stays as it was, so a refresh
        // click leaves the icon spinning until focus is lost.
        if (UserInfo.getInstance().isUserAvailable()) {
            //请求获取资金详细信息
            TradeService tradeService = TradeMessageApi.getInstance();
            // The returned instance is discarded; qsId is read afterwards as a static field.
            HomeConfig2.getInstance();
            // The id of the sent request is kept so that onEvent can match the response to it.
            requestId = tradeService.queryAssetDetail(HomeConfig2.qsId, TradeRequestHelper.buildUserParamMap()).id;
        }

    }

    /**
     * 处理交易事件回调
     *
     * @param tradeEvent
     */
    public void onEvent(TradeEvent tradeEvent) {

        if (tradeEvent == null) {
            return;
        }
        // Events from other queries on the shared EventBus, and answers to superseded queries,
        // stop here.
        if (requestId != tradeEvent.requestId) {
            return;
        }
        // Only a successful asset answer (status 0) is handled; any other event changes neither
        // the spinner nor the values.
        if (tradeEvent.type == TradeMessageApi.TYPE_USER_ASSET && tradeEvent.status == 0) {

            if (refreshResetTask == null) {
                refreshResetTask = new Runnable() {
                    @Override
                    public void run() {
                        refreshView.clearAnimation();
                        refreshEnabled = true;
                    }
                };
            }

            // Removing before posting leaves one pending timer, so the spin stops 800 ms after the
            // last successful response.
            handler.removeCallbacks(refreshResetTask);
            handler.postDelayed(refreshResetTask, 800L);

            // Empty data still stops the spinner but keeps the previous amounts.
            if (!TextUtils.isEmpty(tradeEvent.data)) {
                // The parsed fields may be empty or "null"; updateAssetView turns those into "--".
                TradeQrqmAdController.FundInfo2 fundInfo = TradeQrqmAdController.parseFundInfo(tradeEvent.data);

                totalAsset = fundInfo.fundAll;
                dailyProfit = fundInfo.dayProfit;

                updateAssetView(eyeOpen);
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Following the greenrobot EventBus convention, registering makes onEvent receive posted
        // TradeEvents; it runs only while the view is attached.
        EventBus.getDefault().register(this);
        // Each attach fetches fresh assets and enables the refresh button again.
        requestAssetInfo();
        refreshEnabled = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Stops pending reset tasks from touching the view after it leaves the window.
        handler.removeCallbacks(refreshResetTask);
        handler.removeCallbacks(resetRefreshTask);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus re-enables refresh; losing it stops the spin, even when no response has
        // come.
        if (hasFocus) {
            refreshEnabled = true;
        } else {
            refreshView.clearAnimation();
        }
    }


    private void initViews() {
        // The banner layout is inflated straight into this FrameLayout.
        View.inflate(getContext(), R.layout.layout_trade_brief_asset_view, this);

        accountNameView = (TextView) findViewById(R.id.account_tv);
        totalAssetView = (TextView) findViewById(R.id.zzc_tv);
        profitView = (TextView) findViewById(R.id.dryk_tv);
        accountArrowView = (ImageView) findViewById(R.id.account_arrow_iv);
        refreshView = (ImageView) findViewById(R.id.dryk_refresh_iv);
        eyeView = (ImageView) findViewById(R.id.zzc_eye_iv);

        // The two rows and both icons all go to onClick, which tells them apart by id.
        findViewById(R.id.account_layout).setOnClickListener(this);
        findViewById(R.id.asset_layout).setOnClickListener(this);
        eyeView.setOnClickListener(this);
        refreshView.setOnClickListener(this);

        // The popup content is inflated without a parent, because the PopupWindow hosts it.
        LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.layout_popup_account_v3, null);
        // The blank strip below the list acts as a close area.
        layout.findViewById(R.id.blank).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountPopup != null) {
                    accountPopup.dismiss();
                }
            }
        });

        // Full width and wrap-content height; the last argument makes the popup focusable.
        accountPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        initPopupViews(layout);

        accountPopup.setFocusable(true);
        // A background is set together with outside-touchable, so that taps outside the popup
        // close it.
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
        accountPopup.setOutsideTouchable(true);

        // Every way of closing the popup turns the arrow back down and restores the alpha.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                rotateArrow(false);
                setBackgroundAlpha(1);
            }
        });
        // The delete buttons are hidden by default.
        setHideDeleteView(true);
    }

    /**
     * Turns the arrow up, reloads the list and shows it below the banner; the dismiss listener
     * undoes the arrow.
     */
    public void showAccountPopup() {
        rotateArrow(true);
        // Only true is pushed to the adapter, so calling setHideDeleteView(false) has no effect
        // here.
        if (hideDelete) {
            accountAdapter.setHideDelete(hideDelete);
        }
        accountAdapter.loadData();
        showPopupAt(TradeBriefBannerAssetView.this);
        setBackgroundAlpha(0.4f);
    }

    /**
     * 显示用户列表
     *
     * @param anchor
     */
    private void showPopupAt(View anchor) {
        if (accountPopup == null || anchor == null) {
            return;
        }
        //android 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the popup is placed by hand at the anchor's window position plus its
            // height; an anchor at (0, 300) that is 120 tall puts the popup's top at y = 420.
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Same precondition as above: the context must be an Activity for the decor view
            // lookup.
            Activity activity = (Activity) getContext();
            accountPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
        } else {
            accountPopup.showAsDropDown(anchor);
        }
    }

    /**
     * 旋转箭头
     *
     * @param expanded
     */
    private void rotateArrow(final boolean expanded) {

        // Turns 180 degrees to open and -180 to close over 300 ms, about a pivot at 52% of the
        // width and 50% of the height.
        final RotateAnimation animation = new RotateAnimation(0, expanded ? 180 : -180, Animation.RELATIVE_TO_SELF,
                0.52f, Animation.RELATIVE_TO_SELF, 0.50f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the turn ends the animation is cleared and the image is swapped, so the
                // final direction comes from the drawable; fill-after holds the rotated frame
                // until then.
                accountArrowView.clearAnimation();
                accountArrowView.setImageResource(expanded ? arrowUpRes : arrowDownRes);
            }
        });
        animation.setFillAfter(true);

        accountArrowView.startAnimation(animation);
    }

    /**
     * 关闭popup
     */
    public void dismissPopup() {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    private void initPopupViews(ViewGroup popupView) {
        accountListView = (ListView) popupView.findViewById(R.id.list_account_saved);
        accountAdapter = new AccountListAdapter(getContext(), new AccountListAdapter.AccountClickListener() {
            @Override
            public void onDelete(final User user) {
                Logger.info(TAG, "delUser " + user.getKey());
                // The popup closes first, so the confirmation dialog is not shown on top of it.
                dismissPopup();
                // The confirmation text shows the user's masked key, not the full one.
                String info = String.format("用户:%s(%s)", user.getKhmc(), TradeRule.getHiddenAccount(user.getKey()));
                DialogUtils.createAlertDialogTwoButtons((Activity) getContext(), "删除用户",
                        info + "<br/>确定删除该资金账号？", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter drops the row first, then the listener passes the
                                // deletion on to the presenter.
                                accountAdapter.removeUser(user);
                                dialog.dismiss();
                                if (actionListener != null) {
                                    actionListener.onDeleteUser(user);
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

            }

            @Override
            public void onSelect(User user) {
                Logger.info(TAG, "selectUser " + user.getKey());
                dismissPopup();
                // Without a listener the selection only closes the popup.
                if (actionListener != null) {
                    accountArrowView.setImageResource(arrowDownRes);
                    actionListener.onSelectUser(user);
                }
            }
        });
        accountListView.setAdapter(accountAdapter);

        addUserView = (TextView) popupView.findViewById(R.id.adduser_layout);
        addUserView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
                // A limit of five accounts: with four saved the add goes ahead, and with five or
                // more a dialog about the maximum count is shown instead.
                if (accountAdapter.getCount() < 5) {
                    if (actionListener != null) {
                        accountArrowView.setImageResource(arrowDownRes);
                        actionListener.onAddUser();
                    }
                } else {
                    DialogUtils.createAlertDialogByResId((Activity) getContext(), "",
                            R.string.login_online_max_number, "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        logoutAllView = (TextView) popupView.findViewById(R.id.login_out_all_user);
        logoutAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
                // Logging out every account needs a confirmation before the listener is called.
                DialogUtils.createAlertDialogTwoButtons((Activity) getContext(), "",
                        "确定退出全部账户？", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (actionListener != null) {
                                    actionListener.onLogoutAll();
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * It has an empty body, so the 0.4 and 1 passed when the popup opens and closes change
     * nothing.
     */
    public void setBackgroundAlpha(float bgAlpha) {
    }

    @Override
    public void goToLogin() {
        // Opens the existing normal login page, flagged as coming from the trade account.
        Bundle bundle = new Bundle();
        // 仅跳转现有的登录页面
        bundle.putBoolean("isFromTradeAccount",true);
        bundle.putBoolean("FORCE_NORMAL_LOGIN", true);
        ModuleRouter.navigate(getContext(), AppModuleConstants.LOGIN_MODULE, "login", bundle);
    }

    @Override
    public void goToPasswordLogin(String funcId) {
        // Opens the login page in forced mode for the funcId that needs a password.
        Bundle bundle = new Bundle();
        bundle.putString("login_funcid", funcId);
        bundle.putBoolean("isForced", true);
        ModuleRouter.navigate(getContext(), AppModuleConstants.LOGIN_MODULE, "login", bundle);
    }

    @Override
    public void hideProgress() {
        if (statusListener != null) {
            statusListener.onHideProgress();
        }
    }

    @Override
    public void showProgress() {
        if (statusListener != null) {
            statusListener.onShowProgress(R.string.loading_progress_text);
        }
    }

    @Override
    public void onLoginFailed(String tip) {
        if (statusListener != null) {
            statusListener.onStateChanged();
        }
        goToLogin();
    }

    @Override
    public void onLoginComplete() {
        if (statusListener != null) {
            statusListener.onStateChanged();
        }
    }

    @Override
    public void onNetworkError() {
        // A network error is handled as a login failure, with the network error text as the tip.
        onLoginFailed(getContext().getResources().getString(R.string.network_connect_error));
    }

    @Override
    public void resetVerCode() {

    }

    @Override
    public String getVerCodeText() {
        //无验证码
        return null;
    }

    /**
     * Action listener
     */
    public interface AccountActionListener {
        /**
         * Implemented by ActionForwarder in init; the popup calls these methods, after a
         * confirmation for logout-all and delete.
         */
        void onLogoutAll();

        void onDeleteUser(User user);

        void onAddUser();

        void onSelectUser(User user);
    }


    /**
     * State listener
     */
    public interface StatusListener {
        /**
         * Set through setAccountListener; it is called on a password prompt, on login success and
         * on login failure.
         */
        void onStateChanged();

        void onShowProgress(int strResId);

        void onHideProgress();
    }

    /**
     * Each action runs reset and then the matching presenter call; presenter is set in init before
     * this forwarder is created.
     */
    class ActionForwarder implements AccountActionListener {

        @Override
        public void onLogoutAll() {
            reset();
            if (presenter != null) {
                presenter.logoutAll();
            }
        }

        @Override
        public void onAddUser() {
            reset();
            if (presenter != null) {
                presenter.addUser();
            }
        }

        @Override
        public void onDeleteUser(User user) {
            reset();
            if (presenter != null) {
                presenter.deleteUser(user);
            }
        }

        @Override
        public void onSelectUser(User user) {
            reset();
            if (presenter != null) {
                presenter.selectUser(user);
            }
        }

        /**
         * Has no body, so it runs before each presenter call without effect.
         */
        public void reset() {
            //暂无
        }
    }
}
