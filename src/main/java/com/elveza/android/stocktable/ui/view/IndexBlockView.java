/*
 * Splits its width evenly among the DataBundles given to setData and draws each bundle as a block:
 * by default three centred lines, or one vertically centred text when DRAW_TYPE is ONE_LINE. Every
 * text, colour and size is read from the bundle by a ContextKey, with a fixed fallback colour and
 * sp-based fallback sizes when a key is absent. On ACTION_DOWN the touch's x picks the pressed
 * block, which is then filled with its HIGHLIGHT_COLOR, and ACTION_CANCEL marks the press as
 * consumed; clearPressedState resets both. The NAME_, PRICE_, CHANGE_ and RATE_ keys are the same
 * objects as the LINE keys, so either name reaches the same entry.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;

/**
 * Quote blocks side by side, one for each bundle of setData: three lines (name; price and change;
 * change rate, with an up or down arrow) or a single line of text. A tap tells which block was
 * pressed (getWhichBlockPressedIndex) before the click listener runs.
 */
public class IndexBlockView extends View {

    public enum DrawType { THREE_LINE, ONE_LINE }

    public static final ContextKey<DrawType> DRAW_TYPE = new ContextKey<>("DRAW_TYPE");
    public static final ContextKey<Integer> HIGHLIGHT_COLOR = new ContextKey<>("HIGHLIGHT_COLOR");
    public static final ContextKey<String> LINE1_TEXT = new ContextKey<>("LINE1_TEXT");
    public static final ContextKey<Integer> LINE1_COLOR = new ContextKey<>("LINE1_COLOR");
    public static final ContextKey<Integer> LINE1_SIZE = new ContextKey<>("LINE1_SIZE");
    public static final ContextKey<String> LINE2_LEFT_TEXT = new ContextKey<>("LINE2_LEFT_TEXT");
    public static final ContextKey<Integer> LINE2_LEFT_COLOR = new ContextKey<>("LINE2_LEFT_COLOR");
    public static final ContextKey<Integer> LINE2_LEFT_SIZE = new ContextKey<>("LINE2_LEFT_SIZE");
    public static final ContextKey<String> LINE2_RIGHT_TEXT = new ContextKey<>("LINE2_RIGHT_TEXT");
    public static final ContextKey<Integer> LINE2_RIGHT_COLOR = new ContextKey<>("LINE2_RIGHT_COLOR");
    public static final ContextKey<Integer> LINE2_RIGHT_SIZE = new ContextKey<>("LINE2_RIGHT_SIZE");
    public static final ContextKey<String> LINE3_TEXT = new ContextKey<>("LINE3_TEXT");
    public static final ContextKey<Integer> LINE3_COLOR = new ContextKey<>("LINE3_COLOR");
    public static final ContextKey<Integer> LINE3_SIZE = new ContextKey<>("LINE3_SIZE");
    public static final ContextKey<String> NAME_TEXT = LINE1_TEXT;
    public static final ContextKey<Integer> NAME_COLOR = LINE1_COLOR;
    public static final ContextKey<Integer> NAME_SIZE = LINE1_SIZE;
    public static final ContextKey<String> PRICE_TEXT = LINE2_LEFT_TEXT;
    public static final ContextKey<Integer> PRICE_COLOR = LINE2_LEFT_COLOR;
    public static final ContextKey<Integer> PRICE_SIZE = LINE2_LEFT_SIZE;
    public static final ContextKey<String> CHANGE_TEXT = LINE2_RIGHT_TEXT;
    public static final ContextKey<Integer> CHANGE_COLOR = LINE2_RIGHT_COLOR;
    public static final ContextKey<Integer> CHANGE_SIZE = LINE2_RIGHT_SIZE;
    public static final ContextKey<String> RATE_TEXT = LINE3_TEXT;
    public static final ContextKey<Integer> RATE_COLOR = LINE3_COLOR;
    public static final ContextKey<Integer> RATE_SIZE = LINE3_SIZE;
    public static final ContextKey<String> SINGLE_TEXT = new ContextKey<>("SINGLE_TEXT");
    public static final ContextKey<Integer> SINGLE_COLOR = new ContextKey<>("SINGLE_COLOR");
    public static final ContextKey<Integer> SINGLE_SIZE = new ContextKey<>("SINGLE_SIZE");
    /** The drawable resource of the up or down arrow. */
    public static final ContextKey<Integer> ARROW_RES = new ContextKey<>("ARROW_RES");
    /**
     * The same instance as ARROW_RES.
     */
    public static final ContextKey<Integer> ARROW_DRAWABLE = ARROW_RES;

    /**
     * One bundle per block, so the array's length sets the block count; a null entry leaves its
     * block blank.
     */
    private DataBundle[] data;
    private boolean arrowShow = true;
    /**
     * The index of the block under the last ACTION_DOWN, or -1 when there is none or after
     * clearPressedState.
     */
    private int pressedIndex = -1;
    private boolean pressConsumed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBlockView(Context context) {
        this(context, null);
    }

    public IndexBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public DataBundle[] getMapDatas() {
        return data;
    }

    /**
     * postInvalidate queues the redraw, so this can be called off the UI thread.
     */
    public void setData(DataBundle[] data) {
        this.data = data;
        postInvalidate();
    }

    public void setArrowShow(boolean show) {
        arrowShow = show;
        postInvalidate();
    }

    public int getWhichBlockPressedIndex() {
        return pressedIndex;
    }

