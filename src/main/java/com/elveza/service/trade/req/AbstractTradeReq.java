/*
 * Builds the common header of a trade request, and subclasses append their own body after it. The
 * constructor copies the mobile, hardware info, yybdm, session id, user id, token and timeout of
 * the current user from UserInfo. A caller runs build, which hands over to the subclass's
 * buildRequest. That method can start from newRequest, or write toBytes() into its own request as
 * StockCodeReq does, and then append its body fields. toBytes also rewrites several fields while
 * it packs: it fills in defaults for nulls, makes a fresh reserved1, and sets token and reserved2
 * from the device. So describe and logRequest show the values that were sent only after a build.
 */
package com.elveza.service.trade.req;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Subclasses set type in their constructor and implement buildRequest; the header fields below are
 * taken from the current user when the object is created.
 */
public abstract class AbstractTradeReq {

	/**
	 * All incoming parameter encoding
	 */
	public enum ParamsKey {
		/*
		 * The cell phone number
		 */
		Sjhm,

		/*
		 * Hardware information
		 */
		Yjxx,

		/*
		 * password
		 */
		Jymm,

		/*
		 * Reserve the field
		 */
		SysParams1, SysParams2, SysParams3, SysParams4,

		/*
		 * The session token
		 */
		SessionId,

		/*
		 * The user ID
		 */
		UserId, Token,

		/*
		 * The incoming type is md5
		 */
		Md5,

		/*
		 * reserve
		 */
		Reservered1, Reservered2,

		/*
		 * timeout
		 */
		Timeout,

		/*
		 * reserved value
		 */
		ReserveredInt
	}

	/**
	 * The transaction type
	 */
	protected int type;
	/**
	 *  Client version 100208
	 */
	protected int version = 100208;
	/**
	 * The incoming device type (default value)
	 */
	protected char businessType = '1';
	/**
	 * The mobile phone number
	 */
	protected String mobile;
	/**
	 * Hardware information
	 */
	protected String hardwareInfo;
	/**
	 * System parameters
	 */
	protected String syspm1 = "";
	/**
	 * These reserved header fields are passed to fillBytes with width 64 and stay empty unless a
	 * subclass assigns them.
	 */
	protected String syspm2 = "";
	protected String syspm3 = "";
	protected String syspm64Ex = "";

	/**
	 * yybdm, 10 characters
	 */
	protected String yybdm;
	/**
	 * user_id
	 */
	protected String userId;
	/**
	 * The session token
	 */
	protected String sessionId;
	/**
	 * Token, replaced by the device description when packed
	 */
	protected String token;
	/**
	 * md5
	 */
	protected String md5 = "";
	/**
	 * reserve
	 */
	protected String reserved1 = "";

	/**
	 * reserved1 and reserved2 are overwritten on every toBytes call, so any value set beforehand
	 * is not sent.
	 */
	protected String reserved2 = "";

	/**
	 * Goes into the 32-wide IMEI slot of the header; the constructor sets it to empty.
	 */
	protected String extraInfo;

	/**
	 * Copied from the user at construction and written as an int near the end of the header.
	 */
	protected int timeout;

	protected int intReserved = 0;

	/**
	 * Holds whatever setBodyLength was given; StockCodeReq stores the length of its whole packet
	 * here.
	 */
	private int bodyLength;

	/**
	 * Builds the request packet
	 * @return the request
	 */
	public abstract TradeRequest buildRequest();

	/**
	 * Adds nothing to buildRequest, so each call builds a new packet and runs toBytes again.
	 */
	public TradeRequest build() {
		return buildRequest();
	}

	/** A request of this message type holding the common header; the body follows. */
	protected TradeRequest newRequest() {
		// Writes toBytes() into a request of this type, so a subclass can append its body to the
		// finished header.
		TradeRequest request = new TradeRequest(type);
		request.writeBytes(toBytes());
		return request;
	}

	/**
	 * Take filled
	 * @return two padding bytes
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getPadding() throws UnsupportedEncodingException {
		byte[] zero = TradeRule.fillBytes(2, "0");// filled
		return zero;
	}

	/**
	 * Reads every user-derived field once from the UserInfo singleton, so later changes to the
	 * user do not reach an existing request; getUser() must not return null or this throws.
	 */
	public AbstractTradeReq() {

		mobile = UserInfo.getInstance().getUser().getMobile();
		hardwareInfo = UserInfo.getInstance().getUser().getHardwareinfo();

		yybdm = UserInfo.getInstance().getUser().getYybdm();

		sessionId = UserInfo.getInstance().getUser().getSessionId();
		userId = UserInfo.getInstance().getUser().getUserId();
		extraInfo = "";
		token = UserInfo.getInstance().getUser().getmToken();

		timeout = UserInfo.getInstance().getUser().getmTimeout();
	}

