package com.leo.api.control.net;

/**
 * 数据包类型
 * 
 */
public enum LetterType {
	/**
	 * 求发现服务器数据包
	 */
	ServerDiscovery,
	/**
	 * 发送TCP/IP
	 */
	Send_TCP_IP,
	/**
	 * 心跳
	 */
	HeartBeat,
	/**
	 * 配置wifi
	 */
	WlanConfig,
	/**
	 * 打开远程控制
	 */
	OpenRemoteDesktop,
	/**
	 * 关闭远程控制
	 */
	CloseRemoteDesktop,
	/**
	 * 打开远程视频
	 */
	OpenRemoteVideo,
	/**
	 * 关闭远程视频
	 */
	CloseRemoteVideo,
	/**
	 * 移动请求
	 */
	Move,
	/**
	 * 跳舞
	 */
	Dance,
	/**
	 * 基础指令
	 */
	MainCmd,
	/**
	 * 游戏
	 */
	Game,
	/**
	 * 用户管理
	 */
	UserManager,
	/**
	 * 控制代码
	 */
	code,
	/**
	 * 表演
	 */
	Stage,
	/**
	 * 开发者
	 */
	SDK,

	SDKAction,

	SDKSpeak,

	SettingID,
	/**
	 * 银行演示
	 */
	BankRobotMove,

	/**
	 * 发送给客户端的
	 */
	ServerDiscoveryResponse, HeartBeatResponse, WlanConfigResponse, OpenRemoteDesktopResponse, CloseRemoteDesktopResponse, OpenRemoteVideoResponse, CloseRemoteVideoResponse, MoveResponse, DanceList, DanceResponse,

	EnglishLessonResponse,
	/** 机器人信息 */
	RobotInfo,
	/** sdk */
	StageResponse, SDKActionResponse, SDKSpeakResponse,
	/** 图传 */
	RemoteVideoResponse, RemoteVideo,

	Communication

}
