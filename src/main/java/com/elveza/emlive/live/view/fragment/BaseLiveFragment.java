/*
 * Base fragment of a live room. onCreate registers on the event bus, onCreateView binds the
 * overlay views and wires the close, like and guest buttons, and onViewCreated then calls
 * loadChannelData. Channel info arrives through updateChannelInfo, which fills the anchor bar, the
 * diamonds and the ad, and adds the stored chat lines on first entry. Every chat line goes through
 * addChatMessage into one adapter. Playback pauses on stop and resumes on start, and onDestroy
 * unregisters from the bus and drops queued handler work.
 */
package com.elveza.emlive.live.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elveza.android.im.ImClient;
import com.elveza.android.im.bean.UserMessage;
import com.elveza.android.im.bean.proto.LvbIM_Channel;
import com.elveza.emlive.R;
import com.elveza.emlive.common.screenshot.ScreenshotSaver;
import com.elveza.emlive.common.widget.LoadingButton;
import com.elveza.emlive.live.mode.LiveType;
import com.elveza.emlive.live.widget.AdImageView;
import com.elveza.emlive.live.widget.BarrageView;
import com.elveza.emlive.live.widget.ChatLayout;
import com.elveza.emlive.live.widget.GrabRedPacketDialog;
import com.elveza.emlive.live.widget.HeartLayout;
import com.elveza.emlive.live.widget.PlayLoadingView;
import com.elveza.emlive.live.widget.RedPacketDialog;
import com.elveza.emlive.live.widget.ViewerPanel;
import com.elveza.emlive.live.widget.gift.GiftDisplayLayout;
import com.elveza.emlive.live.widget.gift.LiveGiftView;
import com.elveza.emlive.live.widget.room.SetPasswordDialog;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.channel.model.Channel;
import com.elveza.emlive.sdk.gift.GiftEvent;
import com.elveza.emlive.sdk.gift.GiftRepository;
import com.elveza.emlive.sdk.gift.model.GiftItem;
import com.elveza.emlive.sdk.gift.model.GiftListResponse;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.emlive.sdk.im.model.ChatMessageItem;
import com.elveza.emlive.sdk.im.model.IntegratedUser;
import com.elveza.emlive.sdk.redpacket.RedPacketEvent;
import com.elveza.emlive.sdk.redpacket.model.IsRedPacketHasMoneyResponse;
import com.elveza.emlive.sdk.statistics.model.SessionDataObject;
import com.elveza.emlive.sdk.user.UserSession;
import com.langke.android.util.ScreenshotUtil;
import com.langke.android.util.haitunutil.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A live room's page: the video under an overlay of the anchor's bar, the ad, the chat, the gift
 * panel and the like button. It lays out and binds that overlay, keeps the room's chat, and hands
 * the room's moments (its channel info, the player's pause and resume, taps, keys) to the room's
 * hooks, which {@link LivePlayFragment} fills.
 */
