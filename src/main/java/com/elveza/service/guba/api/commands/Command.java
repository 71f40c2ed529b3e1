package com.elveza.service.guba.api.commands;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elveza.service.guba.api.GubaFunction;
import com.elveza.service.guba.api.GubaInvoker;

/** The commands of a post's reply list. */
public final class Command {

    private Command() {
    }

    /** The list's fragment. */
    public static final GubaFunction<Void, Fragment> FRAGMENT = new GubaFunction<>("FRAGMENT");
    /** Who hears the list's progress (START_PROGRESS and CLOSE_PROGRESS). */
    public static final GubaFunction<GubaInvoker, Void> SET_LISTENER = new GubaFunction<>("SET_LISTENER");
    public static final GubaFunction<Void, Void> START_PROGRESS = new GubaFunction<>("START_PROGRESS");
    public static final GubaFunction<Void, Void> CLOSE_PROGRESS = new GubaFunction<>("CLOSE_PROGRESS");
    /** Shows only the author's replies (true) or all. */
    public static final GubaFunction<Boolean, Void> SET_LOOK_AUTHOR = new GubaFunction<>("SET_LOOK_AUTHOR");
    /** Loads the replies again. */
    public static final GubaFunction<Void, Void> REFRESH = new GubaFunction<>("REFRESH");
    /** The post's author. */
    public static final GubaFunction<String, Void> SET_AUTHOR_ID = new GubaFunction<>("SET_AUTHOR_ID");
    /** The post's reply and forward counts. */
    public static final GubaFunction<CountsData, Void> SET_COUNTS = new GubaFunction<>("SET_COUNTS");
    /** Adds the reply just written (the reply box's result); true when it was added. */
    public static final GubaFunction<Intent, Boolean> ADD_REPLY = new GubaFunction<>("ADD_REPLY");

    /** A post's reply and forward counts, as shown. */
    public static class CountsData {
        public final String commentCount;
        public final String forwardCount;

        public CountsData(String commentCount, String forwardCount) {
            this.commentCount = commentCount;
            this.forwardCount = forwardCount;
        }
    }
}
