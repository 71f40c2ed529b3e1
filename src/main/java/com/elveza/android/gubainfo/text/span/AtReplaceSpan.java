package com.elveza.android.gubainfo.text.span;

import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;

/** A mentioned user's token ({@link AtUserTextHandler}), shown as "@nickname". */
public class AtReplaceSpan extends TokenSpan {

    private final String label;

    public AtReplaceSpan(String token) {
        this.label = AtUserTextHandler.decode(token);
    }

    @Override
    protected String label() {
        return label;
    }
}
