/*
 * Sends tracking data over HTTP on a shared thread pool and reports the outcome through a
 * ResponseCallback. upload hands raw bytes to post, which POSTs them as an octet stream. fetch
 * hands a URL and a parameter map to fetchCached, which appends URL-encoded parameters and sends a
 * conditional GET. That GET uses a Last-Modified value kept in EventListStore under a key built
 * from the full URL, and can Snappy-decompress the body. Both public entry points return at once,
 * so callbacks run on a pool thread, not on the caller's thread.
 */
package com.elveza.android.lib.tracking.network;

import com.elveza.android.lib.tracking.thread.ThreadPoolManager;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.EventListStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.iq80.snappy.Snappy;

public class HttpUploader {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HttpUploader instance = null;

    public HttpUploader() {
    }

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance. The constructor is public, so other
     * instances can still be created directly.
     */
    public static HttpUploader getInstance() {
        if (instance == null) {
            synchronized (HttpUploader.class) {
                if (instance == null) {
                    instance = new HttpUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 日志上传接口
     *
     * @param url      url
     * @param data     上传数据
     * @param callback 结果回调
     */
    public void upload(final String url, final byte[] data, final ResponseCallback callback) {
        // Queues post on the pool executor. Nothing is returned; the result arrives only through
        // the callback.
        ThreadPoolManager.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                post(url, data, callback);
            }
        });
    }


    /**
     * Result hooks for both kinds of request. In post, each onSuccess or onFailure is followed by
     * onFinish. onFinish does nothing unless a subclass overrides it.
     */
    public abstract static class ResponseCallback {
        public abstract void onSuccess(String response);

        public abstract void onFailure(String error);

        public void onFinish() {
        }
    }

    /**
     * 接口请求方法
     *
     * @param url     请求链接
     * @param dataMap 请求参数
     */
    public void fetch(final String url, final Map<String, String> dataMap, final ResponseCallback callback, final boolean useCache) {
        // useCache does not control the If-Modified-Since handling, which happens on every fetch.
        // It only selects whether a 200 body is Snappy-decompressed.
        ThreadPoolManager.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchCached(url, dataMap, callback, useCache);
            }
        });
    }

    /**
     * 上传函数
     *
     * @param send     上传数据
     * @param callback 回调
     */
    private void post(String urlStr, byte[] send, ResponseCallback callback) {
        // Declared outside the try and disconnected after it, so the connection is released after
        // success, an HTTP error or an exception.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            if (urlStr.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // send.length is read here, so a null payload throws before connecting and ends up in
            // onFailure through the catch.
            connection.setRequestProperty("Content-Length", "" + send.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Charset", "utf-8");
            //设置连接参数
            connection.setConnectTimeout(15000);
            // Connect and read each time out after 15000 ms. A timeout throws and is reported as
            // onFailure by the catch.
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.connect();
            //将传送数据写出
            OutputStream out = connection.getOutputStream();
            out.write(send);
            out.close();
            // Any status other than 200, including other 2xx codes, takes the error branch, and
            // its body is read from getErrorStream.
            if (connection.getResponseCode() == 200) {
                String tempLine;
                //开始获取数据
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so a multi-line body reaches the callback as one
                // joined string.
                while ((tempLine = reader.readLine()) != null) {
                    response.append(tempLine);
                }
                if (callback != null) {
                    callback.onSuccess(response.toString());
                    callback.onFinish();
                }
                reader.close();
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String tempLine;
                StringBuilder response = new StringBuilder();
                while ((tempLine = reader.readLine()) != null) {
                    response.append(tempLine);
                }
                if (callback != null) {
                    callback.onFailure(response.toString());
                    callback.onFinish();
                }
                reader.close();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("Exception:" + e.getMessage());
                callback.onFinish();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * get请求
     *
     * @param url      请求路径
     * @param dataMap  请求参数
     * @param callback 回调
     */
    private void fetchCached(String url, Map<String, String> dataMap, ResponseCallback callback, boolean useCache) {
        if (!url.contains("?")) {
            url += "?";
        }
        //拼接请求的参数
        if (dataMap != null && dataMap.size() != 0) {
            if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
            // Parameters follow the map's iteration order, and each key and value is encoded on
            // its own.
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                url += encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue()) + "&";//user_id=105&
            }
            url = url.substring(0, url.length() - 1);//user_id=105
        }

        URL req = null;
        try {
            req = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Exception:" + e.getMessage());
                callback.onFinish();
            }
        }

        HttpURLConnection conn = null;
        // A malformed URL or failed open is printed and reported through onFailure, followed by
        // onFinish.
        if (req != null) {
            try {
                if (url.startsWith("https")) {
                    conn = (HttpsURLConnection) req.openConnection();
                } else {
                    conn = (HttpURLConnection) req.openConnection();
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure("Exception:" + e.getMessage());
                    callback.onFinish();
                }
            }
        }
        if (conn != null) {
            //判断是否为更新网络
            String cacheStr = EventListStore.get(url + "Last-Modified", null);
            conn.setRequestProperty("If-Modified-Since", cacheStr);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            //连接的网络
            try {
                conn.connect();
                //判断更新
                String lastmod = conn.getHeaderField("Last-Modified");
                if (!CommonUtils.isBlank(lastmod)) {
                    EventListStore.put(url + "Last-Modified", lastmod);
                }
                //返回数据流转化为jsonString
                if (conn.getResponseCode() != 200) {
                    // A 304 Not Modified reply, triggered by the If-Modified-Since header, also
                    // comes here and is reported through onFailure. The error body is decoded as
                    // GBK.
                    InputStream err = conn.getErrorStream();
                    StringBuilder response = new StringBuilder();
                    String tempLine;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(err, "gbk"));
                    while ((tempLine = reader.readLine()) != null) {
                        response.append(tempLine);
                    }
                    callback.onFailure(response.toString());
                    reader.close();
                } else {
                    //返回压缩流
                    if (useCache) {
                        // The whole body is read into memory, Snappy-decompressed and decoded as
                        // UTF-8. A body that is not valid Snappy data throws and is reported
                        // through onFailure in the catch.
                        InputStream in = conn.getInputStream();
                        byte[] buff = CommonUtils.readBytes(in);
                        //进行解压
                        byte[] response = Snappy.uncompress(buff, 0, buff.length);
                        String resStr = new String(response, "UTF-8");
                        callback.onSuccess(resStr);
                        in.close();
                    } else {
                        // Without useCache, the body is read line by line in the platform default
                        // charset, with line breaks dropped.
                        String tempLine;
                        StringBuilder response = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((tempLine = reader.readLine()) != null) {
                            response.append(tempLine);
                        }
                        callback.onSuccess(response.toString());
                        reader.close();
                    }
                }
            } catch (Exception e) {
                // Besides the open failures above, the only place fetchCached calls onFinish.
                if (callback != null) {
                    callback.onFailure("Exception:" + e.getMessage());
                    callback.onFinish();
                }
            }
            conn.disconnect();
        }
    }

    /**
     * String.valueOf turns a null key or value into the text "null" before encoding. The catch
     * returns the unencoded text, although every Java platform must support UTF-8.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }
}
