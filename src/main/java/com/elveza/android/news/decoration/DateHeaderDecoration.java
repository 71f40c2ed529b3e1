/*
 * Opens a 28 dp gap above each row that starts a date group, then paints the headers over the
 * list. A pinned header for the first visible row is painted last. The provider gives the text for
 * each adapter position, and measure runs before both offsets and drawing, so the sizes follow the
 * current density. updateSkin is not run on a theme change by itself; the owner must call it.
 */
package com.elveza.android.news.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.news.R;

import skin.lib.SkinManager;

/**
 * Date headers in a list: a row whose date differs from the row before gets a header with the
 * date above it, and the date of the topmost row stays pinned at the top while it scrolls.
 */
public class DateHeaderDecoration extends RecyclerView.ItemDecoration {

    /** The date of a row, or null for none. */
    public interface DateHeaderProvider {
        String getHeaderText(int position);
    }

    private final DateHeaderProvider provider;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight;

    public DateHeaderDecoration(DateHeaderProvider provider) {
        this.provider = provider;
        updateSkin();
    }

    /** Takes the current theme's colours. */
    public void updateSkin() {
        background.setColor(SkinManager.getSkinTheme().getColor(R.color.color_f7f8fa));
        text.setColor(SkinManager.getSkinTheme().getColor(R.color.news_read_text));
    }

    /**
     * A row starts a group when its date is non-empty and it is either position 0 or its date
     * differs from that of the row before. Dates "A", "A", "B" give headers at 0 and 2 only; a row
     * with no date never gets one.
     */
    private boolean startsGroup(int position) {
        String header = provider.getHeaderText(position);
        if (TextUtils.isEmpty(header)) {
            return false;
        }
        return position == 0 || !header.equals(provider.getHeaderText(position - 1));
    }

    private void measure(RecyclerView parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        headerHeight = (int) (28 * density);
        text.setTextSize(12 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        measure(parent);
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, gets no gap.
        outRect.set(0, position != RecyclerView.NO_POSITION && startsGroup(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        measure(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                drawHeader(c, parent, child.getTop() - headerHeight, provider.getHeaderText(position));
            }
        }
        // The pinned header is drawn at y 0 over anything under it, using the first child's date.
        // It stays fixed and is not pushed up by the next group's header.
        if (parent.getChildCount() > 0) {
            int top = parent.getChildAdapterPosition(parent.getChildAt(0));
            String header = top == RecyclerView.NO_POSITION ? null : provider.getHeaderText(top);
            if (!TextUtils.isEmpty(header)) {
                drawHeader(c, parent, 0, header);
            }
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int top, String header) {
        c.drawRect(0, top, parent.getWidth(), top + headerHeight, background);
        float padding = 12 * parent.getResources().getDisplayMetrics().density;
        // Centres the text in the header the same way: top plus half the height, minus half of
        // descent plus ascent (a negative sum).
        c.drawText(header, padding, top + headerHeight / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
