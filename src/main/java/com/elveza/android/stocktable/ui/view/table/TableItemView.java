/*
 * Draws one table row made of cells: fixed cells at the left, and value cells to their right that
 * are clipped to the area past the fixed cells and shifted left by scrollOffset. setupLayout
 * rebuilds both cell lists and their positions, and it must run before getCell or getValueCell,
 * which index into those lists. Each cell draws itself with the row's shared Paint, after a
 * non-zero gradientColor has painted a band that fades from left to right. The row's height is the
 * itemHeight set by setupLayout, not the height of its content.
 */
package com.elveza.android.stocktable.ui.view.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情表的一行：左边固定的若干格（如市场标记、名称），右边的数值格可随表头横向滚动（偏移为 scrollOffset）。
 * 由 setupLayout 分格，格子自己画出文字、图片和背景。
 */
public class TableItemView extends View {

    /** 一个格子的排版：文字对齐和右边距。 */
    public static class CellStyle {
        public final Paint.Align align;
        public final int paddingRight;

        public CellStyle(Paint.Align align, int paddingRight) {
            this.align = align;
            this.paddingRight = paddingRight;
        }
    }

    public abstract static class Cell {
        /**
         * Extra space around content: added on the aligned side of a text, and after each text
         * label in a MultiLabelCell.
         */
        public int gap;
        /**
         * left and width are set by setupLayout in row coordinates; value cells are shifted by the
         * scroll translation only when drawn.
         */
        int left;
        int width;
        CellStyle style = new CellStyle(Paint.Align.RIGHT, 0);

        /**
         * A null style keeps the current one.
         */
        public void applyStyle(CellStyle style) {
            if (style != null) {
                this.style = style;
            }
        }

        abstract void draw(Canvas canvas, Paint paint, int height, Context context);
    }

    /** 一个文字，或一个图片，在所在行中依次排开。 */
    public static class Label {
        String text;
        int color;
        float size;
        /**
         * A drawable resource id, where 0 means no image; a label can hold both, and its text is
         * drawn before its image.
         */
        int imageRes;

        public void setText(String text, int color, float size) {
            this.text = text;
            this.color = color;
            this.size = size;
        }

        public void setImageResource(int imageRes) {
            this.imageRes = imageRes;
        }
    }

    public static class TextCell extends Cell {
        private final Label label = new Label();
        /**
         * 0 means no background behind the text.
         */
        private int backgroundColor;

        public void setText(String text, int color, float size) {
            label.setText(text, color, size);
        }

        public void setBackgroundColor(int color) {
            backgroundColor = color;
        }

        @Override
        void draw(Canvas canvas, Paint paint, int height, Context context) {
            // A null or empty text draws nothing, background included.
            if (label.text == null || label.text.length() == 0) {
                return;
            }
            paint.setTextSize(label.size);
            float textWidth = paint.measureText(label.text);
            float x;
            if (style.align == Paint.Align.LEFT) {
                x = left + gap;
            } else if (style.align == Paint.Align.CENTER) {
                x = left + (width - textWidth) / 2;
            } else {
                // RIGHT alignment, and any other than LEFT or CENTER, ends the text paddingRight
                // plus gap before the cell's right edge: a 100px cell at left 200 with padding 6,
                // gap 2 and a 40px text starts at 252.
                x = left + width - style.paddingRight - textWidth - gap;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // fm.top is negative, so this centres the top-to-bottom box vertically: with height
            // 96, top -30 and bottom 8, the baseline is (96 - 8 + 30) / 2 = 59.
            float baseline = (height - fm.bottom - fm.top) / 2;
            if (backgroundColor != 0) {
                paint.setColor(backgroundColor);
                // The background is a box padded by gap around the text's ascent-to-descent box.
                canvas.drawRect(x - gap, baseline + fm.ascent - gap, x + textWidth + gap, baseline + fm.descent + gap, paint);
            }
            paint.setColor(label.color);
            canvas.drawText(label.text, x, baseline, paint);
        }
    }

    /** 多行、每行若干 Label 的格子，如第一行名称、第二行代码和融资融券标记。 */
    public static class MultiLabelCell extends Cell {
        private final List<List<Label>> rows = new ArrayList<List<Label>>();
        private int rowCount = 1;

        /**
         * The labels of a row, created as needed: row is the row's index, count its number of
         * labels, rowCount the cell's number of rows.
         */
        public List<Label> getLabels(int row, int count, int rowCount) {
            // Every call resets rowCount, so the last call sets how many rows are drawn; rows and
            // labels already made are kept and reused, never removed.
            this.rowCount = Math.max(1, rowCount);
            while (rows.size() <= row) {
                rows.add(new ArrayList<Label>());
            }
            List<Label> labels = rows.get(row);
            while (labels.size() < count) {
                labels.add(new Label());
            }
            return labels;
        }

