package com.elveza.sdk.home;

import com.elveza.android.network.connect.NetworkEvent;

/**
 * A home request's result on the event bus. The extra that a request sends along (an ad
 * station such as "app_homepage") is read back as {@link #tag} and {@link #key}.
 */
public class HomeEvent extends NetworkEvent {

    public String tag;
    public String key;

    @Override
    public NetworkEvent extra(Object extra) {
        super.extra(extra);
        if (extra instanceof String) {
            tag = (String) extra;
            key = (String) extra;
        }
        return this;
    }
}
