/*
 * Contract each command handler implements to process one request letter per call.
 */
package com.leo.api.control.handler;

import com.leo.api.control.net.Letter;

/**
 *
 * 数据处理者。
 *
 */
public interface IHandler {
	public void handle(Letter requst);
}
