package com.elveza.android.gubainfo.adapter.homepage.qa.bean;

/** The row that a user's Q&A tab shows instead of items: 0 nothing there, 1 loading failed. */
public class QAError {

    private final int type;
    private final String message;

    public QAError(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
