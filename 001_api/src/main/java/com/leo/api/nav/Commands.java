package com.leo.api.nav;

/**
 * Global settings written by FileUtils.parseRobot. A field keeps its previous value when its tag
 * is absent, because the parser only assigns on a matching tag.
 */
public class Commands {

	public static String mac_address = ""; //机器人mac_address，获取后填入自动填入xml文件
	public static String ip_address = ""; //部署后自动获取ip填入xml文件
	public static String number = "";//机器人名称,从room导出后填入，非重复的Show Name列表
	/**
	 * Must equal "1", ignoring case, for FileUtils.core to write any log line.
	 */
	public static String pattern = "";//默认1，参数1.请使用'1'来表示巡更系统控制模式.
	public static String loop_time = "";// 参数, 巡更系统专用的参数，用于指定机器人巡更执行的循环次数
	public static String first = "";// 参数, 巡更系统专用的参数，用于指定机器人巡更时的启动或运行
	public static String second = "";// 参数, 巡更系统专用的参数，用于指定机器人巡更时距离巡车系统的距离
	public static String third = "";// 参数, 巡更系统专用的参数，用于指定机器人出现时红外传感器跟随时，误差方位允许范围
	public static String fourth = "";// 参数, 巡更系统专用的参数，用于指定机器人出现时红外传感器跟随时，传感器的开角范围
	public static String fivth = "";// 参数, 巡更系统专用的参数，用于巡更时，是否需要根据闸机自动开关门
	public static String sixth = "";// 参数, 巡更系统专用的参数，用于指定机器人巡更的时间，如果类型为0
	public static String seventh = "";// 参数, 巡更系统专用的参数，用于指定机器人巡更模式下会出现因为巡车系统久久不打开闸门，此时设置的倒计时需要保留在画面的时间，该时间为机器人在遭遇这扇门时会提前多久开始抵达这扇闸机门
	/**
	 * Appended to the daily log file name in FileUtils.core.
	 */
	public static String eigth = "";
	public static String ninth = "";// 参数, 巡更系统专用的参数，用于指定启动的机器人IP地址
	public static String tenth = "";// 参数, 巡更系统专用的参数，用于指定机器人巡走的路线(如果得到的播放列表参数相同也算)
	/**
	 * Written by parseRobotgetString with the text of whichever tag was asked for.
	 */
	public static String need = "";
	public static String rovingfrom = "";// 参数, 巡更系统专用的参数，用于指定o指令时，从哪里开始走起
	public static String rovingto = "";// 参数, 巡更系统专用的参数，用于指定o指令时，走到哪里停下来
	public static String welcome = "";// 参数, 巡更系统专用0参数：当机器人需要在欢迎模式下直奔下一开放的闸机门时，将该参数设置为“on”，如果机器人欢迎模式下不是直奔下一闸机门，而是原地打转时，将该参数设置为"off"
	/**
	 * Filled from the XML tag named "com", not "com_pattern".
	 */
	public static String com_pattern = "";// 参数, 巡更系统专用, 作用：用于区分当一个机器人id出现两次时，其中哪一次出现的id机器人是有效的，哪一次是只用来做欢迎任务的，关键词：0或1，0为默认有效取值，1为失效的值

}
