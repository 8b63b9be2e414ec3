/*
 * Records the microphone for ten seconds into a fixed file, then plays a prompt clip and restarts
 * speech recognition. start removes the old recording, sets up MediaRecorder and schedules the
 * stop on a Timer thread. stop releases the recorder, and play sends the file to MusicPlayer's
 * music track. Both the timer path and play end in notifyTaskOver.
 */
package com.leo.api.control.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.leo.api.LeoSpeech;
import com.leo.api.util.Logs;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyMediaRecorder  {
	private MediaRecorder mMediaRecorder; // 声音录制器
	private String path = "/mnt/sdcard/leotech/media_recorder";// 录音的路径
	private File mRecAudioFile; // 录音文件
	private String realPath = path + "/recaudio.amr";
	private File paths;
	private Context mContext;

	public MyMediaRecorder(Context context) {
		mContext = context;
	}

	/** 开始录音 */
	public void start() {
		delete();
		try {
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the format, then the encoder, then the output
			// file before prepare; another order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 输出格式

			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			// 创建录音文件
			try {
				paths = new File(path);
				mRecAudioFile = new File(paths, "recaudio.amr");

				if (!mRecAudioFile.exists()) {
					// The folder is made first where it is missing; other errors are only logged.
					paths.mkdirs();
					mRecAudioFile.createNewFile(); 
				} 
				
			} catch (Exception e) {
				Log.v("212121212", e.toString() + "111111111");
				e.printStackTrace();
			}

			mMediaRecorder.setOutputFile(realPath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			
			// 10秒后停止录音并播放提示音
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's own thread; cancelling here ends that thread after this
					// single run.
					timer.cancel();
					stop();
					String s = "prompt/jiaohu41.mp3";
					MusicPlayer.getInstance(mContext).playAssetsFile(s,
							new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									notifyTaskOver();
								}
							});
					
				}
			}, 10000);
			
			
		} catch (IOException e) {
			Log.v("212121212", e.toString());
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/** 停止录音 */
	public void stop() {
		if (mRecAudioFile != null && mMediaRecorder != null) {
			// 停止录音
			mMediaRecorder.stop();
			// 释放资源
			mMediaRecorder.release();
			// Nulling the recorder makes a second stop do nothing, e.g. when stop is called by
			// hand before the timer fires.
			mMediaRecorder = null;
		}
	}

	/** 播放录音 */
	public void play() {

		// Reuses MusicPlayer's single music track, so this replaces any music that is playing.
		MusicPlayer.getInstance(mContext).playMusic(realPath, false,
				new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						notifyTaskOver();
					}
				});
	}

	/** 删除录音临时文件 */
	public void delete() {
		File file = new File(realPath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}

	public void notifyTaskOver() {
		Logs.d("notifyTaskOver");
		LeoSpeech.startRecognize();
	}
}
