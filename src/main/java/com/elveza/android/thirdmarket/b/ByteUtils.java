/*
 * Converts primitive values, strings and byte arrays: ints and shorts become little-endian byte
 * arrays, strings go to and from UTF-8, and two arrays can be joined end to end. Each method
 * stands alone with no shared state.
 */
package com.elveza.android.thirdmarket.b;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

	public static byte[] intToBytes(int res) {// 将int转为低字节在前，高字节在后的byte数组
		byte[] targets = new byte[4];

		// Each shift brings one byte down and the mask keeps it, so 0x12345678 gives {0x78, 0x56,
		// 0x34, 0x12}.
		targets[3] = (byte) (res >> 24 & 0xff);
		targets[2] = (byte) (res >> 16 & 0xff);
		targets[1] = (byte) (res >> 8 & 0xff);
		targets[0] = (byte) (res & 0xff);

		return targets;
	}

	public static byte[] shortToBytes(short value) {// 将short转为低字节在前，高字节在后的byte数组
		// Widening to int sign-extends a negative short, but only two bytes are taken, so -2 gives
		// {0xFE, 0xFF}.
		int temp = value;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	public static byte[] stringToBytes(String str) {// 将String转为UTF-8格式的byte数组
		// Null input returns null, not an empty array.
		byte[] str_file = null;
		if (str != null) {
			try {

				str_file = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str_file;
	}

	public static String bytesToString(byte[] bytes) {// 将UTF-8格式的byte数组转为String
		String str = null;
		if (bytes != null) {
			try {
				str = new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public static byte[] concatBytes(byte[] b1, byte[] b2) {//将两个byte数组连接起来
		byte[] b3 = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, b3, 0, b1.length);
		System.arraycopy(b2, 0, b3, b1.length, b2.length);
		return b3;
	}

}
