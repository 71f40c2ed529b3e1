package com.elveza.service.trade.common;

import android.text.TextUtils;

import com.elveza.stock.util.StockCodeUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for trade quantities, amounts, units and fee rates.
 */
public class TradeValueUtil {

	/**
	 * Conversion units for the large and the small interval
	 */
	public static String largeUnit = "100000";
	/**
	 * formatVolume rounds to multiples of these same two values, but uses its own literals instead
	 * of reading these fields.
	 */
	public static String smallUnit = "1000";

	// Fee rates for the large and the small interval
	public static String feeRateOne = "0.00005";
	public static String feeRateTwo = "0.00001";

	// Fee rate by term in days
	private static final Map<Integer, Float> feeRateByDays = new HashMap<Integer, Float>() {
		{
			put(1, 1.0000001e-05F);
			put(2, 2.0000001e-05F);
			put(3, 3.0000001e-05F);
			put(4, 4.0000003e-05F);
			put(7, 5.0000002e-05F);
			put(14, 0.000100000005F);
			put(28, 0.00020000001F);
			put(91, 0.0003F);
			put(182, 0.0003F);
		}
	};

	/**
	 * Rounds a quantity down to whole units, capped at 10^7
	 * 
	 * @param quantity
	 *            Quantity
	 * @param isLargeTime
	 *            Whether the large unit applies
	 * @return the rounded quantity, or null if the quantity is empty or not a
	 *         number
	 */
	public static String formatVolume(String quantity, boolean isLargeTime) {
		String strRet = null;
		if (!TextUtils.isEmpty(quantity)) {
			float flag;
			try {
				// Float.valueOf accepts decimals; the int casts below drop the fraction.
				flag = Float.valueOf(quantity);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return strRet;
			}

			// The result is a count of 10000 or 1000 units. In the large case the quantity is
			// first counted in hundred-thousands and multiplied by ten, so the result is always a
			// multiple of 100000. For example, "1234567" gives 1200000 (large) and 1234000
			// (small).
			int iRet = isLargeTime ? 10000 : 1000;
			int iQuantity = 0;
			// Anything above 10^7 is cut to exactly 10^7 in both modes: 1000 x 10000 or 10000 x
			// 1000.
			if (flag > Math.pow(10, 7)) {
				iQuantity = isLargeTime ? (int) Math.pow(10, 7) / 10000
						: (int) Math.pow(10, 7) / 1000;
			} else {
				iQuantity = isLargeTime ? ((int) (flag / 100000.0F) * 10)
						: ((int) flag / 1000);
			}

			iRet *= iQuantity;
			strRet = String.valueOf(iRet);
		}

		return strRet;
	}

	/**
	 * Calculate the fixed income
	 * 
	 * @param money
	 *            Amount
	 * @param interestRate
	 *            Interest rate
	 * @param validDays
	 *            Valid period in days
	 * @return Income for a 365-day year, rounded to two decimals
	 */
	public static String calcInterest(String money, String interestRate,
			String validDays) {
		float fMoney = 0, fInterest = 0;
		int days = 0;
		if (!TextUtils.isEmpty(money)) {
			try {
				// money must be a whole number. "100.5" fails here and leaves 0, so the income is
				// 0.00. An unparsable rate or day count has the same effect.
				fMoney = Integer.valueOf(money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(interestRate)) {
			try {
				fInterest = Float.parseFloat(interestRate);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(validDays)) {
			try {
				days = Integer.valueOf(validDays);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Simple interest on a 365-day year. For example, 10000 at 5 (%) for 73 days gives 100.00.
		// The float product is rounded half up to two places.
		BigDecimal b = new BigDecimal(fMoney * fInterest / 100 * days / 365);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Get the amount of a transaction
	 * 
	 * @param count
	 *            Declared number
	 * @param entrustPrice
	 *            Declared price
	 * @return Quantity times price, rounded to two decimals
	 */
	public static String calcAmount(String count, String entrustPrice) {
		int iQuantity = 0;
		float price = 0f;
		if (!TextUtils.isEmpty(count)) {
			try {
				iQuantity = Integer.valueOf(count);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(entrustPrice)) {
			try {
				price = Float.parseFloat(entrustPrice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		BigDecimal b = new BigDecimal(iQuantity * price);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Get the conversion unit
	 * 
	 * @param isLargeTime
	 *            Whether the large unit applies
	 * @return Large unit: 100000, small unit: 1000
	 */
	public static String getUnit(boolean isLargeTime) {
		return isLargeTime ? largeUnit : smallUnit;
	}

	/**
	 * Get the fee rate
	 * 
	 * @param isLargerTime
	 *            Whether the large interval applies
	 * @return feeRateOne if true, otherwise feeRateTwo
	 */
	public static String getFeeRate(boolean isLargerTime) {
		return isLargerTime ? feeRateOne : feeRateTwo;
	}

	/**
	 * Check whether the stock code is valid in the given market
	 * 
	 * @param stockCode
	 *            Stock code
	 * @param market
	 *            Market ("SA" or "HA")
	 * @return whether the stock is valid in the market
	 */
	public static boolean isValidStock(String stockCode, String market) {
		if (TextUtils.isEmpty(market) || TextUtils.isEmpty(stockCode)) {
			return false;
		}

		// Only the exact codes "SA" and "HA" map to the "SZ" and "SH" prefixes. Any other market
		// returns false.
		if ("SA".equals(market)) {
			return StockCodeUtil.isValidStockCode("SZ" + stockCode);
		} else if ("HA".equals(market)) {
			return StockCodeUtil.isValidStockCode("SH" + stockCode);
		}
		return false;
	}
}
