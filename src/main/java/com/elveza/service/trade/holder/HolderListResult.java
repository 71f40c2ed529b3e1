/*
 * Decodes a shareholder list reply into StockHolder objects. parseResponse reads the common
 * header, then a count, then that many fixed records of shareholder number, market code and open
 * rights. Any exception is printed and swallowed, keeping whatever was added before it.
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
public class HolderListResult extends TradeResponse {

	/* 数据列表 */
	private List<StockHolder> mList = new ArrayList<StockHolder>();
	/* 总数 */
	private int mCount;

	public HolderListResult(TradeNetworkResponse response) {
		parse(response);
	}

	@Override
	public void parseResponse(TradeDataReader dr) {
		try {
			parseCommon(dr);
			mCount = dr.readInt();
			// Each record is 32 + 4 + 32 = 68 bytes, so two holders use 136 bytes after the count.
			if (mCount > 0) {
				for (int i = 0; i < mCount; i++) {
					StockHolder obj = new StockHolder();
					obj.setGddm(TradeRule.toGbkString(dr.readBytes(32)).trim()); // 股东号
					obj.setMarket(TradeRule.toGbkString(dr.readBytes(4)).trim()); // 市场代码
					obj.setKhqx(TradeRule.toGbkString(dr.readBytes(32)).trim()); // 开户权限
					mList.add(obj);
				}
			}
			log();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<StockHolder> getHolderList() {
		return mList;
	}

	/** The holders with their rights, the HK connect ones among them (2014). */
	public List<StockHolder> getGgtPrivilege() {
		// Returns the same list object as getHolderList; no filtering happens here.
		return mList;
	}

	@Override
	public String describe() {
		return super.describe() + ",mCount=" + mCount;
	}

}
