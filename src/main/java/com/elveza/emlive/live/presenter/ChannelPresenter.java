/*
 * Turns SDK channel, statistics, user and share events posted on the greenrobot EventBus into
 * callbacks on a LiveFinishView. The constructor registers the presenter on the default bus, and
 * unregister() must be called to remove it, since the bus keeps delivering events until then.
 * loadChannel and sendChannelRequest start SDK requests and keep the returned Request, whose
 * requestId is the only filter applied to statistics and user events. Every handler first fetches
 * the view from its SoftReference and drops the event once that reference has been cleared.
 */
package com.elveza.emlive.live.presenter;

import com.elveza.emlive.live.presenter.ChannelContract;
import com.elveza.emlive.live.view.LiveFinishView;
import com.elveza.emlive.sdk.Response;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.channel.ChannelEvent;
import com.elveza.emlive.sdk.channel.model.ChannelResponse;
import com.elveza.emlive.sdk.channel.model.ChannelsResponse;
import com.elveza.emlive.sdk.channel.model.RecordResponse;
import com.elveza.emlive.sdk.statistics.StatisticsEvent;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;
import com.elveza.emlive.sdk.user.UserEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.langke.connect.Request;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class ChannelPresenter implements ChannelContract {
  /**
   * Soft reference, so the presenter does not keep the view reachable; get() returns null once the
   * view is collected, and each handler checks for that.
   */
  private SoftReference<LiveFinishView> viewRef;
  /**
   * Last request started by loadChannel or sendChannelRequest; each call replaces it, so
   * statistics and user events for earlier requests are ignored.
   */
  private Request channelRequest;

  public ChannelPresenter(LiveFinishView view) {
    viewRef = new SoftReference<>(view);
    EventBus.getDefault().register(this);
  }

  @Override
  public void loadChannel(int channelId) {
    channelRequest = EmliveSdk.channel().loadChannel(channelId);
  }

  @Override
  public void sendChannelRequest(int channelId, boolean isDelete) {
    channelRequest = EmliveSdk.channel().sendChannelRequest(channelId, isDelete, null);
  }

  @Override
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  /**
   * Channel events are matched by type only, not by requestId, so responses to requests this
   * presenter did not start also reach the view. For each handled type, a successful event with
   * result 1 passes the data to the view, a successful one with another result shows the server
   * message, and a failed event only hides the loading state.
   */
  public void onEvent(ChannelEvent event) {
    LiveFinishView view = viewRef.get();
    if (view == null) {
      return;
    }

    switch (event.type) {
      case 1: {
        if (event.success) {
          ChannelResponse response = (ChannelResponse) event.data;
          if (response.getResult() == 1) {
            view.onChannelLoaded(response.getData());
          } else {
            view.showMessage(response.getMessage());
          }
        } else {
          view.hideLoading();
        }
      }
      break;
      case 5: {
        if (event.success) {
          ChannelResponse response = (ChannelResponse) event.data;
          if (response.getResult() == 1) {
            view.onChannelRefreshed(response.getData());
          } else {
            view.showError(response.getMessage());
          }
        } else {
          view.hideLoading();
        }
      }
      break;
      case 10: {
        if (event.success) {
          ChannelResponse response = (ChannelResponse) event.data;
          if (response.getResult() == 1) {
            view.onCloseWithMessage(response.getMessage());
          } else {
            view.showWarning(response.getMessage());
          }
        } else {
          view.hideLoading();
        }
      }
      break;
      case 11: {
        if (event.success) {
          // Type 11 carries a RecordResponse and type 37 a ChannelsResponse, unlike the
          // ChannelResponse of types 1, 5 and 10; any other payload class would fail the cast.
          RecordResponse response = (RecordResponse) event.data;
          if (response.getResult() == 1) {
            view.onRecordsLoaded(response.getData());
          } else {
            view.showFailure(response.getMessage());
          }
        } else {
          view.hideLoading();
        }
      }
      break;
      case 37: {
        if (event.success) {
          ChannelsResponse response = (ChannelsResponse) event.data;
          if (response.getResult() == 1) {
            view.onAnchorChannelChanged(response.getData());
          } else {
            view.onNoticeReceived(response.getMessage());
          }
        } else {
          view.hideLoading();
        }
      }
      break;
      default:
        break;
    }
  }

  public void onEvent(StatisticsEvent event) {
    LiveFinishView view = viewRef.get();
    if (view == null) {
      return;
    }

    // A null channelRequest means no request has been started yet, so every statistics event is
    // dropped.
    if (channelRequest == null || channelRequest.requestId != event.requestId) {
      return;
    }

    switch (event.type) {
      case 4: {
        if (event.success) {
          GetShareRewardResponse response = (GetShareRewardResponse) event.data;
          // Only successful type 4 events reach the view; failed ones are ignored, with no loading
          // reset.
          view.onShareRewardReceived(response);
        }
      }
      break;
      default:
        break;
    }
  }

  public void onEvent(ShareBusEvent event) {
    LiveFinishView view = viewRef.get();
    if (view == null) {
      return;
    }

    // Share events with any id other than 5 are ignored, as is share type 3.
    if (5 != event.getId()) {
      return;
    }

    switch (event.getType()) {
      case 0: {
        int platform = event.getPlatform();
        // Platform codes are remapped before reaching the view: 1 becomes 2, 2 becomes 0, 3
        // becomes 1 and 4 becomes 3; any other platform is ignored.
        switch (platform) {
          case 1:
            view.onShareSuccess(2);
            break;
          case 2:
            view.onShareSuccess(0);
            break;
          case 3:
            view.onShareSuccess(1);
            break;
          case 4:
            view.onShareSuccess(3);
            break;
          default:
            break;
        }
      }
      break;
      case 1:
        view.onShareError(event.getException());
        break;
      case 2:
        view.onShareCancelled();
        break;
      case 4:
        view.onShareInterrupted();
        break;
      default:
        break;
    }
  }

  public void onEvent(UserEvent event) {
    LiveFinishView view = viewRef.get();
    if (view == null) {
      return;
    }

    // Same requestId filter as the statistics handler.
    if (channelRequest == null || channelRequest.requestId != event.requestId) {
      return;
    }

    switch (event.type) {
      case 2: {
        if (event.success) {
          Response response = (Response) event.data;
          if (response.getResult() == 1) {
            view.onShareStarted();
          } else {
            view.showHint(response.getMessage());
          }
        } else {
          // A failed type 2 event calls onLoadingStart, while a failed type 6 event calls
          // onDataCleared.
          view.onLoadingStart();
        }
      }
      break;
      case 6: {
        if (event.success) {
          Response response = (Response) event.data;
          if (response.getResult() == 1) {
            view.onShareCompleted();
          } else {
            view.onTipReceived(response.getMessage());
          }
        } else {
          view.onDataCleared();
        }
      }
      break;
      default:
        break;
    }
  }
}
