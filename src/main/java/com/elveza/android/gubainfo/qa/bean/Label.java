package com.elveza.android.gubainfo.qa.bean;

/** The title row of a section of the Q&A home, with its "more" link (null: none). */
public class Label {

    /** 0 hot questions, 1 selected answers, 2 topics, 3 popular answerers, 4 latest. */
    private final int type;
    private final String title;
    private final String more;

    public Label(int type, String title, String more) {
        this.type = type;
        this.title = title;
        this.more = more;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMore() {
        return more;
    }
}
