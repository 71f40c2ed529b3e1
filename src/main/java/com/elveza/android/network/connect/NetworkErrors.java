package com.elveza.android.network.connect;

import android.text.TextUtils;

/**
 * The text shown for a failed request: the server's own message when it gave one, else a text
 * for the kind of failure (no network, timeout, server error, bad data). As an event, the result
 * of a request that its subscribers read by request id.
 */
public class NetworkErrors extends NetworkEvent {

    /** No network connection. */
    public static final int NO_NETWORK = -1;
    /** The server did not answer in time. */
    public static final int TIMEOUT = -2;
    /** The answer could not be read. */
    public static final int PARSE_ERROR = -3;
    /** The server answered with an error status. */
    public static final int SERVER_ERROR = -4;

    public NetworkErrors() {
    }

    public static String getErrorMessage(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        switch (code) {
            case NO_NETWORK:
                return "网络不给力，请检查网络设置";
            case TIMEOUT:
                return "网络连接超时，请稍后重试";
            case PARSE_ERROR:
                return "数据解析失败，请稍后重试";
            case SERVER_ERROR:
                return "服务器繁忙，请稍后重试";
            default:
                return "加载失败，请稍后重试";
        }
    }

    public static String getMessage(int code, String message) {
        return getErrorMessage(code, message);
    }
}
