/*
 * Loads commands for music, poetry, story and dance from an XML asset, and video files from a
 * storage folder, into static maps from spoken name to MediaResource, then plays those resources
 * by command, by exact name or at random. Every map starts empty, so init must run before any
 * lookup finds anything. getMedia matches a command by substring across the maps in a fixed order.
 * The Business methods draw random items without repeats through a shared list and type, and
 * playByName also reads that type. The list methods return names and paths joined with a #wss#
 * separator.
 */
package com.leo.api.control.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.Xml;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public abstract class MediaResourcePlayer {
	/**
	 * Type codes for the no-repeat draw; TYPE_NONE means no Business call has chosen a type yet,
	 * or resetType has cleared it.
	 */
	private static final int TYPE_NONE = -1;
	private static final int TYPE_MUSIC = 0;
	private static final int TYPE_POETRY = 1;
	private static final int TYPE_STORY = 2;
	private static final int TYPE_DANCE = 3;

	// 音乐，诗词，故事对应的命令和音频路径
	private static Map<String, MediaResource> mMapMusic = new HashMap<String, MediaResource>();
	private static Map<String, MediaResource> mMapPoetry = new HashMap<String, MediaResource>();
	private static Map<String, MediaResource> mMapStory = new HashMap<String, MediaResource>();
	private static Map<String, MediaResource> mMapDance = new HashMap<String, MediaResource>();

	// 视频的文件名和音频路径
	private static Map<String, MediaResource> mMapVideo = new HashMap<String, MediaResource>();
	// 得到实际的舞蹈列表。
	private static Map<String, MediaResource> mMapDanceReal = new HashMap<String, MediaResource>();

	/**
	 * Resources of mCurrentType not yet drawn in the current round; getRadomMediaResource removes
	 * one per call and refills the list from the map once it is empty.
	 */
	private static List<MediaResource> mCurrentMediaResources = new LinkedList<MediaResource>();
	/**
	 * Set by getRadomMediaResource and cleared by resetType; playByName reads it to pick which map
	 * to search.
	 */
	private static int mCurrentType = TYPE_NONE;

	/** 解析音频路径与命令的配置文件 specificCommands.xml 并保存到map中 */
	public static void init(Context context) {
		// A non-empty music map marks init as done; the other maps are not checked.
		if (!mMapMusic.isEmpty()) {// 如果已经初始化了，就不要再初始化了
			return;
		}
		loadMapVideo();
		InputStream is = null;
		try {
			is = context.getAssets().open("cmd/specificCommands.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			// Entries before the first section tag are read as music, since type starts there;
			// each section tag switches which map the following cmd tags fill.
			MediaType type = MediaType.music;
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "utf-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("musics".equals(xmlPullParser.getName())) {
						type = MediaType.music;
					} else if ("cmd".equals(xmlPullParser.getName())
							&& type == MediaType.music) {// Music

						// The first attribute holds comma-separated names and the tag text holds
						// the path, so names a,b with text x map both a and b to x, each with its
						// own MediaResource; only the whole string is trimmed, so a space after a
						// comma stays in the name.
						String names = xmlPullParser.getAttributeValue(0)
								.trim();
						// nextText leaves the parser on the cmd end tag, so the next() at the loop
						// end moves past it.
						String paths = xmlPullParser.nextText().trim();
						String[] ss = names.split(",");
						for (String k : ss) {
							mMapMusic.put(k, new MediaResource(paths));
						}

					} else if ("poetries".equals(xmlPullParser.getName())) {
						type = MediaType.poetry;
					} else if ("cmd".equals(xmlPullParser.getName())
							&& type == MediaType.poetry) {// Poetry
						String names = xmlPullParser.getAttributeValue(0)
								.trim();
						String paths = xmlPullParser.nextText().trim();
						String[] ss = names.split(",");
						for (String k : ss) {
							mMapPoetry.put(k, new MediaResource(paths));
						}

					} else if ("storys".equals(xmlPullParser.getName())) {
						type = MediaType.story;
					} else if ("cmd".equals(xmlPullParser.getName())
							&& type == MediaType.story) {// Story
						String names = xmlPullParser.getAttributeValue(0)
								.trim();
						String paths = xmlPullParser.nextText().trim();
						String[] ss = names.split(",");
						for (String k : ss) {
							mMapStory.put(k, new MediaResource(paths));
						}

					} else if ("dances".equals(xmlPullParser.getName())) {
						type = MediaType.dance;
					} else if ("cmd".equals(xmlPullParser.getName())
							&& type == MediaType.dance) {// DANCER
						String names = xmlPullParser.getAttributeValue(0)
								.trim();
						String paths = xmlPullParser.nextText().trim();
						// One MediaResource is shared by all names of a dance, and only the first
						// name goes into mMapDanceReal, so getDanceList shows each dance once
						// while any of its names still plays it.
						MediaResource p = new MediaResource(paths);

						String[] ss = names.split(",");
						mMapDanceReal.put(ss[0], p);

						for (String k : ss) {
							mMapDance.put(k, p);
						}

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

	// Video 的解析和 加载 进入map
	private static void loadMapVideo() {
		String videoAddress = "/storage/sdcard0/leotech/leotech_video";
		File videoAddressFile = new File(videoAddress);
		if (!videoAddressFile.exists()) {
			videoAddressFile.mkdir();
		}
		File[] mVideoFiles = videoAddressFile.listFiles();
		// listFiles returns null if the folder could not be created or read; then no video loads.
		if (mVideoFiles == null) {
			return;
		}
		// Each .mp4, .avi or .3gp file maps its name without extension to its full path, e.g.
		// dance1.mp4 gives key dance1.
		for (File mFile : mVideoFiles) {
			String addressPath = mFile.getAbsolutePath();
			String name = mFile.getName();
			if (addressPath.endsWith(".mp4") || addressPath.endsWith(".avi")
					|| addressPath.endsWith(".3gp")) {
				// lastIndexOf strips only the final extension, so a.b.mp4 becomes a.b; the
				// extension test is case-sensitive, so a .MP4 file is not loaded.
				name = name.substring(0, name.lastIndexOf("."));
				mMapVideo.put(name, new MediaResource(addressPath));
			}
		}

	}

	/**
	 * 播放舞蹈 跳舞
	 * 
	 * @param context
	 * @param cmd
	 */
	public static void playDanceByCmd(Context context, String cmd) {
		// Exact key lookup over every name of every dance; an unknown command does nothing.
		MediaResource mediaResource = mMapDance.get(cmd);
		if (mediaResource != null) {
			mediaResource.play(context);
		}
	}

	/** 得到音乐列表 */
	public static String getMusicList() {
		return getDataList(mMapMusic);
	}

	/** 得到视频列表 */
	public static String getVideoList() {
		return getDataList(mMapVideo);
	}

	/** 得到诗词列表 */
	public static String getPoetryList() {
		return getDataList(mMapPoetry);
	}

	/** 得到故事列表 */
	public static String getStoryList() {
		return getDataList(mMapStory);
	}

	/** 得到舞蹈列表 */
	public static String getDanceList() {
		return getDataList(mMapDanceReal);
	}

	/*** 得到媒体列表 。 */
	private static String getDataList(Map<String, MediaResource> map) {
		// Each entry adds name#wss#pathAndAction#wss#, so two entries give
		// n1#wss#p1#wss#n2#wss#p2#wss#, with a trailing separator and in HashMap order; an empty
		// map gives an empty string.
		StringBuffer sb = new StringBuffer();
		Set<String> keys = map.keySet();
		for (String k : keys) {
			sb.append(k + "#wss#");
			sb.append(map.get(k).getPathAndAction() + "#wss#");
		}
		return sb.toString();
	}

	/** 播放一首随机音乐函数 */
	public static void playRadomMusic(Context context,
			MediaPlayer.OnCompletionListener l) {
		// The listener argument is ignored; an empty map plays nothing.
		if (!mMapMusic.isEmpty()) getRadomItem(mMapMusic).play(context);
	}

	/** 播放一首随机诗词函数 */
	public static void playRadomPoetry(Context context,
			MediaPlayer.OnCompletionListener l) {
		if (!mMapPoetry.isEmpty()) getRadomItem(mMapPoetry).play(context);
	}

	/** 播放一首随机故事函数 */
	public static void playRadomStory(Context context,
			MediaPlayer.OnCompletionListener l) {
		if (!mMapStory.isEmpty()) getRadomItem(mMapStory).play(context);
	}

	/** 播放一首随机舞蹈函数 */
	public static void playRadomDance(Context context,
			MediaPlayer.OnCompletionListener l) {
		if (!mMapDanceReal.isEmpty()) getRadomItem(mMapDanceReal).play(context);
	}

	/**
	 * 从Map中随机抽取一个item
	 * 
	 * @param map
	 * @return
	 */
	private static MediaResource getRadomItem(Map<String, MediaResource> map) {
		// Every key has the same chance, so unlike the Business methods the same item can come up
		// on successive calls.
		Object[] ss = map.keySet().toArray();
		Random rd = new Random();
		// nextInt throws when the map is empty, since the bound must be positive, so callers check
		// first.
		String key = (String) ss[rd.nextInt(ss.length)];
		return map.get(key);
	}

	/**
	 * 根据命令播放状态,false：当前没有播放,true:播放了
	 * 
	 * @param context
	 * @param cmd
	 */
	public static boolean playByCmd(Context context, String cmd) {
		// Returns true as soon as a key matched and play was called, whatever playback then does.
		MediaResource mediaResource = getMedia(cmd);
		if (mediaResource == null) {
			return false;
		}
		mediaResource.play(context);
		return true;
	}

	/** 根据命令获取资源. */
	private static MediaResource getMedia(String cmd) {
		// Keys are matched as substrings of cmd and checked in the order music, story, dance,
		// poetry, so a command holding both a music name and a story name plays the music; within
		// one map, HashMap order decides between several matches.
		for (String k : mMapMusic.keySet()) {
			if (cmd.contains(k)) {
				return mMapMusic.get(k);
			}
		}
		for (String k : mMapStory.keySet()) {
			if (cmd.contains(k)) {
				return mMapStory.get(k);
			}
		}
		for (String k : mMapDance.keySet()) {
			if (cmd.contains(k)) {
				return mMapDance.get(k);
			}
		}
		for (String k : mMapPoetry.keySet()) {
			if (cmd.contains(k)) {
				return mMapPoetry.get(k);
			}
		}
		return null;
	}

	/**
	 * Builds a new MediaResource from the given string on each call, without reading or changing
	 * the maps.
	 */
	public static void playMedia(Context context, String pathAndAction) {
		MediaResource mediaResource = new MediaResource(pathAndAction);
		mediaResource.play(context);
	}

	/**
	 * Stopping the music also sends the music_complete letter whenever the remote sender is
	 * running.
	 */
	public static void stopCurrentActions(Context context) {
		Log.d("wss", "stop current actions");
		LeoRobot.stopAction();
		LeoSpeech.stopSpeak();
		MusicPlayer.getInstance(context).stopAndReleaseMusic();
	}

	public static boolean playByName(Context context, String resName,
			OnMediaEndListener l) {
		MediaResource mr = null;
		// Searches only the map of the last Business type, by exact name; before any Business call
		// or after resetType nothing matches, and false is returned.
		switch (mCurrentType) {
		case TYPE_DANCE:
			mr = getMediaResource(resName, mMapDance);
			break;
		case TYPE_MUSIC:
			mr = getMediaResource(resName, mMapMusic);
			break;
		case TYPE_POETRY:
			mr = getMediaResource(resName, mMapPoetry);
			break;
		case TYPE_STORY:
			mr = getMediaResource(resName, mMapStory);
			break;
		default:
			break;
		}
		if (mr == null) {
			return false;
		}
		mr.play(context, l);
		return true;
	}

	public static void playRadomMusicBusiness(final Context context,
			final OnMediaEndListener l) {
		// Each call plays a music item not yet drawn in this round and hands the listener to play.
		playRandomMediaResource(context, mMapMusic, TYPE_MUSIC, l);
	}

	public static void playRadomPoetryBusiness(final Context context,
			final OnMediaEndListener l) {
		playRandomMediaResource(context, mMapPoetry, TYPE_POETRY, l);
	}

	public static void playRadomStoryBusiness(final Context context,
			final OnMediaEndListener l) {
		playRandomMediaResource(context, mMapStory, TYPE_STORY, l);
	}

	public static void resetType() {
		mCurrentType = TYPE_NONE;
	}

	private static void playRandomMediaResource(final Context context,
			Map<String, MediaResource> map, int type, final OnMediaEndListener l) {
		MediaResource mediaResource = getRadomMediaResource(map, type);
		if (mediaResource == null) {
			Log.d("leo", "MediaResourcePlayer: do not get MediaResource.");
			return;
		}
		mediaResource.play(context, l);
	}

	private static MediaResource getRadomMediaResource(
			Map<String, MediaResource> map, int type) {
		// Switching type drops the rest of the old round, so the new type starts a full one. With
		// three stories, three calls draw three different items; the fourth finds the list empty
		// and refills all three.
		if (mCurrentType != type) {
			mCurrentMediaResources.clear();
			mCurrentType = type;
		}
		int mediaSize = mCurrentMediaResources.size();
		if (mediaSize == 0) {
			putMapValuesToList(map, mCurrentMediaResources);
		}
		mediaSize = mCurrentMediaResources.size();
		// Still empty after a refill means the map itself is empty, e.g. before init.
		if (mediaSize == 0) {
			return null;
		}
		Random rd = new Random();
		int location = rd.nextInt(mediaSize);
		// Removing the drawn item keeps it out until the round ends.
		MediaResource mediaResource = mCurrentMediaResources.remove(location);
		return mediaResource;
	}

	private static void putMapValuesToList(Map<String, MediaResource> map,
			List<MediaResource> currentMediaResources) {
		// A non-empty list is left as is, so one round never gets a second copy of the items.
		if (currentMediaResources.size() > 0) {
			return;
		}
		Collection<MediaResource> collection = map.values();
		currentMediaResources.addAll(collection);
	}

	private static MediaResource getMediaResource(String resName,
			Map<String, MediaResource> map) {
		return map.get(resName);
	}

}
