/*
 * Reads a trading-time reply: after the common header and only on success, a row count and rows of
 * flag, system time and an extra field. Each row is logged, and the last flag read is kept for
 * getTradeFlag.
 */
package com.elveza.service.trade.holder;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.response.TradeResponse;

public class TradeTimeResult extends TradeResponse {

	/**
	 * Assigned before parse is called, because parseResponse logs with it.
	 */
	private final String tag;
	/** 是否有效 **/
	private String tradeFlag;

	public TradeTimeResult(TradeNetworkResponse response) {
		this.tag = this.getClass().getSimpleName();
		parse(response);
	}

	@Override
	public void parseResponse(TradeDataReader dr) {
		try {
			parseCommon(dr);
			if (isSuccess()) {
				int rows = dr.readInt();
				// Each row is 2 + 32 + 32 = 66 bytes. Later rows overwrite tradeFlag, so with
				// three rows only the third flag remains. The text is decoded with the platform
				// default charset through new String.
				for (int i = 0; i < rows; i++) {
					tradeFlag = new String(dr.readBytes(2)).trim();
					String sysj = new String(dr.readBytes(32)).trim();// 系统时间
					// Read only to move the reader past this field.
					new String(dr.readBytes(32)).trim();// 未使用的字段
					Logger.log(tag, "sfyx=" + tradeFlag + ",sysj=" + sysj);
				}
			}
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTradeFlag() {
		return tradeFlag;
	}
}
