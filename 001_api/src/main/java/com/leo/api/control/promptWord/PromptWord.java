/*
 * Holds prompt file paths filled in by PromptParseFactory, each a comma-separated list, and picks
 * one entry either at random or in turn.
 */
package com.leo.api.control.promptWord;

import com.leo.api.processor.MessageType;

import java.util.Random;

public class PromptWord {
	public static String promptWordPath = "";
	public static String introducePath = "";
	public static String repeatPlayPath = "";
	public static String recordStartPath = "";
	public static String recordEndPath = "";
	
	public static String repeatedlyWrongAnswerTonePathStory = "";
	public static String repeatedlyWrongAnswerTonePathDance = "";
	public static String repeatedlyWrongAnswerTonePathMusic = "";
	public static String repeatedlyWrongAnswerTonePathpeotry = "";
	
	public static String englishLessonChooseTonePath = "";
	public static String silent = "";
	
	/**
	 * An empty path splits into one empty string, so the method returns "".
	 */
	public static String randomPath(String path) {
		String[] strs = path.split(",");
		Random random = new Random(); 
		int index = random.nextInt(strs.length);
		return strs[index];
	}
	
	/**
	 * Advances the counter MessageType.wrongOrder, which every list shares, and then returns that
	 * entry. With "a,b,c", a counter of 0 gives "b", and a counter of 2 resets to 0 and gives "a".
	 */
	public static String orderPath(String path) {
		String[] strs = path.split(",");
		if(MessageType.wrongOrder >= strs.length-1){
			MessageType.wrongOrder = 0;
		}else{
			MessageType.wrongOrder++;
		}
		return strs[MessageType.wrongOrder];
	}
	
	
}
