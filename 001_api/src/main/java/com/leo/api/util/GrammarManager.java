/*
 * Caches the speech grammar text in mGrammar and adds words to its $simple rule. getGrammar loads
 * the file only once. The addWords overloads join words with "|", insert them after "$simple = "
 * and overwrite the file.
 */
package com.leo.api.util;

import java.util.ArrayList;

public class GrammarManager {
	
	private static final String PATH = "/mnt/sdcard/leotech/grammar/grammar.abnf";
	
	private static String SAMPLE = "#ABNF 1.0 UTF-8;language zh-CN;mode voice;\nroot $main;\n$main = $place1 到 $place2 |$simple;\n"
			+ "$place1 = 北京|武汉|南京|天津|东京;\n"
			+ "$place2 = 上海|合肥;\n"
			+ "$simple = 图们|灯光全开|开灯;";
	/**
	 * Set by getGrammar and addWords; once it is non-null, even as an empty string from a failed
	 * read, the file is not read again.
	 */
	private static String mGrammar;
	
	public static String getGrammar(){
		
		if(mGrammar != null){
			return mGrammar;
		}
		
		mGrammar = FileUtils.readFileSdcardFile(PATH);
		return mGrammar;
	}
	
	/**
	 * 把词加到 $simple 规则的最前面，如 "开窗|关窗|"，并写回语法文件
	 */
	public static void addWords(String words){
		String grammar = getGrammar();
		if(grammar == null || grammar.isEmpty()){
			// An empty or unreadable file falls back to SAMPLE, so the first write produces a
			// complete grammar.
			grammar = SAMPLE;
		}
		String rule = "$simple = ";
		int index = grammar.indexOf(rule);
		if(index < 0){
			return;
		}
		index += rule.length();
		mGrammar = grammar.substring(0, index) + words + grammar.substring(index);
		FileUtils.writeFileByCover(PATH, mGrammar);
	}
	
	public static void addWords(ArrayList<String> words){
		if(words == null || words.isEmpty()){
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		// Each word gets a trailing "|", so a, b becomes "a|b|" and keeps list order; duplicates
		// are not checked here.
		for (String word : words){
			sb.append(word).append("|");
		}
		
		addWords(sb.toString());
	}
	
	
	public static void addWords(String[] words){
		if(words == null || words.length == 0){
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		for (String word : words){
			sb.append(word).append("|");
		}
		
		addWords(sb.toString());
	
	}

}
