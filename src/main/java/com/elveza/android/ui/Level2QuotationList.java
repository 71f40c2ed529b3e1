/*
 * Shows an order book as a pull-to-refresh list: row 0 holds buy and sell totals and each later
 * row is one numbered buy/sell level. The adapter's item list holds only a window of levels, and
 * visiblePosition tells it which list row the first level in that window belongs to. When
 * scrolling settles and a listener is registered, the list stores the row just above the first
 * visible one in requestPosition and then notifies the listener, so the caller can fetch the
 * levels for that range. The caller must update visiblePosition to match the new window before the
 * list redraws, or level rows are drawn against the wrong positions.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.berlin.AppSession;
import com.elveza.android.stock.R;
import com.elveza.android.ui.pullablelist.NewsPullToRefreshListView_circle;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;

public class Level2QuotationList extends NewsPullToRefreshListView_circle {

    private Stock stock;

    /**
     * Set on each settle to the first visible row minus one, with a floor of 0. For example, first
     * visible row 12 gives 11, and first visible row 0 gives 0.
     */
    private int requestPosition = 0;
    /**
     * The list row of the first level in the adapter's items (items index 1). getItem treats any
     * value below 1 as 1.
     */
    private int visiblePosition = 0;
    private Context context;

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    /**
     * While this is null, an idle scroll neither updates requestPosition nor notifies anyone.
     */
    private OnScrollStateListener scrollListener;

    public int getRequestPosition() {
        return requestPosition;
    }

    public void setRequestPosition(int requestPosition) {
        this.requestPosition = requestPosition;
    }

    public int getVisiblePosition() {
        return visiblePosition;
    }

    public void setVisiblePosition(int visiblePosition) {
        this.visiblePosition = visiblePosition;
    }

    public Level2QuotationList(Context context) {
        super(context);
        this.context = context;
    }

    public Level2QuotationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnLevel2QuotationListScrollListener(OnScrollStateListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Called on each change into the idle scroll state, after requestPosition has been updated, so
     * the handler can read it with getRequestPosition.
     */
    public interface OnScrollStateListener {
        public void onScrollStop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        Log.i("Level2QuotationList", "onScrollStateChanged: " + scrollState);

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (scrollListener != null) {
                // Updated only inside the null check and before the callback, so the listener
                // always sees the position for the scroll that just ended.
                requestPosition = Math.max(0, getFirstVisiblePosition() - 1);
                scrollListener.onScrollStop();
            }
        }
    }

    public class QuotationAdapter extends BaseAdapter {

        /**
         * Index 0 is the totals item and indexes 1 and up are consecutive levels. An empty list
         * means no data has arrived yet.
         */
        private ArrayList<Level2QuotationItem> items;

        private LayoutInflater inflater;

        public QuotationAdapter(LayoutInflater inflater, ArrayList<Level2QuotationItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            if (items.size() == 0) {
                // With no data, rows 1 to 50 are drawn as placeholders labelled 买1 to 买50 and 卖1
                // to 卖50.
                return 51;// 默认50档，另加一行总数
            }
            // The row count comes from the totals item: the larger of its buy and sell level
            // counts, plus one for the totals row. For example, buy 120 and sell 80 gives 121,
            // while 600 levels is capped to 501.
            int listPosition = Math.max(items.get(0).getBuyCount(), items.get(0).getSellCount());
            return Math.min(listPosition + 1, 501);// 最多500档，另加一行总数
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (items.size() > 0) {
                // Example: with visiblePosition 20 and 11 items (totals plus 10 levels), rows 20
                // to 29 map to items 1 to 10, so row 25 gives items.get(6). A visiblePosition of 0
                // or 1 maps row n straight to items.get(n).
                int offset = Math.max(visiblePosition, 1);//防止visibleposition等于0拉回或拉出时出现索引不准
                if (position == 0) {//总量项
                    item = items.get(0);
                } else if (position >= offset && position < items.size() + offset - 1) {// 按可见位置偏移取档位数据
                    item = items.get(position - offset + 1);
                } else {
                    // Rows outside the window return null, as every row does while items is empty,
                    // so getView draws them as placeholders.
                    return null;
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // data is null for rows outside the fetched window. Each row is inflated fresh from
            // the layout that matches its kind.
            Level2QuotationItem data = (Level2QuotationItem) getItem(position);
            if (position == 0) {
                convertView = inflater.inflate(R.layout.level2_quotation_item_title, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.level2_quotation_item, parent, false);
            }

            TextView buyPNo = (TextView) convertView.findViewById(R.id.buy_no);
            TextView buyPPrice = (TextView) convertView.findViewById(R.id.buy_price);
            TextView buyPVolume = (TextView) convertView.findViewById(R.id.buy_volume);

            TextView sellPNo = (TextView) convertView.findViewById(R.id.sell_no);
            TextView sellPPrice = (TextView) convertView.findViewById(R.id.sell_price);
            TextView sellPVolume = (TextView) convertView.findViewById(R.id.sell_volume);

            // Computed for six columns across the portrait screen width and applied as right
            // padding to the volume cells only.
            float textSpace = computeTextPadding(6, this.getTextSize());

            if (position == 0) {
                buyPNo.setText("总买：");
                sellPNo.setText("总卖：");
                if (data != null) {
                    buyPVolume.setText(data.getBuyVolume());
                    sellPVolume.setText(data.getSellVolume());
                } else {
                    // Totals row before any data arrives.
                    buyPVolume.setText("－");
                    sellPVolume.setText("－");
                }
            } else if (position > 0 && data != null) {
                buyPNo.setText(data.getBuyNo());
                buyPPrice.setText(data.getBuyPrice());
                buyPPrice.setTextColor(data.getBuyPriceColor());
                buyPVolume.setText(data.getBuyVolume());
                applyRightPadding(textSpace, buyPVolume);
                sellPNo.setText(data.getSellNo());
                sellPPrice.setText(data.getSellPrice());
                sellPPrice.setTextColor(data.getSellPriceColor());
                sellPVolume.setText(data.getSellVolume());
                applyRightPadding(textSpace, sellPVolume);
            } else {
                buyPNo.setText("买" + position);
                buyPPrice.setText("－");
                buyPPrice.setTextColor(ColorUtil.getColor(R.color.em_skin_color_12));
                buyPVolume.setText("－");
                applyRightPadding(textSpace, buyPVolume);
                sellPNo.setText("卖" + position);
                sellPPrice.setText("－");
                sellPPrice.setTextColor(ColorUtil.getColor(R.color.em_skin_color_12));
                sellPVolume.setText("－");
                applyRightPadding(textSpace, sellPVolume);
            }

            if (this.getTextSize() > 0) {
                buyPVolume.setTextSize(this.getTextSize());
                sellPVolume.setTextSize(this.getTextSize());
                // Prices longer than six characters, e.g. "1234.567", drop to size 13 to fit the
                // column. Every other price cell, including the totals row, uses getTextSize().
                if (position > 0 && data != null && data.getBuyPrice().length() > 6) {
                    buyPPrice.setTextSize(13);
                } else {
                    buyPPrice.setTextSize(this.getTextSize());
                }

                if (position > 0 && data != null && data.getSellPrice().length() > 6) {
                    sellPPrice.setTextSize(13);
                } else {
                    sellPPrice.setTextSize(this.getTextSize());
                }
            }
            return convertView;
        }

        /**
         * Replaces the left, top and bottom padding with 0. The float is cut toward zero, so 30.7
         * becomes 30.
         */
        protected void applyRightPadding(float marginSpaceRight, TextView textView) {
            textView.setPadding(0, 0, (int) marginSpaceRight, 0);
        }

        /**
         * A single size shared by padding measurement and every volume and short-price cell, so
         * changing it moves both.
         */
        public float getTextSize() {
            return 14;
        }

        /**
         * Returns a quarter of the space left in one column after an eight-digit sample.
         * AppSession.portraitScreenWidth / splitCount uses integer division. For example, 1080 / 6 = 180,
         * and with a 60 px sample (180 - 60) / 4 = 30. The result is negative when the column is
         * narrower than the sample.
         */
        private float computeTextPadding(int splitCount, float textSize) {
            // A new Paint is built on each call, so the measurement does not depend on any row's
            // TextView settings.
            Paint paint = new Paint();
            paint.setTextSize(textSize);

            float visibleTextWidth = paint.measureText("88888888");

            float marginSpaceRight = (AppSession.portraitScreenWidth / splitCount - visibleTextWidth) / 4;
            return marginSpaceRight;
        }

    }
}
