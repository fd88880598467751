/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns lowercase hex: md5 hands a fixed
 * algorithm name to digest, which hashes the bytes and passes the raw result to bytesToHex.
 */
package com.solsatec.androidclient.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对数据进行MD5加密返回
 */
public class Md5Util {

	/**
	 * 对数据进行MD5加密后返回加密后的字符串
	 * 
	 * @param data
	 *            原数据
	 * @return 32位小写MD5加密后的字符串
	 */
	public static String md5(String data) {
		return digest(data, "md5");
	}

	private static String digest(String data, String algorithm) {
		String resultString = null;
		// Null, empty or whitespace-only input throws rather than being hashed.
		if (data == null || "".equals(data.trim()))
			throw new IllegalArgumentException("请设置要加密的内容");
		if (algorithm == null || "".equals(algorithm.trim()))
			algorithm = "md5";
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data.getBytes("UTF8"));
			resultString = bytesToHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * bytes转换成hex
	 * 
	 * @param bytes
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			// Java bytes are signed, so -1 becomes 255 before formatting; values below 16 get a
			// leading zero, e.g. 10 becomes "0a", keeping every byte at two characters and MD5's
			// 16 bytes at 32.
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}
}
