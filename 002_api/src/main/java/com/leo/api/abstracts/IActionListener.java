package com.leo.api.abstracts;

/**
 * 动作监听接口
 *
 */
public interface IActionListener {
	
	/**
	 * 动作回调
	 */
	void onActionBack(boolean isClearMotion);

}
