/*
 * Loads prompt audio paths from the asset prompt/promptWord.xml into the static fields of
 * PromptWord. It walks the document with an XML pull parser, and for each start tag whose name
 * matches one of eleven known names it stores that element's trimmed text in the matching field.
 * Tags with other names are skipped, and a field whose tag is absent keeps its earlier value. It
 * should run before PromptWord's fields are read, since they start as empty strings.
 */
package com.leo.api.control.promptWord;

import android.content.Context;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PromptParseFactory {
	public static void parsePromptWord(Context context) {
		InputStream is = null;
	     try {
           is = context.getAssets().open("prompt/promptWord.xml");
         } catch (FileNotFoundException e) {
           e.printStackTrace();
         } catch (IOException e) {
           e.printStackTrace();
         }
         // If the asset could not be opened, the method returns with every field unchanged.
         if(is == null){
        	 return;
        }
 		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
 			
 			int type = parser.getEventType();
 			while (type != XmlPullParser.END_DOCUMENT) {
 				switch (type) {
 					// nextText reads the element's text and leaves the parser on its end tag, so
 					// the next() at the bottom of the loop moves past that tag.
 					case XmlPullParser.START_TAG:
 						if ("introducePath".equals(parser.getName())) {
 							PromptWord.introducePath =  parser.nextText().trim();
 						}else if ("repeatPlayPath".equals(parser.getName())) {
 							PromptWord.repeatPlayPath =  parser.nextText().trim();
 						}else if ("recordStartPath".equals(parser.getName())) {
 							PromptWord.recordStartPath =  parser.nextText().trim();
 						}else if ("recordEndPath".equals(parser.getName())) {
 							PromptWord.recordEndPath =  parser.nextText().trim();
 						}else if ("repeatedlyWrongAnswerTonePathDance".equals(parser.getName())) {
 							PromptWord.repeatedlyWrongAnswerTonePathDance =  parser.nextText().trim();
 						}else if ("repeatedlyWrongAnswerTonePathMusic".equals(parser.getName())) {
 							PromptWord.repeatedlyWrongAnswerTonePathMusic =  parser.nextText().trim();
 						}else if ("repeatedlyWrongAnswerTonePathpeotry".equals(parser.getName())) {
 							PromptWord.repeatedlyWrongAnswerTonePathpeotry =  parser.nextText().trim();
 						}else if ("repeatedlyWrongAnswerTonePathStory".equals(parser.getName())) {
 							PromptWord.repeatedlyWrongAnswerTonePathStory =  parser.nextText().trim();
 						}else if ("englishLessonChooseTonePath".equals(parser.getName())) {
 							PromptWord.englishLessonChooseTonePath =  parser.nextText().trim();
 						}else if ("promptWordPath".equals(parser.getName())) {
 							PromptWord.promptWordPath =  parser.nextText().trim();
 						}else if ("silent".equals(parser.getName())) {
 							PromptWord.silent =  parser.nextText().trim();
 						} 					
 						break;
 						
 					default:
 						break;
 				}
 				type = parser.next();
 			}
 		} catch (Exception e) {
			// Any parse error ends the loop, and fields set before the error keep their values.
			e.printStackTrace();
			
		} finally{
            // The stream is closed whether parsing finished or stopped on an error.
            if(is != null){
                try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}
}
