/*
 * Connects the live play screen to the SDK: it starts requests for entering the IM channel,
 * sending gifts, loading batch-send options, fetching channel info and stopping a live stream,
 * then routes the EventBus responses back to a LivePlayView. Single-shot requests keep their
 * Request in a field and accept only the response whose requestId matches, so a newer call drops
 * answers to the older one. Gift sends may overlap, so each one is tracked by requestId in two
 * maps until its response arrives. The channel id taken from channel info is later used when share
 * rewards are reported, and share events also feed the stat tracker.
 */
package com.elveza.emlive.live.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.elveza.android.im.bean.SendGiftCache;
import com.elveza.emlive.common.stat.StatTracker;
import com.elveza.emlive.live.presenter.GiftContract;
import com.elveza.emlive.live.view.LivePlayView;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.channel.ChannelEvent;
import com.elveza.emlive.sdk.channel.model.ChannelResponse;
import com.elveza.emlive.sdk.general.event.GeneralEvent;
import com.elveza.emlive.sdk.gift.GiftEvent;
import com.elveza.emlive.sdk.gift.model.BatchSendOptionResponse;
import com.elveza.emlive.sdk.gift.model.GiftItem;
import com.elveza.emlive.sdk.gift.model.SendGiftResponse;
import com.elveza.emlive.sdk.gift.model.SendGiftResponseData;
import com.elveza.emlive.sdk.im.ImEvent;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.emlive.sdk.im.model.EnterChannelResponse;
import com.elveza.emlive.sdk.statistics.StatisticsEvent;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;
import com.elveza.emlive.sdk.statistics.model.ShareRewardBody;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.elveza.android.util.JsonUtil;
import com.langke.android.util.account.AccountUtil;
import com.elveza.android.util.log.Logger;
import com.langke.connect.Request;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GiftPresenter implements GiftContract {
  private static final String TAG = GiftPresenter.class.getSimpleName();

  private SoftReference<LivePlayView> viewRef;
  private Request enterRequest;
  private Request stopLiveRequest;
  private Request channelInfoRequest;
  private Request batchRequest;
  private Request giftRequest;
  /**
   * Display data for each gift send still awaiting a response, keyed by requestId; filled in
   * sendGift and removed once the matching GiftEvent is handled.
   */
  private Map<Integer, SendGiftCache> sendCaches = new HashMap<>();
  /**
   * Send time in milliseconds per requestId, used to spot responses that arrive out of send order.
   */
  private SparseArray<Long> sendTimes = new SparseArray<>();
  /**
   * Newest send time among handled gift responses; starts at 0 and only grows.
   */
  private long lastDisplayTime = 0;
  /**
   * Channel id from the last successful channel info response with data; stays 0 until then and is
   * sent as the share reward id.
   */
  private int channelId;

  public GiftPresenter(LivePlayView view) {
    viewRef = new SoftReference<>(view);
    EventBus.getDefault().register(this);
  }

  public void onEvent(ImEvent event) {
    LivePlayView view = viewRef.get();
    if (view == null) {
      return;
    }

    // Only type 2 IM events answering the latest enterChannel request are handled; if enterChannel
    // returned early, enterRequest keeps its earlier value.
    if (enterRequest == null || enterRequest.requestId != event.requestId) {
      return;
    }

    switch (event.type) {
      case 2: {
        handleEnterChannel(event, view);
      }
      break;
      default:
    }
  }

  public void onEvent(GeneralEvent event) {
    // General events are not filtered by requestId; any type 5 event starts the view's player, if
    // the view is still reachable.
    switch (event.type) {
      case 5: {
        LivePlayView view = viewRef.get();
        if (view != null) {
          view.onPlayerStart();
        }
      }
      break;
      default:
    }
  }

  public void onEvent(ChannelEvent event) {
    LivePlayView view = viewRef.get();
    if (view == null) {
      return;
    }

    switch (event.type) {
      case 1: {
        // Type 1 is matched against stopLiveRequest and type 2 against channelInfoRequest;
        // unmatched events return without touching the view.
        if (stopLiveRequest == null || stopLiveRequest.requestId != event.requestId) {
          return;
        }

        handleStopLive(event, view);
      }
      break;
      case 2: {
        if (channelInfoRequest == null || channelInfoRequest.requestId != event.requestId) {
          return;
        }
        handleChannelInfo(event, view);
      }
      break;
      default:
    }
  }

  public void onEvent(GiftEvent event) {
    LivePlayView view = viewRef.get();
    if (view == null) {
      return;
    }

    switch (event.type) {
      case 5: {
        if (batchRequest == null || batchRequest.requestId != event.requestId) {
          return;
        }

        handleBatchOptions(event, view);
      }
      break;
      case 1: {
        // Send-gift responses skip a request-field check because several sends can be pending;
        // handleSendGift pairs them through the per-request maps instead.
        handleSendGift(event, view);
      }
      break;
      default:
    }
  }

  public void onEvent(StatisticsEvent event) {
    LivePlayView view = viewRef.get();
    if (view == null) {
      return;
    }

    // Share reward responses are not filtered by requestId, so any successful type 4 statistics
    // event reaches the view.
    switch (event.type) {
      case 4: {
        if (event.success) {
          GetShareRewardResponse resultObj = (GetShareRewardResponse) event.data;
          view.onShareRewardLoaded(resultObj);
        }
      }
      break;
      default:
        break;
    }
  }

  public void onEvent(ShareBusEvent event) {
    if (event == null) {
      return;
    }

    // Share id 1 goes to stat tracking and reward reporting; for id 6 only platform 1 acts, and
    // any type other than 3 refreshes the view. Other ids are ignored.
    if (event.getId() == 1) {
      handleShareEvent(event);
    } else if (event.getId() == 6) {
      if (event.getType() == 3) {
        if (event.getPlatform() == 1) {
          onShareDone();
        }
      } else {
        if (event.getPlatform() == 1) {
          notifyShareFinished();
        }
      }
    }
  }

  private void handleShareEvent(ShareBusEvent event) {
    // Type 0 records a tracking key and reports a share reward with a remapped platform code, for
    // example platform 3 is reported as 1; type 3 only records a tracking key.
    switch (event.getType()) {
      case 0:
        switch (event.getPlatform()) {
          case 1:
            StatTracker.getInstance().track("kzbj.wbfxcs");
            reportShare(2);
            break;
          case 2:
            StatTracker.getInstance().track("kzbj.wxfxcs");
            reportShare(0);
            break;
          case 3:
            StatTracker.getInstance().track("kzbj.pyqfxcs");
            reportShare(1);
            break;
          case 4:
            StatTracker.getInstance().track("kzbj.qqfxcs");
            reportShare(3);
            break;
          default:
        }
        break;
      case 3:
        switch (event.getPlatform()) {
          case 1:
            StatTracker.getInstance().track("kzbj.wbfx");
            break;
          case 2:
            StatTracker.getInstance().track("kzbj.wxfx");
            break;
          case 3:
            StatTracker.getInstance().track("kzbj.pyqfx");
            break;
          case 4:
            StatTracker.getInstance().track("kzbj.qqfx");
            break;
          default:
        }
        break;
      default:
        break;
    }
  }

  private void onShareDone() {

  }

  private void notifyShareFinished() {
    LivePlayView view = viewRef.get();
    if (view != null) {
      view.onRefresh();
    }
  }

  @Override
  public void enterChannel(int channelId) {
    Logger.log(TAG, "enterChannel: " + channelId);
    String imUserId = ImSession.getImUserId();
    String imUserSign = ImSession.getImUserSign();
    // Without both IM credentials no request is sent and enterRequest is left unchanged.
    if (TextUtils.isEmpty(imUserId) || TextUtils.isEmpty(imUserSign)) {
      return;
    }
    enterRequest = EmliveSdk.im()
        .enterChannel(imUserId, AccountUtil.getUid(), imUserSign, channelId);
    Logger.e(TAG, "em_im 调用IM进房间http接口完成");
  }

  @Override
  public void sendGift(GiftItem giftItem, int sendTarget, String toUserId, int clickCount,
      boolean isContinuousClick, int buildClickCount, int burstsId) {
    giftRequest = EmliveSdk.gift()
        .sendGift(giftItem.getGiftNo(), sendTarget, toUserId, clickCount, isContinuousClick,
            buildClickCount, burstsId);
    // The send time and display cache are keyed by this send's requestId, which handleSendGift
    // uses to pair the response with its display data.
    sendTimes.put(giftRequest.requestId, System.currentTimeMillis());
    SendGiftCache sendGiftCache = new SendGiftCache();
    sendGiftCache.setGiftId(giftItem.getGiftNo());
    sendGiftCache.setGiftIconUrl(giftItem.getWebpPreviewUrl());
    sendGiftCache.setGiftName(giftItem.getGiftName());
    sendGiftCache.setCount(clickCount);
    sendGiftCache.setContinue(isContinuousClick);
    sendGiftCache.setClickCount(buildClickCount);
    sendGiftCache.setBurstsId(burstsId);
    sendCaches.put(giftRequest.requestId, sendGiftCache);
    Logger.log(TAG, "em_gift_send crate send cache, sendCount:" + clickCount);
  }

  @Override
  public void loadBatchOptions() {
    batchRequest = EmliveSdk.gift().getBatchSendOptions();
  }

  @Override
  public void requestChannelInfo(int channelId, String channelKey, int source) {
    channelInfoRequest = EmliveSdk.channel().getChannelInfo(channelId, channelKey, source);
  }

  @Override
  public void stopLive(int channelId) {
    // The response arrives as a type 1 ChannelEvent with an Integer in extra, which handleStopLive
    // passes to the view.
    stopLiveRequest = EmliveSdk.channel().stopLive(channelId, 2);
  }

  @Override
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  private void handleEnterChannel(ImEvent event, LivePlayView view) {
    if (event.success) {
      EnterChannelResponse response = (EnterChannelResponse) event.data;
      if (response.getResult() == 1) {
        Logger.error("进房间成功");
        view.onUserUpdated(response.getData());
      } else {
        // Result 1 updates the user; result 2003 is dropped silently, and any other code shows the
        // whole response serialized as JSON along with the code.
        int code = response.getResult();
        if (code != 2003) {
          view.onMessageShown(JsonUtil.toJson(response), code, true);
        }
      }
    } else {
      view.onMessageShown(event.msg, 0, true);
    }
  }

  private void handleChannelInfo(ChannelEvent event, LivePlayView view) {
    if (event.success) {
      ChannelResponse response = (ChannelResponse) event.data;
      if (response.getResult() == 1) {
        Logger.log(TAG, "onGetChannelInfoSucceed");
        if (response.getData() != null) {
          // Stored before the view callback, so reportShare uses this id for later shares.
          this.channelId = response.getData().getId();
        }
        view.onChannelUpdated(response.getData());
      } else {
        Logger.log(TAG, "onGetChannelInfoFailed result not 1");
        view.showErrorWithCode(response.getResult(), response.getMessage());
      }
    } else {
      Logger.log(TAG, "onGetChannelInfoFailed event not succeed");
      // A failed event is reported as code -1 with no message.
      view.showErrorWithCode(-1, null);
    }
  }

  private void handleStopLive(ChannelEvent event, LivePlayView view) {
    if (event.success) {
      Logger.log(TAG, "em_im stop live succeed");
      // Both branches cast extra to Integer, so the stop-live event must carry an Integer there.
      view.onCountChanged((Integer) event.extra);
    } else {
      Logger.log(TAG, "em_im stop live failed");
      view.onStateChanged((Integer) event.extra);
    }
  }

  private void handleBatchOptions(GiftEvent event, LivePlayView view) {
    if (event.success) {
      BatchSendOptionResponse response = (BatchSendOptionResponse) event.data;
      // Failed events and non-1 results are dropped without notifying the view.
      if (response.getResult() == 1) {
        view.onSeatsUpdated(response.getData());
      }
    }
  }

  private void handleSendGift(GiftEvent event, LivePlayView view) {
    // A requestId with no recorded time gives 0, which is never after lastDisplayTime, so its
    // response counts as a resend.
    long sendTime = sendTimes.get(event.requestId, 0L);
    sendTimes.remove(event.requestId);
    // A response for a gift sent before the last displayed one is marked as out of order.
    boolean resend = sendTime <= lastDisplayTime;
    // Example: gift A sent at 1000 and gift B at 1200; B's response comes first, 1200 > 0, so
    // resend is false and lastDisplayTime becomes 1200; A's response then gives 1000 <= 1200, so
    // resend is true. Equal times also count as a resend.
    if (sendTime > lastDisplayTime) {
      lastDisplayTime = sendTime;
    }
    Logger.log(TAG, "em_gift_send use display cache");
    // If no cache exists for the requestId, the response is only logged and the view is not told.
    if (sendCaches.containsKey(event.requestId)) {
      SendGiftCache sendGiftCache = sendCaches.get(event.requestId);
      if (event.success) {
        SendGiftResponse response = (SendGiftResponse) event.data;
        if (response.getResult() == 1) {
          Logger.log(TAG, "onSendGiftSucceed");
          SendGiftResponseData data = response.getData();
          view.onGiftProgress(sendGiftCache, data.getMyDiamondNum(), data.getImVirtualNum(),
              resend);
        } else {
          Logger.log(TAG, "onSendGiftFailed result:" + JsonUtil.toJson(response));
          // A server-side failure passes the result code and message; a failed event passes code 0
          // with the event message.
          view.onGiftSent(sendGiftCache, response.getResult(), response.getMessage());
        }
      } else {
        Logger.log(TAG, "onSendGiftFailed event not succeed");
        view.onGiftSent(sendGiftCache, 0, event.msg);
      }
      // Removing the entry after handling keeps the map limited to sends still waiting for a
      // response.
      sendCaches.remove(event.requestId);
    } else {
      Logger.log(TAG, "em_gift no display key found");
    }
  }

  private void reportShare(int type) {
    ShareRewardBody body = new ShareRewardBody();
    // channelId is 0 here if no channel info with data has been received yet.
    body.setId(String.valueOf(channelId));
    body.setType(0);
    body.setTarget_plat(type);
    EmliveSdk.statistics().reportShareReward(body);
  }
}
