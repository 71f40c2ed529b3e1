/*
 * Creates one image view per URL and loads each through BitmapUtils with a default picture.
 * onMeasure and onLayout both use cellSize on the current child count, so the two steps agree.
 * Each tap reports the picture's index to whatever listener is set at that time.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.BitmapUtils;

/**
 * Up to nine pictures of a post in a grid of three columns of square cells; a single picture
 * takes two cells' width. A tap on a picture gives its index.
 */
public class NineGridLayout extends ViewGroup {

    public interface OnItemClickListerner {
        void onItemClick(View v, int position);
    }

    private static final int MAX = 9;
    private final int gap;
    private OnItemClickListerner listener;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels; at density 2 the gap is 8.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListerner(OnItemClickListerner listener) {
        this.listener = listener;
    }

    public void setImages(String[] urls) {
        removeAllViews();
        // Null gives no pictures, and more than nine keep only the first nine.
        int count = Math.min(urls == null ? 0 : urls.length, MAX);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapUtils.displayImage(urls[i], image, R.drawable.guba_image_default);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, index);
                    }
                }
            });
            addView(image);
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // With gap 8 and width 308, several pictures get cells of (308 - 16) / 3 = 97, and a
        // single one gets (308 - 8) * 2 / 3 = 200.
        return getChildCount() == 1 ? (width - gap) * 2 / 3 : (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Rows round up: four pictures give 2 rows, so the height is 2 * 97 + 8 = 202; no pictures
        // give height 0.
        int rows = (count + 2) / 3;
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Index 4 lands in column 1, row 1, at left and top 97 + 8 = 105.
            int left = (i % 3) * (cell + gap);
            int top = (i / 3) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
