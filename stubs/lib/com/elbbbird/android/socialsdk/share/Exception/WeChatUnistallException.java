/*
 * Stand-in for the social share SDK's error (the SDK is not served): a share to WeChat failed
 * because WeChat is not installed.
 */
package com.elbbbird.android.socialsdk.share.Exception;

public class WeChatUnistallException extends Exception {

    public WeChatUnistallException() {
        super("WeChat is not installed");
    }
}
