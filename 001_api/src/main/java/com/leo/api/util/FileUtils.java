/*
 * Reads and writes text files on external storage: whole-file reads, overwriting and appending
 * writes, timestamped log lines, and edits to a grammar file. addGrammar reads the grammar file
 * with readFileByLines, inserts words after a tag and writes the result back through
 * writeFileByCover. run and biz count the log*.txt files in LOGDIR using LogFileFilter and delete
 * the oldest one when there are too many. They then append a level-tagged line through
 * writechineseFiletoSdcard. Most failures are caught and printed rather than thrown, so callers
 * get empty results or no write instead of an exception.
 */
package com.leo.api.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	
	public static final String LOGDIR = "/mnt/sdcard/leotech/";
	
	public static boolean needlog = false;
	public static final String Level0="core";
	public static final String Level1 = "run";
	public static final String Level2 = "business";

	/**
	 * Rebuilds the text with every line ending in \r\n, the last line included, so content written
	 * back ends with CRLF line breaks whatever the original used. A missing or unreadable file is
	 * caught as an IOException and yields only the lines read so far, possibly an empty builder.
	 */
	public static StringBuilder readFileByLines(String fileName) {
		
		File file = new File(fileName);
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			// 一次读入一行，直到读入null为文件结束
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString).append("\r\n");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return sb;
	}

	/**
	 * Replaces the whole file because FileWriter is opened without append; errors are printed, not
	 * thrown.
	 */
	public static void writeFileByCover(String fileName, String content) {
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(fileName));
			bw.write(content);
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each new word is inserted at the same position right after the tag, so later words land
	 * before earlier ones: with content "<dialcmd>:x" and words a, b the result is
	 * "<dialcmd>:b|a|x". A word containing a space is wrapped in double quotes before the
	 * duplicate check.
	 */
	public static void addGrammar(ArrayList<String> words){
		String file = "/mnt/sdcard/leotech/grammar/callmother.mp3";
		StringBuilder cmdContent = FileUtils.readFileByLines(file);
		String TAG = "<dialcmd>:";
		// Without the tag there is no place for the words, so the file is left as it is.
		if (cmdContent.indexOf(TAG) < 0) {
			return;
		}
		int INDEX = cmdContent.indexOf(TAG) + TAG.length();
		for(String word : words){
			if(word.contains(" ")){
				word = "\"" + word + "\"";
			}
			String WORD = word + "|";
			// Skips a word whose "word|" form already stands as a whole entry, right after the tag
			// or after another "|", so repeated calls add no duplicates.
			if(cmdContent.toString().contains(TAG + WORD) || cmdContent.toString().contains("|" + WORD)){
				continue;
			}else{
				cmdContent.insert(INDEX, WORD);
			}
		}
		
		FileUtils.writeFileByCover(file, cmdContent.toString());
	}
	
	/**
	 * Same steps as the list overload, applied to an array.
	 */
	public static void addGrammar(String[] words){
		String file = "/mnt/sdcard/leotech/grammar/callmother.mp3";
		StringBuilder cmdContent = FileUtils.readFileByLines(file);
		String TAG = "<dialcmd>:";
		if (cmdContent.indexOf(TAG) < 0) {
			return;
		}
		int INDEX = cmdContent.indexOf(TAG) + TAG.length();
		for(String word : words){
			if(word.contains(" ")){
				word = "\"" + word + "\"";
			}
			String WORD = word + "|";
			if(cmdContent.toString().contains(TAG + WORD) || cmdContent.toString().contains("|" + WORD)){
				continue;
			}else{
				cmdContent.insert(INDEX, WORD);
			}
		}
		
		FileUtils.writeFileByCover(file, cmdContent.toString());
	}

	/**
	 * Appends one line "<date>-<text>" ending in \r\n, encoded with the platform default charset;
	 * any exception is printed and swallowed.
	 */
	public static void writeFileSdcardFile(String fileName, String write_str) {
		try {

			Date myLogdate = new Date();

			write_str = myLogdate.toString() + "-" + write_str + "\r\n";

			FileOutputStream fout = new FileOutputStream(fileName, true);

			byte[] bytes = write_str.getBytes();

			fout.write(bytes);

			fout.close();

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
	
	
	/**
	 * Appends "<date> <level> <text>\r\n" in UTF-8; encoding and missing-file errors are printed,
	 * while other IOExceptions from writing reach the caller.
	 */
	public static void writechineseFiletoSdcard(String fileName, String write_str, String level) throws IOException {
		try {

			Date myLogdate = new Date();

			write_str = myLogdate.toString() + " " + level + " "+ write_str + "\r\n";

			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName, true), "utf-8");
			osw.write(write_str);
			osw.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the buffer from available(), does a single read and decodes the bytes as UTF-8; any
	 * failure returns the empty string, so callers such as GrammarManager.getGrammar see no
	 * content rather than an error.
	 */
	public static String  readFileSdcardFile(String fileName) {

		String res = "";

		try {

			FileInputStream fin = new FileInputStream(fileName);

			int length = fin.available();

			byte[] buffer = new byte[length];

			fin.read(buffer);

			res = EncodingUtils.getString(buffer, "UTF-8");

			fin.close();

		} catch (Exception e) {

			e.printStackTrace();

		}
		return res;
	}
	/**
	 * The argument is written as the log message text and is not used as a path. When LOGDIR holds
	 * ten or more log*.txt files, the one with the smallest lastModified is deleted, only one per
	 * call. The message is then appended with level run to "log" plus the current day as yyyyMMdd
	 * plus ".txt".
	 */
	public static void run(String fileName){
		File file = new File(LOGDIR);
		

		File[] files = file.listFiles(new LogFileFilter());

		// 日志文件达到10个时删除最旧的一个
		if (files != null && files.length >= 10) {
			// Starting at index 0 with Long.MAX_VALUE makes the first file the initial candidate;
			// on equal times the earlier index is kept.
			int tmp = 0;
			long time = Long.MAX_VALUE;
			for (int i = 0; i < files.length; i++) {
				if (files[i].lastModified() < time) {
					time = files[i].lastModified();
					tmp = i;
				}
			}
			files[tmp].delete();
			Date date = new Date();
			DateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			String filename = format1.format(date);
			try {
				FileUtils
						.writechineseFiletoSdcard(LOGDIR + "log"
										+ filename + ".txt", fileName,
								Level1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Date date = new Date();
			DateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			String filename = format1.format(date);
			try {
				FileUtils
						.writechineseFiletoSdcard(LOGDIR + "log"
										+ filename + ".txt", fileName,
								Level1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same rotation and append as run, but the line is tagged with Level2.
	 */
	public static void biz(String fileName){
				File file = new File(LOGDIR);
				

				File[] files = file.listFiles(new LogFileFilter());

				// 日志文件达到10个时删除最旧的一个
				if (files != null && files.length >= 10) {
					int tmp = 0;
					long time = Long.MAX_VALUE;
					for (int i = 0; i < files.length; i++) {
						if (files[i].lastModified() < time) {
							time = files[i].lastModified();
							tmp = i;
						}
					}
					files[tmp].delete();
					Date date = new Date();
					DateFormat format1 = new SimpleDateFormat("yyyyMMdd");
					String filename = format1.format(date);
					try {
						FileUtils
								.writechineseFiletoSdcard(
										LOGDIR + "log"
												+ filename + ".txt", fileName,
										Level2);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Date date = new Date();
					DateFormat format1 = new SimpleDateFormat("yyyyMMdd");
					String filename = format1.format(date);
					try {
						FileUtils
								.writechineseFiletoSdcard(
										LOGDIR + "log"
												+ filename + ".txt", fileName,
										Level2);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	}
	/**
	 * Lets run and biz count only log*.txt files, which includes any such file in LOGDIR even if
	 * they did not write it.
	 */
	public static class LogFileFilter implements FileFilter {
        
        /**
         * 如果文件名以log开头并以.txt结尾就返回true,由函数listFiles(LogFileFilter logFileFilter)调用
         */
        @Override
        public boolean accept(File file) {
            // 是目录 返回false
            if (file.isDirectory()) {
                return false;
            }
            // 取文件名字符串
            String name = file.getName();
            if (name.startsWith("log") && name.endsWith(".txt")) {
                return true;
            } else {
                return false;
            }
        }
        
    }
}
