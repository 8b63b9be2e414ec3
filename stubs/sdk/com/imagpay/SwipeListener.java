/*
 * Stand-in for the imagpay card reader SDK's listener (com.imagpay.SwipeListener), which no
 * registry serves.
 */
package com.imagpay;

import com.imagpay.enums.CardDetected;
import com.imagpay.enums.PrintStatus;

public interface SwipeListener {
	void onReadData(SwipeEvent event);

	void onStopped(SwipeEvent event);

	void onStarted(SwipeEvent event);

	void onParseData(SwipeEvent event);

	void onPermission(SwipeEvent event);

	void onConnected(SwipeEvent event);

	void onDisconnected(SwipeEvent event);

	void onCardDetect(CardDetected detected);

	void onPrintStatus(PrintStatus status);
}
