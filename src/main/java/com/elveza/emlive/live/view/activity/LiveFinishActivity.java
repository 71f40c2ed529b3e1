/*
 * Shows the anchor avatar and level for the Channel passed in the intent, together with share,
 * return and app-download buttons. onCreate posts a GeneralEvent of type 5, may show the close
 * message in a dialog, then requires the channel extra and creates a ChannelPresenter with this
 * activity as its LiveFinishView. loadChannelInfo decides whether to bind the intent channel
 * directly or ask the presenter, whose callbacks rebind the views through bindChannel. bindChannel
 * also builds the share scene that the share button uses.
 */
package com.elveza.emlive.live.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elveza.cache.DiskCache;
import com.elveza.emlive.Analytics;
import com.elveza.emlive.R;
import com.elveza.emlive.common.navigation.Navigator;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.emlive.live.presenter.ChannelContract;
import com.elveza.emlive.live.presenter.ChannelPresenter;
import com.elveza.emlive.live.view.LiveFinishView;
import com.elveza.emlive.sdk.general.event.GeneralEvent;
import com.elveza.emlive.sdk.channel.model.Anchor;
import com.elveza.emlive.sdk.channel.model.Channel;
import com.elveza.emlive.sdk.channel.model.RecordEntity;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;
import com.elveza.emlive.sdk.statistics.model.SessionDataObject;
import com.elveza.emlive.user.view.activity.BaseQQShareActivity;
import com.elveza.live.ui.AvatarLevelViewBoard;
import com.elveza.live.ui.ToastUtil;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.share.Exception.WeChatUnistallException;
import com.langke.android.util.haitunutil.ImageUrlUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.StringUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class LiveFinishActivity extends BaseQQShareActivity implements View.OnClickListener,
        LiveFinishView {

    private static final String TAG = LiveFinishActivity.class.getSimpleName();
    public static long lastTimestamp = 0;

    private DiskCache channelCache;

    private AvatarLevelViewBoard avatarBoard;
    private ImageButton shareButton;
    private Button returnButton;
    private Button downloadButton;
    private View livefinView;

    /**
     * Holds the channel from the intent. bindChannel never reassigns it, so onAnchorChannelChanged
     * always compares against this original anchor.
     */
    private Channel channel;
    private Anchor anchor;
    private ChannelContract presenter;
    private SessionDataObject sessionData;
    private SocialShareScene shareScene;
    private Handler handler = new Handler();
    /**
     * True below Lollipop; set in setupStatusBar and read by adjustShareButtonMargin.
     */
    private boolean isLowApi;

    private boolean isClosedByManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post(new GeneralEvent().setType(5));

        Intent intent = getIntent();
        if (intent == null) return;

        String closeMsg = intent.getStringExtra("close_live_msg");

        // The marker value only sets isClosedByManager. Any other non-empty message appears in a
        // dialog that cannot be cancelled and has one confirm button.
        if ("close_by_manager".equals(closeMsg)) {
            isClosedByManager = true;
        } else if (!TextUtils.isEmpty(closeMsg)) {
            showCloseDialog(closeMsg);
        }

        channel = (Channel) intent.getSerializableExtra("channel");
        // Without a channel nothing can be bound, so the activity closes before setContentView and
        // the presenter is never created.
        if (channel == null) {
            Logger.warn(TAG, "channel is null!");
            finish();
            return;
        }
        setContentView(R.layout.activity_live_ending);

        channelCache = DiskCache.get(this);
        sessionData = new SessionDataObject();
        // The presenter is created first because loadChannelInfo may call it straight away.
        initPresenter();
        loadChannelInfo();
        sessionData.setSessionOrder("page.zbjs");
    }

    @Override
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isLowApi = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter stays null when onCreate returned early, hence the check. Pending handler
        // callbacks are dropped so none runs after destruction.
        if (presenter != null) {
            presenter.unregister();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initSwipeBack() {
        setSwipeBackEnable(false);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        livefinView = findViewById(R.id.livefin);
        avatarBoard = (AvatarLevelViewBoard) findViewById(R.id.livefin_user_avatar);
        shareButton = (ImageButton) findViewById(R.id.iv_share);
        returnButton = (Button) findViewById(R.id.livefin_return);
        downloadButton = (Button) findViewById(R.id.download_langke);
    }

    /**
     * 设置监听
     */
    @Override
    public void initListeners() {
        // Binds the intent channel using avatarBoard and livefinView, so initViews must have run
        // first. The share scene is built here, before the click listeners are set.
        bindChannel(channel, true);
        adjustShareButtonMargin();
        avatarBoard.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /*
    * 低版本系统去掉分享按钮的外边距
    * */
    private void adjustShareButtonMargin() {
        if (isLowApi) {
            RelativeLayout.LayoutParams shareButtonLP = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
            ViewGroup.MarginLayoutParams mp;
            if (shareButtonLP instanceof ViewGroup.MarginLayoutParams) {
                mp = shareButtonLP;
            } else {
                mp = new ViewGroup.MarginLayoutParams(shareButtonLP);
            }
            mp.setMargins(0, 0, 0, 0);
            shareButton.setLayoutParams(shareButtonLP);
        }
    }

    private void showCloseDialog(String closeMsg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notify)
                .content(closeMsg)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.sure)
                .cancelable(false);
        builder.build().show();
    }

    private void initPresenter() {
        presenter = new ChannelPresenter(this);

    }

    private void loadChannelInfo() {
        // A type 0 channel with state 3 is bound from the intent data without a request. Other
        // type 0 states are loaded by id, type 1 goes through sendChannelRequest, and any other
        // type makes no request.
        if (channel.getType() == 0) {
            if (channel.getState() == 3) {
                bindChannel(channel, false);
            } else {
                presenter.loadChannel(channel.getId());
            }
        } else if (channel.getType() == 1) {
            presenter.sendChannelRequest(channel.getId(), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                // Shares with the scene built by the most recent bindChannel call.
                com.elbbbird.android.socialsdk.SocialSDK.shareTo(this, shareScene, null, null);
                break;
            case R.id.livefin_return:
                Analytics.onEvent("zx.zb.room.back");
                finish();
                break;
            case R.id.download_langke:
                Analytics.onEvent("zx.zb.room.app");
                Navigator.openAppDownload(LiveFinishActivity.this);
                break;
            default:
                break;
        }
    }

    private void bindChannel(Channel channel, boolean isCache) {
        // The parameter shadows the field, so this method updates anchor and shareScene but not
        // the stored channel.
        anchor = channel.getAnchor();

        // Lollipop and newer make the status bar translucent over livefinView; older versions get
        // a solid placeholder colour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTranslucentForView(this, 0, livefinView);
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.blur_placeholder), 0);
        }
        // The avatar view gets the formatted URL, while the share scene below receives the raw
        // anchor URL.
        avatarBoard.setAvatarUrl(ImageUrlUtil.formatAvatarUrl(anchor.getAvatarUrl()));
        avatarBoard.setIdentifyAndLevel(anchor.getIdentify(), false, anchor.getLevel());

        shareScene = new SocialShareScene(
                5,
                getString(R.string.app_name),
                channel.getShareTitle(),
                channel.getShareIntro(),
                anchor.getAvatarUrl(),
                channel.getShareUrl()
        );
        shareScene.setMergeTitleDesc(true);
    }

    @Override
    public void onChannelLoaded(Channel channel) {
        bindChannel(channel, false);
        // After a fresh load, the cached channel entry is removed from the disk cache.
        channelCache.remove("cache_channel");
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onChannelRefreshed(Channel channel) {
        bindChannel(channel, false);
    }

    @Override
    public void showError(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onCloseWithMessage(String message) {
        ToastUtil.show(message);
        finish();
    }

    @Override
    public void showWarning(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onAnchorChannelChanged(Channel channel) {
        // Updates for other anchors are ignored; the ids are compared with equals against the
        // intent channel's anchor.
        if (channel.getAnchor().getId().equals(this.channel.getAnchor().getId())) {
            bindChannel(channel, false);
        }
    }

    @Override
    public void showFailure(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onNoticeReceived(String message) {

    }

    @Override
    public void onShareRewardReceived(GetShareRewardResponse response) {
        // A dialog appears only when the response, its data and its reward flag are all present.
        // An empty message falls back to the default reward text.
        if (response != null && response.getData() != null && response.getData().isReward()) {
            new MaterialDialog.Builder(this)
                    .content(StringUtils.isNotEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.share_success_reward))
                    .positiveText(getString(R.string.sure))
                    .show();
        }
    }

    @Override
    public void onShareSuccess(int type) {
        Logger.debug(TAG, "onShareResult#ShareBusEvent.TYPE_SUCCEED");
    }

    @Override
    public void onShareError(Exception e) {
        Logger.debug(TAG, "onShareResult#ShareBusEvent.TYPE_EXCEPTION");
        // Only a missing WeChat install gets a toast; other share errors are only logged.
        if (e instanceof WeChatUnistallException) {
            ToastUtil.show(R.string.we_chat_unistalled);
        }
    }

    @Override
    public void onShareCancelled() {
        Logger.debug(TAG, "onShareResult#ShareBusEvent.TYPE_CANCEL");
    }

    @Override
    public void onShareInterrupted() {
        Logger.debug(TAG, "onShareResult#ShareBusEvent.TYPE_INTERRUPT");
        // An interrupted share also closes any loading dialog.
        hideLoadingDialog();
    }

    @Override
    public void onShareStarted() {

    }

    @Override
    public void onShareCompleted() {

    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void showHint(String msg) {

    }

    @Override
    public void hideLoading() {
        ToastUtil.showNetworkError();
    }

    @Override
    public void onTipReceived(String tipMessages) {
        ToastUtil.show(tipMessages);
    }

    @Override
    public void onRecordsLoaded(List<RecordEntity> recordsLoaded) {

    }

    @Override
    public void onDataCleared() {

    }
}
