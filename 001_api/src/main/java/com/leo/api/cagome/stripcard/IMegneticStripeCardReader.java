/*
 * Contract for a card reader: open the port, read asynchronously through a listener, then close.
 */
package com.leo.api.cagome.stripcard;

public interface IMegneticStripeCardReader {
	/**
	 * 打开端口
	 */
	public void openPort();

	/**
	 * 关闭端口
	 */
	public void closePort();

	/**
	 * 读取信息
	 */
	public void readCard(onReadMegneticStripeCardFinishedListener listener);
}
