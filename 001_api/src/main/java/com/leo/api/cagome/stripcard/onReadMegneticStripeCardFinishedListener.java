package com.leo.api.cagome.stripcard;

/**
 * Read results arrive through the Handler in LeoStripCard, on its Looper thread. Each callback
 * also receives the reader instance that produced the result.
 */
public interface onReadMegneticStripeCardFinishedListener {
	/**
	 * 获取卡信息
	 * 
	 * @param result
	 *            卡信息
	 */
	public void onReadCardSucccess(final CardInfo result, final LeoStripCard card);

	/**
	 * 获取IC卡号
	 * 
	 * @param no
	 *            卡号
	 */
	public void onReadICCardSucccess(final String no, final LeoStripCard card);

	/**
	 * 获取存折信息
	 * 
	 * @param result
	 *            存折信息
	 */
	public void onReadPassbookSuccess(final Passbook result, final LeoStripCard card);

	/**
	 * 读取卡信息失败
	 * 
	 * @param error
	 *            失败信息
	 */
	public void onReadCardFail(String error, final LeoStripCard card);
}
