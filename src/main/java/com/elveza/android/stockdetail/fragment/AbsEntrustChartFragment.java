/*
 * Draws a vertically scrollable grid of entrust volumes, six cells per row, for one entrust id and
 * buy or sell side on the ChartView inherited from ScrollChartFragment. setEntrustInfo records the
 * id and side, and onActivate copies them into chartData. onReset replaces the data and renderer,
 * and refresh passes a clone of the items to EntrustBarRenderer and redraws. Dragging moves
 * scrollOffset, which is 0 at the top and negative when scrolled down, and redraws layer 1.
 * Releasing during a scroll starts the scroll animation, whose frames also set scrollOffset.
 * notifyParentDialog sends the current volume and id to a parent EntrustDetailDialogFragment on
 * the UI thread.
 */
package com.elveza.android.stockdetail.fragment;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.chart.ChartView;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BigFlag;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BuySellFlag;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.EntrustData;
import com.elveza.android.stockdetail.bean.EntrustData.EntrustItem;
import com.elveza.android.ui.ScrollRelativeLayout;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.stock.bean.Stock;

import java.util.List;

public class AbsEntrustChartFragment extends ScrollChartFragment {
    /**
     * 20 dp, used as the row height once onActivate runs.
     */
    protected static final int chartPadding = DensityUtil.dpToPx(20.0f);
    protected BuySellFlag buySellFlag;
    protected EntrustData chartData;
    protected EntrustBarRenderer chartRenderer;
    protected long entrustId;
    protected Stock stock;

