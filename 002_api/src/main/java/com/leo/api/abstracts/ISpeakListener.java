package com.leo.api.abstracts;

/**
 * 说话接口 
 */
public interface ISpeakListener {
	/**
	 * 回调结束
	 * @param errorType  0-正常结束    其他-错误代码
	 */
	void onSpeakOver(int errorType);
}
