/*
 * Holds one protocol packet (a command type, a result string and a user ID) and converts it to and
 * from a flat JSON object keyed by the constants below. One constructor builds an outgoing packet,
 * the other parses a received object, and toString gives the JSON text that SearchServerThread
 * broadcasts.
 */
package com.leo.api.control.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议数据包,用json数据做参数传递
 */
public class Letter {
	/**
	 * json中的类型键名
	 */
	public static final String COMMAND_KEY = "CommandId";
	/**
	 * json中的result键名
	 */
	public static final String RESULT_KEY = "result";
	/**
	 * json中的用户ID
	 */
	public static final String USER_ID = "user_id";
	/**
	 * ok响应
	 */
	public static final String RESPONSE_OK = "OK";

	/**
	 * error响应
	 */
	public static final String RESPONSE_ERROR = "NOK";

	private LetterType mLetterType;

	private String mResult;

	private String mUserID;

	public Letter(LetterType letterType, String result) {
		mLetterType = letterType;
		mResult = result;
		mUserID = "";
	}

	public Letter(JSONObject obj) {
		try {
			String sLetterType = obj.getString(COMMAND_KEY);
			// Only JSONException is caught, so a CommandId that names no LetterType constant makes
			// valueOf throw IllegalArgumentException out of the constructor.
			mLetterType = LetterType.valueOf(sLetterType);
			mResult = obj.getString(RESULT_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The user ID is optional: a missing key leaves it empty rather than null.
		try {
			mUserID = obj.getString(USER_ID);
		} catch (JSONException e) {
			mUserID = "";
			e.printStackTrace();
		}
	}

	/**
	 * 获取协议类型
	 * 
	 * @return
	 */
	public LetterType getLetterType() {
		return mLetterType;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public String getResult() {
		return mResult;
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public String getUserID() {
		return mUserID;
	}

	@Override
	public String toString() {
		try {
			JSONObject obj = new JSONObject();
			obj.put(COMMAND_KEY, mLetterType.name());
			obj.put(RESULT_KEY, mResult);
			obj.put(USER_ID, mUserID);
			return obj.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
