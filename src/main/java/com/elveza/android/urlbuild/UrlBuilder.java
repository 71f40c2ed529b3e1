/*
 * Builds a URL from a base, the OS release, build flavor and version code, plus ali and wechat
 * flags, the account PI and a random number. For example, OS 9, flavor f and version 120 give
 * base/android/9/f/120?ali=1&wechat=0&pi=…&r=…, with a slash added only when the base lacks one.
 */
package com.elveza.android.urlbuild;

import android.os.Build;

import com.elveza.account.AccountManager;
import com.elveza.android.util.DeviceInfo;

public class UrlBuilder {

	public static String buildUrl(String baseUrl,boolean hasAliAccount,boolean hasWeChatAccount)
	{
		StringBuffer urlBuffer = new StringBuffer();
		String pi    = AccountManager.AccountInfo.getPI();
		String os 	 = Build.VERSION.RELEASE;
		String flavor= DeviceInfo.getFlavorName();
		int    version = DeviceInfo.getVersionCode();
		double  r = Math.random();
		// Math.random() lies in [0, 1), so truncation gives 0 to 9,999,999,999; for example, 0.25
		// gives 2,500,000,000.
		long randomNumber = (long) (r * 10d *1000000000d);
		
		String equalTag = "=";
		String addTag   = "&";
		urlBuffer= urlBuffer
		.append(baseUrl)
		.append(baseUrl.endsWith("/")?"":"/")
		.append("android/")
		.append(os  + "/")
		.append(flavor  + "/")
		.append(version+"")
		.append("?")
		.append("ali"+equalTag+(hasAliAccount?1:0))
		.append(addTag)
		.append("wechat"+equalTag+(hasWeChatAccount?1:0))
		.append(addTag)
		.append("pi"+equalTag+pi)
		.append(addTag)
		.append("r"+equalTag+randomNumber);
		return urlBuffer.toString();
	}
}
