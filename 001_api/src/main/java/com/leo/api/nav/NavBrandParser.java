/*
 * Reads navigation XML streams with an Android pull parser and turns every start tag except ones
 * named config into a list entry. The QA path builds BrandItem objects from x, y, z, endword,
 * navword, navAction and navEndAction; the Dist path builds AreaItem objects from x, y, angle,
 * tipWord, action and circle. Each public read method delegates to its private parse method and
 * logs the resulting size. One shared instance is kept in a static field, and the two parse
 * methods walk events identically, differing only in the attributes they copy.
 */
package com.leo.api.nav;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavBrandParser {
	private Context mContext;

	public NavBrandParser(Context context){
		this.mContext = context;
	}

	private static NavBrandParser instance = null;

	/**
	 * Creates the shared instance on the first call; every later call returns that same instance
	 * and ignores the context it passes.
	 */
	public static NavBrandParser getInstance(Context con) {
		if (instance == null) {
			instance = new NavBrandParser(con);
		}
		return instance;
	}

	/**
	 * Returns an empty list when parsing fails.
	 */
	public ArrayList<BrandItem> readQAXml(InputStream is){
		// parseQAXml returns either the filled list or a fresh empty one, never null, so the
		// size() call here cannot meet null.
		ArrayList<BrandItem> items = parseQAXml(is);
		Log.v("navparse", "items=" + items.size());
		return items;
	}

	public ArrayList<AreaItem> readDistXml(InputStream is){
		ArrayList<AreaItem> items = parseDistXml(is);
		Log.v("navparse", "items=" + items.size());
		return items;
	}

	/**
	 * Attributes absent from a tag come back as null and are stored as null. The stream is closed
	 * only on success; on an exception it stays open and an empty list is returned.
	 */
	private ArrayList<AreaItem> parseDistXml(InputStream is) {
		// A new parser is built per call, so the two parse methods and repeated calls share no
		// parser state.
		XmlPullParser mParser = Xml.newPullParser();  
		ArrayList<AreaItem> items = new ArrayList<AreaItem>();
		try {
			mParser.setInput(is, "UTF-8");// 为pull解析器设置要读取的文件流  
			int eventType = mParser.getEventType();// 获取解析器当前的事件  
			while (eventType != XmlPullParser.END_DOCUMENT) {// 循环直到文档结尾 
				// Only START_TAG produces items; text, comment and end-tag events fall through
				// without effect until END_DOCUMENT stops the loop.
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:    // 开始文档读取事件 
					break;  
				case XmlPullParser.START_TAG:   // 标签开始读取事件  
					String name = mParser.getName(); // 获取解析器当前指向的元素的名称  
					// The check ignores case, so Config or CONFIG are skipped too, while every
					// other element at any depth becomes an item. Example: <config><gate x="1"
					// y="2" angle="90"/></config> yields one AreaItem named gate with x "1", y
					// "2", angle "90" and the other fields null.
					if (!name.equalsIgnoreCase("config")) { // 判断配置信息不添加到数组中
						AreaItem areaItem = new AreaItem();
						String attributeX = mParser.getAttributeValue(null, "x"); // 获取配置行的坐标信息
						String attributeY = mParser.getAttributeValue(null, "y"); // 获取配置行的坐标信息
						String attributeAngle = mParser.getAttributeValue(null, "angle"); // 获取配置行的角度信息
                        String attributeTipWord = mParser.getAttributeValue(null, "tipWord"); // 获取文本信息
						String attributeAction = mParser.getAttributeValue(null, "action"); // 获取动作信息
						String attributeCircle = mParser.getAttributeValue(null, "circle");
						Log.v("navparse", "name-" + name + " valueX=" + attributeX+" y="+attributeY+" angle="+attributeAngle);

						areaItem.setAreaName(name);
						areaItem.setValueX(attributeX);
						areaItem.setValueY(attributeY);
						areaItem.setAngleValue(attributeAngle);
                        areaItem.setTipWord(attributeTipWord);
						areaItem.setAction(attributeAction);
						areaItem.setCircleValue(attributeCircle);

						items.add(areaItem);
					}
					break;  
				case XmlPullParser.END_TAG:   // 标签读取结束事件  
					break;  
				}  
				eventType = mParser.next(); // 进入下一个元素并触发相应事件  
			}
			is.close();
		    return items;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.v("navparse1","e2="+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("navparse1","e1="+e);
		}
		// Reached only after an exception; the partly filled list built so far is dropped in
		// favour of a new empty one.
		return new ArrayList<AreaItem>();
	}

	private ArrayList<BrandItem> parseQAXml(InputStream is) {
		XmlPullParser mParser = Xml.newPullParser();  
		ArrayList<BrandItem> items = new ArrayList<BrandItem>();
		try {
			mParser.setInput(is, "UTF-8");// 为pull解析器设置要读取的文件流  
			int eventType = mParser.getEventType();// 获取解析器当前的事件  
			while (eventType != XmlPullParser.END_DOCUMENT) {// 循环直到文档结尾 
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:    // 开始文档读取事件 
					break;  
				case XmlPullParser.START_TAG:   // 标签开始读取事件  
					String name = mParser.getName(); // 获取解析器当前指向的元素的名称
					if (!name.equalsIgnoreCase("config")) { // 判断配置信息不添加到数组中
						BrandItem brandItem = new BrandItem();
						String attributeX = mParser.getAttributeValue(null, "x"); // 获取配置行的坐标信息
						String attributeY = mParser.getAttributeValue(null, "y"); // 获取配置行的坐标信息
						String attributeZ = mParser.getAttributeValue(null, "z"); // 获取配置行的坐标信息
						String attributeEndWord = mParser.getAttributeValue(null, "endword");
						String attributeNavWord = mParser.getAttributeValue(null, "navword");
						String navAction = mParser.getAttributeValue(null, "navAction");
						String navEndAction = mParser.getAttributeValue(null, "navEndAction");
						Log.v("navparse", "name-" + name + " valueX=" + attributeX+" y="+attributeY+" z="+attributeZ);
						brandItem.setName(name);
						brandItem.setValueX(attributeX);
						brandItem.setValueY(attributeY);
						brandItem.setValueZ(attributeZ);
						brandItem.setEndWord(attributeEndWord);
						brandItem.setNavWord(attributeNavWord);
						brandItem.setNavAction(navAction);
						brandItem.setNavEndAction(navEndAction);
						// Items keep document order and equal names are not merged, so two tags
						// named gate give two entries.
						items.add(brandItem);
					}
					break;  
				case XmlPullParser.END_TAG:   // 标签读取结束事件
					break;  
				}  
				eventType = mParser.next(); // 进入下一个元素并触发相应事件  
			}
			is.close();
		    return items;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.v("navparse1","e2="+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("navparse1","e1="+e);
		}
		return new ArrayList<BrandItem>();
	}

}
