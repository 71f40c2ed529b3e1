/*
 * Draws a 32 dp band in the theme's background colour above the first adapter row, with the
 * article count at the left and the read count right-aligned. getItemOffsets opens the gap only
 * for position 0, and onDraw paints into it only while that row is laid out, so the band scrolls
 * away with the row. The setters turn null into empty text, which is used at the next draw.
 */
package com.elveza.android.news.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.news.R;

import skin.lib.SkinManager;

/**
 * The CFH article list's header line above the first row: the author's article count on the left,
 * the articles' total read count on the right.
 */
public class CFHDecoration extends RecyclerView.ItemDecoration {

    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String readCount = "";
    private String articleCount = "";

    public CFHDecoration() {
        // The colours are read from the current skin once, at construction; a later theme change
        // does not reach them.
        background.setColor(SkinManager.getSkinTheme().getColor(R.color.color_f7f8fa));
        text.setColor(SkinManager.getSkinTheme().getColor(R.color.news_read_text));
    }

    public void setArticleCount(String articleCount) {
        this.articleCount = articleCount == null ? "" : articleCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount == null ? "" : readCount;
    }

    private int height(RecyclerView parent) {
        // 32 dp in pixels; the cast truncates, so density 2 gives 64 and density 1.5 gives 48.
        return (int) (32 * parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? height(parent) : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                float density = parent.getResources().getDisplayMetrics().density;
                int top = child.getTop() - height(parent);
                c.drawRect(0, top, parent.getWidth(), child.getTop(), background);
                text.setTextSize(12 * density);
                // Ascent is negative, so subtracting half of descent plus ascent puts the baseline
                // below the band's middle by half the text height, which centres the text
                // vertically.
                float baseline = top + height(parent) / 2f - (text.descent() + text.ascent()) / 2;
                c.drawText(articleCount, 12 * density, baseline, text);
                // Right-aligns the read count: it starts its own measured width in from a 12 dp
                // right margin.
                c.drawText(readCount, parent.getWidth() - 12 * density - text.measureText(readCount), baseline, text);
            }
        }
    }
}
