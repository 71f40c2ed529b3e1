package com.elveza.android.porfolio.util;

import com.elveza.android.porfolio.R;

import skin.lib.SkinManager;

/** The colour of an earning or a change: red above zero, green below, grey at zero or without a number. */
public final class PfColorUtil {

    private PfColorUtil() {
    }

    public static int getRateColor(String rate) {
        double value;
        try {
            value = Double.parseDouble(rate);
        } catch (RuntimeException e) {
            value = 0;
        }
        int color = value > 0 ? R.color.em_skin_color_20 : value < 0 ? R.color.em_skin_color_19 : R.color.em_skin_color_13;
        return SkinManager.getResources().getColor(color);
    }
}
