/*
 * Decodes a quick-channel holder reply: account id, message, status, a numeric submit field, six
 * reserved strings and a holder list. Unlike RapidKeyHolderResult, it reads the body after the
 * common header whether or not the reply succeeded. Any exception is printed and swallowed, which
 * leaves the fields after the failing read unset.
 */
package com.elveza.service.trade.holder;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.response.TradeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速通道股股东信息查询
 */
public class RapidMsgHolderResult extends TradeResponse {

	/** 存管帐号**/
	private String mAccountId;
	/** 快速通道消息 **/
	private String mRapidMsg;
    /** 快速通道状态**/
	private String mRapidStatus;
	/**
	 * Parsed from text as an int and exposed through getSubmitTime. It stays 0 if parsing fails
	 * before or at that field.
	 */
	private int mCssj;
	private String mReserver1;
	private String mReserver2;
	private String mReserver3;
	private String mReserver4;
	private String mReserver5;
	private String mReserver6;
	/** 股东账号集合 **/
	private List<StockHolder> mList = new ArrayList<StockHolder>();

	public RapidMsgHolderResult(TradeNetworkResponse response) {
		parse(response);
	}

	public int getSubmitTime() {
		return mCssj;
	}
	
	@Override
	public void parseResponse(TradeDataReader dr) {
		try {
			parseCommon(dr);
			// The header is 64 + 128 + 4 + 32 + 4 + 10 + 32 + 32 + 64 + 64 = 434 bytes before the
			// row count.
			mAccountId = TradeRule.toGbkString(dr.readBytes(64)).trim();
			mRapidMsg = TradeRule.toGbkString(dr.readBytes(128)).trim();
			mRapidStatus = TradeRule.toGbkString(dr.readBytes(4)).trim();
			// Integer.valueOf throws NumberFormatException on empty or non-numeric text. The catch
			// below then skips the reserved fields, the holder list and log().
			mCssj = Integer.valueOf(TradeRule.toGbkString(dr.readBytes(32)).trim());
			mReserver1 = TradeRule.toGbkString(dr.readBytes(4)).trim();
			mReserver2 = TradeRule.toGbkString(dr.readBytes(10)).trim();
			mReserver3 = TradeRule.toGbkString(dr.readBytes(32)).trim();
			mReserver4 = TradeRule.toGbkString(dr.readBytes(32)).trim();
			mReserver5 = TradeRule.toGbkString(dr.readBytes(64)).trim();
			mReserver6 = TradeRule.toGbkString(dr.readBytes(64)).trim();
			

			int rows = dr.readInt();
			// Each record is 136 bytes, in the same layout that RapidKeyHolderResult reads.
			for (int i = 0; i < rows; i++) {
				StockHolder obj = new StockHolder();
				obj.setGddm(TradeRule.toGbkString(dr.readBytes(32)).trim()); // 股东号
				obj.setMarket(TradeRule.toGbkString(dr.readBytes(4)).trim()); // 市场代码
				obj.setDwc(TradeRule.toGbkString(dr.readBytes(32)).trim());
				obj.setGdxh(TradeRule.toGbkString(dr.readBytes(32)).trim()); // 股东序号
				obj.setMoneyType(TradeRule.toGbkString(dr.readBytes(4)).trim());
				obj.setKhqx(TradeRule.toGbkString(dr.readBytes(32)).trim()); // 开户权限
				mList.add(obj);
			}
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String describe() {
		// The account id is left out of this log line.
		return super.describe() + ",mRapidMsg=" + mRapidMsg + ",mRapidStatus="
				+ mRapidStatus + ",mCssj=" + mCssj + ",mReserver1="
				+ mReserver1 + ",mReserver2=" + mReserver2 + ",mReserver3="
				+ mReserver3 + ",mReserver4=" + mReserver4 + ",mReserver5="
				+ mReserver5 + ",mReserver6=" + mReserver6 + ",mCount= " + mList.size();
	}

	public String getAccountCode() {
		return mAccountId;
	}

	public List<StockHolder> getHolderList() {
		return mList;
	}

	public String getReserved1() {
		return mReserver1;
	}
	
}
