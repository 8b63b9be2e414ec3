/*
 * Flags whether a command frame asks the board for a reply; valueOf(int) returns null for anything
 * but 0 or 1.
 */
package com.leo.api.serialport;

/**
 * 数据包是否需要回包确认的类型
 * 
 */
public enum IsBack {
	Back(1), NoBack(0);

	private int value = 0;

	private IsBack(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static IsBack valueOf(int ch) {
		IsBack result = null;
		switch (ch) {
		case 1:
			result = Back;
			break;
		case 0:
			result = NoBack;
			break;
		default:
			break;
		}
		return result;
	}
}
