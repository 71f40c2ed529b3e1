/*
 * Handles like taps on a live channel: the first like for a channel goes through a channel
 * request, and once the channel counts as liked, further taps are batched and sent over IM. A
 * channel counts as liked when likedChannelId matches it or LocalStore holds its key, which is
 * written when a like response succeeds for the current channel. Results of both paths reach a
 * PlayerStateListener through EventBus handlers; setChannelId must precede like, since a success
 * is only accepted for the channel it set.
 */
package com.elveza.emlive.live.presenter;

import android.util.SparseIntArray;

import com.elveza.cache.LocalStore;
import com.elveza.emlive.live.presenter.HeartPresenter;
import com.elveza.emlive.live.view.PlayerStateListener;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.channel.ChannelEvent;
import com.elveza.emlive.sdk.im.ImEvent;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.Logger;
import com.langke.connect.Request;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class LikePresenter implements HeartPresenter {
  private static final String TAG = LikePresenter.class.getSimpleName();

  private SoftReference<PlayerStateListener> viewRef;
  private long lastClickTime;
  /**
   * Taps counted since the last IM send; reset to 1 after each send.
   */
  private int clickCount = 1;
  private int currentChannelId = -1;
  private int likedChannelId = -1;
  /**
   * True while a channel like request is pending, so repeated taps do not start another; cleared
   * by any type 9 channel event or by reset().
   */
  private boolean requesting = false;
  private LocalStore likeCache;
  /**
   * Maps each pending channel like requestId to the channel it was sent for.
   */
  private SparseIntArray pendingRequests;

  public LikePresenter(PlayerStateListener view) {
    likeCache = LocalStore.getInstance(AppContext.getContext());
    pendingRequests = new SparseIntArray();
    viewRef = new SoftReference<>(view);
    EventBus.getDefault().register(this);
  }

  public void onEvent(ChannelEvent event) {
    PlayerStateListener view = viewRef.get();
    if (view == null) {
      return;
    }

    if (event.type != 9) {
      return;
    }

    if (event.success) {
      // A requestId not in the array yields 0; entries whose channel no longer matches
      // currentChannelId stay in the array.
      int originChannelId = pendingRequests.get(event.requestId);
      if (originChannelId == currentChannelId) {
        likedChannelId = originChannelId;
        likeCache.put(likedKey(likedChannelId), "yes");
        pendingRequests.delete(event.requestId);
        view.onPlayStateChanged(true, (Integer) event.extra);
      }
    } else {
      view.onPlayerReset();
    }

    requesting = false;
  }

  public void onEvent(ImEvent event) {
    PlayerStateListener view = viewRef.get();
    if (view == null) {
      return;
    }

    // Type 8 IM events are matched by type only, not by requestId.
    if (event.type != 8) {
      return;
    }

    if (event.success) {
      view.onPlayStateChanged(false, 0);
    } else {
      view.onPlayerReset();
    }

  }

  @Override
  public void setChannelId(int channelId) {
    currentChannelId = channelId;
  }

  @Override
  public void like(int channelId, int currentCount, long clickTime) {
    if (likedChannelId != channelId && likeCache.get(likedKey(channelId)) == null) {
      Logger.log(TAG, "like channel send request to sns");
      if (!requesting) {
        requesting = true;
        requestLikeBySns(channelId, currentCount);
      }
    } else {
      likedChannelId = channelId;
      // Clicks within 3 seconds are counted and sent to IM together with the next request.
      if (clickTime - lastClickTime > 3000) {
        Logger.log(TAG, "like channel send request to im");
        // Example: lastClickTime 5000; taps at 6000 and 7000 raise clickCount to 3; a tap at 9000
        // is 4000 ms later, so 3 is sent, lastClickTime becomes 9000 and clickCount returns to 1.
        sendLikeByIm(channelId, currentCount, clickCount);
        lastClickTime = clickTime;
        clickCount = 1;
      } else {
        Logger.log(TAG, "like channel click too fast, add to cache");
        clickCount += 1;
      }
    }
  }

  @Override
  public void reset() {
    likedChannelId = -1;
    requesting = false;
  }

  @Override
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  private static String likedKey(int channelId) {
    return channelId + "hasLiked";
  }

  private void requestLikeBySns(int channelId, int likeCount) {
    Request request = EmliveSdk.channel().likeChannel(channelId, likeCount);
    pendingRequests.put(request.requestId, channelId);
  }

  private void sendLikeByIm(int channelId, int likeCount, int clickCount) {
    if (ImSession.getImUserSign() == null || ImSession.getImUserId() == null) {
      return;
    }

    EmliveSdk.im().sendLike(ImSession.getImUserId(), ImSession.getImUserSign(), channelId, likeCount, clickCount);
  }
}
