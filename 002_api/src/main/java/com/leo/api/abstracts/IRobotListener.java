package com.leo.api.abstracts;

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
}
