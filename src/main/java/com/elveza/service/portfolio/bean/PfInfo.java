/*
 * Holds one portfolio's record as strings and turns a few of them into typed views: flags stored
 * as "1" become booleans, the match flag becomes an int, and ownership is checked against the
 * signed-in account's UID. Most fields have only getters. Only four setters exist: they write the
 * match flag, the match type, the match state and the real flag.
 */
package com.elveza.service.portfolio.bean;

import com.elveza.account.AccountManager;

public class PfInfo {

	/**
	 * These are the values getMatchFlag returns when matchFlag holds "1" or "2". Compare its
	 * result with these constants rather than with the raw string.
	 */
	public static final int FLAG_SELECT = 1; // 精选
	public static final int FLAG_FINALS = 2; // 决赛

	private String createDate; // 创建日期
	private String inSeason;
	private String isMatch; // 是否参赛
	private String isZhuhe;
	private String khqz; // 开户券商
	private String market;
	private String matchFlag; // 参赛场次(1精选/2决赛)

	private String matchType;
	private String seasonMonth; // 季度月
	private String seasonNo; // 季度年
	private String uidNick; // 昵称
	private String userid; // 用户ID
	private String zhuheName; // 组合名称
	private String zhuheNameOrg; // 真实组合名称
	private String zjzh; // 资金账号
	private String zuheflag; // 组合是否真实 1:是/0:否
	private String ykRate;
	private String label1;
	private String label2;
	private String label3;

	public String getInSeason() {
		return inSeason;
	}

	/**
	 * @return the isMatch
	 */
	public boolean isMatch() {
		// Only the exact string "1" counts. Null, "0" or " 1" all give false, because equals is
		// called on the literal and so never fails on a null field.
		return "1".equals(isMatch);
	}

	/**
	 * @return the isZhuhe
	 */
	public String getIsZhuhe() {
		return isZhuhe;
	}

	/**
	 * @return the khqz
	 */
	public String getKhqz() {
		return khqz;
	}

	/**
	 * Parses matchFlag as an int and falls back to -1 when the parse throws. For example "2" gives
	 * 2 (FLAG_FINALS), while null, "" or "x" give -1.
	 */
	public int getMatchFlag() {
		int flag = -1;
		try {
			flag = Integer.parseInt(matchFlag);
		} catch (Exception e) {

		}
		return flag;
	}

	public void setMatchFlag(String matchFlag) {
		this.matchFlag = matchFlag;
	}

	/**
	 * @return the matchType
	 */
	public String getMatchType() {
		return matchType;
	}

	public void setMatchType(String matchType) {
		this.matchType = matchType;
	}

	/**
	 * @return the seasonMonth
	 */
	public String getSeasonMonth() {
		return seasonMonth;
	}

	/**
	 * @return the seasonNo
	 */
	public String getSeasonNo() {
		return seasonNo;
	}

	/**
	 * @return the uidNick
	 */
	public String getUidNick() {
		return uidNick;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return the zhuheName
	 */
	public String getZhuheName() {
		return zhuheName;
	}

	public String getZhuheNameOrg() {
		return zhuheNameOrg;
	}

	/**
	 * @return the zjzh
	 */
	public String getZjzh() {
		return zjzh;
	}

	/**
	 * @return the zuheflag
	 */
	public String getZuheflag() {
		return zuheflag;
	}

	/**
	 * @return 是否真实组合
	 */
	public boolean isReal() {
		return "1".equals(zuheflag);
	}

	/**
	 * 设置是否参赛
	 * 
	 * @param match
	 */
	public void setMatch(String match) {
		this.isMatch = match;
	}

	/**
	 * Writes zuheflag despite the different name; getZuheflag and isReal read that value.
	 */
	public void setPfFlag(String zuheflag) {
		this.zuheflag = zuheflag;
	}

	public String getMarket() {
		return market;
	}

	public String getYkRate() {
		return ykRate;
	}

	public String getLabel1() {
		return label1;
	}

	public String getLabel2() {
		return label2;
	}

	public String getLabel3() {
		return label3;
	}

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * True only when isZhuhe is exactly "1". Null or any other value gives false.
	 */
	public boolean isZuHe() {
		return "1".equals(isZhuhe);
	}

	/**
	 * Calls equals on the signed-in account's UID, so it is true only when userid holds the same
	 * string, and a null userid gives false.
	 */
	public boolean isOwn() {
		return AccountManager.AccountInfo.getUID().equals(userid);
	}
}