    /** True when the press was taken by something else, such as a drag, and is no tap. */
    public boolean isPressConsumed() {
        return pressConsumed;
    }

    public void clearPressedState() {
        pressedIndex = -1;
        pressConsumed = false;
        invalidate();
    }

    private int count() {
        return data == null ? 0 : data.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressConsumed = false;
                // Scales x to a block index: with 3 blocks on a 300px view, a touch at x=250 gives
                // 250 * 3 / 300 = 2. Math.max keeps the divisor at least 1 before the view has a
                // width.
                pressedIndex = count() == 0 ? -1 : (int) (event.getX() * count() / Math.max(1, getWidth()));
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel, as when a parent takes the gesture, marks the press as no tap;
                // pressedIndex stays until clearPressedState.
                pressConsumed = true;
                break;
        }
        // The superclass turns the gesture into a click, so the click listener can read the
        // pressedIndex that was set on the down event.
        return super.onTouchEvent(event);
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three text heights (14, 18 and 12 sp) plus four 8sp gaps, matching the fallback sizes
        // and the line gap that onDraw uses.
        int height = (int) (sp(14) + sp(18) + sp(12) + sp(8) * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Returns the bundle's value for key, or fallback when that value is null.
     */
    private static <T> T or(DataBundle bundle, ContextKey<T> key, T fallback) {
        T value = bundle.get(key);
        return value != null ? value : fallback;
    }

    /**
     * A null text draws nothing; size is in pixels.
     */
    private void text(Canvas canvas, String text, float x, float baseline, int color, float size) {
        if (text == null) {
            return;
        }
        paint.setColor(color);
        paint.setTextSize(size);
        canvas.drawText(text, x, baseline, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) {
            return;
        }
        // The block width is a float, so with 3 blocks on 1000px each block is 333.33px wide and
        // the last one ends exactly at the right edge.
        float width = getWidth() / (float) n;
        int defaultColor = 0xFF333333;
        for (int i = 0; i < n; i++) {
            DataBundle block = data[i];
            if (block == null) {
                continue;
            }
            float left = i * width;
            float x = left + width / 2;
            Integer highlight = block.get(HIGHLIGHT_COLOR);
            // The highlight fills the whole block only while it is the pressed one and has a
            // HIGHLIGHT_COLOR.
            if (i == pressedIndex && highlight != null) {
                paint.setColor(highlight);
                canvas.drawRect(left, 0, left + width, getHeight(), paint);
            }
            if (or(block, DRAW_TYPE, DrawType.THREE_LINE) == DrawType.ONE_LINE) {
                // The baseline sits 6sp below the vertical centre; the fallback size is 16sp.
                text(canvas, block.get(SINGLE_TEXT), x, getHeight() / 2f + sp(6),
                        or(block, SINGLE_COLOR, defaultColor), or(block, SINGLE_SIZE, (int) sp(16)));
                continue;
            }
            // Same stacking as onMeasure: each baseline is the previous one plus an 8sp gap plus
            // the next line's size, giving 22sp, 48sp and 68sp.
            float line = sp(8);
            float y = line + sp(14);
            text(canvas, block.get(LINE1_TEXT), x, y, or(block, LINE1_COLOR, defaultColor), or(block, LINE1_SIZE, (int) sp(14)));
            y += line + sp(18);
            text(canvas, block.get(LINE2_LEFT_TEXT), x, y, or(block, LINE2_LEFT_COLOR, defaultColor), or(block, LINE2_LEFT_SIZE, (int) sp(18)));
            Integer arrow = block.get(ARROW_RES);
            // An arrow is drawn only when arrows are shown and the bundle holds a non-zero
            // resource id.
            if (arrowShow && arrow != null && arrow != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), arrow);
                if (bitmap != null) {
                    // Sets the paint to the price's size so that measureText gives the price's
                    // width; the arrow starts 4px right of the centred price and its bottom rests
                    // on the price baseline.
                    paint.setTextSize(or(block, LINE2_LEFT_SIZE, (int) sp(18)));
                    float right = x + paint.measureText(String.valueOf(block.get(LINE2_LEFT_TEXT))) / 2 + 4;
                    canvas.drawBitmap(bitmap, right, y - bitmap.getHeight(), paint);
                }
            }
            // Line three holds the change and the rate texts as one centred pair.
            y += line + sp(12);
            String change = block.get(LINE2_RIGHT_TEXT);
            String rate = block.get(LINE3_TEXT);
            // Both widths are measured at LINE3_SIZE, the rate's size.
            paint.setTextSize(or(block, LINE3_SIZE, (int) sp(12)));
            float gap = sp(6);
            float changeWidth = change == null ? 0 : paint.measureText(change);
            float rateWidth = rate == null ? 0 : paint.measureText(rate);
            // Centres the pair plus a 6sp gap on x: with a 40px change, a 12px gap, a 60px rate
            // and x=100, start is 44, the change centres at 64 and the rate at 126.
            float start = x - (changeWidth + gap + rateWidth) / 2;
            text(canvas, change, start + changeWidth / 2, y, or(block, LINE2_RIGHT_COLOR, defaultColor), or(block, LINE2_RIGHT_SIZE, (int) sp(12)));
            text(canvas, rate, start + changeWidth + gap + rateWidth / 2, y, or(block, LINE3_COLOR, defaultColor), or(block, LINE3_SIZE, (int) sp(12)));
        }
    }
}
