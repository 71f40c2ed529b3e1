package com.elveza.android.network.speedmeasurement;

import com.elveza.android.util.log.Logger;
import com.elveza.config.ServerListConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the quote server list and its companion files from the configured server list address:
 * the list itself, and beside it filesum.json (their digests) and phone_quote_remark.xml.
 * Each answer is the file's text, or null when it could not be fetched.
 */
public class ServerListReader {

    public static final String PHONE_QUOTE_REMARK_FILENAME = "phone_quote_remark.xml";
    static final String FILE_SUM_FILENAME = "filesum.json";
    private static final String TAG = "ServerListReader";

    public String getRemoteServerFile() {
        return fetch(ServerListConfig.getRealServerListURL());
    }

    public String getRemotePhoneQuoteRemarkFile() {
        return fetch(sibling(PHONE_QUOTE_REMARK_FILENAME));
    }

    public RemoteFileSum getRemoteFileSum() {
        String json = fetch(sibling(FILE_SUM_FILENAME));
        return json == null ? null : RemoteFileSum.parse(json);
    }

    /** The file of that name in the server list's directory. */
    static String sibling(String name) {
        String url = ServerListConfig.getRealServerListURL();
        int slash = url.lastIndexOf('/');
        return (slash > url.indexOf("://") + 2 ? url.substring(0, slash + 1) : url + "/") + name;
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.w(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
