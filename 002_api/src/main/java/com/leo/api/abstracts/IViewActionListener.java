/*
 * Receives button-click events from a view; retry carries an integer mode.
 */
package com.leo.api.abstracts;

/**
 * 定义状态监听 View接口
 */
public interface IViewActionListener {
	
	void onStartClick();
	void onEndClick();
	void onCancelClick();
	void onRetryClick(int mode);
	void onAbandon();
}
