package com.elveza.service.portfolio.manager;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.service.portfolio.bean.HomePageContestResult;

import b.b_2;
import b.b.f;
import b.b.s;
import b.l;
import de.greenrobot.event.EventBus;

/** The portfolio service's requests: each returns at once and posts its result as a {@link NetworkErrors} event. */
public class PortfolioService {

    interface PortfolioApi {
        @f(a = "{address}")
        b_2<HomePageContestResult> getContest(@s(a = "address", b = true) String address);
    }

    private static final PortfolioService instance = new PortfolioService();
    private final PortfolioApi api = RetrofitManager.Holder.INSTANCE.create(PortfolioApi.class);

    public static PortfolioService getInstance() {
        return instance;
    }

    /** The ranking of the contest at the address; the event's data is the {@link HomePageContestResult}. */
    public HttpRequest requestContest(String url) {
        final HttpRequest request = new HttpRequest();
        b_2<HomePageContestResult> call = api.getContest(NumberFormatUtil.formatUrl(url));
        call.a(new EMCallback<HomePageContestResult>() {
            @Override
            public void onSuccess(b_2<HomePageContestResult> call, l<HomePageContestResult> response) {
                NetworkErrors event = new NetworkErrors();
                event.requestId(request.requestId);
                if (response.d() != null) {
                    event.success().data(response.d());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(b_2<HomePageContestResult> call, Throwable t) {
                NetworkErrors event = new NetworkErrors();
                event.requestId(request.requestId).setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
        request.setCall(call);
        return request;
    }
}