	public byte[] toBytes() {
		byte[] ret = null;
		TradeRequest rb = new TradeRequest();

		try {
			// A null or empty mobile is replaced by a fixed placeholder; the field itself is
			// updated, so describe shows the placeholder afterwards.
			mobile = mobile == null || mobile.equals("") ? "00-00-00-00-00"
					: mobile;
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

			// yybdm is padded but not written to the header
			yybdm = yybdm == null ? "" : yybdm;
			byte[] yybdmBytes = TradeRule.fillBytes(10, yybdm);

			// userid
			userId = userId == null ? "" : userId;
			byte[] userid32Bytes = TradeRule.fillBytes(32, userId);

			Logger.log(this.getClass().getSimpleName(), ">>>>>mUserId32="
					+ userId + ">>>>mSjhm32=" + mobile);

			// tokens
			sessionId = sessionId == null ? "" : sessionId;
			byte[] sessionidBytes = TradeRule.fillBytes(64, sessionId);

			// The device description
			token = Build.MODEL + " Android" + Build.VERSION.RELEASE;
			byte[] tokenBytes = TradeRule.fillBytes(64, token);
			// md5
			md5 = md5 == null ? "" : md5;
			byte[] md5Bytes = TradeRule.fillBytes(32, md5);
			// Rebuilt on each call from 32 hex digits of a fresh UUID, the app version name and
			// getProductVersion, joined by '|', so two builds of one request differ here; with no
			// product version the value ends in '|'.
			reserved1 = UUID.randomUUID().toString().replaceAll("-", "") + "|"
					+ DeviceInfo.getVersionName() + "|" + getProductVersion();
			byte[] reserved1Bytes = TradeRule.fillBytes(128, reserved1);
			// strReserved2
			reserved2 = Build.MODEL + " Android" + Build.VERSION.RELEASE;
			byte[] reserved2Bytes = TradeRule.fillBytes(128, reserved2);

			// This write order is the header layout: type, version and businessType, then the
			// padded fields, then timeout and intReserved; moving a field shifts every field after
			// it.
			rb.writeInt(type);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = rb.toByteArray();
		rb.close();
		return ret;
	}

	/**
	 * Reads an int meta-data entry from the app manifest; 102 is kept only if the package lookup
	 * fails, while a missing key gives 0 and so an empty string.
	 */
	protected String getProductVersion() {
		int productVersion = 102;
		try {
			ApplicationInfo appInfo = AppContext
					.getContext()
					.getPackageManager()
					.getApplicationInfo(AppContext.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			productVersion = appInfo.metaData.getInt(
					"com.elveza.android.berlin.productVersion", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return productVersion == 0 ? "" : String.valueOf(productVersion);
	}

	public void setBodyLength(final int bodyLength) {
		this.bodyLength = bodyLength;
	}

	public void logRequest() {
		Logger.log(this.getClass().getSimpleName(), describe());
	}

	// Hides credentials in log output
	private static String mask(String value) {
		return value == null || value.isEmpty() ? value : "***";
	}

	/**
	 * Subclasses append their own fields to this string; session id and token are masked, and the
	 * other fields, userId among them, are printed as they are.
	 */
	public String describe() {
		return "mType= "
				+ type
				+ ",mVersion="
				+ version
				+ ",mSblx="
				+ businessType
				+ ",mSjhm32="
				+ mobile
				+ ",mYjxx32="
				+ hardwareInfo
				+ ",mSyspm132="
				+ syspm1
				+ ",mSyspm232="
				+ syspm2
				+ ",mSyspm332="
				+ syspm3
				+ ",mSyspm64EX="
				+ syspm64Ex
				+ ",mUserId32="
				+ userId
				+ ",mSessionId="
				+ mask(sessionId)
				+ ",mToken="
				+ mask(token)
				+ ",mMd5="
				+ md5
				+ ",mStrReserved1="
				+ reserved1
				+ ",mStrReserved2="
				+ reserved2
				+ ",mTimeout="
				+ timeout
				+ ",mIntReserved="
				+ intReserved;
	}

}
