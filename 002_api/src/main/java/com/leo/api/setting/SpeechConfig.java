/*
 * Holds the speech engine constants and builds the Intent parameter sets handed to the synthesis
 * and recognition engines. Each parameter method creates a new Intent, fills it with string-keyed
 * extras taken from the constants here, and returns it, so callers can change one set without
 * affecting another. Engine choice and the recognition sample rate come from Settings. The
 * pronunciation index is kept in a static field and also saved through LeoRobot.setSettingString.
 * All members are static, so public non-final fields such as Audio_Stream_type are shared by every
 * caller.
 */
package com.leo.api.setting;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;

import com.leo.api.LeoRobot;

import java.io.File;

public class SpeechConfig {
	/**
	 * Synthesis engine ids; getTTSParam_init matches Settings.getSynEngineType against these two.
	 */
	public static final int SYN_ENGINE_OFFLINE = 0x1001;
	public static final int SYN_ENGINE_ONLINE = 0x1002;
	public static final int DEFAULT_SYN_ENGINE = SYN_ENGINE_OFFLINE;
	/* TTS离线引擎资源 */
	public static final String SYN_RES_CLIENT_FILE = "aisound/Resource_client.mp3";
	/* TTS离线扩展资源 */
	public static final String SYN_RES_SPECIFIED_FILE = "Via/res/aisound/Resource_specified.mp3";

	/**
	 * Recognition engine ids: MIX is the bitwise OR of the other two, 0x0010 | 0x0001 = 0x0011.
	 */
	public static final int REC_ENGINE_ONLINE = 0x0010;
	public static final int REC_ENGINE_OFFLINE = 0x0001;
	public static final int REC_ENGINE_MIX = 0x0011;
	public static final int DEFAULT_REC_ENGINE = REC_ENGINE_OFFLINE;
	/* 是否更新词库 */
	private static boolean mUploadLexiconLocal = false;
	private static boolean mUploadLexiconNet = false;
	public static final int LOCAL_RESULT_SCORE_DEFAULT = 1;
	public static final int LOCAL_RESULT_SCORE_CONTACT = 30;

	/** 识别超时时间 **/
	public static final int REC_TIMEOUT = 3000;

	/** huanxing **/
	public static final int WAKE_CM = 500;
	/**
	 * Passed as the "vad_end_time" extra by getSynInitParams and by both recognition builders.
	 */
	public static final int VAD_TIME = 100;
	public static final String REC_RES_SMS = "aitalk/grammar_sms.mp3";
	public static final String REC_RES_CONTACTS = "aitalk/grammar_contacts.mp3";
	/**
	 * Absolute SD card paths, unlike the relative aitalk/ entries. getRecInitParams and
	 * getRecInitParams2 use these same two paths as literals rather than through these constants.
	 */
	public static final String REC_RES_CALL = "/mnt/sdcard/leotech/grammar/call.mp3";
	public static final String REC_RES_CALL_MOTHER = "/mnt/sdcard/leotech/grammar/callmother.mp3";
	public static final String REC_RES_MUSIC = "aitalk/music.mp3";
	public static final String REC_RES_RADIO = "aitalk/radio.mp3";
	public static final String REC_RES_COMMONS = "aitalk/commons.mp3";

	// 主的场景
	public static final String REC_RES_MAIN = "aitalk/grammar_main.mp3";

	// 默认
	public static final String LOCAL_SCENE_DEFAULT = "call";
	// 发送短息
	public static final String LOCAL_SCENE_SMS = "smsgr";
	// 打电话
	public static final String LOCAL_SCENE_CALL = "call";
	// 播放音乐
	public static final String LOCAL_SCENE_MUSIC = "music";
	// 收听广播
	public static final String LOCAL_SCENE_RADIO = "radio";
	// 联系人
	public static final String LOCAL_SCENE_CONTACTS = "contacts";
	// 通用
	public static final String LOCAL_SCENE_COMMONS = "commons";

