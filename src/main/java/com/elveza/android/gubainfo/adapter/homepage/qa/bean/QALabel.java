package com.elveza.android.gubainfo.adapter.homepage.qa.bean;

/** The tab row of a user's Q&A: all, questions, answers, with the chosen one. */
public class QALabel {

    private final String[] names;
    private final int selected;

    public QALabel(String[] names, int selected) {
        this.names = names;
        this.selected = selected;
    }

    public String[] getNames() {
        return names;
    }

    public int getSelected() {
        return selected;
    }
}
