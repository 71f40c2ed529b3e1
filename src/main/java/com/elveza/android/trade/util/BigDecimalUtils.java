/*
 * Performs decimal arithmetic on numbers given as strings, using BigDecimal instead of float or
 * double so sums and differences do not pick up binary rounding error. Each helper parses its
 * inputs, computes, and returns BigDecimal.toString(). The plain arithmetic helpers and compare
 * throw on input that is not a number. The rounding and percent helpers return such input
 * unchanged. isRateUp and isRateDown chain subtract2 and divide2 and turn any failure into false.
 */
package com.elveza.android.trade.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Description : 解决浮点数据相加减时的"误差"问题
 *
 */
public final class BigDecimalUtils {

    /**
     * 相乘
     *
     * @return string
     */
    public static String multiply2(String value1, String value2) {
        // The product is exact, and its scale is the sum of the input scales: "1.5" times "2.25"
        // gives "3.375". toString can switch to exponent notation, so "0.0000001" times "1" gives
        // "1E-7".
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        return b1.multiply(b2).toString();
    }

    /**
     * 相减
     *
     * @return string
     */
    public static String subtract2(String value1, String value2) {
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        return b1.subtract(b2).toString();
    }

    /**
     * 相除，结果按 HALF_DOWN 保留指定的有效数字位数
     *
     * @param roundingMode 有效数字位数
     * @return string
     */
    public static String divide2(String value1, String value2, int roundingMode) {
        // The int argument sets the precision in significant digits, not decimal places.
        // divide2("1", "3", 4) gives "0.3333", and divide2("2000", "3", 2) gives "6.7E+2". A zero
        // divisor throws ArithmeticException.
        MathContext mc = new MathContext(roundingMode, RoundingMode.HALF_DOWN);
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        return b1.divide(b2, mc).toString();
    }

    /**
     * 相加
     *
     * @return string
     */
    public static String add2(String value1, String value2) {
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        return b1.add(b2).toString();
    }

    public static String addScaled(String value1, String value2, int roundingMode) {
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        // The sum is rounded HALF_UP to the given decimals, so "0.125" plus "0.1" gives "0.23".
        return b1.add(b2).setScale(roundingMode, RoundingMode.HALF_UP).toString();
    }

    /**
     * 绝对值向下舍入
     *
     * @param roundingMode 小数位数
     * @return string
     */
    public static String roundDown(String roundValue, int roundingMode) {
        try {
            BigDecimal b = new BigDecimal(roundValue);
            // DOWN truncates toward zero, so "-1.239" at 2 decimals gives "-1.23".
            roundValue = b.setScale(roundingMode, RoundingMode.DOWN).toString();
            return roundValue;
        } catch (Exception e) {
            return roundValue;
        }
    }

    /**
     * 四舍五入
     *
     * @param roundingMode 小数位数
     * @return string
     */
    public static String roundHalfUp(String roundValue, int roundingMode) {
        try {
            BigDecimal b = new BigDecimal(roundValue);
            roundValue = b.setScale(roundingMode, RoundingMode.HALF_UP).toString();
            return roundValue;
        } catch (Exception e) {
            return roundValue;
        }
    }

    /**
     * 格式化百分比，3位小数
     *
     * @return string
     */
    public static String formatPercent3(String value) {
        try {
            // The value is multiplied by 100, so "0.1234" gives "12.340%". The format always keeps
            // at least one integer digit.
            return new DecimalFormat("##0.000%").format(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 格式化百分比，2位小数
     *
     * @return string
     */
    public static String formatPercent2(String value) {
        try {
            return new DecimalFormat("##0.00%").format(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    public static int compare(String value1, String value2) {
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        // compareTo ignores scale, so "1.0" against "1" gives 0.
        return b1.compareTo(b2);
    }

    /**
     * 差值与原始值的比值是否大于0.1
     */
    public static boolean isRateUp(String value1, String value2) {
        try {
            // Computes the relative change (value1 - value2) / value2 to 4 significant digits. For
            // "115" and "100" it is 0.15, so the result is true. Exactly 0.10 gives false. A
            // value2 of "0" throws inside divide2 and also gives false.
            if (Float.valueOf(BigDecimalUtils.divide2(BigDecimalUtils.subtract2(value1, value2), value2, 4)) > 0.10f) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 差值与原始值的比值是否小于-0.1
     */
    public static boolean isRateDown(String value1, String value2) {
        try {
            if (Float.valueOf(BigDecimalUtils.divide2(BigDecimalUtils.subtract2(value1, value2), value2, 4)) < -0.10f) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }


    /** A value rounded half up to the given decimals; a value that is no number stays as it is. */
    public static String format(String value, int decimals) {
        return roundHalfUp(value, decimals);
    }

    public static String add(String value1, String value2) {
        return add2(value1, value2);
    }

    public static String subtract(String value1, String value2) {
        return subtract2(value1, value2);
    }

    public static String formatPercent(String value) {
        return formatPercent2(value);
    }
}
