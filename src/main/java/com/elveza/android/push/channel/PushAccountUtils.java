package com.elveza.android.push.channel;

/**
 * The push account of this device, as the trade login reports it: the
 * {@link com.elveza.android.push.util.PushAccountUtils} under the login presenters' name.
 */
public class PushAccountUtils extends com.elveza.android.push.util.PushAccountUtils {
}
