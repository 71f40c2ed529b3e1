/*
 * Fetches company data for the fragment's stock over HTTP and lists each returned item's name and
 * value as one row. load chooses the bond or stock service by stock type, adds the stock code as a
 * query parameter and enqueues the call. Both callbacks end in show, which moves to the main
 * thread and rebuilds the list. The call is kept so onInactivate can cancel it. The stock captured
 * in load is compared again in show, so a reply for a stock that is no longer shown is dropped.
 */
package com.elveza.android.stockdetail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.activity.F10Activity;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.F10Config;
import com.elveza.stock.bean.Stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A stock's company data (F10): the items that the F10 service gives for the stock, one a line;
 * bonds are asked of the bond F10 service. Without data the page says so. Below a stock's charts
 * it opens the company data screen ({@link F10Activity}).
 */
public class F10Fragment extends StockItemBaseFragment {

    private LinearLayout list;
    private TextView message;
    private Call call;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10, container, false);
        list = (LinearLayout) view.findViewById(R.id.f10_list);
        message = (TextView) view.findViewById(R.id.f10_message);
        // below a stock's charts the page opens the company data screen; on that screen it is the screen
        View more = view.findViewById(R.id.f10_more);
        if (getActivity() instanceof F10Activity) {
            more.setVisibility(View.GONE);
        } else {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), F10Activity.class).putExtra("KEY_DATA", getStock()));
                }
            });
        }
        return view;
    }

    @Override
    protected void onActivate() {
        load();
    }

    @Override
    protected void onInactivate() {
        // OkHttp reports a cancelled enqueued call through onFailure, so show may still run, with
        // a null body.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    @Override
    public void refresh() {
        load();
    }

    private void load() {
        final Stock stock = getStock();
        // HttpUrl.parse gives null for a configured value that is not an http or https URL; then
        // no request is made and the list stays as it was.
        HttpUrl base = stock == null ? null : HttpUrl.parse(StockTypes.isBond(stock)
                ? F10Config.zhaiquanURL.get() : F10Config.stockURL.get());
        if (base == null) {
            return;
        }
        // HttpUrl adds and encodes the "code" parameter after any query the configured URL already
        // carries.
        call = HttpClientProvider.getClient().newCall(new Request.Builder()
                .url(base.newBuilder().addQueryParameter("code", stock.getStockNum()).build()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                show(stock, null);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body;
                try {
                    // The body is read on OkHttp's background thread, and a failed read is handled
                    // like a network failure.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                // A non-2xx reply passes null, so show falls through to the empty-data message.
                show(stock, response.isSuccessful() ? body : null);
            }
        });
    }

    private void show(final Stock stock, final String body) {
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // list is null before onCreateView. The stock is compared by reference, so a reply
                // that arrives after the stock changed draws nothing.
                if (list == null || stock != getStock()) {
                    return;
                }
                list.removeAllViews();
                int count = 0;
                try {
                    // The body must be a JSON object with an "items" array of objects; optString
                    // gives "" for a missing name or value.
                    JSONArray items = new JSONObject(body).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++, count++) {
                        JSONObject item = items.getJSONObject(i);
                        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_f10, list, false);
                        ((TextView) row.findViewById(R.id.f10_name)).setText(item.optString("name"));
                        ((TextView) row.findViewById(R.id.f10_value)).setText(item.optString("value"));
                        list.addView(row);
                    }
                } catch (Exception e) {
                    // Any exception counts as no data: a null body, JSON that does not parse, or a
                    // missing "items". The message is then shown even if some rows were already
                    // added.
                    count = 0;
                }
                // The message is visible only when no row was counted, so an empty "items" array
                // shows it too.
                message.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
