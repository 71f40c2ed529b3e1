/*
 * Sends a stock code with its market as message type 366, appending yybdm, the code and the market
 * to the common header from AbstractTradeReq.
 */
package com.elveza.service.trade.req.stock;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.AbstractTradeReq;

import java.io.UnsupportedEncodingException;

/**
 * Request with a stock code and its market (type 366)
 */
public class StockCodeReq extends AbstractTradeReq {

	private String stockCode;
	private String market;

	/**
	 * 
	 * @param stockCode
	 *            The stock code
	 * @param market
	 *            The market
	 */
	public StockCodeReq(String stockCode, String market) {
		this.stockCode = stockCode;
		this.market = market;
		// Set after the superclass constructor has read the user fields; toBytes reads type later,
		// so the header carries 366.
		type = 366;
	}

	@Override
	public TradeRequest buildRequest() {
		TradeRequest request = new TradeRequest(type);

		try {
			// All three fields are padded before the header is written, so an encoding failure
			// leaves nothing written to the request.
			byte[] yybdmBytes = TradeRule.fillBytes(10, yybdm);
			byte[] stockCodeBytes = TradeRule.fillBytes(32, stockCode);
			byte[] marketBytes = TradeRule.fillBytes(8, market);
			request.writeBytes(toBytes());
			request.writeBytes(yybdmBytes);
			request.writeBytes(stockCodeBytes);
			request.writeBytes(marketBytes);
			// Records the full length, header included, before logging.
			this.setBodyLength(request.toByteArray().length);

			logRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return request;
	}

	@Override
	public String describe() {
		return super.describe() + ",mStockCode=" + stockCode + ",mMarket="
				+ market;
	}

}
