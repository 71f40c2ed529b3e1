package com.elveza.android.base.stock;

import android.graphics.Bitmap;

/**
 * What the stock page keeps across its screens: where to open it, and the screenshot being shared.
 */
public class StockConstantsManager {

    /** Where the stock page opens. */
    public interface Anchor {
        /** A tab of the lists below the chart. */
        enum BOTTOM implements Anchor {
            STOCK_BAR, INFO_NEWS, INFO_NOTICE, INFO_REPORT
        }
    }

    private static Bitmap shareBitmap;

    public static void setShareBitmap(Bitmap bitmap) {
        shareBitmap = bitmap;
    }

    public static Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public static void clearShareBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
    }

    public static void clear() {
        clearShareBitmap();
    }
}
