/*
 * Shows a topic token as its name between hash marks.
 */
package com.elveza.android.gubainfo.text.span;

import com.elveza.android.gubainfo.text.handler.TopicTextHandler;

/** A topic's token ({@link TopicTextHandler}), shown as "#topic#". */
public class TopicReplaceSpan extends TokenSpan {

    private final String label;

    public TopicReplaceSpan(String token) {
        // The label is worked out once, so "[#Tech:7]" gives "#Tech#".
        this.label = TopicTextHandler.decode(token);
    }

    @Override
    protected String label() {
        return label;
    }
}
