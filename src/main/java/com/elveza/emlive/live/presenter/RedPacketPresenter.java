/*
 * Checks red packet availability for a LoadingView2: a packet the SDK reports as already grabbed
 * is answered at once, otherwise loading is shown and the SDK is asked whether money remains, with
 * the answer arriving as a type 4 RedPacketEvent. The constructor registers on the default
 * EventBus and unregister() must be called to stop delivery.
 */
package com.elveza.emlive.live.presenter;

import com.elveza.emlive.live.presenter.RedPacketContract;
import com.elveza.emlive.live.view.LoadingView2;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.redpacket.RedPacketEvent;
import com.elveza.emlive.sdk.redpacket.model.IsRedPacketHasMoneyResponse;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * Checks whether a red packet can still be grabbed and reports the result to a LoadingView2 held
 * through a SoftReference.
 */
public class RedPacketPresenter implements RedPacketContract {
  private SoftReference<LoadingView2> viewRef;

  public RedPacketPresenter(LoadingView2 view) {
    viewRef = new SoftReference<>(view);
    EventBus.getDefault().register(this);
  }

  @Override
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  public void onEvent(RedPacketEvent event) {
    LoadingView2 view = viewRef.get();
    if (view == null) {
      return;
    }

    // Type 4 events are not matched to the checked id, so any status answer updates the view.
    switch (event.type) {
      case 4:
        handleRedPacketStatus(event, view);
        break;
      default:
        break;
    }
  }

  @Override
  public void checkRedPacket(long requestId) {
    LoadingView2 view = viewRef.get();
    if (view == null) {
      return;
    }

    if (EmliveSdk.redPacket().hasGrabbed(requestId)) {
      view.onLoginResult(false, "您已经抢过该红包了");
    } else {
      view.showLoading();
      EmliveSdk.redPacket().checkHasMoney(requestId);
    }
  }

  private void handleRedPacketStatus(RedPacketEvent event, LoadingView2 view) {
    if (event.success) {
      IsRedPacketHasMoneyResponse response = (IsRedPacketHasMoneyResponse) event.data;
      // A successful query with result 1 reports whether money remains; a non-1 result and a
      // failed event show the same toast.
      if (response.getResult() == 1) {
        if (response.getData().isHasMoney()) {
          view.onLoginResult(true, null);
        } else {
          view.onLoginResult(false, "红包已经抢完");
        }
      } else {
        view.showToast("查询红包状态失败");
      }
    } else {
      view.showToast("查询红包状态失败");
    }
  }
}
