/*
 * Fills a vertical list of rows from the ENTRIES of a reply bundle, one row per level. Each row
 * holds a label, the price and the volume. updateData clears the old rows, splits the entries by
 * SIDE into asks and bids, and takes the first bid's price as the base. addRow colours each price
 * against that base, and decimals picks how many places to show from the held stock.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.sdk.net.socket.protocol.p5071.Protocol5071Request;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The order book of a stock: the ask levels from the highest down, then the bid levels from the
 * best down, each with its price and volume; a price above the best bid's is red, below it green.
 */
public class PanKouDialogView extends LinearLayout {

    private final Stock stock;

    public PanKouDialogView(Context context, Stock stock) {
        super(context);
        this.stock = stock;
        setOrientation(VERTICAL);
    }

    /** Shows the levels of a 5071 or 5511 reply (their lists have the same rows). */
    public void updateData(DataBundle data) {
        removeAllViews();
        // removeAllViews has already run, so null data or a missing list leaves the view empty.
        DataBundle[] entries = data == null ? null : data.get(Protocol5071Request.ENTRIES);
        if (entries == null) {
            return;
        }
        List<DataBundle> asks = new ArrayList<>();
        List<DataBundle> bids = new ArrayList<>();
        // Only SIDE equal to 1 counts as a bid; any other value, or none, is put with the asks.
        for (DataBundle entry : entries) {
            (Integer.valueOf(1).equals(entry.get(Protocol5071Request.SIDE)) ? bids : asks).add(entry);
        }
        // With no bids the base is 0, so every positive price gets the colour for above the base.
        long base = bids.isEmpty() ? 0 : price(bids.get(0));
        // The asks are added in reverse, so with 3 asks the rows read 卖3, 卖2, 卖1 and then 买1
        // onward.
        for (int i = asks.size() - 1; i >= 0; i--) {
            addRow("卖" + (i + 1), asks.get(i), base);
        }
        for (int i = 0; i < bids.size(); i++) {
            addRow("买" + (i + 1), bids.get(i), base);
        }
    }

    private int decimals() {
        // Three decimal places when isGangGu is true or the code needs an extra decimal; otherwise
        // two.
        return stock.isGangGu() || StockCodeUtil.needsExtraDecimal(stock.getStockNum()) ? 3 : 2;
    }

    private void addRow(String label, DataBundle entry, long base) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        long price = price(entry);
        // em_skin_color_20 when the price is above the base, em_skin_color_19 when below, and
        // em_skin_color_17 when equal.
        int color = ColorUtil.getColor(price > base ? R.color.em_skin_color_20
                : price < base ? R.color.em_skin_color_19 : R.color.em_skin_color_17);
        row.addView(cell(label, ColorUtil.getColor(R.color.em_skin_color_16_1)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(cell(DataDefaults.formatPrice(price, decimals()), color), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(cell(DataDefaults.formatVolume(number(entry.get(Protocol5071Request.VOLUME))), ColorUtil.getColor(R.color.em_skin_color_17)),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
    }

    private static long price(DataBundle entry) {
        return number(entry.get(Protocol5071Request.PRICE));
    }

    /**
     * A missing price or volume counts as 0 and is formatted like any other value.
     */
    private static long number(Long value) {
        return value == null ? 0 : value;
    }

    private TextView cell(String text, int color) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(color);
        cell.setTextSize(14);
        cell.setGravity(Gravity.CENTER);
        // These paddings are in pixels, not dp.
        cell.setPadding(0, 8, 0, 8);
        return cell;
    }
}