    /**
     * Takes effect only through onActivate, which copies these values into chartData; a call after
     * activation reaches chartData only at the next activation.
     */
    public void setEntrustInfo(long entrustId, BuySellFlag type) {
        this.buySellFlag = type;
        this.entrustId = entrustId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_intrust_detail, container, false);
        ScrollRelativeLayout mScrollRl = (ScrollRelativeLayout) root.findViewById(R.id.chartview_rl);
        // The two -1 values are MATCH_PARENT for both width and height.
        mScrollRl.addView(this.chartView, -1, -1);
        mScrollRl.setScrollChartViewListener(new ScrollRelativeLayout.ScrollChartListener() {
            @Override
            public boolean isScrolledToTop() {
                // The truncated offset is compared with 0, so an offset of -0.7 still counts as
                // the top.
                return ((int) AbsEntrustChartFragment.this.scrollOffset) == 0;
            }
        });
        initChartView();
        return root;
    }

    @Override
    protected void initChartView() {
        super.initChartView();
        // A set stopAnimation flag is cleared and the animator is cancelled on its next frame.
        // Otherwise the frame's Integer value becomes the offset, and only layer 1 is redrawn with
        // the bar renderer.
        this.scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (AbsEntrustChartFragment.this.stopAnimation) {
                    AbsEntrustChartFragment.this.stopAnimation = false;
                    animation.cancel();
                    return;
                }
                AbsEntrustChartFragment.this.scrollOffset = ((Integer) animation.getAnimatedValue()).intValue();
                AbsEntrustChartFragment.this.chartView.renderLayer(1, new ChartView.ChartRenderer[]{AbsEntrustChartFragment.this.chartRenderer});
            }
        });
        this.chartView.setOnTouchListener(new View.OnTouchListener() {
            {
                // This instance initializer obtains the VelocityTracker once, when the listener is
                // created.
                AbsEntrustChartFragment.this.velocityTracker = VelocityTracker.obtain();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no items, touches are consumed but do nothing.
                if (AbsEntrustChartFragment.this.chartData == null || AbsEntrustChartFragment.this.chartData.items == null || AbsEntrustChartFragment.this.chartData.items.size() <= 0) {
                    return true;
                }
                // The action codes are MotionEvent's DOWN (0), UP (1), MOVE (2) and CANCEL (3).
                switch (event.getActionMasked()) {
                    case 0:
                        AbsEntrustChartFragment.this.lastX = event.getX();
                        AbsEntrustChartFragment.this.lastY = event.getY();
                        AbsEntrustChartFragment.this.velocityTracker.clear();
                        // A new touch stops any running scroll animation so the finger takes over
                        // from the current offset.
                        if (AbsEntrustChartFragment.this.scrollAnimator != null && AbsEntrustChartFragment.this.scrollAnimator.isRunning()) {
                            AbsEntrustChartFragment.this.scrollAnimator.cancel();
                        }
                        break;
                    case 1:
                    case 3:
                        // On release or cancel, the animation toward contentHeight starts only if
                        // the gesture was a scroll; either way the event is consumed.
                        if (AbsEntrustChartFragment.this.scrollState == State.SCROLLING) {
                            AbsEntrustChartFragment.this.startScrollAnimation(AbsEntrustChartFragment.this.contentHeight);
                            return true;
                        }
                        return true;
                    case 2:
                        AbsEntrustChartFragment.this.velocityTracker.addMovement(event);
                        // A units value of 1 makes the tracker report velocity in pixels per
                        // millisecond.
                        AbsEntrustChartFragment.this.velocityTracker.computeCurrentVelocity(1);
                        AbsEntrustChartFragment.this.velocityY = AbsEntrustChartFragment.this.velocityTracker.getYVelocity();
                        float dx = event.getX() - AbsEntrustChartFragment.this.lastX;
                        float dy = event.getY() - AbsEntrustChartFragment.this.lastY;
                        // updateScrollState, from the base class, decides from this move's deltas
                        // whether the gesture is SCROLLING.
                        AbsEntrustChartFragment.this.updateScrollState(dx, dy);
                        if (AbsEntrustChartFragment.this.scrollState == State.SCROLLING) {
                            // The offset must stay within (viewHeight − contentHeight, 0]. For a
                            // 400-pixel view and 1000 pixels of content, that range is (−600, 0].
                            // A move from −590 by −20 would give −610, so it is ignored rather
                            // than clamped. Any move that would go above 0 snaps the offset to 0.
                            if (AbsEntrustChartFragment.this.scrollOffset + dy < 0.0d) {
                                if (AbsEntrustChartFragment.this.scrollOffset + dy > (AbsEntrustChartFragment.this.chartView.getHeight() - AbsEntrustChartFragment.this.contentHeight)) {
                                    AbsEntrustChartFragment.this.scrollOffset = AbsEntrustChartFragment.this.scrollOffset + dy;
                                    AbsEntrustChartFragment.this.chartView.renderLayer(1, new ChartView.ChartRenderer[]{AbsEntrustChartFragment.this.chartRenderer});
                                }
                            } else {
                                AbsEntrustChartFragment.this.scrollOffset = 0.0d;
                                AbsEntrustChartFragment.this.chartView.renderLayer(1, new ChartView.ChartRenderer[]{AbsEntrustChartFragment.this.chartRenderer});
                            }
                        }
                        // The last position is updated on every move, even when not scrolling, so
                        // each delta covers one event only.
                        AbsEntrustChartFragment.this.lastX = event.getX();
                        AbsEntrustChartFragment.this.lastY = event.getY();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.stock = getStock();
        // Each reset discards the previous items and renderer.
        this.chartData = new EntrustData();
        this.chartRenderer = new EntrustBarRenderer();
    }

    @Override
    @CallSuper
    protected void onActivate() {
        super.onActivate();
        this.rowHeight = chartPadding;
        this.chartData.direction = this.buySellFlag;
        this.chartData.entrustId = this.entrustId;
    }

    @Override
    public void refresh() {
        // The renderer gets the clone of chartData.items, not the list that chartData keeps
        // changing.
        this.chartRenderer.setItems((List) this.chartData.items.clone());
        this.chartView.render(new ChartView.ChartRenderer[]{this.chartRenderer});
    }

    protected void notifyParentDialog() {
        // Does nothing unless the parent is an EntrustDetailDialogFragment. The runnable reads
        // chartData when it runs, not when it is posted.
        if (getParentFragment() != null && (getParentFragment() instanceof EntrustDetailDialogFragment)) {
            final EntrustDetailDialogFragment dialog = (EntrustDetailDialogFragment) getParentFragment();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.updateQuote(AbsEntrustChartFragment.this.chartData.currentVolume, AbsEntrustChartFragment.this.chartData.entrustId);
                }
            });
        }
    }

    private class EntrustBarRenderer extends ChartView.ChartRenderer {
        private List<EntrustItem> items;

        @Override
        public void draw(Canvas canvas) {
            // Fills the whole view with the background colour before drawing cells over it.
            AbsEntrustChartFragment.this.paint.reset();
            AbsEntrustChartFragment.this.paint.setAntiAlias(true);
            AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_4));
            canvas.drawRect(0.0f, 0.0f, AbsEntrustChartFragment.this.chartView.getWidth(), AbsEntrustChartFragment.this.chartView.getHeight(), AbsEntrustChartFragment.this.paint);
            drawBars(canvas);
        }

        private void drawBars(Canvas canvas) {
            AbsEntrustChartFragment.this.paint.setTextSize(AbsEntrustChartFragment.this.textSize);
            AbsEntrustChartFragment.this.paint.setTextAlign(Paint.Align.CENTER);
            Rect rect = new Rect();
            // Integer division; for example, a width of 1080 gives cells 180 pixels wide.
            int cellWidth = canvas.getWidth() / 6;
            if (this.items.size() > 0) {
                // When the first item has a positive count, that item fills two cells (its count,
                // then its volume), and every later item moves one cell to the right.
                boolean isFormatV = this.items.get(0).count > 0;
                // Starts one row above the first hidden row. With a row height of 60 and an offset
                // of −250: 250 / 60 truncates to 4, minus 1 gives 3, times 6 gives index 18. The
                // max with 0 covers offsets near the top.
                int firstIndex = Math.max(0, (((int) Math.abs(AbsEntrustChartFragment.this.scrollOffset / AbsEntrustChartFragment.this.rowHeight)) - 1) * 6);
                // At most 66 items, or 11 rows, are drawn per frame, capped at the list size.
                int lastIndex = Math.min(firstIndex + 66, this.items.size());
                int i = firstIndex;
                while (i < lastIndex) {
                    int index;
                    int row = i / 6;
                    int col = i % 6;
                    EntrustItem item = this.items.get(i);
                    if (isFormatV) {
                        if (i == 0) {
                            // The first cell sits in row 0 at the scrolled offset, with 2 pixels
                            // of side margin.
                            rect.set(2, (int) AbsEntrustChartFragment.this.scrollOffset, cellWidth - 2, ((int) AbsEntrustChartFragment.this.scrollOffset) + AbsEntrustChartFragment.this.rowHeight);
                            AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
                            AbsEntrustChartFragment.this.paint.setStyle(Paint.Style.FILL);
                            ChartView.drawText(canvas, rect, item.count + "", AbsEntrustChartFragment.this.paint, 0, 0, 0.0f);
                            rect.offset(cellWidth, 0);
                            // Big orders and ordinary orders get separate colour pairs, and the
                            // side selects within each pair: one colour for SELL, the other for
                            // every other value.
                            if (item.bigFlag == BigFlag.YES) {
                                AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(AbsEntrustChartFragment.this.buySellFlag == BuySellFlag.SELL ? R.color.color_3074c2 : R.color.color_ea5504));
                            } else {
                                AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(AbsEntrustChartFragment.this.buySellFlag == BuySellFlag.SELL ? R.color.em_skin_color_19 : R.color.em_skin_color_20));
                            }
                            ChartView.drawText(canvas, rect, item.volume + "", AbsEntrustChartFragment.this.paint, 0, 0, 0.0f);
                            AbsEntrustChartFragment.this.paint.setStyle(Paint.Style.STROKE);
                            if (item.highlighted) {
                                AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_28));
                                // A highlight is a stroked frame inset 6 pixels inside the cell.
                                rect.set(rect.left + 6, rect.top + 6, rect.right - 6, rect.bottom - 6);
                                canvas.drawRect(rect, AbsEntrustChartFragment.this.paint);
                            }
                            AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_32));
                            // Frames the count and volume cells together, from x 4 to the current
                            // rect's right edge.
                            rect.set(4, ((int) AbsEntrustChartFragment.this.scrollOffset) + 4, rect.right - 2, rect.bottom - 2);
                            canvas.drawRect(rect, AbsEntrustChartFragment.this.paint);
                            i++;
                            continue;
                        } else {
                            // Shifts the item one cell to the right; for example, i = 5 becomes
                            // index 6, which is row 1, column 0.
                            index = i + 1;
                            row = index / 6;
                            col = index % 6;
                        }
                    }
                    if (item.bigFlag == BigFlag.YES) {
                        AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(AbsEntrustChartFragment.this.buySellFlag == BuySellFlag.SELL ? R.color.color_3074c2 : R.color.color_ea5504));
                    } else {
                        AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(AbsEntrustChartFragment.this.buySellFlag == BuySellFlag.SELL ? R.color.em_skin_color_19 : R.color.em_skin_color_20));
                    }
                    AbsEntrustChartFragment.this.paint.setStyle(Paint.Style.FILL);
                    // The cell's x comes from its column with 2-pixel margins, and its y from its
                    // row times the row height plus scrollOffset.
                    rect.set((col * cellWidth) + 2, (AbsEntrustChartFragment.this.rowHeight * row) + ((int) AbsEntrustChartFragment.this.scrollOffset), ((col + 1) * cellWidth) - 2, (AbsEntrustChartFragment.this.rowHeight * (row + 1)) + ((int) AbsEntrustChartFragment.this.scrollOffset));
                    ChartView.drawText(canvas, rect, item.volume + "", AbsEntrustChartFragment.this.paint, 0, 0, 0.0f);
                    if (item.highlighted) {
                        AbsEntrustChartFragment.this.paint.setStyle(Paint.Style.STROKE);
                        AbsEntrustChartFragment.this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_28));
                        rect.set(rect.left + 6, rect.top + 6, rect.right - 6, rect.bottom - 6);
                        canvas.drawRect(rect, AbsEntrustChartFragment.this.paint);
                    }
                    i++;
                }
            }
        }

        void setItems(List<EntrustItem> items) {
            this.items = items;
        }
    }
}