	public static final int CONTACT_LIST_MAX_LEN = 2;
	// 联系人版本更新信息
	private static String mContactsVersion;

	private static boolean mKeepScreenOn = true;
	private static int SampleRate_8K = 8000;
	public static boolean Bluetooth_switch = false; // 蓝牙测试
	/**
	 * Public and mutable. Only getTTSParam_init reads it; getSynInitParams always passes
	 * STREAM_MUSIC.
	 */
	public static int Audio_Stream_type = AudioManager.STREAM_MUSIC;

	private static final String TTSFile = "tts/";
	private static final String SD_TTS_FILE = "/sdcard/leotech/leotts/";

	/*
	 * SharePreference Key
	 */
	public static final String PRONUNCIATION_OPTION = "PRONUNCIATION_OPTION"; // 发音人选择菜单

	public static int Aitalk_Mode = SampleRate_8K;

	public static boolean ifKeepScreenOn() {
		return mKeepScreenOn;
	}

	/**
	 * 离线语音合成扩展资源的完整路径:外部存储目录下的Via/res/aisound/Resource_specified.mp3
	 * 
	 * @return
	 */
	public static String getSynResFullPath() {
		// Joins the external storage root and SYN_RES_SPECIFIED_FILE, adding a separator only when
		// the root lacks one. A root of /storage/emulated/0 yields
		// /storage/emulated/0/Via/res/aisound/Resource_specified.mp3. If getting the root throws,
		// the exception is printed and null is returned.
		String path = null;
		try {
			path = Environment.getExternalStorageDirectory().getPath();
			if (!path.endsWith(File.separator)) {
				path = path + '/';
			}
			path = path + SYN_RES_SPECIFIED_FILE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public static Intent getSynInitParams() {

		// The resource file here is the relative TTSFile folder, not the path from
		// getSynResFullPath.
		Intent synParams = new Intent();
		// 设置语音播放通道类型
		synParams.putExtra("stream", AudioManager.STREAM_MUSIC);
		// 设置离线语音合成扩展资源类型
		synParams.putExtra("engine_res_type", 0x0103);
		// 设置离线语音合成扩展资源路径
		synParams.putExtra("engine_res_file", TTSFile);

		// 重设意外中断时间（尾端断句敏感度）目前设置为100ms
		synParams.putExtra("vad_end_time", VAD_TIME);
		return synParams;

	}

	/**
	 * 语音合成参数控制
	 * 
	 * @return
	 */
	public static Intent getTTSParam() {
		// Sets Chinese and English roles, number reading and PCM output together.
		// getTTSParamEnglish and getTTSParamChinese each set only one role, with different role
		// values.
		Intent ttsParams = new Intent();
		// 语音合成类型
		ttsParams.putExtra("type", SpeechConfig.SYN_ENGINE_OFFLINE);
		// 中文发音人
		ttsParams.putExtra("role_cn", "55");
		// 英文发音人
		ttsParams.putExtra("role_en", "20");

		// 数字读法参数，1为按照数值读法
		ttsParams.putExtra("rdn", "1");
		// 设置返回Pcm的Byte流数据，true时返回
		ttsParams.putExtra("dest_pcm", true);
		return ttsParams;
	}
	
	public static Intent getTTSParamEnglish() {
		Intent ttsParams = new Intent();
		// 语音合成类型
		ttsParams.putExtra("type", SpeechConfig.SYN_ENGINE_OFFLINE);
		// 英文发音人
		ttsParams.putExtra("role_en", "3");
		// 数字读法参数，1为按照数值读法
		ttsParams.putExtra("rdn", "1");
		ttsParams.putExtra("dest_pcm", true);
		return ttsParams;
	}
	
	public static Intent getTTSParamChinese() {
		Intent ttsParams = new Intent();
		// 语音合成类型
		ttsParams.putExtra("type", SpeechConfig.SYN_ENGINE_OFFLINE);
		ttsParams.putExtra("role_cn", "7");
		// 数字读法参数，1为按照数值读法
		ttsParams.putExtra("rdn", "1");
		ttsParams.putExtra("dest_pcm", true);
		return ttsParams;
	}

	public static Intent getTTSParam_init() {
		Intent initParams = new Intent();
		int ttsEngine = Settings.getSynEngineType();
		// There is no default branch, so an engine id other than the two constants leaves the
		// "type" extra unset. With Settings as shown, the offline branch is taken.
		switch (ttsEngine) {
		case SpeechConfig.SYN_ENGINE_OFFLINE:
			initParams.putExtra("type", SpeechConfig.SYN_ENGINE_OFFLINE);
			break;
		case SpeechConfig.SYN_ENGINE_ONLINE:
			initParams.putExtra("type", SpeechConfig.SYN_ENGINE_ONLINE);
			break;
		}
		initParams.putExtra("stream", Audio_Stream_type);
		return initParams;
	}

	
	/**
	 * Passed by getRecInitParams. getRecInitParams2 declares a local array of the same name that
	 * hides this field.
	 */
	private static String[] grammar_file = { "/mnt/sdcard/leotech/grammar/callmother.mp3"};
	
	public static Intent getRecInitParams() {
		Intent recParams = new Intent();
		
		Bundle EngineBundle = new Bundle();
		// Here grammars_flush goes into the engine_local bundle, whereas getRecInitParams2 puts it
		// on the Intent itself.
		EngineBundle.putBoolean("grammars_flush", true); 
		EngineBundle.putInt("engine_res_type", 0x0102);
		EngineBundle.putStringArray("grammars_files", grammar_file);
		recParams.putExtra("recaudiosource", 0x0006);		
		recParams.putExtra("engine_local", EngineBundle);
		recParams.putExtra("vad_end_time", VAD_TIME);
		return recParams;
	}
	
	public static Intent getRecInitParams2() {
		String[] grammar_file = { "/mnt/sdcard/leotech/grammar/call.mp3"};
		Intent recParams = new Intent();
		Bundle EngineBundle = new Bundle();
		EngineBundle.putInt("session_timeout", REC_TIMEOUT); // 用户超时时间3s
		EngineBundle.putInt("engine_res_type", 0x0103);
		EngineBundle.putStringArray("grammars_files", grammar_file);
		recParams.putExtra("recaudiosource", 0x0006);		
		recParams.putExtra("engine_local", EngineBundle);
		recParams.putExtra("vad_end_time", VAD_TIME);
		recParams.putExtra("grammars_flush", true);
		// The web engine bundle gets the same REC_TIMEOUT of 3000 as the local bundle.
		Bundle EngineBundleOnline = new Bundle();
		EngineBundleOnline.putInt("session_timeout", REC_TIMEOUT);
		recParams.putExtra("engine_web", EngineBundleOnline);
		// The sample rate comes from Settings.getAitalkMode, 16000, not from the Aitalk_Mode
		// field.
		recParams.putExtra("samplerate", Settings.getAitalkMode());
		recParams.putExtra("yudian_engine_type", 1);
		return recParams;
	}
	
	public static boolean ifUploadLexiconLocal() {
		return mUploadLexiconLocal;
	}

	/**
	 * @return is library changed online
	 */
	public static boolean ifUploadLexiconNet() {
		return mUploadLexiconNet;
	}

	public static String getContactsVersion() {
		return mContactsVersion;
	}

	private static String xunFeiPronunciationIndex = "0";
	
	public static void updatePronunciation(final String index) {
		// A null or empty index resets to "0". Both branches write the same value to the static
		// field and to the saved setting under PRONUNCIATION_OPTION, so the two stay in step.
		if (index == null || "".equals(index)) {
			xunFeiPronunciationIndex = "0";
			LeoRobot.setSettingString(SpeechConfig.PRONUNCIATION_OPTION, "0");
		} else {
			LeoRobot.setSettingString(SpeechConfig.PRONUNCIATION_OPTION, index);
			xunFeiPronunciationIndex = index;
		}
	}
}
