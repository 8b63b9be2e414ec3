/*
 * Callbacks a robot board manager raises for touches, battery level, motion end, Wi-Fi and board
 * version, navigation arrival and video playback.
 */
package com.leo.api.abstracts;

import android.net.Uri;

/**
 * RobotboardManager 接口 
 */
public interface IRobotListener {
	
	// 触碰到动作
	void onTouch();
	
	// 获取当前剩余电量
	void getElect(int elect);
	
	// 全部动作已结束
	void onActionStop();
	
	void getWifiInfo(String status,String addr,int grade);
	
	void getBoardVersion(String version);
	
	// 导航到达目的地
	void onReached(String name);
	
	// 播放视频
	void onPlayVideo(Uri uri);
}
