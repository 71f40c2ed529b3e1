/*
 * Decodes a fund account list reply into FundInfo objects. The constructor passes the response to
 * the inherited parse, and this class's parseResponse reads the body. That body is parseCommon's
 * header, then a row count, then that many fixed-width records from the sequential reader. Each
 * field is decoded with TradeRule.toGbkString and trimmed. Any exception is printed and swallowed,
 * leaving the list null or partly filled.
 */
package com.elveza.service.trade.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.FundInfo;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.response.TradeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金帐号返回结果
 */
public class FundInfoListResult extends TradeResponse {

	/* 基金帐号列表 */
	private List<FundInfo> mFundList;

	public FundInfoListResult(TradeNetworkResponse response) {
		parse(response);
	}

	@Override
	public void parseResponse(TradeDataReader dr) {
		try {

			parseCommon(dr);

			// The count drives the loop; zero or a negative value leaves an empty list.
			int rows = dr.readInt();

			mFundList = new ArrayList<FundInfo>();
			for (int i = 0; i < rows; i++) {

				FundInfo fundInfo = new FundInfo();

				// Widths and order must match the reply exactly, because the reader has no field
				// markers and one wrong width shifts every later field. Each record takes 15×32 +
				// 2×255 + 16 = 1006 bytes, so three rows use 3018 bytes after the count.
				fundInfo.mJgbm = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 券商代码
				fundInfo.mZjzh = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mJjgs = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 公司代码
				fundInfo.mGsmc = TradeRule.toGbkString(dr.readBytes(255)).trim(); // 公司名称
				fundInfo.mJjzh = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 基金帐号
				fundInfo.mJyzh = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mJjdm = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 基金代码
				fundInfo.mJjmc = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 基金名称
				fundInfo.mSffs = TradeRule.toGbkString(dr.readBytes(16)).trim();

				fundInfo.mJjzrye = TradeRule.toGbkString(dr.readBytes(32)).trim();// 基金昨日余额
				fundInfo.mJjye = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 基金余额
				fundInfo.mKyfe = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mJydjs = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mDjfe = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mJjsz = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 基金市值
				fundInfo.mCbj = TradeRule.toGbkString(dr.readBytes(32)).trim(); // 成本价
				fundInfo.mFezzj = TradeRule.toGbkString(dr.readBytes(32)).trim();
				fundInfo.mDwc = TradeRule.toGbkString(dr.readBytes(255)).trim();

				mFundList.add(fundInfo);
			}
			
			// Runs only when every row parsed, since an exception jumps past it.
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String describe() {
		// Null when the list was never built; otherwise the header plus one "----item:" part per
		// fund.
		String res = null;
		if (mFundList != null) {
			res = super.describe() + ",mCount= " + mFundList.size();
			for (FundInfo fundInfo : mFundList) {
				res += "----item:" + fundInfo.toString();
			}
		}
		return res;
	}

	@Override
	public List<FundInfo> getList() {
		return mFundList;
	}
}
