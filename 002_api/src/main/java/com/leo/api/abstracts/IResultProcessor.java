/*
 * Callback contract for a speech-recognition consumer: it receives partial recognizer output,
 * parsed NLPResult values, commands and integer error codes, and answers busy and reset requests.
 */
package com.leo.api.abstracts;

import com.iflytek.business.speech.RecognizerResult;
import com.leo.api.nlp.NLPResult;

/**
 * 回调事件处理接口
 */
public interface IResultProcessor {
	
	void onInit();
    void onPartialResult(RecognizerResult result);
	void onResult(NLPResult resultStr);

    void handleResult(String focus,String result);
	void handleCmd(String cmd);

	public String onLoaclRecResult(String result);

	void onError(int errNum);

	void clearTask();

	void onSwitchOK();
	boolean isBusy();	
	void reset();
}
