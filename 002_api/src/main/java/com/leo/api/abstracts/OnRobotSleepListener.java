package com.leo.api.abstracts;

/**
 * 机器人从唤醒状态进入休眠状态的回调接口
 * */
public interface OnRobotSleepListener {
	/** 机器人休眠的回调*/
	public void onRobotSleep();
}
