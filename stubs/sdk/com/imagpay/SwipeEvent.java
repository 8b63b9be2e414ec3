/*
 * Stand-in for the imagpay card reader SDK's event (com.imagpay.SwipeEvent), which no registry
 * serves: what a SwipeListener is told, from the reader that told it.
 */
package com.imagpay;

import java.util.EventObject;

public class SwipeEvent extends EventObject {

	public SwipeEvent(Object source) {
		super(source);
	}
}
