package com.elveza.android.gubainfo.ui.quicklySelectBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A to Z (and #) bar beside a list of users: touching a letter scrolls the list to its first
 * user (through the list adapter's {@link SectionIndexer}) and shows the letter big in the
 * hint view while the finger is down.
 */
public class SideBarSearch extends View {

    public static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView hint;
    private int chosen = -1;

    public SideBarSearch(Context context) {
        this(context, null);
    }

    public SideBarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The view showing the touched letter (shown while touching, hidden after). */
    public void setTextView(TextView hint) {
        this.hint = hint;
    }

    private int letterAt(float y) {
        int index = (int) (y / getHeight() * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                choose(letterAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (hint != null) {
                    hint.setVisibility(INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Scrolls to the first user of the letter at the index, if there is one. */
    void choose(int index) {
        if (index == chosen) {
            return;
        }
        chosen = index;
        char letter = LETTERS[index];
        if (hint != null) {
            hint.setText(String.valueOf(letter));
            hint.setVisibility(VISIBLE);
        }
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            if (position >= 0) {
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0xE5, 0x42, 0x3C) : Color.GRAY);
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }
}
