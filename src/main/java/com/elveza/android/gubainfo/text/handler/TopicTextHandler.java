package com.elveza.android.gubainfo.text.handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Topics in a post being written: the token "[#topic:id]", shown as "#topic#". */
public final class TopicTextHandler {

    static final Pattern TOKEN = Pattern.compile("\\[#([^:\\]]+):(\\w+)\\]");

    private TopicTextHandler() {
    }

    public static String encode(String topicName, String topicId) {
        return "[#" + topicName + ":" + topicId + "]";
    }

    /** The text with each topic as "#topic#". */
    public static String decode(String text) {
        return text == null ? null : TOKEN.matcher(text).replaceAll("#$1#");
    }

    public static boolean hasTopic(String text) {
        return text != null && TOKEN.matcher(text).find();
    }

    /** The id of the first topic in the text, or "". */
    public static String topicId(String text) {
        Matcher m = TOKEN.matcher(text == null ? "" : text);
        return m.find() ? m.group(2) : "";
    }
}
