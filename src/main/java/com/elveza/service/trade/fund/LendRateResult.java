/*
 * Decodes a lending-rate reply: the common header, a count, and at most one record of four 32-byte
 * GBK text fields. The getters return those trimmed strings, which stay null when no record is
 * read.
 */
package com.elveza.service.trade.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.response.TradeResponse;

public class LendRateResult extends TradeResponse {

	private String dayCount;
	private int count;
	private String date;
	private String lendCycle;
	private String rate;

	public LendRateResult(TradeNetworkResponse response) {
		parse(response);
	}

	@Override
	public void parseResponse(TradeDataReader dr) {
		try {
			parseCommon(dr);
			count = dr.readInt();
			// Only one record is read whatever the count, so with a count of 2 the second record
			// stays unread. A count of zero or less leaves all four strings null.
			if (count > 0) {

				dayCount = TradeRule.toGbkString(dr.readBytes(32)).trim();
				date = TradeRule.toGbkString(dr.readBytes(32)).trim();
				lendCycle = TradeRule.toGbkString(dr.readBytes(32)).trim();
				rate = TradeRule.toGbkString(dr.readBytes(32)).trim();
			}
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String describe() {
		return super.describe() + ",mCount=" + count + ",mDayCount=" + dayCount + ",mDate=" + date + ",mLendCycle="
				+ lendCycle + ",mRate=" + rate;
	}

	public String getDayCount() {
		return dayCount;
	}

	public String getLendCycle() {
		return lendCycle;
	}

	public String getRate() {
		return rate;
	}
}
