/*
 * Reads hex text two digits per character; a lone trailing digit is skipped and a non-hex pair
 * throws NumberFormatException.
 */
package com.leo.api.cagome.stripcard;

/**
 * 字节工具
 */
public class ByteUtil {

	/**
	 * 十六进制字符串转为 ASCII 文本，每两位一个字符，如 "3B31" 得 ";1"
	 */
	public static String hexStrToASCIIStr(String hexStr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hexStr.length(); i += 2) {
			sb.append((char) Integer.parseInt(hexStr.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
