package com.elveza.android.ui.ptrlayout.indicator;

/**
 * Tracks a pull gesture: where it was pressed, how far the last move went and where the header
 * stands now.
 */
public class PtrIndicator {

    private final float resistance = 1.7f;
    private float lastX;
    private float lastY;
    private float offsetX;
    private float offsetY;
    private boolean underTouch;
    private int currentPosY;
    private int lastPosY;
    private int headerHeight;
    private int pressedPosY;

    public void onPressDown(float x, float y) {
        underTouch = true;
        pressedPosY = currentPosY;
        lastX = x;
        lastY = y;
        offsetX = 0;
        offsetY = 0;
    }

    public void onMove(float x, float y) {
        offsetX = x - lastX;
        offsetY = (y - lastY) / resistance;
        lastX = x;
        lastY = y;
    }

    public void onRelease() {
        underTouch = false;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /** The vertical move of the last event, after resistance; positive when moving down. */
    public float getOffsetY() {
        return offsetY;
    }

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public void setCurrentPos(int pos) {
        lastPosY = currentPosY;
        currentPosY = pos;
    }

    public boolean hasLeftStartPosition() {
        return currentPosY > 0;
    }

    public boolean hasMovedAfterPressedDown() {
        return currentPosY != pressedPosY;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /** A release past the header's height starts the refresh. */
    public boolean isOverOffsetToRefresh() {
        return headerHeight > 0 && currentPosY >= headerHeight;
    }
}
