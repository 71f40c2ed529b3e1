/*
 * Decodes a quick-login reply: account id, account name, rapid key, remark, serial number and a
 * holder list. The body is read only on success, after the common header. Parsing errors are
 * printed and swallowed. describe masks the key before it goes to logs.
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
 * 股东信息
 */
public class RapidKeyHolderResult extends TradeResponse {

	/* 资金账户 */
	private String mAccountId;
	/* 帐号名称 */
	private String mAccountName;
	/* 快速登录密钥 */
	private String mRapidKey;
	/* 记录的备注信息 */
	private String mBzxx;

	/** 快速通道流水号 **/
	private String mCssj;
	
	/* 数据列表 */
	private List<StockHolder> mList = new ArrayList<StockHolder>();

	public RapidKeyHolderResult(TradeNetworkResponse response) {
		parse(response);
	}

	@Override
	public void parseResponse(TradeDataReader dr) {
		try {
			parseCommon(dr);
			// On a failed reply the strings stay null and the list stays empty.
			if (isSuccess()) {
				mAccountId = TradeRule.toGbkString(dr.readBytes(32)).trim();
				mAccountName = TradeRule.toGbkString(dr.readBytes(64)).trim();

				mRapidKey = TradeRule.toGbkString(dr.readBytes(64)).trim();
				mBzxx = TradeRule.toGbkString(dr.readBytes(64)).trim();
				// The header is 32 + 64 + 64 + 64 + 10 bytes, plus the 64 skipped below, for 298
				// bytes before the row count.
				mCssj = TradeRule.toGbkString(dr.readBytes(10)).trim();
				// 跳过未使用的字段
			    dr.readBytes(64);

				int rows = dr.readInt();
				// Each holder record takes 32 + 4 + 32 + 32 + 4 + 32 = 136 bytes.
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
			}
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String describe() {
		// A non-null key is shown as "***" so the secret never reaches the log, while null stays
		// null.
		return super.describe() + ",mRapidKey=" + (mRapidKey == null ? null : "***") + ",mBzxx=" + mBzxx + ",mCount= " + mList.size();
	}

	public String getAccountName() {
		return mAccountName;
	}

	public List<StockHolder> getHolderList() {
		return mList;
	}

	public String getRapidKey() {
		return mRapidKey;
	}
	
	public String getSerialNo() {
		return mCssj;
	}
}