        @Override
        void draw(Canvas canvas, Paint paint, int height, Context context) {
            float rowHeight = height / (float) rowCount;
            // Each row gets an equal share of the height; rows past rowCount are kept but not
            // drawn.
            for (int r = 0; r < rows.size() && r < rowCount; r++) {
                float x = left + gap;
                for (Label label : rows.get(r)) {
                    Paint.FontMetrics fm;
                    if (label.text != null && label.text.length() > 0) {
                        paint.setTextSize(label.size);
                        fm = paint.getFontMetrics();
                        float baseline = rowHeight * r + (rowHeight - fm.bottom - fm.top) / 2;
                        paint.setColor(label.color);
                        canvas.drawText(label.text, x, baseline, paint);
                        // Each text moves x on by its width plus gap plus 4px, and each image by
                        // its width plus 4px.
                        x += paint.measureText(label.text) + gap + 4;
                    }
                    if (label.imageRes != 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), label.imageRes);
                        if (bitmap != null) {
                            float top = rowHeight * r + (rowHeight - bitmap.getHeight()) / 2;
                            canvas.drawBitmap(bitmap, x, top, paint);
                            x += bitmap.getWidth() + 4;
                        }
                    }
                }
            }
        }
    }

    private final List<Cell> fixedCells = new ArrayList<Cell>();
    private final List<Cell> valueCells = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fixedWidth;
    private int itemHeight;
    private int scrollOffset;
    private int gradientColor;

    public TableItemView(Context context) {
        super(context);
    }

    /**
     * Lays out the row: badgeCount cells sharing badgeWidth, nameCount multi-label cells sharing
     * nameWidth, then valueCount value cells sharing valuesWidth, each valuesWidth / visibleValues
     * wide when fitValues is set, else valuesWidth / valueCount.
     */
    public void setupLayout(int badgeWidth, int badgeCount, int nameWidth, int nameCount, int valuesWidth,
                            int valueCount, int visibleValues, boolean fitValues, int itemHeight) {
        fixedCells.clear();
        valueCells.clear();
        int x = 0;
        for (int i = 0; i < badgeCount; i++) {
            TextCell cell = new TextCell();
            cell.applyStyle(new CellStyle(Paint.Align.LEFT, 0));
            cell.left = x;
            // Integer division: a badgeWidth of 100 over 3 badges gives cells 33px wide and leaves
            // 1px unused.
            cell.width = badgeWidth / badgeCount;
            x += cell.width;
            fixedCells.add(cell);
        }
        for (int i = 0; i < nameCount; i++) {
            MultiLabelCell cell = new MultiLabelCell();
            cell.left = x;
            cell.width = nameWidth / nameCount;
            x += cell.width;
            fixedCells.add(cell);
        }
        fixedWidth = x;
        // With fitValues and visibleValues 4, a valuesWidth of 400 gives 100px columns, so 6 value
        // cells run 600px and the rest are reached by scrolling; without fitValues, all the
        // columns share the 400px. A valueCount of 0 skips the division.
        int columnWidth = valueCount == 0 ? 0 : valuesWidth / (fitValues && visibleValues > 0 ? visibleValues : valueCount);
        for (int i = 0; i < valueCount; i++) {
            TextCell cell = new TextCell();
            cell.left = x + i * columnWidth;
            cell.width = columnWidth;
            valueCells.add(cell);
        }
        this.itemHeight = itemHeight;
        // requestLayout makes onMeasure run again and pick up the new itemHeight.
        requestLayout();
    }

    public Cell getCell(int index) {
        return fixedCells.get(index);
    }

    public Cell getValueCell(int index) {
        return valueCells.get(index);
    }

    public int getValueCellCount() {
        return valueCells.size();
    }

    public void setScrollOffset(int offset) {
        // Redraws only when the offset changes, since every getView passes the offset again.
        if (offset != scrollOffset) {
            scrollOffset = offset;
            invalidate();
        }
    }

    /**
     * A non-zero colour paints the row with a fading band, as when its price has just changed.
     */
    public void setLinearGradientColor(int color) {
        gradientColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always itemHeight, whatever the spec says, so it is 0 until setupLayout
        // runs.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (gradientColor != 0) {
            // The band runs from gradientColor at the left to the same colour with zero alpha at
            // the right.
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, gradientColor, gradientColor & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), height, paint);
            paint.setShader(null);
        }
        // The clip keeps scrolled value cells from drawing over the fixed cells; restore undoes
        // the clip and the translation before the fixed cells are drawn on top.
        canvas.save();
        canvas.clipRect(fixedWidth, 0, getWidth(), height);
        canvas.translate(-scrollOffset, 0);
        for (Cell cell : valueCells) {
            cell.draw(canvas, paint, height, getContext());
        }
        canvas.restore();
        for (Cell cell : fixedCells) {
            cell.draw(canvas, paint, height, getContext());
        }
    }
}
