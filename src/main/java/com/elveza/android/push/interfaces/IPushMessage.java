package com.elveza.android.push.interfaces;

import android.content.Context;

import java.io.Serializable;

/**
 * A message that came by push: read from its text ({@link #parse}), shown to the user and
 * opened by its handler.
 */
public interface IPushMessage extends Serializable {

    /** Reads the message from the pushed text (fields separated by {@link #divide()}). */
    IPushMessage parse(String content);

    String divide();

    /** Whether the text was a valid message of this kind that is meant for this app. */
    boolean isOk();

    /** The text to show; shortened to one line when brief. */
    String getShowDetail(boolean brief);

    String getPushTitle(Context context);

    /** Notes in the usage log that the user opened the message. */
    void logEvent(Context context);
}
