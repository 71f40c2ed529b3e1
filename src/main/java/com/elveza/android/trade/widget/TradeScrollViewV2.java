package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A page that scrolls a summary away above a list: the bound content view (the list) is at least
 * as high as the page, and once the summary is scrolled away the list takes the touches itself.
 */
public class TradeScrollViewV2 extends ScrollView {

    private View contentView;

    public TradeScrollViewV2(Context context) {
        super(context);
    }

    public TradeScrollViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the top of the page. */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    public void setBottomView(View bottomView) {
        bindContentView(bottomView);
    }

    public void setInnerView(View contentView) {
        bindContentView(contentView);
    }

    public void bindContentView(View contentView) {
        this.contentView = contentView;
        if (getHeight() > 0) {
            contentView.setMinimumHeight(getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (contentView != null && h > 0) {
            contentView.setMinimumHeight(h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView != null && getScrollY() >= contentView.getTop()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
