/*
 * Parses an XML semantic result with DOM into raw text, status and answer strings. The
 * three-argument constructor parses at once, and the single-string constructor only stores raw
 * text. Each field parser walks direct children from the root through getSubElementByTagName and
 * reads text with getElementValue. Every failure is caught and logged, so a missing element or bad
 * input leaves the matching field as an empty string rather than throwing.
 */
package com.leo.api.nlp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NLPResult {
	
	private final String TAG = "NLPResult";
	
	private String mRawtext = "";
	private String mFocus = "";
	private String mStatus = "";
	private String mAnswer = "";
	
	/**
	 * Parses at construction; on any failure rawtext, status and answer keep their empty initial
	 * values.
	 */
	public NLPResult(Context context, String result, int engineType) {	
		parseResult(result);
	}
	
	/**
	 * Builds a result from plain text without any XML, so status and answer stay empty.
	 */
	public NLPResult(String rawText){
		mRawtext = rawText;
		return ;
	}
	
	private void parseResult(String result) {
		DocumentBuilderFactory domFact = null;
		DocumentBuilder domBuilder = null;
		
		Document domDoc = null;
		Element rootEl = null;
		
		try {
			// A null result throws here, before the emptiness check, and ends in the catch below
			// just as empty input does.
			Log.d(TAG, "xml result length: " + result.length());
			Log.d(TAG, "xml result = " + result);
			if (!TextUtils.isEmpty(result)) {
				
				domFact = DocumentBuilderFactory.newInstance();
				// 不展开实体引用
				domFact.setExpandEntityReferences(false);
				domBuilder = domFact.newDocumentBuilder();
				
				// On Android getBytes uses UTF-8, which is also what the parser assumes when the
				// XML declares no encoding.
				InputStream input = new ByteArrayInputStream(result.getBytes());
				
				domDoc = domBuilder.parse(input);
				
				rootEl = domDoc.getDocumentElement();
				
				if (null != rootEl) {
					
					// Each parser catches its own exceptions, so a missing rawtext element does
					// not stop status or answer from being read.
					parseRawtext(rootEl);
					parseStatus(rootEl);
					parseAnswer(rootEl);
				}else{
					throw new Exception();
				}
			}else{
				throw new Exception();
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * parse Rawtext
	 * @param rootEl
	 */
	private void parseRawtext(Element rootEl){
		 try {
			Element myEl = getSubElementByTagName(rootEl, NLPTagDef.KEY_RAWTEXT);
			
			mRawtext = getElementValue(myEl);
			
			// Removes every full-width period, for example "你好。" becomes "你好".
			mRawtext = mRawtext.replace("。", "");
			Log.d(TAG, "mRawtext： " + mRawtext);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * parse Status
	 * @param rootEl
	 */
	private void parseStatus(Element rootEl){
		 try {
			Element myEl = getSubElementByTagName(rootEl, NLPTagDef.KEY_STATUS);
			
			mStatus = getElementValue(myEl);
			
			Log.d(TAG, "mStatus： " + mStatus);
				
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * parse Answer
	 * @param rootEl
	 */
	private void parseAnswer(Element rootEl){
		 try {
			// Follows result, then object, then answer, each a direct child; a missing level
			// yields null, which getElementValue turns into "".
			Element result = getSubElementByTagName(rootEl, NLPTagDef.KEY_RESULT);
			Element object = getSubElementByTagName(result, NLPTagDef.KEY_OBJECT);
			Element answer = getSubElementByTagName(object, NLPTagDef.KEY_ANSWER);
			
			mAnswer = getElementValue(answer);
			
			Log.d(TAG, "mAnswer： " + mAnswer);
				
		} catch (Exception e) {
			
		}
	}

	/**
	 * Reads only the first child node; if that is an element its node value is null, so the result
	 * is "", and text split over several nodes is cut short.
	 */
	private String getElementValue(Element el) throws Exception {
		String ret = "";
		if(el != null){
			Node subNode = el.getFirstChild();
			if(subNode != null){
				ret = subNode.getNodeValue();
				ret = parseCDATA(ret);
				ret = (ret == null ? "": ret);
			}
		}
		return ret;
	}
	
	/**
	 * Strips the 8-character prefix and the last 2 characters only when text starts exactly with
	 * that prefix, so "[!CDATA[abc]]" becomes "abc".
	 */
	private String parseCDATA(String text) {
		if(text == null){
			return null;
		}
		String ret = null;
		try{
			if(text.indexOf("[!CDATA[", 0) != 0){
				ret = text;
				return ret;
			}
			
			// Text shorter than 10 characters, like "[!CDATA[x", makes substring throw; ret stays
			// null and the caller maps it to "".
			ret = text.substring(8, text.length() - 2);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns the first direct child element whose name equals tag exactly; deeper descendants are
	 * not searched, and null comes back for null input or no match.
	 */
	private Element getSubElementByTagName(Element el, String tag){
		if(el == null || tag == null){
			Log.i(TAG, "getSubElementByTagName el: " + el + " tag:" + tag);
			return null;
		}
		Element retEl = null;
		try{
			NodeList list = el.getChildNodes();
			int len = list.getLength();
			for(int i = 0 ; i < len ; i++){
				Node item = list.item(i);
				// For elements getNodeName gives the qualified name, so a namespace prefix would
				// stop a match.
				if(item != null && item.getNodeType() == Element.ELEMENT_NODE && tag.equals(item.getNodeName())){
					retEl = (Element)item;
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSubElementByTagName error: " + tag);
			e.printStackTrace();
		}finally{
			// Returning from finally means callers never see an exception from this method, only
			// null.
			return retEl;
		}
	}
	
	public String getRawtext(){
		return mRawtext;
	}
	
	public String getFocus(){
		return mFocus;
	}
	
	public String getAnswer(){
		return mAnswer;
	}
}
