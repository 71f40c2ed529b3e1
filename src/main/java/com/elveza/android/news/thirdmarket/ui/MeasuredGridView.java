/*
 * Reports the height of all of its rows instead of scrolling, by measuring its height against a
 * very large AT_MOST limit while the width spec passes through unchanged.
 */
package com.elveza.android.news.thirdmarket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasuredGridView extends GridView {

    public MeasuredGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredGridView(final Context context) {
        super(context);
    }

    public MeasuredGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 以最大的AT_MOST高度测量，使GridView展开显示全部内容。
     *
     * @param widthMeasureSpec  the width of GridView in layout
     * @param heightMeasureSpec the height of GridView in layout
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // AT_MOST with this large bound lets GridView take as much height as its rows need, so
        // every row is laid out.
        final int expandSpec = MeasureSpec.makeMeasureSpec(0x1fffffff,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
