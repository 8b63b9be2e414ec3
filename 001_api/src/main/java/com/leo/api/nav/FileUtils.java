/*
 * Writes timestamped log lines to daily text files on external storage, and fills the static
 * fields of Commands from the settings XML. xmlget opens the settings file and parseRobot copies
 * each known tag's text into the matching Commands field; core only writes when Commands.pattern
 * is "1" and needlog is true, so settings must be loaded before logging works. xmlgetString reads
 * a second file twice: once for the single tag named by its argument, into Commands.need, and once
 * through the namespace-aware loadXML walk. The class also has generic helpers that join arrays.
 */
package com.leo.api.nav;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileUtils {
	/**
	 * Level label placed after the timestamp in every log line core writes.
	 */
	public final static String Level0 = "core";
	public static final String LOGDIR = "/mnt/sdcard/leotech/";
	public static final String XMLDIR = LOGDIR+"nav/NavSetting.xml";
	/**
	 * All three names equal "dist", so the element, the item and the attribute in the loadXML walk
	 * are matched by the same name.
	 */
	private static final String XML_ITEM_TAG = "dist", XML_ELEMENT_TAG = "dist", XML_MY_ATTR = "dist";
	/**
	 * Shared static switch read by core and toggled by ConfigureListener around a reload.
	 */
	public static boolean needlog=false;
	/**
	 * Prefixes the text with a "yyyyMMdd-HH:mm:ss:SSS" timestamp and the level, ends it with CRLF,
	 * and appends it to the file in UTF-8.
	 */
	public static void writechineseFiletoSdcard(String path,String write_str,String level) throws IOException{
		Date myLogdate = new Date();
		DateFormat format1 = new SimpleDateFormat("yyyyMMdd-HH:mm:ss:SSS");
		String timestack = format1.format(myLogdate);
		write_str=timestack+" "+level+" "+write_str+"\r\n";
								OutputStreamWriter osw = null;
						        try {
						            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
									 osw = new OutputStreamWriter(
											new FileOutputStream(path, true), "utf-8");
									 osw.write(write_str);
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} finally {		       
							       // Close failures are swallowed so a failed close never hides
							       // the earlier outcome.
							       if (osw != null) try{ osw.close(); } catch (Exception e) {}
							  }
	  }
	/**
	 * Rotates old log files on every call, even when the line itself is not written.
	 */
	public static void core(String info){				
			File dir = new File(LOGDIR);  		
			FileFilter fileFilter = new LogFileFilter();  		
			// listFiles returns null when the directory is missing or unreadable, which the null
			// check below covers.
			File[] files = dir.listFiles(fileFilter);  		
			// With ten or more matching files, exactly one is deleted per call, the one with the
			// earliest modification time; the strict less-than keeps the first of equal times.
			if (files != null && files.length >= 10) {  
				// 删除修改时间最早的一个  		
				int tmp = 0;  		
				long time = Long.MAX_VALUE;  		
				for (int i = 0; i < files.length; ++i) {  		
					if (files[i].lastModified() < time) {  	
						time = files[i].lastModified();  		
						tmp = i;  		
				}  		
			}  		
				files[tmp].delete();  		
			} 
			Date date = new Date();
			DateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			String dir_str=format1.format(date);
			// With Commands.eigth "7" this gives box<yyyyMMdd>-7, so one file is used per day and
			// value.
			String filename="box"+dir_str+"-"+Commands.eigth;		   		
			try {
				// Commands.pattern starts as "", so nothing is logged until the settings have been
				// parsed with pattern 1.
				if (Commands.pattern.equalsIgnoreCase("1")&&needlog==true) {
					// The full path becomes /mnt/sdcard/leotech/logbox<yyyyMMdd>-7.txt, whose name
					// starts with "log" and ends ".txt", so LogFileFilter counts these files for
					// rotation.
					FileUtils.writechineseFiletoSdcard("/mnt/sdcard/leotech/log"+filename+".txt", info, Level0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	 }
		

		/**
		 * Accepts only non-directory entries whose names start with "log" and end with ".txt".
		 */
		public static class LogFileFilter implements FileFilter {  		
			@Override 		
			public boolean accept(File file) {  		
				if (file.isDirectory()) {  		
					return false;  		
				}  		
				final String name = file.getName();  		
				if (name.startsWith("log") && name.endsWith(".txt")) {  		
					return true;  		
				}
				return false;  		
			}  		
		} 
	/**
	 * Walks the XML events and, at each start tag with a known name, reads that element's text
	 * into the matching Commands field; unknown tags are skipped, a repeated tag leaves its last
	 * value, and the tag "com" fills com_pattern.
	 */
	public static void parseRobot(InputStream is) {
		Log.d("LeoNav","parseRobot");

		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "utf-8"); // 为Pull解释器设置要解析的XML数据

			// 开始处理事件，并从事件中获取所需数据  
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("mac_address".equals(xmlPullParser.getName())) {
						// nextText needs an element holding text only; a child element there
						// throws, which ends the parse in the catch below with earlier fields
						// already set.
						Commands.mac_address = xmlPullParser.nextText().trim();
						Log.d("LeoNav","Commands.mac_address  ="+Commands.mac_address);
					} else if ("ip_address".equals(xmlPullParser.getName())) {
						Commands.ip_address = xmlPullParser.nextText().trim();
						Log.d("LeoNav","Commands.ip_address  ="+Commands.ip_address);
					} else if ("number".equals(xmlPullParser.getName())) {
						Commands.number = xmlPullParser.nextText().trim();
					} else if ("pattern".equals(xmlPullParser.getName())) {
						Commands.pattern = xmlPullParser.nextText().trim();
					}
					else if ("loop_time".equals(xmlPullParser.getName())) {
						Commands.loop_time = xmlPullParser.nextText().trim();
					}else if ("first".equals(xmlPullParser.getName())) {
						Commands.first = xmlPullParser.nextText().trim();
					}else if ("second".equals(xmlPullParser.getName())) {
						Commands.second = xmlPullParser.nextText().trim();
					}else if ("third".equals(xmlPullParser.getName())) {
						Commands.third = xmlPullParser.nextText().trim();
					}else if ("fourth".equals(xmlPullParser.getName())) {
						Commands.fourth = xmlPullParser.nextText().trim();
					}else if ("fivth".equals(xmlPullParser.getName())) {
						Commands.fivth = xmlPullParser.nextText().trim();
					}else if ("sixth".equals(xmlPullParser.getName())) {
						Commands.sixth = xmlPullParser.nextText().trim();
					}else if ("seventh".equals(xmlPullParser.getName())) {
						Commands.seventh = xmlPullParser.nextText().trim();
					}
					else if ("eigth".equals(xmlPullParser.getName())) {
						Commands.eigth = xmlPullParser.nextText().trim();
					}else if ("rovingfrom".equals(xmlPullParser.getName())) {
						Commands.rovingfrom = xmlPullParser.nextText().trim();
					}else if ("rovingto".equals(xmlPullParser.getName())) {
						Commands.rovingto = xmlPullParser.nextText().trim();
					}
					else if ("loop_time".equals(xmlPullParser.getName())) {
						Commands.loop_time = xmlPullParser.nextText().trim();
					}else if ("ninth".equals(xmlPullParser.getName())) {
						Commands.ninth = xmlPullParser.nextText().trim();
					}else if ("welcome".equals(xmlPullParser.getName())) {
						Commands.welcome = xmlPullParser.nextText().trim();
					} else if ("com".equals(xmlPullParser.getName())) {
							Commands.com_pattern = xmlPullParser.nextText().trim();
					}
					break;	
				case XmlPullParser.END_TAG:
					break;
				}
				// nextText leaves the parser on the end tag, so next moves to the following event
				// without skipping a sibling.
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// Any parse failure is only printed; the stream is still closed in finally.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
		}
	}

	/**
	 * Stores the text of each element named need into Commands.need, so the last match wins; with
	 * no match Commands.need keeps its earlier value, and a null name fails inside the try and is
	 * only printed.
	 */
	public static void parseRobotgetString(InputStream is,String need) {

		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "utf-8"); // 为Pull解释器设置要解析的XML数据

			// 开始处理事件，并从事件中获取所需数据
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (need.equals(xmlPullParser.getName())) {
						Commands.need = xmlPullParser.nextText().trim();
					} 
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads the settings only while external storage is mounted; a missing file throws
	 * FileNotFoundException to the caller, parseRobot closes the stream, and the result is always
	 * null.
	 */
	public static StringBuilder xmlget() throws IOException, XmlPullParserException{	
		InputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
	    String state = Environment.getExternalStorageState();//获取存储的状态  
	   if(Environment.MEDIA_MOUNTED.equals(state)){//如果获取的状态和SD可读可写作比较  
            //获取SD保存的路径  
            File file=new File(XMLDIR);			
                //打开SD中的xml文档  
            fileInputStream = new FileInputStream(file);
			if (fileInputStream != null){
				parseRobot(fileInputStream);
							}
	   }
	    return null;	
	}
	/**
	 * Parses /mnt/sdcard/LeoMac.xml twice: first for the named tag while storage is mounted, then
	 * always through loadXML. It returns null.
	 */
	public static StringBuilder xmlgetString(String need) throws IOException, XmlPullParserException{	
		InputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
	    String state = Environment.getExternalStorageState();//获取存储的状态  
	   if(Environment.MEDIA_MOUNTED.equals(state)){//如果获取的状态和SD可读可写作比较  
            //获取SD保存的路径  
            File file=new File("/mnt/sdcard/LeoMac.xml");			
                //打开SD中的xml文档  
            fileInputStream = new FileInputStream(file);
			if (fileInputStream != null){
				parseRobotgetString(fileInputStream,need);
							}
	   }

           // This parser is namespace-aware, unlike the one from Xml.newPullParser used in the
           // first pass.
           XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
           factory.setNamespaceAware(true);  
           XmlPullParser xpp = factory.newPullParser();
           // parseRobotgetString closed the first stream, so this parse opens the file again.
           fileInputStream = new FileInputStream(new File("/mnt/sdcard/LeoMac.xml"));
           xpp.setInput(fileInputStream, "utf-8");
           FileUtils.loadXML(xpp);
           fileInputStream.close();
	    return null;	
	}
	
    /**
     * Each start tag named "dist" is handed to loadElement, which returns on a closing "dist" tag
     * so this loop resumes after it.
     */
    public static void loadXML(XmlPullParser xpp) throws XmlPullParserException, IOException {  
        int eventType = xpp.next();  
        while (eventType != XmlPullParser.END_DOCUMENT) {  
            if (eventType == XmlPullParser.START_TAG) {  
                if (XML_ELEMENT_TAG.compareTo(xpp.getName()) == 0) {  
                    loadElement(xpp);  
                }  
            }  
            eventType = xpp.next();  
        }  
    }  

    /**
     * Does nothing unless the parser sits on a "dist" start tag; it then consumes events up to the
     * next closing "dist" tag, passing any nested "dist" start tag to loadItem.
     */
    private static void loadElement(XmlPullParser xpp)  
            throws XmlPullParserException, IOException {  
        int eventType = xpp.getEventType();  
        if ((eventType == XmlPullParser.START_TAG)  
                && (XML_ELEMENT_TAG.compareTo(xpp.getName()) == 0)) {  
            eventType = xpp.next();  
            // The name is compared only on end tags, where getName is not null, so text events
            // cannot make compareTo fail.
            while ((eventType != XmlPullParser.END_TAG)  
                    || (XML_ELEMENT_TAG.compareTo(xpp.getName()) != 0)) {  
                if ((eventType == XmlPullParser.START_TAG)  
                        && (XML_ITEM_TAG.compareTo(xpp.getName()) == 0)) {  
                    loadItem(xpp);  
                }  
                eventType = xpp.next();  
            }  
        }  
    }  

    /**
     * Consumes events from a "dist" start tag; each pass reads the "dist" attribute, then the text
     * up to a closing "dist" tag, into locals that are replaced on the next pass.
     */
    private static  void loadItem(XmlPullParser xpp)  
            throws XmlPullParserException, IOException {  
        int eventType = xpp.getEventType();  
        if ((eventType == XmlPullParser.START_TAG)  
                && (XML_ITEM_TAG.compareTo(xpp.getName()) == 0)) {  
            eventType = xpp.next();  
            while ((eventType != XmlPullParser.END_TAG)  
                    || (XML_ITEM_TAG.compareTo(xpp.getName()) != 0)) {  
                String myAttr = xpp.getAttributeValue(null, XML_MY_ATTR);  
                String title = null;  
                eventType = xpp.next();  
                while ((eventType != XmlPullParser.END_TAG)  
                        || (XML_ELEMENT_TAG.compareTo(xpp.getName()) != 0)) {  
                    if (eventType == XmlPullParser.TEXT) {  
                        title = xpp.getText();  
                    }  
                    eventType = xpp.next();  
                }  
                eventType = xpp.next();  
            }  
        }  
    }  
    /**
     * The result keeps the runtime component type of first, so elements of second that do not fit
     * it throw ArrayStoreException; for example [a,b] and [c] give [a,b,c].
     */
    @SuppressLint("NewApi")
	public static  <T> T[] concat(T[] first, T[] second) {
          T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

	/**
	 * Sums all lengths first, then copies each array at a running offset; first of length 2 with
	 * rest of lengths 3 and 1 gives length 6, filled at offsets 2 and 5.
	 */
	@SuppressLint("NewApi")
	public static <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

}
