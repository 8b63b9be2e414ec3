/*
 * Stand-in for the iFlytek speech service's RecognizerResult (com.iflytek.business.speech), which
 * no registry serves: one recognition result as the service hands it over.
 */
package com.iflytek.business.speech;

public class RecognizerResult {
	/** the result document, as XML */
	public String mXmlDoc;
	/** the engine type that produced it */
	public int mEngine;

	public RecognizerResult(String xmlDoc, int engine) {
		mXmlDoc = xmlDoc;
		mEngine = engine;
	}
}
