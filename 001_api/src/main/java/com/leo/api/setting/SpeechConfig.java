package com.leo.api.setting;

import android.media.AudioManager;
import android.os.Environment;

import com.leo.api.LeoRobot;

import java.io.File;

public class SpeechConfig {
	private static boolean mKeepScreenOn = true; // 屏幕常亮
	private static boolean mUploadLexiconLocal = false; // 默认无需上传联系人表
	private static boolean mUploadLexiconNet = false; // 默认无需上传联系人表
	/*
	 * TTS Resource
	 */
	/** 语音合成资源文件路径·指定人发音 */
	public static final String SYN_RES_CLIENT_FILE = "aisound/Resource_client.mp3";
	public static final String SYN_RES_SPECIFIED_FILE = "Via/res/aisound/Resource_specified.mp3";
	
	/**
	 * Builds the external storage path for the specified-speaker resource, making sure exactly one
	 * separator is placed before the relative path. Returns null if reading the storage directory
	 * throws.
	 */
	public static String getSynResFullPath() {
		String asset = null;
		try {
			asset = Environment.getExternalStorageDirectory().getPath();
			// Adds a '/' only when the path does not already end in a separator, so "/sdcard" and
			// "/sdcard/" both end up as "/sdcard/Via/res/aisound/...".
			asset = (asset.endsWith(File.separator) ? asset : (asset + '/'));
			asset += SpeechConfig.SYN_RES_SPECIFIED_FILE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return asset;
	}
	
	/*
	 * LocalConfig
	 */
	public static final int LOCAL_RESULT_SCORE_DEFAULT = 1;
	public static final int LOCAL_RESULT_SCORE_CONTACT = 30;

	/*
	 * Recognize config
	 */
	public static final int REC_TIMEOUT = 3000; // speech recognize timeout (ms)
	public static final int WAKE_CM = 500; // 阈值 - 小于此值不进行唤醒词识别
	public static final int VAD_TIME = 100; // 唤醒词前端缓存 - 前后端静音检测时长
	public static final String REC_RES_SMS = "aitalk/grammar_sms.mp3";
	public static final String REC_RES_CONTACTS = "aitalk/grammar_contacts.mp3";
	public static final String REC_RES_CALL = "/mnt/sdcard/leotech/grammar/call.mp3";
	public static final String REC_RES_CALL_MOTHER = "/mnt/sdcard/leotech/grammar/callmother.mp3"; // 联系妈妈
	public static final String REC_RES_MUSIC = "aitalk/music.mp3";
	public static final String REC_RES_RADIO = "aitalk/radio.mp3";
	public static final String REC_RES_COMMONS = "aitalk/commons.mp3"; // 通用通讯短语
	public static final String REC_RES_MAIN = "aitalk/grammar_main.mp3";
	// 语法场景
	public static final String LOCAL_SCENE_DEFAULT = "call";
	public static final String LOCAL_SCENE_SMS = "smsgr";
	public static final String LOCAL_SCENE_CALL = "call";
	public static final String LOCAL_SCENE_MUSIC = "music";
	public static final String LOCAL_SCENE_RADIO = "radio";
	public static final String LOCAL_SCENE_CONTACTS = "contacts";
	public static final String LOCAL_SCENE_COMMONS = "commons";
	// 常用联系人
	public static final int CONTACT_LIST_MAX_LEN = 2;

	/*
	 * SharePreference Key
	 */
	public static final String PRONUNCIATION_OPTION = "PRONUNCIATION_OPTION"; // 发音人选择菜单
	
	/*
	 * getter
	 */
	public static boolean ifKeepScreenOn() {
		return mKeepScreenOn;
	}

	public static boolean ifUploadLexiconLocal() {
		return mUploadLexiconLocal;
	}
	
	public static boolean ifUploadLexiconNet() {
		return mUploadLexiconNet;
	}
	
	
	private static String mContactsVersion;

	/**
	 * contact version
	 * 
	 * @return
	 */
	public static String getContactsVersion() {
		return mContactsVersion;
	}
	
	/**
	 * 
	 * 设置音频采样率8K
	 */
	private static int SampleRate_8K = 8000;
	

	/**
	 * 
	 * 是否采用蓝牙的标记
	 * */
	public static boolean Bluetooth_switch = false;
	
	/**
	 * 
	 * TTS播报音频流类型 记录AudioManager和AudioTrack的音频类
	 */
	public static int Audio_Stream_type = AudioManager.STREAM_MUSIC;

	/**和讯飞语音相关的常量**/
	private static final String TTSFile = "tts/";
	private static final String SD_TTS_FILE = "/sdcard/leotech/leotts/";
	/**
	 * Starts at 8000 from SampleRate_8K. It is public and mutable, and it is separate from the
	 * 16000 that Settings.getAitalkMode returns.
	 */
	public static int Aitalk_Mode=SampleRate_8K;

	private static String xunFeiPronunciationIndex = "0";
	
	/**
	 * Null or empty input is normalised to "0", both in memory and in the stored setting. Any
	 * other string is stored as given, without validation.
	 */
	public static void updatePronunciation(final String index) {
		if (index == null || "".equals(index)) {
			xunFeiPronunciationIndex = "0";
			LeoRobot.setSettingString(SpeechConfig.PRONUNCIATION_OPTION, "0");
		} else {
			// The setting is persisted before the in-memory field is updated. If the store call
			// throws, the field keeps its previous value.
			LeoRobot.setSettingString(SpeechConfig.PRONUNCIATION_OPTION, index);
			xunFeiPronunciationIndex = index;
		}
	}
}
