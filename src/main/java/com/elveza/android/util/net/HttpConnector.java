package com.elveza.android.util.net;

/**
 * The app's HTTP connections under the name the updater uses; see
 * {@link com.elveza.android.util.http.HttpConnector}.
 */
public class HttpConnector extends com.elveza.android.util.http.HttpConnector {

    protected HttpConnector() {
    }
}
