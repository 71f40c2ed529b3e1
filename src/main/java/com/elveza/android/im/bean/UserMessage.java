package com.elveza.android.im.bean;

/**
 * A message of the room chat: its text.
 */
public class UserMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
