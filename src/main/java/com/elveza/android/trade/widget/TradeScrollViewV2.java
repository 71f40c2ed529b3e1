package com.elveza.android.trade.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A page that scrolls a summary away above a list: the bound content view (the list) is as high
 * as the page, and once the summary is scrolled away the list takes the touches itself.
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
    }

    /** The content view takes the page's height, so that its list, unbounded here, is not one row high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentView != null && MeasureSpec.getSize(heightMeasureSpec) > 0) {
            contentView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The page opens on its summary: it does not scroll to the list when the list takes the focus. */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView != null && getScrollY() >= contentView.getTop()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
