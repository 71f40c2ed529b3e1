/*
 * Runs a viewer's live-room screen. It sets up the video player, joins a channel both over the IM
 * socket and through the HTTP presenters, and turns player, IM, gift and lifecycle callbacks into
 * changes to playback, chat, the gift panel and the layout. Entry goes through loadChannelData,
 * which reuses a pooled player when one matches the play URL, then requests channel info, joins a
 * known channel or restarts a viewType 1 channel; onChannelUpdated then branches on channel state
 * to start playback and load gifts. Room switches from the vertical pager and from
 * switchChannelFrom both run prepareChannelSwitch, which leaves the old room before the new id is
 * stored. Layout follows the video's aspect and the device orientation.
 */
package com.elveza.emlive.live.view.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elveza.android.im.ImClientFactory;
import com.elveza.android.im.ImRoomState;
import com.elveza.android.im.bean.SendGiftCache;
import com.elveza.android.im.bean.UserMessage;
import com.elveza.android.im.bean.proto.LvbIM_Channel;
import com.elveza.android.im.data.ImUserRegistry;
import com.elveza.emlive.Analytics;
import com.elveza.emlive.LiveConstants;
import com.elveza.emlive.R;
import com.elveza.emlive.common.navigation.Navigator;
import com.elveza.emlive.common.profile.ProfileNavigator;
import com.elveza.emlive.common.screenshot.ScreenshotSaver;
import com.elveza.emlive.common.stat.StatTracker;
import com.elveza.emlive.common.widget.LoadingButton;
import com.elveza.emlive.common.widget.MsgView;
import com.elveza.emlive.home.config.HomeConfig2;
import com.elveza.emlive.live.AnchorNotifier;
import com.elveza.emlive.live.GiftDisplayFactory;
import com.elveza.emlive.live.LiveRecordUtil;
import com.elveza.emlive.live.mode.LiveType;
import com.elveza.emlive.live.presenter.HeartPresenter;
import com.elveza.emlive.live.presenter.LivePresenter;
import com.elveza.emlive.live.presenter.VotePresenter;
import com.elveza.emlive.live.presenter.GiftPresenter;
import com.elveza.emlive.live.presenter.LikePresenter;
import com.elveza.emlive.live.presenter.VotePresenterImpl;
import com.elveza.emlive.live.view.LivePlayView;
import com.elveza.emlive.live.view.ManagerCallback;
import com.elveza.emlive.live.view.PlayerStateListener;
import com.elveza.emlive.live.view.activity.LiveActivity;
import com.elveza.emlive.live.widget.ChatLayout;
import com.elveza.emlive.live.widget.GrabRedPacketDialog;
import com.elveza.emlive.live.widget.RedPacketDialog;
import com.elveza.emlive.live.widget.VerticalScrollPager;
import com.elveza.emlive.live.widget.gift.GiftDisplayInfo;
import com.elveza.emlive.live.widget.gift.GiftFullPreviewListener;
import com.elveza.emlive.live.widget.gift.LiveGiftView;
import com.elveza.emlive.live.widget.room.SetPasswordDialog;
import com.elveza.emlive.live.widget.vote.BubbleView;
import com.elveza.emlive.live.widget.vote.ShineButton;
import com.elveza.emlive.live.widget.vote.VoteManager;
import com.elveza.emlive.player.PlayerPool;
import com.elveza.emlive.player.PlayerSession;
import com.elveza.emlive.player.core.VideoPlayer;
import com.elveza.emlive.sdk.SdkConfig;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.channel.model.Anchor;
import com.elveza.emlive.sdk.channel.model.Channel;
import com.elveza.emlive.sdk.channel.model.RecordEntity;
import com.elveza.emlive.sdk.gift.GiftRepository;
import com.elveza.emlive.sdk.gift.model.GiftItem;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.emlive.sdk.im.ManagerStatusEvent;
import com.elveza.emlive.sdk.im.RoomEvent;
import com.elveza.emlive.sdk.im.model.ChatMessageItem;
import com.elveza.emlive.sdk.im.model.GagChannel;
import com.elveza.emlive.sdk.im.model.IntegratedUser;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;
import com.elveza.emlive.sdk.user.UserSession;
import com.elveza.emlive.sdk.user.model.User;
import com.elveza.emlive.user.presenter.UserPresenter;
import com.elveza.emlive.user.presenter.impl.UserPresenterImpl;
import com.elveza.emlive.user.view.UserView;
import com.elveza.emlivesdkandroid.PlayerCallback;
import com.elveza.live.ui.ToastUtil;
import com.elveza.cache.LocalStore;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.google.gson.reflect.TypeToken;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.langke.android.util.ScreenshotUtil;
import com.langke.android.util.SharedPrefs;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.log.Logger;
import com.langke.android.util.haitunutil.UrlCrypto;
import com.langke.android.util.haitunutil.ViewAnimator;
import com.langke.android.util.haitunutil.ViewUtil;
import com.squareup.wire.Wire;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class LivePlayFragment extends BaseLiveFragment implements PlayerStateListener, LivePlayView, ManagerCallback, RedPacketDialog.OnDismissListener, LiveGiftView.GiftSendListener, SetPasswordDialog.OnDialogMenuClickListener, ShineButton.OnVoteClick, UserView, PlayerCallback {
    private static final String TAG = LivePlayFragment.class.getSimpleName();

    /**
     * Static, so every instance in the process shares one value. It is set from onImUserLoaded for
     * the signed-in user and from ManagerStatusEvent, and onDestroy clears it.
     */
    public static boolean isManager = false;
    /**
     * Static and shared like isManager. applyLandscapeLayout sets it and the portrait layout,
     * resetChannelState and onDestroy clear it. It decides the grab-dialog variant, the danmaku
     * margins on keyboard changes and what onLandscapeToggle does.
     */
    public static boolean isLandMode = false;
    /**
     * Counts the HTTP enter-channel retries that onMessageShown schedules. A successful
     * onImUserLoaded resets it to 0, and once it reaches 10 no more retries are scheduled.
     */
    private volatile int imRetryCount = 0;
    /**
     * Counts stopLive attempts made from onStateChanged. Once three have been made, the next call
     * finishes the activity instead.
     */
    private int errorRetryCount = 0;
    /**
     * URL handed to videoPlayer.startPlay. resetChannelState nulls it on a switch, so
     * updateChannelInfo2 and refreshChannelView recompute it only when it is empty.
     */
    private String playUrl;
    /**
     * Last password entered in the password dialog. It goes with every later requestChannelInfo
     * call, so it carries over to the next room.
     */
    private String password;

    private ScreenshotSaver screenshotSaver;
    private VideoPlayer videoPlayer;
    private LocalStore localStore;
    private VerticalScrollPager verticalPager;
    private RelativeLayout changeToLandLayout;
    private ImageButton changeToPortBtn;
    /**
     * True while applyOrientationChange has applied landscape. The screenshot button and exitRoom2
     * use it to hide and then restore the portrait button around a capture.
     */
    private boolean showPortBtn;
    private View chatViewUp;
    private ViewStub gestureGuideStub;
    private RelativeLayout voteContainer;
    private VoteManager voteManager;
    private ImageView voteImage;
    private BubbleView bubbleView;
    private ImageView shareBtn;
    private ImageView screenCapBtn;
    private LivePresenter livePresenter;
    private UserPresenter userPresenter;
    private HeartPresenter heartPresenter;
    private VotePresenter votePresenter;
    /**
     * Multi-send count options for the gift panel. loadGiftList reads them from localStore the
     * first time they are needed, and onSeatsUpdated replaces them.
     */
    private List<Integer> giftMultiSendIds;
    /**
     * True after startPlay succeeds, or when channel info arrives while in the background.
     * resumePlayback and restartPlayback only start playback when it is set.
     */
    private boolean playerReady = false;
    /**
     * One-shot guard for the vote intro in the -2301 player event branch. Player event 2004
     * re-arms it, and it is cleared after the intro is shown.
     */
    private boolean canAutoHide = true;

    /**
     * Each message carries an Integer code in msg.obj, not msg.what. Code 1 shows the vote hint,
     * code 2 hides it, code 3 casts a vote, and codes 4 and 5 call exitRoom. The fragment is held
     * weakly; once it has been collected, every pending message and runnable is dropped. The
     * handler binds to the looper of the thread that builds the fragment.
     */
    private static class PlayHandler extends Handler {
        WeakReference<LivePlayFragment> fragmentRef;

        PlayHandler(LivePlayFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LivePlayFragment fragment = fragmentRef.get();
            if (null == fragment) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Unboxing msg.obj requires every sender to set an Integer obj; a message whose obj is
            // null or another type would throw here.
            switch ((Integer) msg.obj) {
                case 1:
                    // The show runs 1 s from now, and code 2 is sent at once and posts the hide
                    // for 4 s from now. So the hint appears at about 1000 ms and disappears at
                    // about 4000 ms, about 3 s on screen.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation tip = AnimationUtils.loadAnimation(fragment.getActivity(),
                                    R.anim.anim_dialog_show);
                            fragment.voteImage.setVisibility(View.VISIBLE);
                            fragment.voteImage.startAnimation(tip);
                        }
                    }, 1000);
                    Message m = new Message();
                    m.obj = 2;
                    sendMessage(m);
                    break;
                case 2:
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation tip = AnimationUtils.loadAnimation(fragment.getActivity(),
                                    R.anim.anim_dialog_hide);
                            fragment.voteImage.startAnimation(tip);
                            fragment.voteImage.setVisibility(View.INVISIBLE);
                        }
                    }, 4000);
                    break;
                case 3:
                    // currentChannel is read when the runnable runs 2 s later, not when the
                    // message arrives, so it votes for whatever channel is current at that moment.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.votePresenter.vote(fragment.currentChannel.getOpId(), fragment.currentChannel.getId());
                        }
                    }, 2000);
                    break;
                case 4:
                    fragment.exitRoom();
                    break;
                case 5:
                    fragment.exitRoom();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Messages still queued when the fragment goes away are removed in onDestroy, and also in
     * onPlayerEvent and switchRecord.
     */
    private PlayHandler handler = new PlayHandler(this);
    /**
     * A value of 0 means the size is unknown. It comes from channel metadata in updatePlayUrl or
     * from the first onVideoSizeChanged, and resetChannelState sets it back to 0.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Orientation last applied by applyOrientationChange. isLandscapeVideo and onVideoSizeChanged
     * read it, which lets a portrait video still react after the device has turned to landscape.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Makes the anchor-away chat line appear at most once for this fragment.
     */
    private boolean afkNotified = false;
    /**
     * Set by the first successful onImUserLoaded. After that, onChannelEntered no longer calls
     * enterChannel.
     */
    private boolean imJoined = false;
    /**
     * Remembers whether the landscape toggle belongs on screen, so the gift button and the gift
     * panel's dismiss listener can hide and restore it.
     */
    private boolean changeToLandVisible = false;
    /**
     * Set when onLandscapeToggle leaves landscape. onDismiss, the red-packet dialog listener, then
     * switches back to landscape.
     */
    private boolean pendingLandRestore = false;
    /**
     * Set when the live-end channel message arrives while the user is away on an ad or paused. The
     * next onResume navigates instead of the normal resume work.
     */
    private boolean pendingLiveEnd = false;
    /**
     * Set when the ad banner is clicked and cleared on the next normal onResume. While set, a
     * live-end message is deferred.
     */
    private boolean adClicked = false;
    /**
     * Once true, it stays true for the fragment's life. It makes loadGiftList reset an existing
     * panel and makes code 10001 in showErrorWithCode load a null channel.
     */
    private boolean switchingChannel = false;
    /**
     * This flag and the next let the logout and force-exit dialogs appear at most once per
     * channel; resetChannelState clears both.
     */
    private boolean logoutDialogShown = false;
    private boolean kickDialogShown = false;

    /**
     * True when the arguments carried no channel, or one whose viewType is not 0. onChannelUpdated
     * and resetForChannelSwitch clear it.
     */
    private boolean emptyChannel = false;

    /**
     * Origin code from the "from" argument (default 0). It is sent with every requestChannelInfo
     * and passed back to switchRecord.
     */
    private int fromSource = 0;

    /**
     * From the "is_not_scroll" argument (default true); switchChannelFrom forces it to true. It
     * goes to the pager, and on live end it chooses navigateToChannel over a toast.
     */
    private boolean interceptScroll = true;

    /**
     * Position of the current channel in recordList; it stays -1 when no record matches.
     */
    private int currentRecordIndex = -1;

    private ArrayList<RecordEntity> recordList = null;

    /**
     * Builds the presenters before loadChannelData can use them and reads the arguments.
     * getArguments() is used directly, so the fragment must be created with an argument Bundle
     * holding these keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localStore = LocalStore.getInstance(getContext());
        livePresenter = new GiftPresenter(this);
        livePresenter.loadBatchOptions();

        userPresenter = new UserPresenterImpl(this);
        heartPresenter = new LikePresenter(this);
        votePresenter = new VotePresenterImpl(this);
        avatarSize = getArguments().getString("avator_size");
        channelId = getArguments().getInt("channelId");
        fromSource = getArguments().getInt("from", 0);
        interceptScroll = getArguments().getBoolean("is_not_scroll", true);

        currentChannel = (Channel) getArguments().getSerializable("channel");
        // Only a passed channel with viewType 0 counts as playable. A missing channel or any other
        // viewType, including 1, marks the screen as empty until channel info arrives.
        if (currentChannel == null || currentChannel.getViewType() != 0) {
            emptyChannel = true;
        } else {
            Logger.error("em_channel_play enter" + currentChannel.getId());
        }

        pageTracker.setSessionOrder("page.kzbj");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_play;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The loading stub is looked up before resetLoadingState runs, and the loading view, with
        // its slow-loading text, is shown as soon as the view exists.
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        loadingViewStub = (ViewStub) view.findViewById(R.id.loading_viewstub);
        resetLoadingState();
        loadingView.showLoadingView();
        loadingView.setLoadingTooSlowView(AppContext.get().getString(R.string.play_loading_too_slow));

        return view;
    }

    @Override
    protected void setupScrollPager(View view) {
        super.setupScrollPager(view);
        verticalPager = (VerticalScrollPager) view.findViewById(R.id.vertical_view);
        // Keyboard show and hide events seen by the pager go to this fragment's overrides, which
        // move the landscape toggle and the danmaku margins.
        scrollController = new ViewUtil.ScrollController(verticalPager, new ViewUtil.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                LivePlayFragment.this.onKeyboardShow();
            }

            @Override
            public void onKeyboardHide() {
                LivePlayFragment.this.onKeyboardHide();
            }
        });
    }

    /**
     * Gag state is applied first, then initPlayer, which creates imClient before any join uses it.
     * With no channel, only the id is known, so info is requested; a viewType 1 channel is loaded
     * and restarted; any other channel is joined. The record pager comes last and does nothing
     * without a channel and anchor.
     */
    @Override
    protected void loadChannelData() {
        super.loadChannelData();
        if (ImSession.isGaged()) {
            Logger.info(TAG, "em_im user is gaged");
            // A global gag from the IM session is treated as permanent (true, time -1) before any
            // channel-specific check.
            onGagOn(true, -1L);
        }
        initPlayer();
        if (currentChannel == null) {
            loadChannel(null);
            livePresenter.requestChannelInfo(channelId, password, fromSource);
        } else {
            if (currentChannel.getViewType() == 1) {
                loadChannel(currentChannel);
                restartChannel();
            } else {
                joinChannel(currentChannel.getId());
            }
        }
        initRecordPager();
    }

    private void initRecordPager(){
        if(currentChannel == null || currentChannel.getAnchor() == null){
            return;
        }

        // The cast requires currentChannel to actually be a RecordEntity; any other Channel
        // subtype throws ClassCastException here.
        recordList = LiveRecordUtil.buildRecords((RecordEntity) currentChannel, interceptScroll, 0, -1);

        findCurrentRecordIndex();

        // The pager opens at the current channel's position. If the id was not found,
        // currentRecordIndex is still -1 or an earlier value.
        verticalPager.setStartIndex(currentRecordIndex);
        verticalPager.setIsInterceptScroll(interceptScroll);
        verticalPager.setCount(recordList.size());
        verticalPager.setOnRotePageChangeListener(new VerticalScrollPager.OnRotePageChangeListener() {
            @Override
            public void onRotePageChange(int pos) {
                // Paging to another position switches the room to that record and keeps the
                // current fromSource.
                switchRecord(recordList.get(pos), fromSource);
            }

            @Override
            public void onRotePagePreChange(int pos) {

            }
        });
    }

    /**
     * Linear search that stops at the first record whose id equals the current channel id and
     * leaves the index unchanged when none match.
     */
    private void findCurrentRecordIndex(){
        for (int i = 0; i < recordList.size(); i++) {
            if (currentChannel.getId() == recordList.get(i).getId()) {
                currentRecordIndex = i;
                break;
            }
        }
    }

    /**
     * Chooses the player and binds the video view and the callback, then creates a fresh imClient.
     * A pooled session matching the play URL is reused and attached; otherwise a new VideoPlayer
     * is built on the application context. If URL building throws, the exception is only printed
     * and the pool is searched with a null URL.
     */
    private void initPlayer() {
        String playUrl = null;
        try {
            if (currentChannel != null) {
                playUrl = getPlayUrl(currentChannel);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // This local playUrl shadows the field; only updatePlayUrl below sets the field.
        PlayerSession playerSession = PlayerPool.find(playUrl);
        if (playerSession != null) {
            videoPlayer = playerSession.getPlayer();
            playerSession.attach(this);
        } else {
            videoPlayer = new VideoPlayer(AppContext.get());
        }

        videoPlayer.setVideoView(videoView);
        videoPlayer.setCallback(this);
        if (currentChannel != null) {
            resetLoadingState();
            // Needs an anchor on the channel, since its avatar becomes the blurred loading
            // background.
            loadingView.setBlurBackground(currentChannel.getAnchor().getAvatarUrl());
            updatePlayUrl();
        }
        // Each call replaces imClient with a new instance built for this fragment.
        imClient = ImClientFactory.create(this);
        chatLayout.hideFunctionBtn();
    }

    /**
     * Stores the play URL in the field. The channel's width and height are copied, and the toggle
     * layout refit, only when the state is not 4.
     */
    private void updatePlayUrl() {
        if (currentChannel != null) {
            try {
                playUrl = getPlayUrl(currentChannel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            if (!isChannelEnded()) {
                videoWidth = currentChannel.getWidth();
                videoHeight = currentChannel.getHeight();

                fitChangeLayout();
            }
        }
    }

    /**
     * For viewType 1 the FLV downstream address is encrypted with the SDK URL key, and other
     * channels use the address as is. Both checked exceptions pass to the caller.
     */
    private String getPlayUrl(Channel channel) throws UnsupportedEncodingException, GeneralSecurityException {
        String url;
        if (channel.getViewType() == 1) {
            url = UrlCrypto.encrypt(channel.getFlvDownstreamAddress(), SdkConfig.URL_KEY);
        } else {
            url = channel.getFlvDownstreamAddress();
        }
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A live end deferred by onChannelMessage is acted on here, and all the normal resume work
        // below is skipped.
        if (pendingLiveEnd) {
            Navigator.navigateToChannel(getContext(), currentChannel);
        } else {

            adClicked = false;
            if (giftView == null) {
                Logger.warn("LivePlayFragment", "giftView == null");
            }
            if (UserSession.getUser() == null) {
                Logger.warn("LivePlayFragment", "getUser == null");
            }
            refreshMyDiamond();

            // initControls reads the same key to show the gesture guide only on the first entry,
            // so the key is set only after that check has run.
            if (!SharedPrefs.getBoolean("enter_channel", false)) {
                SharedPrefs.putBoolean("enter_channel", true);
            }

            // The chat bar is shown again only if it was dismissed and the gift panel is not
            // covering the screen.
            if (chatLayout != null && chatLayout.isDismiss()) {
                if (giftView == null || !giftView.isGiftSendViewVisible()) {
                    chatLayout.animateToShow();
                    chatLayout.setDismiss(false);
                }
            }
        }
    }

    /**
     * Pushes the signed-in user's coin count into the gift panel. It does nothing if either one is
     * missing.
     */
    private void refreshMyDiamond(){
        if(giftView != null && UserSession.getUser() != null){
            giftView.setMyDiamond(UserSession.getUser().getCoin());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // A saver exists only after a screenshot has been captured.
        if (screenshotSaver != null) {
            screenshotSaver.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // manualFinish has already left the room and set isExiting. isForceExit is set by the kick
        // and logout dialogs and by onStateChanged. So leaveRoom is sent here only when neither
        // has happened.
        if (!isExiting && imClient != null && !isForceExit) {
            imClient.leaveRoom(channelId);
        }
        if (screenshotSaver != null) {
            screenshotSaver.release();
        }

        // The player is stopped and its callback and view are detached, so a pooled player no
        // longer reports to this fragment.
        if (videoPlayer != null) {
            stopPlayback();
            videoPlayer.setCallback(null);
            videoPlayer.setVideoView(null);
        }
        livePresenter.unregister();
        heartPresenter.unregister();
        userPresenter.release();
        viewerPanel.stopAdHandAnim();
        // Posts a ShareBusEvent with arguments 4 and 0 on the default EventBus.
        de.greenrobot.event.EventBus.getDefault().post(new ShareBusEvent(4, 0));
        super.onDestroy();
        if (voteManager != null) {
            voteManager.onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bubbleView != null) {
            bubbleView.stop();
        }

        // Because these flags are static, they are reset here so a later instance does not start
        // with them set.
        isLandMode = false;
        isManager = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result is forwarded to ScreenshotUtil with this fragment as its listener.
            case 996:
                ScreenshotUtil.getInstance().handleResult(
                        requestCode, resultCode, data, this);
                break;
            // Request code 10 matches the navigateForResult call in the 40005 branch of
            // showErrorWithCode. Result code 1 retries the channel request; any other result
            // finishes the activity.
            case 10:
                if (resultCode == 1) {
                    ToastUtil.show(R.string.phone_bind_success);
                    livePresenter.requestChannelInfo(channelId, password, fromSource);
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isPaused must be false before startPlayback, because startPlayback refuses to play while it
     * is set; it is cleared even when the player is not ready yet.
     */
    @Override
    protected void resumePlayback() {
        if (playerReady) {
            isPaused = false;
            startPlayback();
        }
        isPaused = false;
    }

    @Override
    protected void onPausePlayback() {
        stopPlayback();
    }

    /**
     * In landscape, this asks for portrait first and marks pendingLandRestore, so dismissing the
     * red-packet dialog returns to landscape. In portrait, only the base handling runs.
     */
    @Override
    protected void onLandscapeToggle(int position, boolean showPortBtn) {
        if (isLandMode) {
            pendingLandRestore = true;
            requestOrientation(false);
            super.onLandscapeToggle(position, showPortBtn);
        } else {
            super.onLandscapeToggle(position, showPortBtn);
        }
    }

    @Override
    protected void onRedPacketDialogShow(RedPacketDialog dialog) {
        super.onRedPacketDialogShow(dialog);
        // Registers this fragment so onDismiss can undo the orientation change made in
        // onLandscapeToggle.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes are ignored unless the video counts as landscape. isLandscapeVideo also accepts
        // a stored landscape orientation, so a 720x1280 video turned to landscape still gets its
        // portrait change handled on the way back.
        if (!isLandscapeVideo())
            return;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                applyOrientationChange(true);
                // A pending restore of the base layout runs before the landscape parameters are
                // applied on top of it.
                if (needsRestore) {
                    needsRestore = false;
                    restoreLayout();
                }
                applyLandscapeLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                applyOrientationChange(false);
                if (needsRestore) {
                    needsRestore = false;
                    restoreLayout();
                }
                applyPortraitLayout();
                break;
        }
    }

    /**
     * Applies the landscape parameters to chat, danmaku, the message list and the input bar, then
     * switches the viewer, gift display and gift panel to land mode. If the message list was
     * hidden, for example by the gift button, it is made visible and the chat bar is animated in
     * again.
     */
    private void applyLandscapeLayout() {
        setChatMarginLandscape();
        setDanmuLandscape();
        setMessageListLandscape();
        setInputBarLandscape();
        viewerPanel.onViewerListChange2Land();
        giftDisplay.setInLandMode();
        giftView.change2LandMode();
        isLandMode = true;
        if (messageList.getVisibility() != View.VISIBLE) {
            messageList.setVisibility(View.VISIBLE);
            chatLayout.animateToShow();
        }
        finishLandscapeLayout();
    }

    /**
     * Mirror of applyLandscapeLayout. prepareLayoutPortrait runs first, then each view gets
     * portrait parameters and isLandMode is cleared.
     */
    private void applyPortraitLayout() {
        prepareLayoutPortrait();
        setChatMarginPortrait();
        setMessageListPortrait();
        setDanmuPortrait();
        setInputBarPortrait();
        viewerPanel.onViewerListChange2Portrait();
        giftDisplay.setInPortMode();
        giftView.change2PortMode();
        isLandMode = false;
        if (messageList.getVisibility() != View.VISIBLE) {
            messageList.setVisibility(View.VISIBLE);
            chatLayout.animateToShow();
        }
    }

    private void setChatMarginPortrait() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatViewUp.getLayoutParams();
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.chat_up_margin_bottom_port));
        chatViewUp.requestLayout();
    }

    /**
     * Builds new params rather than editing them, so the landscape ALIGN_PARENT_BOTTOM rule goes
     * away. The danmaku sits above the message list, 6dp up, and the barrage child count is 2,
     * against 1 in landscape.
     */
    private void setDanmuPortrait() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.danmu_height_port));
        params.addRule(RelativeLayout.ABOVE, R.id.message_list_layout);
        params.setMargins(0, 0, 0, DensityUtil.dipToPx(6.0F));
        danmuView.setLayoutParams(params);
        danmuView.requestLayout();
        barrageView.setChildCount(2);
    }

    /**
     * Only the margins are set, from the portrait dimension resources.
     */
    private void setMessageListPortrait() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        params.setMargins(0, 0,
                (int) getResources().getDimension(R.dimen.message_list_margin_right_port),
                (int) getResources().getDimension(R.dimen.message_list_margin_bottom_port));
        messageList.requestLayout();
    }

    /**
     * New params are built so the ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT and half-width settings
     * added in landscape are all dropped. The bar becomes full width, 56dp high and aligned to
     * bottom_line.
     */
    private void setInputBarPortrait() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(56.0F));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottom_line);
        chatLayout.setLayoutParams(params);
        chatLayout.requestLayout();
    }

    private void setChatMarginLandscape() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) chatViewUp.getLayoutParams();
        params.setMargins(0, 0, 0,
                (int) getResources().getDimension(R.dimen.chat_up_margin_bottom_land));
        chatViewUp.requestLayout();
    }

    /**
     * The danmaku is pinned to the parent bottom, with the keyboard-hidden landscape margin, and
     * the barrage child count becomes 1.
     */
    private void setDanmuLandscape() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.danmu_height_land));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.danmu_margin_bottom_land_keyboard_hide));
        danmuView.setLayoutParams(params);
        danmuView.requestLayout();
        barrageView.setChildCount(1);
    }

    /**
     * Edits the existing params, setting the width to half the screen width measured now; a screen
     * 1920 px wide gives 960 px, with a 4dp bottom margin.
     */
    private void setMessageListLandscape() {
        RelativeLayout.LayoutParams msgParams =
                (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        msgParams.width = DensityUtil.getScreenWidth() / 2;
        msgParams.setMargins(0, 0, 0, DensityUtil.dipToPx(4.0F));
        messageList.requestLayout();

    }

    /**
     * Edits the existing params, not new ones: half width, bottom-right. That is why the portrait
     * version has to rebuild its params.
     */
    private void setInputBarLandscape() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
        params.width = DensityUtil.getScreenWidth() / 2;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        chatLayout.requestLayout();
    }

    /**
     * Requires videoPlayer to exist. For a landscape video the toggle layout is shown, placed for
     * the current size, with display mode 2; otherwise it is hidden with display mode 1. The
     * portrait button is hidden in both cases.
     */
    private void fitChangeLayout() {
        if (isLandscapeVideo()) {
            changeToLandVisible = true;
            videoPlayer.setDisplayMode(2);
            changeToLandLayout.setVisibility(View.VISIBLE);
            changeToPortBtn.setVisibility(View.GONE);
            positionChangeToLandLayout(changeToLandLayout, videoWidth, videoHeight);
        } else {
            changeToLandVisible = false;
            videoPlayer.setDisplayMode(1);
            changeToLandLayout.setVisibility(View.GONE);
            changeToPortBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Code 503 shows the logout dialog for the channel named in the event, whichever room this is.
     * Any other code forces an exit only when the event is for the current channel.
     */
    public void onEventMainThread(RoomEvent event) {
        if (event.getCode() == 503) {
            showLogoutDialog(event.getChannelId(), event.getMessage());
        } else if (channelId == event.getChannelId()) {
            showForceExitDialog(event.getMessage());
        }
    }

    /**
     * Shown once per channel and only while the fragment is attached. The keyboard is hidden
     * first, the dialog cannot be cancelled, and its single button sets isForceExit before
     * finishing, so onDestroy skips leaveRoom.
     */
    private void showForceExitDialog(String errMsg) {
        if (isAdded() && !kickDialogShown) {
            kickDialogShown = true;
            ViewUtil.hideKeyboard(getActivity().getWindow().getDecorView());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.notify))
                    .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                    .content(errMsg)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            isForceExit = true;
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    })
                    .positiveText(R.string.dialog_choice_yes)
                    .cancelable(false);
            builder.build().show();
        }
    }

    /**
     * Shown once per channel. The positive button asks the presenter to stop the live named by
     * liveId, which comes from the event and not from the current room. The negative button
     * force-exits and finishes the activity.
     */
    private void showLogoutDialog(final int liveId, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        if (logoutDialogShown)
            return;
        Logger.error("em_logout publish in " + liveId + " enter " + channelId);
        logoutDialogShown = true;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.notify))
                .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                .content(errorMsg)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        livePresenter.stopLive(liveId);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        isForceExit = true;
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .positiveText(R.string.dialog_choice_yes)
                .negativeText(R.string.dialog_choice_no)
                .cancelable(false);
        builder.build().show();
    }

    /**
     * Adds three overlays to rootLayout. The first is a 120dp vote container above the chat bar at
     * the right edge, pushed 4dp past it by a negative margin. The second is a vote hint image,
     * invisible until PlayHandler code 1. The third is a full-size bubble layer. VoteManager draws
     * into the container and reports clicks to onVoteClick.
     */
    private void initVoteViews() {
        voteContainer = new RelativeLayout(getContext());
        voteContainer.setGravity(Gravity.END);
        RelativeLayout.LayoutParams likeContainerParams =
                new RelativeLayout.LayoutParams(
                        DensityUtil.dipToPx(120.0F), DensityUtil.dipToPx(120.0F));
        likeContainerParams.addRule(RelativeLayout.ABOVE, chatLayout.getId());
        likeContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        likeContainerParams.setMargins(0, 0, DensityUtil.dipToPx(4.0F) * (-1), 0);
        rootLayout.addView(voteContainer, likeContainerParams);

        voteImage = new ImageView(getContext());
        voteImage.setBackgroundResource(R.drawable.img_alert_live_vote);
        voteImage.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ABOVE, chatLayout.getId());
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageParams.setMargins(0, 0, DensityUtil.dipToPx(40.0F), DensityUtil.dipToPx(90.0F));
        rootLayout.addView(voteImage, imageParams);

        bubbleView = new BubbleView(getContext());
        RelativeLayout.LayoutParams bubbleParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rootLayout.addView(bubbleView, bubbleParams);

        voteManager = new VoteManager(getActivity(), voteContainer);
        voteManager.setVoteListener(this);
    }

    /**
     * Vote views are built before the chat and gift views. The two orientation buttons only
     * request an orientation and record a stat, and the resulting configuration change does the
     * real layout work.
     */
    @Override
    protected void initControls(View rootView) {
        initVoteViews();
        initChatViews();
        initGiftViews();

        changeToLandLayout = (RelativeLayout) rootView.findViewById(R.id.change_to_land_layout);
        final ImageButton changeToLandBtn = (ImageButton) rootView.findViewById(R.id.change_to_land_btn);
        changeToPortBtn = (ImageButton) rootView.findViewById(R.id.change_to_port_btn);
        changeToLandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOrientation(true);
                StatTracker.getInstance().track("zbj.hp");
            }
        });
        changeToPortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOrientation(false);
                StatTracker.getInstance().track("zbj.sp");
            }
        });
        chatViewUp = rootView.findViewById(R.id.chat_view_up);
        gestureGuideStub = (ViewStub) rootView.findViewById(R.id.view_stub_gesture_guide);
        // On the first entry ("enter_channel" not yet stored), the gesture guide is inflated and
        // hides itself on tap; afterwards the stub is just hidden.
        if (!SharedPrefs.getBoolean("enter_channel", false)) {
            final View v = gestureGuideStub.inflate();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    gestureGuideStub.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            gestureGuideStub.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initTicketView(LoadingButton loadingButton) {
        refreshTicketView();
        // Clicking the ticket view opens the current anchor's profile and reads currentChannel at
        // click time.
        viewerPanel.setTicketViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileNavigator.openProfile(LivePlayFragment.this.getContext(), currentChannel.getAnchor().getId());
            }
        });
    }

    @Override
    protected void onRoomMessage(UserMessage userMessage) {
        super.onRoomMessage(userMessage);
        // After base handling, room messages and, below, announcements both appear in chat as
        // channel-type items.
        addChatMessage(ChatMessageItem.createChannelMessage(
                userMessage.getContent()));
    }

    @Override
    protected void onAnnouncementMessage(UserMessage userMessage) {
        super.onAnnouncementMessage(userMessage);
        addChatMessage(ChatMessageItem.createChannelMessage(
                userMessage.getContent()));
    }

    /**
     * Always turns scroll interception back on. The room changes when either id is -1 or the ids
     * differ; asking for the current channel, say 42 while on 42, only logs.
     */
    public void switchChannelFrom(int channelRootFrag, int fromType) {
        this.fromSource = fromType;
        interceptScroll = true;
        if (verticalPager != null) {
            verticalPager.setIsInterceptScroll(interceptScroll);
        }

        if (channelRootFrag == -1 || this.channelId == -1 || channelRootFrag != this.channelId) {
            switchChannel(channelRootFrag);
        } else {
            Logger.info(TAG, "enter same channel: " + channelRootFrag);
        }
    }

    public void switchRecord(RecordEntity channel, int fromType) {
        // Pending vote, hint and exit messages belong to the old room, so they are dropped before
        // switching.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // This leaves the old room while channelId still holds the old id. joinChannel below then
        // stores the new id, joins and requests the new info.
        prepareChannelSwitch(channel.getId());
        this.fromSource = fromType;

        currentChannel = channel;
        // Uses the record's own data at once. playUrl was nulled during the switch, so it is
        // rebuilt from the new channel before playback starts.
        refreshChannelView();

        joinChannel(channel.getId());
    }

    /**
     * Used when only an id is known. currentChannel keeps the old room's data until
     * onChannelUpdated replaces it.
     */
    private void switchChannel(int channelRootFrag) {
        prepareChannelSwitch(channelRootFrag);
        reenterChannel(channelRootFrag);
    }

    /**
     * Order matters. resetChannelState leaves the old room using the current channelId, so it must
     * run before any caller stores the new id. switchingChannel stays true from here on, so later
     * gift lists reset the panel (once it has been set up) instead of creating it.
     */
    private void prepareChannelSwitch(int channelId) {
        switchingChannel = true;
        resetChannelState();
        if (channelChangeListener != null) {
            channelChangeListener.onChangeChannel(channelId);
        }
        resetForChannelSwitch();

        // The IM client is reset only after the leave above was sent with the old id.
        resetRoomState(roomId);
        imClient.reset();
    }

    /**
     * Clears per-room UI: chat, viewers, barrage registration, the channel coin total (set to 0),
     * gift display and messages. The screen is also treated as non-empty again.
     */
    private void resetForChannelSwitch() {
        emptyChannel = false;
        chatManager.clear();
        viewerPanel.reset();
        barrageView.unregisterBarrageManager();
        updateCoins(0L);
        giftDisplay.reset();
        messageManager.clear();
        chatLayout.hideFunctionBtn();
    }

    @Override
    protected boolean isEmptyChannel() {
        return emptyChannel;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Animates the chat bar away with an empty dismiss callback and records the stat.
            case R.id.live_direct_msg:
                chatLayout.animateToHide(new ChatLayout.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                StatTracker.getInstance().track("kzbj.lts");
                break;
            case R.id.live_to_chat_btn:
                // Opening chat requires a login first, then real-name certification; each missing
                // step opens its own dialog.
                if (!AccountSession.isLoggedIn()) {
                    openLogin();
                } else if (!LiveActivity.isRealNameCertified) {
                    openBindPhone();
                } else {
                    chatLayout.onChatClicked();
                }
                break;
            case R.id.live_share_btn:
                Analytics.trackEvent("zx.zb.room.share");
                ViewAnimator.shake(shareBtn, 1000);
                // Sharing waits for the chat bar's hide animation to finish and shares the channel
                // that is current at that moment.
                chatLayout.animateToHide(new ChatLayout.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        LivePlayFragment.this.shareChannel(currentChannel);
                    }
                });
                break;
            case R.id.live_screen_cap_btn:
                StatTracker.getInstance().track("zbj.jt");
                // Capture runs only above LOLLIPOP (API 21); older versions just get the
                // unsupported toast.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    ToastUtil.show(R.string.sdk_not_support);
                } else {
                    ViewAnimator.shake(screenCapBtn, 500);
                    // The portrait button and viewer list are hidden before capture; exitRoom2 and
                    // showViewerList bring them back after a failure or on going to the
                    // background.
                    if (showPortBtn) {
                        changeToPortBtn.setVisibility(View.GONE);
                    }
                    viewerPanel.hideViewerList();
                    ScreenshotUtil.getInstance().startCapture(getActivity());
                }
                break;
            case R.id.live_gift_btn:
                Logger.info(TAG, "giftView click live_gift_btn");
                if (!AccountSession.isLoggedIn()) {
                    ((LiveActivity) getActivity()).showLoginDialog();
                } else {
                    // Everything hidden here is restored by the gift panel's onDismiss listener
                    // set up in initGiftPanel. The send view opens only after the chat bar has
                    // finished hiding.
                    messageList.setVisibility(View.INVISIBLE);
                    voteContainer.setVisibility(View.INVISIBLE);
                    toolbar.setVisibility(View.INVISIBLE);
                    if (!isLandMode) {
                        if (changeToLandVisible) {
                            changeToLandLayout.setVisibility(View.GONE);
                        }
                    }
                    chatLayout.animateToHide(new ChatLayout.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            giftView.showSendView();
                        }
                    });
                    StatTracker.getInstance().track("kzbj.lw");
                }
                break;
        }
    }

    @Override
    protected void onExitRequested() {
        manualFinish();
    }

    /**
     * The event goes to the player before the fragment reacts. For 2003, a channel not in state 4
     * clears the handler's queue and queues code 4 (exitRoom). A state 4 channel has its trailer
     * dismissed and its state set locally to 1. Event 2004 re-arms canAutoHide.
     */
    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        videoPlayer.handleEvent(event, bundle);
        switch (event) {
            case 2003:
                onFirstFrame();
                if (!isChannelEnded()) {
                    if (handler != null) {
                        Message m = new Message();
                        m.obj = 4;
                        handler.removeCallbacksAndMessages(null);
                        handler.sendMessage(m);
                    }
                } else {
                    dismissTrailerView();
                    currentChannel.setState(1);
                }
                break;
            case 2004:
                canAutoHide = true;
                break;
            // For -2301, a ready player is restarted. If the loading view is gone and the guard is
            // armed, the vote intro is shown once and the guard disarmed until the next 2004.
            case -2301:
                if (playerReady) {
                    restartPlayback();
                    if (!isChannelEnded()) {
                        if (loadingView != null && loadingView.getVisibility() == View.GONE && canAutoHide) {
                            showVoteIntroOnce2(false);
                            canAutoHide = false;
                        }
                    }
                }
                break;
        }
    }

    /**
     * The player handles the size first. Channels with screenType 1 keep their layout. The first
     * report is taken whenever both stored sizes are 0 or less. In portrait, a new size is taken
     * only when the aspect flips: stored 1280x720 then reported 720x1280 refits the toggle. In
     * landscape, a landscape video that turns portrait requests portrait orientation instead of
     * refitting.
     */
    @Override
    public void onVideoSizeChanged(Bundle bundle) {
        videoPlayer.handleVideoSize(bundle);

        if (currentChannel == null || currentChannel.getScreenType() != 1) {
            int videoWidth = bundle.getInt("VIDEO_WIDTH");
            int videoHeight = bundle.getInt("VIDEO_HEIGHT");
            if (this.videoWidth <= 0 && this.videoHeight <= 0) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                this.fitChangeLayout();
            } else if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (this.videoWidth < this.videoHeight) {
                    if (videoWidth > videoHeight) {
                        this.videoWidth = videoWidth;
                        this.videoHeight = videoHeight;
                        this.fitChangeLayout();
                    }
                } else if (this.videoWidth > this.videoHeight) {
                    if (videoWidth < videoHeight) {
                        this.videoWidth = videoWidth;
                        this.videoHeight = videoHeight;
                        this.fitChangeLayout();
                    }
                }
            } else if (this.videoWidth > this.videoHeight) {
                if (videoWidth < videoHeight) {
                    this.videoWidth = videoWidth;
                    this.videoHeight = videoHeight;
                    requestOrientation(false);
                }
            }
        }
    }

    /**
     * This and the click hooks below only record a stat event.
     */
    @Override
    public void onLiveEntryClick() {
        StatTracker.getInstance().track("kzbj.zb");
    }

    @Override
    public void onLiveUpdateClick() {
        StatTracker.getInstance().track("kzbj.zbgx");
    }

    @Override
    public void onLogoutClick() {
        StatTracker.getInstance().track("kzbj.yhtc");
    }


    @Override
    public void onLikeClick() {
        StatTracker.getInstance().track("kzbj.dz");
    }

    @Override
    public void onRechargeClick() {
        StatTracker.getInstance().track("kzbj.cztc");
    }

    @Override
    public void onRechargePageClick() {
        StatTracker.getInstance().track("kzbj.czym");
    }

    /**
     * While a gift send is in progress the recharge prompt is suppressed.
     */
    @Override
    public void onNotEnoughMoney() {
        if (isGiftSending) {
            return;
        }
        Logger.info(TAG, "em_gift_send not enough money");
        showRechargeDialog();
    }


    @Override
    public void clearMultiSelect() {
        this.giftView.clearMultiSelect();
    }

    @Override
    public void onSendGift(GiftItem giftInfo, int count, boolean lightUpdate, int comboCount, int comboIndex) {
        Logger.info(TAG, "em_gift onSendGift:" + giftInfo.getGiftName() + " count:" + count);
        // Sends with the current channelId and the giftSource field kept by the base class.
        livePresenter.sendGift(giftInfo, channelId, giftSource, count, lightUpdate, comboCount, comboIndex);
    }

    @Override
    public void onChannelEntered(boolean isFirstEnter, boolean isSwitchChannel) {
        super.onChannelEntered(isFirstEnter, isSwitchChannel);
        // Enters over HTTP only until the first IM user load succeeds and only while attached.
        if (isAdded() && !imJoined) {
            Logger.info(TAG, "em_im http enterChannel");
            livePresenter.enterChannel(channelId);
        }
    }

    /**
     * Marks the HTTP join as done and resets the retry count. isManager is taken only when the
     * loaded user is the signed-in one. Gag state is applied and the user registered with the
     * local store.
     */
    @Override
    public void onImUserLoaded(IntegratedUser integratedUser) {
        imJoined = true;
        Logger.log("em_im IM http进房间:" + channelId + "成功");
        imRetryCount = 0;
        if(integratedUser.getId().equals(UserSession.getUserId())) {
            isManager = integratedUser.isManager();
        }
        handleGagState(integratedUser);
        ImUserRegistry.register(integratedUser, localStore);
    }

    @Override
    public void onMessageShown(String errorMessage, int code, boolean retry) {
        Logger.log("em_im IM进房间http调用失败:" + errorMessage + ", code:" + code + ", retry:" + retry);
        // With no retry allowed, 10 retries already made or no IM client, a system chat line is
        // shown instead of retrying.
        if (!retry || imRetryCount >= 10 || imClient == null) {
            addChatMessage(ChatMessageItem.createSystemMessage(getString(R.string.unstable_network)));
            return;
        }
        // Retries after 10 s, counting the attempt only if the fragment is still attached when it
        // runs. After ten such runs the count is 10, and the next failure only shows the notice.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    Logger.log("IM http进房间失败,重试");
                    livePresenter.enterChannel(channelId);
                    imRetryCount++;
                }
            }
        }, 10 * 1000);
    }

    /**
     * The IM room is joined here only when there was no channel before (entry by id) or the new
     * info has viewType 1. Other updates keep the existing join.
     */
    @Override
    public void onChannelUpdated(Channel newChannelInfo) {
        Logger.info(TAG, "current channel state is:" + newChannelInfo.getState());
        emptyChannel = false;
        if (currentChannel == null || newChannelInfo.getViewType() == 1) {
            joinImOnly(newChannelInfo.getId());
        }
        currentChannel = newChannelInfo;

        // For viewType 1 info, a visible password dialog is closed together with the room overlay.
        if (newChannelInfo.getViewType() == 1 && passwordDialog.isVisible()) {
            hideRoomOverlay();
            passwordDialog.dismiss();
        }

        // States 0 and 2 play and add the anchor-away line once. State 1 notifies about the anchor
        // and plays. State 3 navigates to the channel in scroll mode or shows a live-end toast
        // otherwise. State 4 plays and shows the trailer. Other values change only the stored
        // channel.
        switch (newChannelInfo.getState()) {
            case 0:
            case 2:
                updateChannelInfo2(newChannelInfo);
                showAnchorAfkMessage();
                break;
            case 1:
                AnchorNotifier.notifyAnchor(newChannelInfo.getAnchor());
                updateChannelInfo2(newChannelInfo);
                break;
            case 3:
                if (interceptScroll) {
                    Navigator.navigateToChannel(getContext(), newChannelInfo);
                } else {
                    ToastUtil.show(getString(R.string.live_end));
                }
                break;
            case 4:
                updateChannelInfo2(newChannelInfo);
                showTrailerView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSystemGiftClick(int channelId) {
        // A system gift that points to another room opens that room; one for the current room does
        // nothing.
        if (channelId != this.channelId) {
            Navigator.navigateToRoom(getActivity(), channelId, null, avatarSize);
        }
    }

    private void showTrailerView() {
        loadingView.showTrailer(currentChannel.getTrailerMessage());
    }

    private void dismissTrailerView() {
        loadingView.dismissTrailer();
    }

    /**
     * Applies new channel info to the base and the view and resets the loading view over the
     * anchor's blurred avatar. The play URL is built only when empty. Playback starts now, or in
     * the background only playerReady is set so resumePlayback starts it later. The ticket view
     * and the anchor's gift list are refreshed last.
     */
    private void updateChannelInfo2(Channel newChannelInfo) {
        updateChannelInfo(newChannelInfo);
        updateChannelView(newChannelInfo);

        resetLoadingState();
        loadingView.setBlurBackground(newChannelInfo.getAnchor().getAvatarUrl());

        notifyChannelChanged(newChannelInfo.getId());
        if (TextUtils.isEmpty(playUrl)) {
            updatePlayUrl();
            Logger.info(TAG, "onEnterChannelSucceed mPlayUrl: " + playUrl);
        }
        if (!isBackground) {
            startPlayback();
        } else {
            playerReady = true;
        }
        refreshTicketView();
        loadGiftList(newChannelInfo.getAnchor().getGiftIdList());
    }

    /**
     * Unlike updateChannelInfo2, it starts playback without checking isBackground; startPlayback's
     * own isPaused and isExiting checks still apply.
     */
    private void refreshChannelView() {
        resetLoadingState();
        loadingView.setBlurBackground(currentChannel.getAnchor().getAvatarUrl());
        if (TextUtils.isEmpty(playUrl)) {
            updatePlayUrl();
            Logger.info(TAG, "onEnterChannelSucceed mPlayUrl: " + playUrl);
        }
        startPlayback();
    }

    private void loadGiftList(List<Integer> giftIds) {
        Logger.info(TAG, "giftSendView server ids:" + JsonUtil.toJson(giftIds));
        GiftItem.GiftFilterResult giftFilterResult = GiftItem.filterGifts(giftIds);
        // The stored options are read once; after that the in-memory list, or the one set by
        // onSeatsUpdated, is used.
        if (giftMultiSendIds == null) {
            giftMultiSendIds = localStore.read(
                    "gift_multi_send_options", new TypeToken<List<Integer>>() {
                    });
        }
        // The first load creates the panel, as does the first one after a channel switch that came
        // before the panel was set up. Once it is set up, a channel switch resets it with the new
        // gifts instead.
        if (!switchingChannel || !giftView.isSendViewInited()) {
            Logger.info(TAG, "giftSendView load gifts:" + JsonUtil.toJson(giftFilterResult.getGifts()));
            initGiftPanel(giftFilterResult.getGifts(), giftMultiSendIds);
        } else {
            Logger.error("em_gift reset send view with:" + JsonUtil.toJson(giftFilterResult.getGifts()));
            giftView.resetSendView(giftFilterResult.getGifts(), giftMultiSendIds);
        }
        // Chat buttons are shown only when the text input is not open.
        if (!chatLayout.isInputLayoutShown()) {
            chatLayout.showAllBtns();
        }
        // Gifts the filter marks as needing images are downloaded after the panel is built.
        downloadGiftImages(giftFilterResult.getNeedDownloadIds());
    }

    /**
     * Builds the send panel with this fragment as its send and red-packet listener. Full previews
     * go to giftDisplay. Closing the panel restores the message list, vote container, toolbar,
     * chat bar and, in portrait with a landscape video, the toggle layout.
     */
    private void initGiftPanel(List<GiftItem> gifts, List<Integer> multiSendIds) {
        giftView.initGiftSendView(this, gifts, multiSendIds);
        giftView.setRedPacketSendListener(this);
        giftView.setGiftFullPreviewListener(new GiftFullPreviewListener() {
            @Override
            public void onShowGiftFullPreview(GiftItem gift) {
                if (giftDisplay != null) {
                    giftDisplay.showGiftFullPreview(gift);
                }
            }
        });

        giftView.setGiftVisibilityListener(new LiveGiftView.GiftVisibilityListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                Logger.info(TAG, "giftView onDismiss");
                messageList.setVisibility(View.VISIBLE);
                voteContainer.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                chatLayout.animateToShow();
                if (!isLandMode) {
                    if (changeToLandVisible) {
                        changeToLandLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void updateSendViewGifts(final List<GiftItem> giftInfos) {
        super.updateSendViewGifts(giftInfos);
        if (isAdded()) {
            // The panel update is posted through uiHandler after the base call and skipped when
            // the fragment is detached.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    giftView.updateSendView(giftInfos);
                }
            });
        }

    }

    @Override
    public void onPlayerReset2() {
        super.onPlayerReset2();
    }

    @Override
    public void showErrorWithCode(int code, String message) {
        // Code 10002 shows the message for 2 s and clears the password field.
        if (code == 10002) {
            ToastUtil.show(message, 2);
            passwordDialog.clearPassword();
        } else if (code == 10001) {
            if (!switchingChannel) {
                loadChannel(currentChannel);
            } else {
                loadChannel(null);
            }
            ToastUtil.show(message, 2);
            restartChannel();
        } else if (code == 40005) {
            ToastUtil.show(message);
            Navigator.navigateForResult(getActivity(), HomeConfig2.getHomePage(), 10);
        } else if (currentChannel != null) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.show(message);
            } else {
                ToastUtil.showDefault();
            }
            Anchor anchor = currentChannel.getAnchor();
            if (anchor != null) {
                List<Integer> ids = anchor.getGiftIdList();
                if (ids != null && ids.size() > 0) {
                    loadGiftList(ids);
                }
            }
        } else {
            // With no channel at all there is nothing to show, so the activity is finished.
            getActivity().finish();
            ToastUtil.showDefault();
        }
    }

    /**
     * Builds the on-screen gift from the send cache and the signed-in user, who must be non-null,
     * and adds a chat line labelled with the "me" string. The balance and the channel top-list
     * total are applied only when isForce is false.
     */
    @Override
    public void onGiftProgress(SendGiftCache cache, long myCoins, long channelTopListTotalCoins, boolean isForce) {
        Logger.info(TAG, "em_gift onSendGiftSucceed cache:" + JsonUtil.toJson(cache));
        User user = UserSession.getUser();
        GiftDisplayInfo giftInfo = GiftDisplayFactory.create(cache, user);

        Logger.info(TAG, "em_gift onSendGiftSucceed giftInfo:" + JsonUtil.toJson(giftInfo));
        giftDisplay.display(giftInfo, true);
        showGiftMessage(cache.getCount(), cache.getGiftName(),
                user.getLevel(), getString(R.string.me), user.getId(), user.getAvatarUrl());
        if (!isForce) {
            onBalanceChanged(myCoins);
            updateCoins(channelTopListTotalCoins);
        }
    }

    @Override
    public void onGiftSent(SendGiftCache cache, int code, String message) {
        // Gifts that do not support multi-send get their send button re-enabled.
        GiftItem giftItem = GiftRepository.getGiftById(cache.getGiftId());
        if (giftItem != null && !giftItem.isSupportMulti()) {
            giftView.enableSendButtonBySpecialGift();
        }
        // Code 2 goes through onNotEnoughMoney, which stays silent while a send is in progress;
        // code 21 reports a missing gift; any other code gets the generic failure toast.
        switch (code) {
            case 2:
                onNotEnoughMoney();
                break;
            case 21:
                ToastUtil.show(R.string.gift_not_exist);
                break;
            default:
                ToastUtil.show(R.string.send_gift_failed);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Pairs with onLandscapeToggle: the landscape view left for the red-packet dialog is
        // requested again once.
        if (pendingLandRestore) {
            pendingLandRestore = false;
            requestOrientation(true);
        }
    }

    @Override
    public void onShareRewardLoaded(GetShareRewardResponse response) {
        // Only a rewarded response changes anything: the balance is updated and the server message
        // shown, or the default reward text when it is empty.
        if (response != null && response.getData() != null && response.getData().isReward()) {
            onBalanceChanged(response.getData().getCoin());
            new MaterialDialog.Builder(getContext())
                    .content(StringUtils.isNotEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.share_success_reward))
                    .positiveText(getString(R.string.sure))
                    .show();
        }

    }


    @Override
    public void onPlayerStart() {
        // Any call finishes the host activity.
        getActivity().finish();
    }

    @Override
    public void onRefresh() {
        if (screenshotSaver != null) {
            screenshotSaver.resume();
        }
    }

    @Override
    public void onStateChanged(int channelId) {
        // For example, the first three calls each ask the presenter to stop the live; the fourth
        // sets isForceExit, so onDestroy skips leaveRoom, and finishes.
        if (errorRetryCount < 3) {
            errorRetryCount++;
            livePresenter.stopLive(channelId);
        } else {
            isForceExit = true;
            getActivity().finish();
        }
    }


    /**
     * The count is ignored; the IM room id is refreshed and the channel re-entered over HTTP.
     */
    @Override
    public void onCountChanged(int count) {
        ImRoomState.setRoomId(channelId);
        livePresenter.enterChannel(channelId);
    }

    @Override
    public void onSeatsUpdated(List<Integer> options) {
        // Replaces the multi-send options; the next loadGiftList uses them instead of reading the
        // local store.
        giftMultiSendIds = options;
    }

    @Override
    public void onPlayStateChanged(boolean isOk, int likeCount) {
        // The like stat is recorded even when the like failed or the fragment is detached; the
        // chat line for the user's own like needs both isOk and attachment.
        onLikeClick();
        if (isAdded()) {
            Logger.info(TAG, "onLikeChannelSucceed");
            if (isOk) {
                User user = UserSession.getUser();
                showLikeMessage(user.getLevel(), getString(R.string.me), user.getId(), user.getAvatarUrl(), likeCount);
            }
        }
    }

    @Override
    public void onPlayerReset() {
        Logger.info(TAG, "onLikeChannelFailed");

    }

    @Override
    public void onBackPressed() {
        // While the gift panel is open, back closes it instead of leaving the room.
        if (giftView != null && giftView.isGiftSendViewVisible()) {
            giftView.hideSendView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always dispatched first. A touch outside a visible gift panel closes the
        // panel and is consumed.
        dispatchTouch(event);
        if (giftView.isGiftSendViewVisible()) {
            if (!isTouchInGiftView(event)) {
                Logger.info(TAG, "giftView LivePlayFragment onTouchEvent true");
                giftView.hideSendView();
                return true;
            }
        }
        return hideKeyboardOnTouch(event);
    }

    /**
     * Hides the soft keyboard, using the pager's window token, only when it is shown and the touch
     * lands outside. Returns true in every case.
     */
    @Override
    public boolean hideKeyboardOnTouch(MotionEvent event) {
        if (isKeyboardShown()) {
            if (isOutsideTouch(event)) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService("input_method");
                manager.hideSoftInputFromWindow(verticalPager.getWindowToken(), 0);
            }
        }
        return true;
    }

    @Override
    protected void onVerticalScroll(int pageDiff) {
        super.onVerticalScroll(pageDiff);
        if (voteContainer != null) {
            // Shifts the vote container's X by the scroll distance so it moves with the base views
            // during a page drag.
            voteContainer.setX(voteContainer.getX() + pageDiff);
        }
    }

    @Override
    protected List<Animator> createSlideAnimators(float from, float to) {
        List<Animator> animList = super.createSlideAnimators(from, to);
        if (voteContainer != null) {
            // The vote container slides with the same translationX range as the base views.
            animList.add(ObjectAnimator.ofFloat(voteContainer, "translationX", from, to));
        }
        return animList;
    }

    /**
     * This and openBindPhone cast the host to LiveActivity, so the fragment must be hosted by one.
     */
    protected void openLogin() {
        ((LiveActivity) getActivity()).showLoginDialog();
    }

    protected void openBindPhone() {
        ((LiveActivity) getActivity()).showRealNameDialog();
    }

    /**
     * All four guest buttons route to onClick. The screenshot button starts out GONE.
     */
    @Override
    protected View createGuestButtons() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_guest_btns, null, false);
        MsgView liveChat = (MsgView) view.findViewById(R.id.live_to_chat_btn);
        liveChat.setOnClickListener(this);
        shareBtn = (ImageView) view.findViewById(R.id.live_share_btn);
        shareBtn.setOnClickListener(this);
        screenCapBtn = (ImageView) view.findViewById(R.id.live_screen_cap_btn);
        screenCapBtn.setOnClickListener(this);
        screenCapBtn.setVisibility(View.GONE);
        ImageView gift = (ImageView) view.findViewById(R.id.live_gift_btn);
        gift.setOnClickListener(this);
        return view;
    }


    @Override
    protected void showAdBanner(final String adUrl, final String linkUrl, String title, String subTitle) {
        if (!TextUtils.isEmpty(adUrl)) {
            adImage.setVisibility(View.VISIBLE);
            adImage.setImageURI(adUrl);
            // The hand animation runs unless the stored "click_ad_view" value already equals this
            // ad's URL, meaning this exact ad was clicked before.
            if (TextUtils.isEmpty(SharedPrefs.getString("click_ad_view", null))) {
                viewerPanel.startHandAnim();
            } else if (!adUrl.equals(SharedPrefs.getString("click_ad_view", null))) {
                viewerPanel.startHandAnim();
            }
            if (!TextUtils.isEmpty(title)) {
                adTitle.setVisibility(View.VISIBLE);
                adTitle.setText(title);
            }
            if (!TextUtils.isEmpty(subTitle)) {
                adSubtitle.setVisibility(View.VISIBLE);
                adSubtitle.setText(subTitle);
            } else {
                adSubtitle.setVisibility(View.GONE);
            }
            final FragmentActivity activity = getActivity();
            // The click handler is installed only with a link, an attached activity and a visible
            // image. The vote bubble is scheduled only inside this branch.
            if (!TextUtils.isEmpty(linkUrl) && activity != null && adImage.getVisibility() == View.VISIBLE) {
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEvent("zx.zb.room.ad");
                        viewerPanel.stopAdHandAnim();
                        ViewAnimator.shake(view, 500);
                        recordAdClick(adUrl);
                        // The ad opens with its live flag true for live or replay mode and with
                        // the channel's op style.
                        Navigator.navigateToAd(
                                getActivity(), linkUrl,
                                LiveType.getCurrent() == LiveType.TYPE_LIVE || LiveType.getCurrent() == LiveType.TYPE_REPLAY,
                                currentChannel.getOpStyle(), false);
                        adClicked = true;
                    }
                });

                if (currentChannel.getOpType() == LiveConstants.OP_TYPE_VOTE) {
                    // The delay is 5 s plus the vote duration in minutes. A 3-minute vote gives
                    // 5000 + 3 * 60 * 1000 = 185000 ms.
                    showVoteBubble(5000 + currentChannel.getOpVoteDuration() * 60 * 1000);
                }
            }
        } else {
            adImage.setVisibility(View.GONE);
        }

    }

    /**
     * Both branches store the same URL, so afterwards "click_ad_view" always holds adUrl. That is
     * what suppresses the hand animation for this ad next time.
     */
    private void recordAdClick(String adUrl) {
        if (TextUtils.isEmpty(SharedPrefs.getString("click_ad_view", null))) {
            SharedPrefs.putString("click_ad_view", adUrl);
        } else if (!adUrl.equals(SharedPrefs.getString("click_ad_view", null))) {
            SharedPrefs.putString("click_ad_view", adUrl);
        }
        StatTracker.getInstance().track("zbj.yyw");

    }

    /**
     * VoteManager gets the delay, and the one-time intro hint may be shown as well.
     */
    private void showVoteBubble(int delay) {
        voteManager.show(delay);
        showVoteIntroOnce();
    }

    /**
     * Nothing happens while the gift panel is displayed. The random index plus one is used both
     * for the local heart and for the like request, stamped with the current time.
     */
    @Override
    protected void sendHeart() {
        if (!giftView.isGiftSendViewDisplayed()) {
            long time = System.currentTimeMillis();
            int visibilityIndex = heartView.getRandomHeartIndex() + 1;
            heartView.addHeart(visibilityIndex);
            heartPresenter.like(channelId, visibilityIndex, time);
        }
    }

    @Override
    protected void onBalanceChanged(long balance) {
        super.onBalanceChanged(balance);
        refreshDiamond(balance);
    }

    /**
     * The forever flag and time are not used; chat input is simply gagged. onGagOff lifts the gag
     * the same way.
     */
    @Override
    protected void onGagOn(boolean isForever, long time) {
        Logger.info(TAG, "em_im onGagedOn");
        chatLayout.setGaged(true);
    }

    @Override
    protected void onGagOff() {
        Logger.info(TAG, "em_im onGagedOff");
        chatLayout.setGaged(false);
    }


    @Override
    protected boolean isDialogDisabled() {
        return false;
    }


    @Override
    protected String getExitTitle() {
        return getString(R.string.dialog_title_exit_live);
    }

    /**
     * For a message on the current channel: if no ad was clicked and playback is not paused, it
     * navigates to the channel in scroll mode or toasts the end otherwise. In the other case the
     * end waits in pendingLiveEnd for onResume. The room overlay is hidden either way.
     */
    @Override
    protected void onChannelMessage(LvbIM_Channel message) {
        super.onChannelMessage(message);
        if (channelId == message.ChannelID.intValue()) {
            Wire.get(message.Type, LvbIM_Channel.DEFAULT_TYPE).intValue();
            if (!adClicked && !isPaused) {
                if (interceptScroll) {
                    Navigator.navigateToChannel(getContext(), currentChannel);
                } else {
                    ToastUtil.show(getString(R.string.live_end));
                }
            } else {
                pendingLiveEnd = true;
            }
            hideRoomOverlay();
        }
    }

    @Override
    protected void showGrabRedPacket(boolean isFromPush, int index, ChatMessageItem msgItem) {
        super.showGrabRedPacket(isFromPush, index, msgItem);
        if (!needsRestore && (getFragmentManager() == null
                || getFragmentManager().findFragmentByTag("SendRedPacket") == null
                || !getFragmentManager().findFragmentByTag("SendRedPacket").isVisible())
                && (getFragmentManager() == null
                || getFragmentManager().findFragmentByTag(String.valueOf(LiveConstants.tagCounter++)) == null
                || !getFragmentManager().findFragmentByTag(String.valueOf(LiveConstants.tagCounter++)).isVisible())) {
            // Only one grab dialog is kept. An attached one blocks a new dialog, and a detached
            // one is dismissed and replaced.
            if (grabDialog != null) {
                if (grabDialog.isAdded()) {
                    return;
                } else {
                    grabDialog.dismiss();
                }
            }
            grabDialog = createGrabDialog(true, msgItem, false);
            if (getFragmentManager() != null) {
                grabDialog.show(getFragmentManager(), "OpenGrabRedPacketDialogFromPlay");
            }
        }
    }

    @Override
    protected GrabRedPacketDialog createGrabDialog(boolean isFromPush, ChatMessageItem chatMessageItem, boolean isFromCreate) {
        // In landscape a land-specific dialog is built for the current channelId; otherwise the
        // base decides.
        return isLandMode ? GrabRedPacketDialog.newLandInstance(isFromPush, channelId, chatMessageItem, isFromCreate)
                : super.createGrabDialog(isFromPush, chatMessageItem, isFromCreate);
    }

    @Override
    public void onVoteClick() {
        // The bubble flies from 42dp inside the right edge and 72dp above the bottom of the bubble
        // layer to 54dp inside, at the like button's vertical center. The vote request follows 2 s
        // later through handler code 3.
        Logger.debug(TAG, currentChannel.getOpId() + " " + currentChannel.getId() + " " + channelId + " ");

        bubbleView.setStartX(bubbleView.getRight() - DensityUtil.dipToPx(42.0F));
        bubbleView.setStartY(bubbleView.getBottom() - DensityUtil.dipToPx(72.0F));
        bubbleView.setEndX(bubbleView.getRight() - DensityUtil.dipToPx(54.0F));
        bubbleView.setEndY(likeButton.getBottom() - likeButton.getHeight() / 2);
        bubbleView.start();
        Message m = new Message();
        m.obj = 3;
        handler.sendMessage(m);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void showGenericError() {
        ToastUtil.showDefault();
    }


    /**
     * Skipped entirely while the password dialog is visible. Otherwise the landscape toggle is
     * hidden in portrait and, in land mode, the danmaku is lifted to its keyboard-shown margin.
     */
    @Override
    protected void onKeyboardShow() {
        if (passwordDialog == null || !passwordDialog.isVisible()) {
            super.onKeyboardShow();
            if (isPortraitLayout()) {
                changeToLandLayout.setVisibility(View.GONE);
            }
            if (isLandMode) {
                RelativeLayout.LayoutParams danmuParams = (RelativeLayout.LayoutParams) danmuView.getLayoutParams();
                danmuParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.danmu_margin_bottom_land_keyboard_show));
                danmuView.requestLayout();
            }
        }
    }

    /**
     * Not guarded by the password dialog. In portrait with a landscape video and the gift panel
     * closed, the toggle comes back after 500 ms if the fragment is still attached; in land mode
     * the danmaku drops to its keyboard-hidden margin.
     */
    @Override
    protected void onKeyboardHide() {
        super.onKeyboardHide();
        if (isPortraitLayout()) {
            if (!giftView.isGiftSendViewVisible()) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            changeToLandLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }
        if (isLandMode) {
            RelativeLayout.LayoutParams danmuParams = (RelativeLayout.LayoutParams) danmuView.getLayoutParams();
            danmuParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.danmu_margin_bottom_land_keyboard_hide));
            danmuView.requestLayout();
        }
    }

    /**
     * A new saver is created for each capture and saves the bitmap with this fragment as its
     * listener; onStart and onRefresh later resume it.
     */
    @Override
    public void onScreenshotCaptured(Bitmap result) {
        screenshotSaver = new ScreenshotSaver(getActivity());
        screenshotSaver.save(result, this, true, true);
    }

    @Override
    public void onScreenshotFailed(@NonNull Exception exception) {
        // Restores, after 60 ms, the portrait button hidden before capture, then the viewer list,
        // then reports the failure.
        exitRoom2();
        viewerPanel.showViewerList();
        ToastUtil.show(getString(R.string.screenshot_failure));
    }

    @Override
    public void onScreenshotSaved(final String filePath) {
        // Runs on the UI thread through runOnUiThread; the saved path is stored on the saver
        // before the tip is shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (screenshotSaver != null) {
                    screenshotSaver.setSavedPath(filePath);
                }
                ToastUtil.show(getString(R.string.saved_screenshot));
                screenshotSaver.showSavedTip();
            }
        });
    }

    @Override
    public void onScreenshotNotSaved() {
        // Also posted to the UI thread; the save-failed display is shown only when a saver exists.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getString(R.string.not_saved_screenshot));
                if (screenshotSaver != null) {
                    screenshotSaver.showSaveFailed();
                }
            }
        });
    }

    @Override
    public void onVisibilityChange(boolean hidden) {

    }


    /**
     * Undoes the capture-time hiding of the viewer list and the portrait button.
     */
    @Override
    public void onEnterBackground() {
        viewerPanel.showViewerList();
        exitRoom2();
    }

    /**
     * The "vote_show" preference allows the hint only once; handler code 1 then shows it and hides
     * it about 3 s later.
     */
    private void showVoteIntroOnce() {
        if (!SharedPrefs.getBoolean("vote_show", false)) {
            SharedPrefs.putBoolean("vote_show", true);
            Message m = new Message();
            m.obj = 1;
            handler.sendMessage(m);
        }
    }

    /**
     * Stop and start only when a successful start has happened, so a player that never started is
     * not started here.
     */
    private void restartPlayback() {
        if (playerReady) {
            stopPlayback();
            startPlayback();
        }
    }

    /**
     * A global gag wins; otherwise the user's per-channel gag list is checked against the current
     * room.
     */
    private void handleGagState(IntegratedUser integratedUser) {
        if (integratedUser.isGaged()) {
            onGagOn(true, -1L);
        } else {
            checkGagChannels(integratedUser.getGagChannel());
        }
    }

    /**
     * Adds one channel-type chat line with the anchor-away text, at most once for this fragment.
     */
    private void showAnchorAfkMessage() {
        if (!afkNotified) {
            afkNotified = true;
            ChatMessageItem item = new ChatMessageItem();
            item.setType("channel");
            item.setContent(getString(R.string.publisher_afk));
            addChatMessage(item);
        }
    }

    /**
     * The list must be non-null. Any entry for the current channelId gags chat as not permanent,
     * and no match removes the gag.
     */
    private void checkGagChannels(List<GagChannel> gagChannels) {
        for (GagChannel gagChannel : gagChannels) {
            if (gagChannel.getChannelID() == channelId) {
                onGagOn(false, -1L);
                return;
            }
        }
        onGagOff();
    }

    /**
     * Leaves the room under the still-current channelId, then clears per-room playback, dialog and
     * orientation state. With the size zeroed, isLandscapeVideo depends only on the orientation
     * field. So portrait is requested unless the activity already requests portrait while the
     * field still says landscape.
     */
    private void resetChannelState() {
        imClient.leaveRoom(channelId);
        heartPresenter.reset();
        playUrl = null;
        logoutDialogShown = false;
        kickDialogShown = false;
        videoWidth = 0;
        videoHeight = 0;
        changeToLandLayout.setVisibility(View.GONE);
        changeToPortBtn.setVisibility(View.GONE);
        isLandMode = false;
        changeToLandVisible = false;
        pendingLandRestore = false;
        if (!isPortraitLayout()) {
            getActivity().setRequestedOrientation(1);
        }
    }

    /**
     * The id is stored first because ImRoomState, the heart presenter and both HTTP calls read it.
     * This joins the IM socket, enters over HTTP and requests fresh channel info.
     */
    private void joinChannel(int channelId) {
        this.channelId = channelId;
        ImRoomState.setRoomId(this.channelId);
        Logger.log("em_im 调用IM socket进房间方法完成");
        imClient.joinRoom(channelId);
        heartPresenter.setChannelId(this.channelId);
        livePresenter.enterChannel(this.channelId);
        livePresenter.requestChannelInfo(channelId, password, fromSource);
    }

    /**
     * Same as joinChannel but without the info request, because onChannelUpdated calls it when the
     * info has just arrived.
     */
    private void joinImOnly(int channelId) {
        this.channelId = channelId;
        ImRoomState.setRoomId(this.channelId);
        Logger.log("em_im 调用IM socket进房间方法完成");
        imClient.joinRoom(channelId);
        heartPresenter.setChannelId(this.channelId);
        livePresenter.enterChannel(this.channelId);
    }

    /**
     * Joins only the IM socket and requests channel info; unlike joinChannel, it does not update
     * ImRoomState or enter over HTTP.
     */
    private void reenterChannel(int channelId) {
        this.channelId = channelId;
        imClient.joinRoom(channelId);
        heartPresenter.setChannelId(this.channelId);
        livePresenter.requestChannelInfo(channelId, password, fromSource);
    }

    private void refreshDiamond(long balance) {
        if (giftView != null) {
            giftView.setMyDiamond(balance);
        }
    }

    /**
     * Needs an attached activity. Playback is refused while paused, exiting or finishing. If
     * startPlay fails, the activity is finished and manualFinish runs; on success playerReady is
     * set.
     */
    private void startPlayback() {
        if (!isPaused && !isExiting && !getActivity().isFinishing()) {
            if (!videoPlayer.startPlay(playUrl, 1)) {
                getActivity().finish();
                onExitRequested();
            } else {
                playerReady = true;
            }
        } else {
            Logger.error("startPlayRtmp fail");
        }
    }

    private void stopPlayback() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Android's 6 is sensor landscape and 1 is portrait. The request is skipped when the fragment
     * is detached.
     */
    private void requestOrientation(boolean landscape) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.setRequestedOrientation(landscape ? 6 : 1);
        }
    }

    /**
     * Records the orientation for isLandscapeVideo. Landscape hides the toggle, shows the portrait
     * button and uses display mode 1. Portrait hides the portrait button and, for a
     * wider-than-tall video such as 1280x720, shows the toggle with mode 2; otherwise it hides the
     * toggle with mode 1.
     */
    private void applyOrientationChange(boolean landscape) {
        orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (landscape) {
            viewerPanel.setCloseBtnState(false);
            changeToLandLayout.setVisibility(View.GONE);
            changeToPortBtn.setVisibility(View.VISIBLE);
            showPortBtn = true;
            videoPlayer.setDisplayMode(1);
        } else {
            viewerPanel.setCloseBtnState(true);
            changeToPortBtn.setVisibility(View.GONE);
            showPortBtn = false;
            if (videoWidth > videoHeight) {
                changeToLandLayout.setVisibility(View.VISIBLE);
                videoPlayer.setDisplayMode(2);
            } else {
                changeToLandLayout.setVisibility(View.GONE);
                videoPlayer.setDisplayMode(1);
            }
        }
    }

    /**
     * True only for state 4, the state in which onChannelUpdated shows the trailer and the first
     * frame dismisses it.
     */
    private boolean isChannelEnded() {
        return currentChannel != null && currentChannel.getState() == 4;
    }

    /**
     * Portrait here means the activity requests orientation 1 and the video counts as landscape; a
     * portrait video never qualifies.
     */
    private boolean isPortraitLayout() {
        return getActivity().getRequestedOrientation() == 1 && isLandscapeVideo();
    }

    /**
     * Parsed as (wider than tall and screenType not 1) or landscape orientation. A 1280x720 stream
     * with screenType 1 counts only once the device is in landscape.
     */
    private boolean isLandscapeVideo() {
        return videoWidth > videoHeight && (currentChannel == null || currentChannel.getScreenType() != 1)
                || orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A new Handler on the calling thread's looper waits 60 ms and then, if landscape is still
     * applied, shows the portrait button again and sets the close button state to false.
     */
    private void exitRoom2() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showPortBtn) {
                    changeToPortBtn.setVisibility(View.VISIBLE);
                    viewerPanel.setCloseBtnState(false);
                }
            }
        }, 60L);
    }

    /**
     * Manager and home-page callbacks have no effect here.
     */
    @Override
    public void onAddManager(String userId) {

    }

    @Override
    public void onCancelManager(String userId) {

    }

    @Override
    public void onHomePageClick(String userId, int userType) {

    }

    /**
     * Only events about the current anchor's user id count: status 0 clears isManager, 1 sets it
     * and other values are ignored.
     */
    public void onEvent(ManagerStatusEvent managerStatusEvent) {
        if (currentChannel == null || currentChannel.getAnchor() == null) {
            return;
        }
        String anchorId = currentChannel.getAnchor().getId();
        if (managerStatusEvent.getUserId().equals(anchorId)) {
            switch (managerStatusEvent.getStatus()) {
                case 0:
                    Logger.debug("ChannelManagerStatus", "cancel mananger");
                    isManager = false;
                    break;
                case 1:
                    Logger.debug("ChannelManagerStatus", "set manager");
                    isManager = true;
                    break;
            }
        }
    }

    /**
     * Stops playback and marks the exit so startPlayback and onDestroy skip their work; the room
     * is left here unless a forced exit already happened.
     */
    private void manualFinish() {
        Logger.error("manualFinish");

        stopPlayback();
        isExiting = true;
        if (imClient != null && !isForceExit) {
            imClient.leaveRoom(channelId);
        }
    }

    /**
     * Leaves the room before finishing, so onDestroy does not send a second leave.
     */
    @Override
    public void onCloseClicked() {
        Analytics.trackEvent("zx.zb.room.close");
        manualFinish();
        getActivity().finish();
        StatTracker.getInstance().track("kzbj.gb");
    }


    /**
     * Cancelling the password prompt leaves the room screen.
     */
    @Override
    public void onCancelMenuClick() {
        passwordDialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onSureMenuClick(String s) {
        // The password is kept for later requests; a reply with code 10002 clears the dialog's
        // field for another try.
        password = s;
        livePresenter.requestChannelInfo(channelId, s, fromSource);
    }

    @Override
    public void onUserUpdated(User user) {
        // Only updates about the signed-in account refresh the diamond count.
        if (AccountSession.isLoggedIn() && AccountSession.getAccount().getUid().equals(user.getId())) {
            refreshMyDiamond();
        }
    }

    @Override
    public void onRoomNotice(String newNotice) {
    }

    @Override
    public void onEnterBackground2() {
    }

    @Override
    public void onLeaveBackground() {
    }


    /**
     * The old client is released and replaced before switchChannel. prepareChannelSwitch then
     * sends leaveRoom and reset through the new client for the current id, and the same channel id
     * is joined again.
     */
    public void reconnectWithToken(String rongToken) {
        userPresenter.loginWithToken(rongToken);
        if (imClient != null) {
            imClient.release();
        }
        imClient = ImClientFactory.create(this);
        switchChannel(channelId);
    }



}
