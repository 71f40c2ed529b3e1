/*
 * Queries the margin-trading (融资融券) credit status over the trade network and passes the result to
 * a CreditInfoView. When credit is enabled for this device, the constructor registers the
 * presenter as a NetworkManager listener and onStop removes it. requestCreditInfo sends the query
 * and shows a checking state. onResponse and onError arrive as network callbacks and post their
 * view updates through a Handler. Each view call is skipped while no view is set.
 */
package com.elveza.android.common.presenter;

import android.os.Handler;

import com.elveza.android.common.view.CreditInfoView;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.encode.TextEncoder;
import com.elveza.service.trade.req.credit.CreditInfoRequest;
import com.elveza.service.trade.response.credit.CreditInfoResponse;

/**
 * 融资融券额度信息查询
 */
public class CreditInfoPresenter implements AccountPresenter, TradeResponseListener {

    private CreditInfoView view;

    private final String tag = getClass().getSimpleName();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * posted view updates run on that thread rather than on the network callback thread.
     */
    protected Handler handler = new Handler();

    public CreditInfoPresenter() {
        // This gate uses the same isCreditEnabled check as onStop, so registration and removal
        // pair up as long as the check gives the same answer both times.
        if (isCreditEnabled()) {
            NetworkManager.getInstance().addListener(CreditInfoPresenter.this);//注册融资融券 服务器返回监听
        }
    }

    @Override
    public void setView(CreditInfoView view) {
        this.view = view;
    }

    @Override
    public void onStop() {
        if (isCreditEnabled()) {
            NetworkManager.getInstance().removeListener(CreditInfoPresenter.this);
        }
    }

    @Override
    public void requestCreditInfo() {
        // The request is always built for RMB with two blank strings and a zero; it is only sent,
        // and the view only told, when credit is enabled.
        CreditInfoRequest reqBody = new CreditInfoRequest(
                TradeRule.BZ.RMB.name(),
                "",
                "", 0);
        TradeRequest request = reqBody.build();
        TradeNetworkRequest networkRequest = new TradeNetworkRequest(request, 0, null);
        if (isCreditEnabled()) {
            if (view != null) view.showCreditChecking();  //检查额度状态
            NetworkManager.getInstance().sendRequest(networkRequest, false, this);
        }
    }

    /**
     * 融资融券功能是否开启
     */
    protected boolean isCreditEnabled() {
        // The device id's bytes are encoded with TextEncoder.ByteEncoder and passed to
        // HomeConfig2, so the answer can differ from one device to another.
        return HomeConfig2.getInstance().isCreditEnabled(TextEncoder.ByteEncoder.encode((DeviceIdProvider.getDeviceId(AppContext.getContext())).getBytes()));
    }


    @Override
    public void onResponse(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse res = (TradeNetworkResponse) response;
            Logger.log(tag, res.getHeader().getmPkgSize() + ">>>>>>>"+(int)res.getHeader().getmMsgId());
            // acceptsResponse takes every response, so responses with any other message id reach
            // this method and are ignored here.
            if (res.getHeader().getmMsgId() == 1303) {
                // The response is parsed on the callback thread; only the finished object is
                // captured by the posted Runnable.
                final CreditInfoResponse creditInfo = new CreditInfoResponse(res);//额度状态

                if (this.view != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // needsRelogin is checked only when credit is not open; an open status
                            // is then split by the current user's own credit flag.
                            if (creditInfo.isOpen()) {
                                // 开启
                                if (UserInfo.getInstance().isCurrentUserOpenCredit())//融资融券开启状态
                                    CreditInfoPresenter.this.view.onCreditOpened();
                                else
                                    CreditInfoPresenter.this.view.onUserCreditNotOpened();
                            } else if (creditInfo.needsRelogin()) {
                                CreditInfoPresenter.this.view.onCreditNeedRelogin(creditInfo.getMessage());
                            } else {
                                // 未开启
                                CreditInfoPresenter.this.view.onCreditClosed(creditInfo.getMessage());//未开启
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(final Exception exception, HttpHandler httpHandler) {
        // The user's "already queried" flag is reset on any error, before the view is told and
        // even when no view is set.
        UserInfo.getInstance().getUser().setmHasQueryCreditInfo(false);//是否已经查过额度的标志位(融资融券)
        if (this.view != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The exception message may be null, and it is passed to the view as it is.
                    CreditInfoPresenter.this.view.onCreditError(exception.getMessage());//额度查询过程异常
                }
            });
        }
    }

    @Override
    public boolean acceptsResponse(ResponseInterceptor interceptor) {
        return true;
    }
}
