/*
 * Builds a fund trade request of type 2002 from values passed to the constructor, not read from
 * the current user. buildPacket first writes the header from toBytes, then appends the body. The
 * body holds yybdm, the constant "Z", both passwords, the random code, the check byte, market, dwc
 * and position. It then logs the request with the passwords masked. The header layout matches
 * AbstractTradeReq.toBytes, but the token is sent as given and reserved1 carries no product
 * version.
 */
package com.elveza.service.trade.req.fund;

import android.os.Build;
import android.text.TextUtils;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.util.encode.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class FundTradeReq {
	/**
	 * Simple name of the runtime class, used as the log tag by logRequest.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Client version 100208
	 */
	protected int version = 100208;

	/**
	 * The incoming device type (default value)
	 */
	protected char businessType = '1';
	/**
	 * System parameter 1
	 */
	protected String syspm1 = "";
	/**
	 * System parameter 2
	 */
	protected String syspm2 = "";
	/**
	 * System parameter 3
	 */
	protected String syspm3 = "";
	protected String syspm64Ex = "";
	/**
	 * The mobile phone number
	 */
	protected String mobile = "";
	/**
	 * Hardware information
	 */
	protected String hardwareInfo = "";

	/**
	 * Holds the imei constructor argument and fills the 32-wide IMEI slot of the header.
	 */
	protected String extraInfo = "";

	/**
	 * The constructor sets neither sessionId nor token, so both stay empty unless they are
	 * assigned after construction.
	 */
	protected String sessionId = "";

	protected String token = "";

	protected String md5 = "";
	/**
	 * The reserved
	 */
	protected String reserved1 = "";
	protected String reserved2 = "";

	/**
	 * timeout comes from the constructor; intReserved starts at 0 and no method here changes it;
	 * both are the last ints of the header.
	 */
	protected int timeout = 0;

	protected int intReserved = 0;

	/**
	 *  Transaction type
	 */
	protected int type = 2002;
	/**
	 * yybdm, 10 characters
	 */
	protected String yybdm;
	/**
	 * ex_pwd64
	 */
	protected String exPwd64;
	/**
	 * com_pwd
	 */
	protected String comPwd;
	/**
	 * random code
	 */
	protected String randomCode;
	/**
	 * Check mode flag
	 */
	private byte checkByte;
	/**
	 * Market type
	 */
	private String market;
	/**
	 * dwc attribute
	 */
	private String dwc;
	/**
	 * Location information
	 */
	private int position;
	/**
	 * toBytes sets a null value to empty, and the id is written 32 wide after the session id.
	 */
	protected String userId;

	/**
	 * @param version
	 *            Client version
	 * @param mobile
	 *            The mobile phone number
	 * @param hardwareInfo
	 *            Hardware information
	 * @param syspm1
	 *            System parameter 1
	 * @param syspm2
	 *            System parameter 2
	 * @param syspm3
	 *            System parameter 3
	 * @param syspm64Ex
	 * @param userId
	 *            The user ID
	 * @param imei
	 * @param md5
	 * @param timeout
	 * @param yybdm
	 *            10 characters
	 * @param exPwd64
	 * @param comPwd
	 * @param randomCode
	 *            random code
	 * @param check
	 *            Check mode flag
	 * @param market
	 *            Market type
	 * @param dwc
	 * @param position
	 *            Location information
	 */
	public FundTradeReq(int version, String mobile, String hardwareInfo,
			String syspm1, String syspm2, String syspm3, String syspm64Ex,
			String userId, String imei, String md5, int timeout, String yybdm,
			String exPwd64, String comPwd, String randomCode, byte check,
			String market, String dwc, int position) {
		// The version argument overrides the 100208 default while type stays 2002; only mobile,
		// hardwareInfo and extraInfo get null defaults here, and toBytes later also replaces an
		// empty mobile.
		this.version = version;
		this.mobile = mobile;
		this.hardwareInfo = hardwareInfo;
		this.syspm1 = syspm1;
		this.syspm2 = syspm2;
		this.syspm3 = syspm3;
		this.syspm64Ex = syspm64Ex;
		this.userId = userId;
		this.extraInfo = imei;
		this.md5 = md5;
		this.timeout = timeout;

		this.mobile = this.mobile == null ? "00-00-00-00-00" : this.mobile;
		this.hardwareInfo = this.hardwareInfo == null ? ""
				: this.hardwareInfo;
		this.extraInfo = this.extraInfo == null ? "" : this.extraInfo;
		// Body values are stored as passed, with no null default here.
		this.yybdm = yybdm;
		this.exPwd64 = exPwd64;
		this.comPwd = comPwd;
		this.randomCode = randomCode;
		this.checkByte = check;
		this.market = market;
		this.dwc = dwc;
		this.position = position;
	}

	/**
	 * Returns the packet even when encoding fails; in that case the body stops before the failing
	 * field and logRequest is skipped.
	 */
	public TradeRequest buildPacket() {
		TradeRequest rb = new TradeRequest(type);
		try {
			// start packing
			//1. the header
			rb.writeBytes(toBytes());

			//2. the body part (Main Content)
			// 1 yybdm
			byte[] yybdmBytes = TradeRule.fillBytes(10, yybdm);
			// user_id_lx2
			byte[] useridlx2Bytes = TradeRule.fillBytes(4, "Z");
			// ex_pwd64
			byte[] exPwdBytes = TradeRule.fillBytes(32, exPwd64);
			
			// All three values are padded before any of them is written, so an encoding failure
			// among them leaves none of this group in the packet.
			rb.writeBytes(yybdmBytes);
			rb.writeBytes(useridlx2Bytes);
			rb.writeBytes(exPwdBytes);
			
			// 2 com_pwd
			byte[] comPwdBytes = TradeRule.fillBytes(32, comPwd);
			// randomCode
			byte[] randomCodeBytes = TradeRule.fillBytes(10, randomCode);

			rb.writeBytes(comPwdBytes);
			rb.writeBytes(randomCodeBytes);

			// 3 check
			rb.writeByte(checkByte);

			// 4 market
			byte[] marketBytes = TradeRule.fillBytes(4, market);
			// dwc
			byte[] dwcBytes = TradeRule.fillBytes(32, dwc);
			
			// Market and dwc follow the check byte, and the position int after them closes the
			// body.
			rb.writeBytes(marketBytes);
			rb.writeBytes(dwcBytes);
			
			// Location information
			rb.writeInt(position);
			
			// end packing

			logRequest();

		} catch (UnsupportedEncodingException e) {
			// The exception is only printed, and the partly written packet is still returned
			// below.
			e.printStackTrace();
		}

		return rb;
	}
	
	/**
	 * Network communication protocol header data packaging
	 * @return Packaged header
	 */
	public byte[] toBytes() {
		// Uses the same header layout as AbstractTradeReq.toBytes, but the token comes from the
		// field and not from the device description.
		byte[] ret = null;
		TradeRequest rb = new TradeRequest();

		try {
			// Unlike the constructor, this also replaces an empty mobile with the placeholder.
			mobile = mobile==null || mobile.equals("") ? "00-00-00-00-00" : mobile;
			byte[] mobileBytes = TradeRule.fillBytes(32, mobile);
			
			// Phone information
			hardwareInfo = hardwareInfo == null ? "" : hardwareInfo;
			byte[] hardwareinfoBytes = TradeRule.fillBytes(128, hardwareInfo);

			// IMEI
			extraInfo = extraInfo == null ? "" : extraInfo;
			byte[] imeiBytes = TradeRule.fillBytes(32, extraInfo);

			// RESERVED
			byte[] syspm1Bytes = TradeRule.fillBytes(64, syspm1);

			byte[] syspm2Bytes = TradeRule.fillBytes(64, syspm2);

			byte[] syspm3Bytes = TradeRule.fillBytes(64, syspm3);

			byte[] syspm64ExBytes = TradeRule.fillBytes(64, syspm64Ex);
			
			// user_id
			userId = userId == null ? "" : userId;
			byte[] userid32Bytes = TradeRule.fillBytes(32, userId);
			// The user id is logged only when present, and then through ByteEncoder rather than as
			// text.
			if (!TextUtils.isEmpty(userId)) {
				Logger.log(this.getClass().getSimpleName(), ">>>>>mUserId32="
						+ ByteEncoder.encode(userId.getBytes()) + ">>>>mSjhm32="
						+ mobile);
			}

			// tokens
			sessionId = sessionId == null ? "" : sessionId;
			byte[] sessionidBytes = TradeRule.fillBytes(64, sessionId);

			// The token is sent as supplied, defaulting to empty when null.
			token = token == null ? "" : token;
			byte[] tokenBytes = TradeRule.fillBytes(64, token);

			// md5
			md5 = md5 == null ? "" : md5;
			byte[] md5Bytes = TradeRule.fillBytes(32, md5);
			
			// Joins a fresh UUID in 32 hex digits and the app version name with '|', so every
			// build sends a different reserved1.
			reserved1 = UUID.randomUUID().toString().replaceAll("-", "") + "|"
					+ DeviceInfo.getVersionName();
			byte[] reserved1Bytes = TradeRule.fillBytes(128, reserved1);

			reserved2 = Build.MODEL + " Android" + Build.VERSION.RELEASE;
			byte[] reserved2Bytes = TradeRule.fillBytes(128, reserved2);

			// packing
			rb.writeInt(type);
			// Field order here is the wire layout; a change moves every later field.
			rb.writeInt(version);
			rb.writeChar(businessType);
			rb.writeBytes(mobileBytes);
			rb.writeBytes(hardwareinfoBytes);
			rb.writeBytes(imeiBytes);
			rb.writeBytes(syspm1Bytes);
			rb.writeBytes(syspm2Bytes);
			rb.writeBytes(syspm3Bytes);
			rb.writeBytes(syspm64ExBytes);
			rb.writeBytes(sessionidBytes);
			rb.writeBytes(userid32Bytes);
			rb.writeBytes(tokenBytes);
			rb.writeBytes(md5Bytes);

			rb.writeBytes(reserved1Bytes);
			rb.writeBytes(reserved2Bytes);

			rb.writeInt(timeout);
			rb.writeInt(intReserved);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Caught exceptions are only printed, so a failure returns the bytes written up to that
		// point.
		ret = rb.toByteArray();
		rb.close();

		return ret;
	}

	/**
	 * Cannot be overridden; appends the body fields to describe(), masking both passwords while
	 * printing the random code as it is.
	 */
	public final void logRequest() {
		Logger.log(
				TAG,
				describe() + ",mYybdm4=" + yybdm + ",mUser_id_lx2=Z"
						+ ",mEx_pwd64=" + mask(exPwd64) + ",mComPwd=" + mask(comPwd)
						+ ",mRandomCode=" + randomCode + ",mCheck=" + checkByte
						+ ",mMarket=" + market + ",mDwc=" + dwc
						+ ",mPosition=" + position);
	}

	// Hides credentials in log output
	private static String mask(String value) {
		// Null and empty pass through unchanged, so logs still tell an unset value from a set one.
		return value == null || value.isEmpty() ? value : "***";
	}

	/**
	 * Unlike AbstractTradeReq.describe, this leaves out userId; session id and token are masked.
	 */
	public String describe() {
		return "mType= " + type + ",mVersion=" + version + ",mSblx="
				+ businessType + ",mSjhm32=" + mobile + ",mYjxx32="
				+ hardwareInfo + ",mSyspm132=" + syspm1 + ",mSyspm232="
				+ syspm2 + ",mSyspm332=" + syspm3 + ",mSyspm64EX=" + syspm64Ex
				+ ",mSessionId=" + mask(sessionId) + ",mToken=" + mask(token) + ",mMd5="
				+ md5 + ",mStrReserved1=" + reserved1 + ",mStrReserved2="
				+ reserved2 + ",mTimeout=" + timeout + ",mIntReserved="
				+ intReserved;
				
	}
}