public abstract class BaseLiveFragment extends Fragment implements View.OnClickListener, ImClient.Listener,
        ScreenshotUtil.Callback, ScreenshotSaver.Callback, LiveGiftView.RedPacketSendListener {

    /** Told when the room turns to another channel. */
    public interface ChannelChangeListener {
        /**
         * Receives the id of the channel the room turns to.
         */
        void onChangeChannel(int channelId);
    }

    protected String avatarSize;
    /**
     * -1 means no channel yet; loadChannelData copies this value into roomId.
     */
    protected int channelId = -1;
    /**
     * Mirrors channelId after loading, takes the new id in notifyChannelChanged, and goes back to
     * -1 in resetRoomState.
     */
    protected int roomId = -1;
    /**
     * Read by onFirstFrame, refreshTicketView, the gift event handler and the vote intro, and each
     * of them checks it for null first.
     */
    protected Channel currentChannel;
    protected final SessionDataObject pageTracker = new SessionDataObject();
    /**
     * Bound to the main looper, so posted work touches views on the UI thread; onDestroy removes
     * everything still queued.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected RelativeLayout rootLayout;
    protected View videoView;
    /**
     * This base never assigns the stub, so a subclass must set it before resetLoadingState first
     * runs.
     */
    protected ViewStub loadingViewStub;
    /**
     * Stays null until the stub is first inflated, which is why exitRoom checks it.
     */
    protected PlayLoadingView loadingView;
    /**
     * Null unless a subclass sets it; while null, isKeyboardShown reports false.
     */
    protected ViewUtil.ScrollController scrollController;
    protected View toolbar;
    protected ViewerPanel viewerPanel;
    protected AdImageView adImage;
    protected TextView adTitle;
    protected TextView adSubtitle;
    protected ListView messageList;
    protected View danmuView;
    protected BarrageView barrageView;
    protected ChatLayout chatLayout;
    protected HeartLayout heartView;
    protected View likeButton;
    protected LiveGiftView giftView;
    protected GiftDisplayLayout giftDisplay;
    protected View roomOverlay;
    protected SetPasswordDialog passwordDialog;
    protected GrabRedPacketDialog grabDialog;
    protected ImClient imClient;
    /**
     * Created in initChatViews, and addChatMessage and the red packet paths use it, so
     * initChatViews must run before any chat line is added.
     */
    protected ArrayAdapter<ChatMessageItem> chatManager;
    /** Lines waiting for the barrage. */
    protected final List<String> messageManager = new ArrayList<>();
    protected ChannelChangeListener channelChangeListener;

    /** The user the gifts go to: the anchor. */
    protected String giftSource = "";
    /**
     * Set in onStop when the room is not exiting; onStart then resumes playback.
     */
    protected boolean isPaused;
    /**
     * When true, onStop skips both pausing and the background hook.
     */
    protected boolean isExiting;
    protected boolean isForceExit;
    protected boolean needsRestore;
    /**
     * True between onStop and the next onStart.
     */
    protected boolean isBackground;
    protected boolean isGiftSending;
    /**
     * False until the first updateChannelInfo; resetRoomState clears it so that the next channel
     * counts as a first entry again.
     */
    private boolean entered;
    /**
     * Raw x at ACTION_DOWN, compared with the x at ACTION_UP to measure a swipe.
     */
    private float touchDownX;

    protected abstract int getLayoutId();

    protected abstract boolean isEmptyChannel();

    /**
     * Its buttons are handed to the chat bar during onCreateView.
     */
    protected abstract View createGuestButtons();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so the GiftEvent
        // and RedPacketEvent handlers run between the two.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout, because it is cast to one for rootLayout.
        View view = inflater.inflate(getLayoutId(), parent, false);
        rootLayout = (RelativeLayout) view;
        videoView = view.findViewById(R.id.video_view);
        toolbar = view.findViewById(R.id.toolbar);
        viewerPanel = (ViewerPanel) view.findViewById(R.id.viewer_panel);
        adImage = (AdImageView) view.findViewById(R.id.ad_image);
        adTitle = (TextView) view.findViewById(R.id.ad_title);
        adSubtitle = (TextView) view.findViewById(R.id.ad_subtitle);
        messageList = (ListView) view.findViewById(R.id.message_list_layout);
        danmuView = view.findViewById(R.id.danmu_view);
        barrageView = (BarrageView) view.findViewById(R.id.barrage_view);
        chatLayout = (ChatLayout) view.findViewById(R.id.chat_layout);
        heartView = (HeartLayout) view.findViewById(R.id.heart_layout);
        likeButton = view.findViewById(R.id.like_button);
        giftView = (LiveGiftView) view.findViewById(R.id.gift_view);
        giftDisplay = (GiftDisplayLayout) view.findViewById(R.id.gift_display);
        roomOverlay = view.findViewById(R.id.room_overlay);
        // A new dialog is made for each view creation, and it gets a menu listener only when a
        // subclass implements that interface.
        passwordDialog = new SetPasswordDialog();
        if (this instanceof SetPasswordDialog.OnDialogMenuClickListener) {
            passwordDialog.setOnDialogMenuClickListener((SetPasswordDialog.OnDialogMenuClickListener) this);
        }
        viewerPanel.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHeart();
            }
        });
        // createGuestButtons is called while the view is still being built, so a subclass must not
        // rely on state it sets later.
        chatLayout.setFunctionButtons(createGuestButtons());
        // These three hooks run in this order after every view above is bound, so they may use any
        // of those fields.
        setupScrollPager(view);
        initControls(view);
        initTicketView(viewerPanel.getTicketView());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so channel loading can touch the bound views.
        loadChannelData();
    }

    protected void setupScrollPager(View view) {
    }

    protected void initControls(View rootView) {
    }

    protected void initTicketView(LoadingButton loadingButton) {
    }

    /** The chat list: a red packet line opens the packet. */
    protected void initChatViews() {
        // A new adapter is built on each call; setting it replaces the list's adapter and drops
        // earlier lines.
        chatManager = new ArrayAdapter<ChatMessageItem>(getContext(), android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView line = (TextView) super.getView(position, convertView, parent);
                ChatMessageItem item = getItem(position);
                // System and channel lines are drawn in a yellow tone, and every other type in
                // white.
                line.setTextColor("system".equals(item.getType()) || "channel".equals(item.getType())
                        ? Color.rgb(0xff, 0xd5, 0x4f) : Color.WHITE);
                line.setTextSize(13);
                // Without a nickname only the content shows; with one, for example nickname Ann
                // and content hi, the line reads "Ann: hi".
                line.setText(TextUtils.isEmpty(item.getNickname()) ? item.getContent()
                        : item.getNickname() + ": " + item.getContent());
                return line;
            }
        };
        messageList.setAdapter(chatManager);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessageItem item = chatManager.getItem(position);
                // Only red packet lines react to a tap, and the tapped position is passed on to
                // showGrabRedPacket.
                if ("redpacket".equals(item.getType())) {
                    showGrabRedPacket(false, position, item);
                }
            }
        });
        chatLayout.setOnSendListener(new ChatLayout.OnSendListener() {
            @Override
            public void onSend(String text) {
                // The sent line is shown locally at once, whether or not it also goes to the chat
                // server.
                ChatMessageItem item = new ChatMessageItem();
                item.setType("text");
                item.setContent(text);
                // With no logged-in user the line has no user id or nickname, so it renders as
                // bare content.
                if (UserSession.getUser() != null) {
                    item.setUserId(UserSession.getUserId());
                    item.setNickname(UserSession.getUser().getNickname());
                }
                addChatMessage(item);
                barrageView.add(text);
                // The text goes to the server only when both the chat id and the signature exist;
                // otherwise it stays local.
                if (ImSession.getImUserId() != null && ImSession.getImUserSign() != null) {
                    EmliveSdk.im().sendMessage(ImSession.getImUserId(), ImSession.getImUserSign(), channelId, text);
                }
            }
        });
    }

    protected void initGiftViews() {
        // Skipped when there is no user, which leaves the panel's diamond count as it was.
        if (UserSession.getUser() != null) {
            giftView.setMyDiamond(UserSession.getUser().getCoin());
        }
    }

    /** Reads nothing more than the arguments; the room's hooks then load its channel. */
    protected void loadChannelData() {
        // roomId starts equal to channelId, so both are -1 when no channel argument was set.
        roomId = channelId;
    }

    /** Shows the room of the channel (or an empty room while its info is on its way). */
    protected void loadChannel(Channel channel) {
        // A null channel, or one without an anchor, clears the anchor bar, and giftSource then
        // keeps its previous value.
        if (channel == null || channel.getAnchor() == null) {
            viewerPanel.reset();
        } else {
            viewerPanel.setAnchor(channel.getAnchor().getNickname(), channel.getOnlineCount());
            // Gifts sent after this go to this anchor id.
            giftSource = channel.getAnchor().getId();
        }
    }

    /** A protected room: it is covered and asks its password. */
    protected void restartChannel() {
        roomOverlay.setVisibility(View.VISIBLE);
        // isAdded stops the same dialog from being shown twice; with no fragment manager the
        // overlay still covers the room, but no dialog appears.
        if (!passwordDialog.isAdded() && getFragmentManager() != null) {
            passwordDialog.show(getFragmentManager(), "password");
        }
    }

    protected void hideRoomOverlay() {
        roomOverlay.setVisibility(View.GONE);
    }

    /** Shows the loading cover again until the player's first frame. */
    protected void resetLoadingState() {
        // A ViewStub can be inflated only once, so later calls reuse the inflated view.
        if (loadingView == null) {
            loadingView = (PlayLoadingView) loadingViewStub.inflate();
        }
        loadingView.showLoadingView();
    }

    protected void onFirstFrame() {
        // Channel type 1 marks a replay and any other type is live; with no current channel the
        // room counts as live.
        LiveType.setCurrent(currentChannel != null && currentChannel.getType() == 1 ? LiveType.TYPE_REPLAY : LiveType.TYPE_LIVE);
    }

    /** The video plays: the loading cover goes. */
    protected void exitRoom() {
        // Null when the cover was never inflated, in which case there is nothing to hide.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /** The channel's info: its anchor, audience, diamonds, ad, and on entering its latest chat lines. */
    protected void updateChannelInfo(Channel channel) {
        loadChannel(channel);
        // Unlike in loadChannel, channel must be non-null here, because its fields are read
        // directly.
        updateCoins(channel.getCoinTotal());
        showAdBanner(channel.getOpImageUrl(), channel.getOpLinkUrl(), channel.getOpTitle(), channel.getOpSubTitle());
        // entered flips once per room: the first call gives first=true and isSwitchChannel=false,
        // and every later call gives the reverse.
        boolean first = !entered;
        entered = true;
        onChannelEntered(first, !first);
        // Stored lines are added only on the first entry, so refreshes of the channel info do not
        // repeat them; they follow the welcome line.
        if (first && channel.getMessages() != null) {
            for (ChatMessageItem item : channel.getMessages()) {
                addChatMessage(item);
            }
        }
    }

    protected void updateChannelView(Channel channel) {
        // Uses the same type rule as onFirstFrame, then hides the room overlay once the channel
        // view is shown.
        LiveType.setCurrent(channel.getType() == 1 ? LiveType.TYPE_REPLAY : LiveType.TYPE_LIVE);
        hideRoomOverlay();
    }

    protected void notifyChannelChanged(int newChannelId) {
        roomId = newChannelId;
    }

    /** The room's chat has been entered. */
    public void onChannelEntered(boolean isFirstEnter, boolean isSwitchChannel) {
        if (isFirstEnter) {
            // Only the first entry adds the welcome line.
            addChatMessage(ChatMessageItem.createSystemMessage(getString(R.string.live_welcome)));
        }
    }

    /** The user as the room's chat knows them (manager, muted). */
    public void onUserUpdated(IntegratedUser user) {
        // Hands the updated user to onImUserLoaded, which subclasses fill.
        onImUserLoaded(user);
    }

    public void onImUserLoaded(IntegratedUser integratedUser) {
    }

    /**
     * Clears the room id and the entered flag, so the next updateChannelInfo is treated as a first
     * entry.
     */
    protected void resetRoomState(int oldRoomId) {
        roomId = -1;
        entered = false;
    }

    protected void addChatMessage(ChatMessageItem item) {
        chatManager.add(item);
        // Scrolls to the new last line so that the newest message stays in view.
        messageList.setSelection(chatManager.getCount() - 1);
    }

    protected void updateCoins(long coins) {
        viewerPanel.setTicket(coins);
    }

    protected void refreshTicketView() {
        // Uses the channel's total, and does nothing before a channel is set.
        if (currentChannel != null) {
            viewerPanel.setTicket(currentChannel.getCoinTotal());
        }
    }

    /** Fetches the gifts of the ids that the catalogue lacks; the panel is updated when they come. */
    protected void downloadGiftImages(List<Integer> giftIds) {
        // Null or empty lists send no request.
        if (giftIds != null && !giftIds.isEmpty()) {
            EmliveSdk.gift().loadGifts(giftIds);
        }
    }

    public void onEvent(GiftEvent event) {
        // Handles only successful type 2 events that carry data, and ignores all others.
        if (event.type != 2 || !event.success || ((GiftListResponse) event.data).getData() == null) {
            return;
        }
        // The catalogue is updated first, then the anchor's gift list is filtered against it so
        // that newly fetched gifts can appear in the panel.
        GiftRepository.putAll(((GiftListResponse) event.data).getData());
        if (currentChannel != null && currentChannel.getAnchor() != null) {
            updateSendViewGifts(GiftItem.filterGifts(currentChannel.getAnchor().getGiftIdList()).getGifts());
        }
    }

    public void updateSendViewGifts(List<GiftItem> giftInfos) {
    }

    public void onPlayerReset2() {
    }

    protected void onBalanceChanged(long balance) {
        // Only the session user's cached balance changes here; any panel update is left to
        // subclasses.
        if (UserSession.getUser() != null) {
            UserSession.getUser().setCoin(balance);
        }
    }

    /** A red packet sent (type 1) or grabbed (type 5): the user's diamonds left, as after a gift. */
    public void onEvent(RedPacketEvent event) {
        // The balance is taken only when the response result is 1.
        if ((event.type == 1 || event.type == 5) && event.success
                && ((IsRedPacketHasMoneyResponse) event.data).getResult() == 1) {
            onBalanceChanged(((IsRedPacketHasMoneyResponse) event.data).getData().getCoin());
        }
    }

    protected void showGiftMessage(int count, String giftName, int level, String name, String userId, String avatarUrl) {
        ChatMessageItem item = new ChatMessageItem();
        item.setType("gift");
        item.setUserId(userId);
        item.setLevel(level);
        item.setNickname(name);
        // Formats the gift name and count into the localised gift line.
        item.setContent(getString(R.string.live_gift_message, giftName, count));
        addChatMessage(item);
    }

    protected void showLikeMessage(int level, String name, String userId, String avatarUrl, int likeCount) {
        ChatMessageItem item = new ChatMessageItem();
        item.setType("like");
        item.setUserId(userId);
        item.setLevel(level);
        item.setNickname(name);
        item.setContent(getString(R.string.live_like_message));
        addChatMessage(item);
    }

    protected void showRechargeDialog() {
        new MaterialDialog.Builder(getActivity()).content(getString(R.string.live_not_enough_diamond))
                .positiveText(getString(R.string.sure)).show();
    }

    /** The red packet button of the gift panel. */
    @Override
    public void onRedPacketClick() {
        // In this base, onLandscapeToggle opens the send red packet dialog for the current
        // channel.
        onLandscapeToggle(0, false);
    }

    /** Opens the dialog that sends a red packet. */
    protected void onLandscapeToggle(int position, boolean showPortBtn) {
        onRedPacketDialogShow(RedPacketDialog.newInstance(channelId));
    }

    protected void onRedPacketDialogShow(RedPacketDialog dialog) {
        // When the fragment has no fragment manager, the dialog is not shown.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "SendRedPacket");
        }
    }

    protected void showGrabRedPacket(boolean isFromPush, int index, ChatMessageItem msgItem) {
    }

    protected GrabRedPacketDialog createGrabDialog(boolean isFromPush, ChatMessageItem chatMessageItem, boolean isFromCreate) {
        return GrabRedPacketDialog.newInstance(isFromPush, channelId, chatMessageItem, isFromCreate);
    }

    /** Shares the channel (share id 1). */
    protected void shareChannel(Channel channel) {
        // A null channel shares nothing.
        if (channel == null) {
            return;
        }
        // The anchor's avatar is the share image, or null when the channel has no anchor.
        SocialShareScene scene = new SocialShareScene(1, getString(R.string.app_name), channel.getShareTitle(),
                channel.getShareIntro(), channel.getAnchor() == null ? null : channel.getAnchor().getAvatarUrl(),
                channel.getShareUrl());
        com.elbbbird.android.socialsdk.SocialSDK.shareTo(getActivity(), scene, null, null);
    }

    protected void showAdBanner(String adUrl, String linkUrl, String title, String subTitle) {
    }

    protected void sendHeart() {
    }

    protected void onGagOn(boolean isForever, long time) {
    }

    protected void onGagOff() {
    }

    protected boolean isDialogDisabled() {
        // Returning true makes back leave at once without the confirm dialog; a subclass returns
        // false to ask first.
        return true;
    }

    protected String getExitTitle() {
        return "";
    }

    protected void onExitRequested() {
    }

    protected void showVoteIntroOnce2(boolean force) {
        // The intro line is added only to channels whose operation type is the vote type.
        if (currentChannel != null && currentChannel.getOpType() == com.elveza.emlive.LiveConstants.OP_TYPE_VOTE) {
            addChatMessage(ChatMessageItem.createSystemMessage(getString(R.string.live_vote_intro)));
        }
    }

    protected void resumePlayback() {
    }

    protected void onPausePlayback() {
    }

    protected void restoreLayout() {
        rootLayout.requestLayout();
    }

    protected void prepareLayoutPortrait() {
        toolbar.setVisibility(View.VISIBLE);
    }

    protected void finishLandscapeLayout() {
        rootLayout.requestLayout();
    }

    /** Puts the rotate button under the video, whose height follows its width on the screen. */
    protected void positionChangeToLandLayout(View layout, int videoWidth, int videoHeight) {
        // A width of zero or less would divide by zero below, so the layout is left as it was.
        if (videoWidth <= 0) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Half of the screen height plus the scaled video height, which is the bottom edge of a
        // vertically centred video. For example, a 1080x1920 screen with 16:9 video gives
        // 1080*9/16=607, so the margin is (1920+607)/2=1263 px.
        params.topMargin = (screenHeight + screenWidth * videoHeight / videoWidth) / 2;
        layout.setLayoutParams(params);
    }

    protected void onKeyboardShow() {
        // Invisible rather than gone, so the toolbar keeps its space while the keyboard is up.
        toolbar.setVisibility(View.INVISIBLE);
    }

    protected void onKeyboardHide() {
        toolbar.setVisibility(View.VISIBLE);
        // Shows all of the chat bar's buttons again.
        chatLayout.showAllBtns();
    }

    protected boolean isKeyboardShown() {
        return scrollController != null && scrollController.isKeyboardShown();
    }

    /** Whether the touch falls outside the chat bar. */
    protected boolean isOutsideTouch(MotionEvent event) {
        // Any point outside the chat bar's visible rectangle counts as outside.
        return !contains(chatLayout, event);
    }

    protected boolean isTouchInGiftView(MotionEvent event) {
        return contains(giftView, event);
    }

    private static boolean contains(View view, MotionEvent event) {
        Rect rect = new Rect();
        // A view with no visible part on screen contains no touch; raw coordinates match the
        // global rectangle's screen coordinates.
        return view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** A sideways swipe of a third of the screen slides the overlay away, or back. */
    protected void dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only down and up matter, and moves in between are ignored.
            touchDownX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = rootLayout.getWidth();
            float dx = event.getRawX() - touchDownX;
            // A swipe counts only when it covers more than a third of the width; for example, a
            // 1080 px wide room needs more than 360 px.
            if (width > 0 && Math.abs(dx) > width / 3) {
                float from = toolbar.getTranslationX();
                // A rightward swipe slides the overlay off by the full width, and a leftward one
                // brings it back to 0.
                float to = dx > 0 ? width : 0;
                // The toolbar's offset stands for the whole overlay's, and no animation starts
                // when it is already at the target.
                if (from != to) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(createSlideAnimators(from, to));
                    set.start();
                }
            }
        }
    }

    protected void onVerticalScroll(int pageDiff) {
        // Moves only the toolbar and the chat bar by the page offset, whereas the swipe also moves
        // the message list and the gift display.
        toolbar.setX(toolbar.getX() + pageDiff);
        chatLayout.setX(chatLayout.getX() + pageDiff);
    }

    protected List<Animator> createSlideAnimators(float from, float to) {
        List<Animator> animators = new ArrayList<>();
        // These four views slide together so that the overlay moves as one.
        for (View view : new View[]{toolbar, chatLayout, messageList, giftDisplay}) {
            animators.add(ObjectAnimator.ofFloat(view, "translationX", from, to));
        }
        return animators;
    }

    public abstract boolean hideKeyboardOnTouch(MotionEvent event);

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    public void handleBackPressed() {
        onBackPressed();
    }

    /** Back asks before leaving, unless the room turns its dialog off. */
    public void onBackPressed() {
        // Both paths call onExitRequested before finishing the activity.
        if (isDialogDisabled()) {
            onExitRequested();
            getActivity().finish();
            return;
        }
        new MaterialDialog.Builder(getActivity()).content(getExitTitle())
                .positiveText(getString(R.string.dialog_choice_yes)).negativeText(getString(R.string.dialog_choice_no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onExitRequested();
                        getActivity().finish();
                    }
                }).show();
    }

    /** A red packet that another user sent opens at once, and stays in the chat. */
    @Override
    public void onUserMessage(UserMessage message, boolean announcement) {
        // Announcements go to their own hook before any red packet check.
        if (announcement) {
            onAnnouncementMessage(message);
        } else if (message.getRedPacketId() != 0) {
            // A non-zero red packet id marks a red packet message.
            ChatMessageItem item = new ChatMessageItem();
            item.setType("redpacket");
            item.setContent(message.getContent());
            item.setRedPacketId(message.getRedPacketId());
            addChatMessage(item);
            // The grab dialog gets the new line's index, the last in the list, and is flagged as
            // coming from a push.
            showGrabRedPacket(true, chatManager.getCount() - 1, item);
        } else {
            // In this base, plain room messages go only to the barrage.
            onRoomMessage(message);
        }
    }

    @Override
    public void onChannelChanged(LvbIM_Channel message) {
        onChannelMessage(message);
    }

    protected void onRoomMessage(UserMessage userMessage) {
        barrageView.add(userMessage.getContent());
    }

    protected void onAnnouncementMessage(UserMessage userMessage) {
    }

    protected void onChannelMessage(LvbIM_Channel message) {
    }

    public void onLiveEntryClick() {
    }

    public void onLiveUpdateClick() {
    }

    public void onLogoutClick() {
    }

    public void onLikeClick() {
    }

    public void onSystemGiftClick(int channelId) {
    }

    public void onVisibilityChange(boolean hidden) {
    }

    public void onEnterBackground() {
    }

    public void onCloseClicked() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state is forwarded to onVisibilityChange.
        onVisibilityChange(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        isBackground = false;
        // Playback resumes only when onStop had paused it.
        if (isPaused) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = true;
        // A room that is exiting is neither paused nor sent to the background hook.
        if (!isExiting) {
            isPaused = true;
            onPausePlayback();
            onEnterBackground();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no bus event reaches the fragment during teardown, then drops
        // all queued handler work.
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
