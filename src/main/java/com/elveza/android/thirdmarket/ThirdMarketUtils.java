/*
 * Static helpers that turn loosely typed values into strings and ints without throwing, reformat a
 * dash-separated date, convert dp to pixels, format amounts and reset a view's margins. The
 * methods share no state and can be called in any order. toSafeInt builds on toSafeString.
 */
package com.elveza.android.thirdmarket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.util.FileUtils;

import java.text.DecimalFormat;

public class ThirdMarketUtils {

    /**
     * Returns null when decoding throws, so callers must handle a null result. The decoded bytes
     * are turned into text with the platform default charset.
     */
    public static String decodeText(String encodeMsg) {
        String decodeMsg = null;
        try {
            byte[] encodeByte = FileUtils.Decoder.decode(encodeMsg);
            decodeMsg = new String(encodeByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeMsg;

    }

    /**
     * @Description 安全转换
     * @param obj
     * @return
     */
    public static String toSafeString(Object obj) {
        String result = "";

        // A null object and any value whose text is "null", in any letter case, both give the
        // empty string.
        if (obj == null || "null".equalsIgnoreCase(obj.toString()))
            return result;

        try {
            result = obj.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * @Description 安全转换
     * @param obj
     * @return
     */
    public static int toSafeInt(Object obj) {
        int result = 0;

        if (obj == null)
            return result;

        try {
            // Any text that parseInt rejects keeps the 0 default, including the empty string from
            // toSafeString and text with spaces such as " 42".
            result = Integer.parseInt(toSafeString(obj));
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * @param ymd
     * @return yyyy年MM月dd日
     */
    public static String formatChineseDate(String ymd) {
        StringBuilder buffer = new StringBuilder();
        // The input needs at least three dash-separated parts or indexing throws. Each part is
        // copied as it stands, with no padding, and a space follows the day marker.
        String[] dY_M_d = ymd.split("-");
        buffer.append(dY_M_d[0]);
        buffer.append("年");
        buffer.append(dY_M_d[1]);
        buffer.append("月");
        buffer.append(dY_M_d[2]);
        buffer.append("日 ");
        return buffer.toString();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * scale + 0.5f);
    }

    public static String formatMoney(float money) {
        // The pattern groups digits in threes and always shows two decimals, e.g. 1234.5 becomes
        // 1,234.50 with the default locale's separators.
        DecimalFormat df = new DecimalFormat(",##0.00");
        return df.format(money);
    }

    public static void setViewMargins(View myView, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left unchanged. requestLayout makes the
        // new margins take effect.
        if (myView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) myView.getLayoutParams();
            p.setMargins(l, t, r, b);
            myView.requestLayout();
        }
    }
}
