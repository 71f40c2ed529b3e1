/*
 * Carries one touch action and its pixel position to Graph.dispatchGraphEvent. The constructor is
 * private, so instances come only from the four factory methods.
 */
package com.elveza.android.drawing.drawable.graph.event;

/**
 * A touch on the chart at a pixel.
 */
public class TouchEvent extends GraphEvent<TouchEvent.Action> {

    public enum Action {
        /**
         * Graph handles UP and CANCEL alike: either one ends the current drag.
         */
        DOWN, MOVE, UP, CANCEL
    }

    public final int x;
    public final int y;

    private TouchEvent(Action action, int x, int y) {
        super(action);
        this.x = x;
        this.y = y;
    }

    public static TouchEvent down(int x, int y) {
        return new TouchEvent(Action.DOWN, x, y);
    }

    public static TouchEvent move(int x, int y) {
        return new TouchEvent(Action.MOVE, x, y);
    }

    public static TouchEvent up(int x, int y) {
        return new TouchEvent(Action.UP, x, y);
    }

    public static TouchEvent cancel(int x, int y) {
        return new TouchEvent(Action.CANCEL, x, y);
    }
}
