/*
 * Drives a navigation base over a socket link that carries JSON messages, each framed with a
 * 4-byte length header. Command builders create goal, velocity, turn, cancel and roaming messages,
 * and senders write them to the current stream. createInstance builds the singleton and schedules
 * a connect task every 2 s. It also starts a thread that, once the link is live, runs
 * Leocmd_get_start. That method first registers and learns the robot MAC, then copies socket bytes
 * into a pipe. A second thread cuts the pipe into records and hands each one to doStr, which
 * reacts to move, localisation and pose reports. The streams, link flags, motion mode, pose and
 * MAC are static fields shared by all these threads.
 */
package com.leo.api.nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.util.Log;

import com.android.internal.util.HexDump;
import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.abstracts.ISpeakListener;
import com.leo.api.control.music.MusicPlayer;
import com.leo.api.socket.SimpleCommand;
import com.leo.api.socket.SocketThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class LeoNav extends Thread{
	/**
	 * Leg of a two-point roam. Leocmd_go_path_fromabove sets it at random, and Leocmd_go_path
	 * reads it to choose between Commands.rovingfrom and Commands.rovingto.
	 */
	public enum gostate{
		from,
		to,
		effected
	}

	/**
	 * Current motion mode. createInstance sets fetus until the first connect tick, which changes
	 * it to dynamic. In roving mode an arrival report makes doStr send the next goal; in dynamic
	 * mode with go_once set, an arrival runs the stored action and lyric.
	 */
	public enum gotype{
		roving,
		dynamic,
		once,
		fetus
	}

	/**
	 * Singleton; createInstance builds it once and returns it on every later call.
	 */
	static LeoNav mLeoNav=null;
	private static Context mContext;
	private static IRobotListener mlistener;
	/**
	 * Name handed to the listener's onReached when a single goal is reached.
	 */
	private static String navName;
	/**
	 * Local socket, used when LeoRobot.boxcommuncation is 2.
	 */
	private static LocalSocket socket2;
	/**
	 * TCP socket. While it is null, each scheduled connect tick tries again, and
	 * box_scoket_rebuild sets it back to null before reconnecting.
	 */
	static  Socket socket1;
	/**
	 * MAC placed in every command. It is learned from the registration reply or from reports, with
	 * Commands.mac_address as the fallback; while null, org.json leaves the key out of each
	 * command.
	 */
	private static String robotmac;
	public static gotype NowGotype;
	public static  boolean Stopolder=false;
	/**
	 * True once the streams of a socket have been fetched. It gates the start thread, the main
	 * receive loop and the connect task, which returns early while it is set.
	 */
	public static  boolean Socketlive=false;
	/**
	 * False means the main loop still has to register on the link. True means the loop only
	 * forwards incoming bytes.
	 */
	public static  boolean Socketonlyget=false;
	/**
	 * Set by a direct goal in Leocmd_go_path_fromabove. In dynamic mode it makes doStr run the
	 * arrival action and speech.
	 */
	public static  boolean go_once=false;
	/**
	 * Set by lostnet after a failed write and cleared by sendall_robot_info after a successful
	 * one. Several senders check it, but only the roving start and the no-argument right turn
	 * refuse to send while it is set.
	 */
	public static  boolean isServerClose=false;
	/**
	 * Writer end of the pipe; the receive loop writes raw socket bytes here once createInstance
	 * has connected it to pis.
	 */
	public static PipedOutputStream pos = new PipedOutputStream();
	/**
	 * Reader end, with a 102400-byte buffer. Writes to pos block while the buffer is full, until
	 * the parser thread reads.
	 */
	public static PipedInputStream pis = new PipedInputStream(102400);
	public static PipedOutputStream pos_comnet = new PipedOutputStream();
	public static PipedInputStream pis_comnet = new PipedInputStream(102400);
    /**
     * Named circular areas from dist.xml. The pose handler in doStr searches them for the nearest
     * area that holds the robot.
     */
    private static  ArrayList<AreaItem> distdata=new ArrayList<AreaItem>();
	public static gostate NowGostate;
	/**
	 * Text spoken after a direct goal is reached; when it is null or empty, a fixed phrase is
	 * spoken instead.
	 */
	public static String Nowlyric;
	/**
	 * Action played by SimpleCommand.doAction on arrival; a null value is reset to the default
	 * action.
	 */
	public static String NowAct="resetdefault";
	/**
	 * Name of the last area announced. Cleared on every arrival so the current area is announced
	 * again at the next pose report.
	 */
	private static String robotloc="";
	/**
	 * Set true by both loops of Leocmd_get_start. Leocmd_go_start_roving and Leocmd_go_path read
	 * it to tell whether those loops are running.
	 */
	public static  boolean NowLoop=false;
	public boolean Nowplugin=false;
	/**
	 * Forces the arrival branch of doStr to run without a move_status 2 report; doStr clears it
	 * there.
	 */
	public  static boolean Nowreplenish=false;
	/**
	 * Output stream of the current socket, replaced by each Leocmd_get_socket call.
	 */
	public static  OutputStream outputStream;
	static InputStream InputStream;
	/**
	 * Stamped by every initalizesocket call. doStr also uses it to limit the obstacle phrase to
	 * once per 12 s.
	 */
	private static Long timestart;


	private static int errorfindnumber = 0;

	private static String lastNav = "";
	private boolean interupted = false;

	public static boolean ifalsoinsocket=false;

	private static final Semaphore available = new Semaphore(1, true);  

	static final CountDownLatch countDownLatch = new CountDownLatch(1);  
    /**
     * Single thread that runs the connect task every 2 s for the life of the process.
     */
    static ScheduledExecutorService schedulewait = Executors.newSingleThreadScheduledExecutor();

	private static ScheduledExecutorService schedulekeeplive = Executors.newSingleThreadScheduledExecutor();  

	/**
	 * Last reported pose (x, y, yaw). It is set from report_pos_vel_status and on arrival from the
	 * *tmp goal values; Leocmd_go_face_target aims from it.
	 */
	private static float xnow;

	private static float ynow;

	private static float yawnow;

	/**
	 * Goal pose of the current direct navigation; copied into xnow, ynow and yawnow when an
	 * arrival is reported.
	 */
	private static float xnowtmp;

	private static float ynowtmp;

	private static float yawnowtmp;

	//一条底层记录的最大字节数
	public static final int maxofboxrecord = 2856;

	/**
	 * Loads the settings through FileUtils.xmlget and the area list. mContext is static, so the
	 * last instance built sets the context that every static path uses.
	 */
	public LeoNav(Context context){
		this.mContext=context;
		this.setUncaughtExceptionHandler(new ThreadExceptionHandler());

		try {
			FileUtils.xmlget();
			// xmlgetDist returns an empty list on any failure, so distdata is never null here.
			distdata=xmlgetDist("");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public class loc{
		int x;
		int y;
	}
	/**
	 * These Thread-style constructors set no context and load no configuration; only the Context
	 * constructor does.
	 */
	public LeoNav(Runnable target) {
		super(target);
	}
	public LeoNav(String name) {
		super(name);
	}
	public LeoNav(Runnable target, String name) {
		super(target, name);
	}
	public LeoNav(ThreadGroup group, Runnable target) {
		super(group, target);
	}
	public LeoNav(ThreadGroup group, String name) {
		super(group, name);
	}
	public LeoNav(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}
	public LeoNav(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}





	/**
	 * Only the first call does the set-up; any later call just returns the same instance. In
	 * serial mode (com_pattern 1) it returns before any pipe, socket or thread is created.
	 */
	public static LeoNav createInstance(Context context) {
		if(mLeoNav==null){
			mLeoNav=new LeoNav(context);
			// Watches the settings file for changes.
			ConfigureListener listener = new ConfigureListener("/sdcard/leotech/nav/NavSetting.xml");
			listener.startWatching();
			try {
				FileUtils.xmlget();
			} catch (IOException | XmlPullParserException e1) {
				e1.printStackTrace();
			}
		
			// Integer.parseInt throws if the configured pattern is not numeric, and nothing here
			// catches it.
			LeoRobot.boxcommuncation=Integer.parseInt(Commands.com_pattern);
			if(LeoRobot.boxcommuncation==1){
				return mLeoNav;
			}
			NowGotype=gotype.fetus;
			Stopolder=false;
			try {
				// The pipe must be connected before the receive loop writes to pos; because the
				// singleton check lets this run once, connect is never called twice.
				pos.connect(pis);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!Socketlive){
				// Used only as a Runnable for the scheduler and never started itself. Each tick is
				// harmless once the link is live, because initalizesocket then returns at once.
				final Thread threadsocket = new Thread() { 
					@Override
					public void run() {
						FileUtils.core("socket start initalizesocket! ");
						initalizesocket("","");
						// Only the first run leaves the start-up type; later runs keep the
						// type that navigation or roving set.
						if(NowGotype==gotype.fetus)
							NowGotype=gotype.dynamic;
					}
				}; 
				//定时执行   
				schedulewait.scheduleAtFixedRate(threadsocket, 0,2,TimeUnit.SECONDS);
 
				// Polls every 2 s until a socket is live, then blocks for good inside
				// Leocmd_get_start. The stream arguments are read from the static fields at that
				// moment, so these loops keep using those stream objects.
				Thread startThread=new Thread ()
				{
					
					@Override
					public void run() {
						//等socket连上再开始收发
						while(!Socketlive){
							try {
								Thread.sleep(2000); 
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mLeoNav.Leocmd_get_start(pos,pis,InputStream,outputStream);
					}   
				};  
				startThread.start();
				FileUtils.core("threadscoket id!!"+threadsocket.getId()+" priority:"+threadsocket.getPriority());
				Log.d("LeoNav", "new one LeoNav!");
			}
		}
		if(LeoRobot.boxcommuncation==2){
			return mLeoNav;
		}
		return mLeoNav;
	}

	/**
	 * While the link is flagged lost it returns without sending. Otherwise it switches to roving,
	 * so arrival reports chain new goals, and it sends start_roaming. Stopolder is reset only when
	 * the receive loop is not yet running.
	 */
	public void Leocmd_go_start_roving(){
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
			return;
		}
		NowGotype=gotype.roving;
		Nowplugin=true;
		if(!NowLoop)
			Stopolder=false;
		
			Leocmd_go_boxroam(outputStream);
		
	}

	/**
	 * The null-MAC and lost-link checks only log; the message is still built and sent. A failed
	 * write marks the link lost through lostnet.
	 */
	public  void Leocmd_go_boxroam(final OutputStream outputStream) {
		JSONObject queryJsonObj = null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=box_roam(10);
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	}
	/**
	 * Builds start_roaming from the configured points, each a string such as "1.0,2.0,0.5" that
	 * becomes {x:1.0,y:2.0,yaw:0.5}. Only JSONException is caught, so a point with fewer than
	 * three fields or a non-number throws out of this method.
	 */
	public static JSONObject box_roam(int sleeptime) 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "start_roaming");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("sleep_time", sleeptime);
	        JSONArray jsonStrsall = new JSONArray();
			JSONObject jsonStrs1=new JSONObject();
			String[] goalArrayto = Commands.first.split(",");
			jsonStrs1.put("x",Float.parseFloat(goalArrayto[0]));
			jsonStrs1.put("y",Float.parseFloat(goalArrayto[1]));
			jsonStrs1.put("yaw",Float.parseFloat(goalArrayto[2]));
			JSONObject jsonStrs2=new JSONObject();
			goalArrayto = Commands.second.split(",");
			jsonStrs2.put("x",Float.parseFloat(goalArrayto[0]));
			jsonStrs2.put("y",Float.parseFloat(goalArrayto[1]));
			jsonStrs2.put("yaw",Float.parseFloat(goalArrayto[2]));
			JSONObject jsonStrs3=new JSONObject();
			goalArrayto = Commands.third.split(",");
			jsonStrs3.put("x",Float.parseFloat(goalArrayto[0]));
			jsonStrs3.put("y",Float.parseFloat(goalArrayto[1]));
			jsonStrs3.put("yaw",Float.parseFloat(goalArrayto[2]));
            jsonStrsall.put(jsonStrs1);
            jsonStrsall.put(jsonStrs2);
            jsonStrsall.put(jsonStrs3);
            // With Commands.number at 4 or less, three points are sent; with 5 or more, five are
            // sent. Points six to eight are never part of this message.
            if(Integer.parseInt(Commands.number)>4){
				JSONObject jsonStrs4=new JSONObject();
				goalArrayto = Commands.fourth.split(",");
				jsonStrs4.put("x",Float.parseFloat(goalArrayto[0]));
				jsonStrs4.put("y",Float.parseFloat(goalArrayto[1]));
				jsonStrs4.put("yaw",Float.parseFloat(goalArrayto[2]));
				JSONObject jsonStrs5=new JSONObject();
				goalArrayto = Commands.fivth.split(",");
				jsonStrs5.put("x",Float.parseFloat(goalArrayto[0]));
				jsonStrs5.put("y",Float.parseFloat(goalArrayto[1]));
				jsonStrs5.put("yaw",Float.parseFloat(goalArrayto[2]));
	            jsonStrsall.put(jsonStrs4);
	            jsonStrsall.put(jsonStrs5);
            }
            queryJsonObj.put("roaming_info", jsonStrsall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return queryJsonObj;
	  }
	/**
	 * Returns a fixed all_robot_info object with two canned robot entries: the first with every
	 * basic status at 1, the second with every status at 0 and move_status 2. Nothing is read from
	 * the link.
	 */
	public JSONObject gen_jsonreturn_getallrobotinfo() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "all_robot_info");
	        JSONArray jsonStrsall = new JSONArray();
			JSONObject jsonStrs1=new JSONObject();
			jsonStrs1.put("id", 0);
			jsonStrs1.put("mac_address", "demo-nuci3");
			jsonStrs1.put("ip_address","127.0.0.1:56876");
			jsonStrs1.put("name","");
			JSONObject JsonObjstatus1=new JSONObject();
			JSONObject JsonObjbasicstatus1=new JSONObject();
			JsonObjbasicstatus1.put("uwb", 1);
			JsonObjbasicstatus1.put("odom", 1);
			JsonObjbasicstatus1.put("laser", 1);
			JsonObjstatus1.put("basic_status", JsonObjbasicstatus1);
			jsonStrs1.put("status",JsonObjstatus1);
			
			JSONObject jsonStrs2=new JSONObject();
			jsonStrs2.put("id", 0);
			jsonStrs2.put("mac_address", "demo-nuci5");
			jsonStrs2.put("move_status", 2);
			jsonStrs2.put("ip_address", "127.0.0.1:56876");
			jsonStrs2.put("name","");
			JSONObject JsonObjstatus2=new JSONObject();
			JSONObject JsonObjbasicstatus2=new JSONObject();
			JsonObjbasicstatus2.put("uwb", 0);
			JsonObjbasicstatus2.put("odom", 0);
			JsonObjbasicstatus2.put("laser", 0);
			JsonObjstatus2.put("basic_status", JsonObjbasicstatus2);
			JsonObjstatus2.put("move_status", 2);
			jsonStrs2.put("status",JsonObjstatus2);
			
            jsonStrsall.put(jsonStrs1);
            jsonStrsall.put(jsonStrs2);
            queryJsonObj.put("all_robot_info",jsonStrsall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return queryJsonObj;
	  }
	  /*发送查询，返回断链标志*/
	  public  Boolean isServerClose(Socket socket) 
	  {
		  // Sends get_all_robot_info on the given socket's stream and returns the flag that
		  // sendall_robot_info leaves. The flag is false after a successful write and the 300 ms
		  // pause, and true after a failed write.
		  OutputStream OutputStream;
		  OutputStream = null;
			try {
				OutputStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		sendall_robot_info(OutputStream);
		return isServerClose;
	 }
	public static String initalizesocket(String url,String port){
		// Both arguments are ignored; the host comes from Commands.ip_address. The method returns
		// "com" in serial mode and "" otherwise.
		timestart=System.currentTimeMillis();
        if(Socketlive){
			return "";
        }
		if(Commands.ip_address==null){
			// Fallback host when the configuration gives none.
			Commands.ip_address="192.168.1.102";
		}
		if(LeoRobot.boxcommuncation==1){
			return "com";
		}
        // Connects only while socket1 is null. A failed connect leaves it null, so the next 2 s
        // tick tries again.
        if(socket1==null){
			Log.d("LeoNav", "new one LeoNav---soket need starting!  ip="+Commands.ip_address);
			Leocmd_get_socket();
			//解开输入输出的阻塞
			countDownLatch.countDown();
			
        }
        Log.d("LeoNav", "new one LeoNav---socket finished!");
        return "";
	}

	/*向底层发送获取所有机器人信息的json*/
	public void sendall_robot_info(OutputStream outputStream){
		// Asks the base for its robot list. The main loop reads the reply as part of registration.
		JSONObject queryJsonObj2=new JSONObject();
		try {
			queryJsonObj2.put("message_type", "get_all_robot_info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] buff2 = null;
		try {
			buff2 = queryJsonObj2.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//4字节长度头，只填第一个字节
		byte [] buffer2 = new byte [4];
		// Only the low byte of the length is written. The framed length is therefore the body
		// length modulo 256; a 40-byte body gives the header 28 00 00 00.
		buffer2[0] = (byte) buff2.length;
		buffer2[1] = 0;
		buffer2[2] = 0;
		buffer2[3] = 0;
		byte[] bothall2 = new byte[buff2.length + buffer2.length];
		System.arraycopy(buffer2, 0, bothall2, 0, buffer2.length);
		System.arraycopy(buff2, 0, bothall2, buffer2.length, buff2.length);
		// After a failed write it returns with isServerClose left true. Otherwise it waits 300 ms
		// and clears the flag, which lets Leocmd_go_path_fromabove retry.
		if(!dolast(outputStream, bothall2, 0, bothall2.length)){
			lostnet();
			return;
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isServerClose=false;
	}
	/**
	 * Registers as client type 3, subscribing through the filter array to four report types. The
	 * MAC sent depends on whether boxcommuncation is 3. After a 300 ms pause it sends the
	 * robot-list query, whose reply the main loop then reads.
	 */
	public void sendinit(OutputStream outputStream){
		JSONObject queryJsonObj=null;
		queryJsonObj=new JSONObject();
        JSONArray jsonStrsall = new JSONArray();
        jsonStrsall.put("update_file");
        jsonStrsall.put("laser");
        jsonStrsall.put("local_path");
        jsonStrsall.put("real_path");
		try {
			queryJsonObj.put("message_type", "register_client");
			queryJsonObj.put("client_type", 3);
			if(LeoRobot.boxcommuncation==3){
				queryJsonObj.put("mac_address", "31:30:38:30:30:31");
			}else{
				queryJsonObj.put("mac_address", "30:31:32:33:34:35");
			}
			queryJsonObj.put("filter",jsonStrsall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] buff = null;
		try {
			buff = queryJsonObj.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte [] buffer = new byte [4];
		// Same one-byte length header as in sendall_robot_info, so a body must stay under 256
		// bytes to be framed correctly.
		buffer[0] = (byte) buff.length;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		byte[] bothall = new byte[buff.length + buffer.length];
		System.arraycopy(buffer, 0, bothall, 0, buffer.length);
		System.arraycopy(buff, 0, bothall, buffer.length, buff.length);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		sendall_robot_info(outputStream);
	}
	
	/**
	 * Same registration message as sendinit, but without the robot-list query and with a longer
	 * 800 ms pause. It runs before every goal sent by Leocmd_go_path_fromabove.
	 */
	public void sendinitUse(OutputStream outputStream){
		JSONObject queryJsonObj=null;
		queryJsonObj=new JSONObject();
        JSONArray jsonStrsall = new JSONArray();
        jsonStrsall.put("update_file");
        jsonStrsall.put("laser");
        jsonStrsall.put("local_path");
        jsonStrsall.put("real_path");
		try {
			queryJsonObj.put("message_type", "register_client");
			queryJsonObj.put("client_type", 3);
			if(LeoRobot.boxcommuncation==3){
				queryJsonObj.put("mac_address", "31:30:38:30:30:31");
			}else{
				queryJsonObj.put("mac_address", "30:31:32:33:34:35");
			}
			queryJsonObj.put("filter",jsonStrsall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] buff = null;
		try {
			buff = queryJsonObj.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte [] buffer = new byte [4];
		buffer[0] = (byte) buff.length;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		byte[] bothall = new byte[buff.length + buffer.length];
		System.arraycopy(buffer, 0, bothall, 0, buffer.length);
		System.arraycopy(buff, 0, bothall, buffer.length, buff.length);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 启动管道读取线程，并循环从socket读数据写入管道
	 * */
	public void Leocmd_get_start(PipedOutputStream pos,final PipedInputStream pis,final InputStream
			InputStream1,final OutputStream outputStream){
		// Returns at once if no socket is live. Otherwise it starts the pipe parser and then loops
		// forever on the caller's thread, so the call never returns.
		if(!Socketlive){
			FileUtils.core("init Socket  setup falied,so need check ip and join robot_test all! ");
			return;
		}
		Log.d("LeoNav", "new one LeoNav---soketlive true and send query!");
			FileUtils.core("Leocmd_get_start() -- three true will work");

			// Pipe parser. In boxchangsha mode 0 it exits at once, because the receive loop then
			// hands bytes straight to LeoRobot.do_com_str and never writes the pipe.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					if(LeoRobot.boxchangsha==0)
						return;
					while(true){	
						NowLoop=true;
						try {
							int nownumber=0;
							// Spins without sleeping until at least a whole header is buffered.
							int nowcanuse = pis.available();
							if(nowcanuse<4)
								continue;
							byte[] b = new byte[4];
							pis.read(b,0,4);
							//4字节小端长度头
							if(b[3]==0&&b[2]==0){
								// Little-endian decoding, matching Leocmd_get_bytearray. The bytes
								// 10 01 00 00 give 16 + 1*256 = 272.
								nownumber=(b[0]&0xff) 
					            + (b[1]&0xff)*256
								  + ((b[2]&0xff)*256*256) 
								    + ((b[3]&0xff)*256*256*256); 
								FileUtils.needlog=true;
								FileUtils.core("why to end need see nowcanuse: "+nowcanuse+"---nownumber"+nownumber);
								FileUtils.needlog=false;
								FileUtils.core("Thread.sleep(8)");
								// A length at or above maxofboxrecord, with more bytes waiting, is
								// treated as a suspect header. Everything buffered is drained and
								// treated as one record.
								if(nownumber>=maxofboxrecord&&nowcanuse>4){
									int nowcanuse2 = pis.available();
									byte[] busenumbererror = null;
									// If nothing has arrived since the header was read, exactly
									// the rest is taken. Otherwise the older count is read, and
									// any newer bytes stay in the pipe.
									if(nowcanuse2==nowcanuse-4){
										busenumbererror = new byte[nowcanuse2];
										pis.read(busenumbererror,0,nowcanuse2);
										FileUtils.needlog=true;
										FileUtils.core("get from half,i will find tail.and get number some time not change");
										FileUtils.needlog=false;
									}else{
										busenumbererror = new byte[nowcanuse];
										pis.read(busenumbererror,0,nowcanuse);
										FileUtils.needlog=true;
										FileUtils.core("get from half,i will find tail.and get number some time change nowcanuse:"+nowcanuse);
										FileUtils.needlog=false;
									}
									String jsonstronly=null;
									byte[] bytegetallerror=null;
									//结尾不是'}'或'\n'，说明包还没收全
									if(busenumbererror[nowcanuse-5]!=125&&busenumbererror[nowcanuse-5]!=10){
										FileUtils.core(toString()+"pipe pop 2get need adjust failure,go on >2048--"+nownumber);
										int nowcanuse1;
										// Polls every 8 ms until at least one more byte is there,
										// then appends whatever is buffered in a single read. This
										// tail need not reach the end of the record.
										for(nowcanuse1=pis.available();nowcanuse1==0;nowcanuse1=pis.available()){
											try {
												Thread.sleep(8);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										byte[] busenumbererrorgo_on = new byte[nowcanuse1];
										pis.read(busenumbererrorgo_on,0,nowcanuse1);
										try {
											jsonstronly = new String(busenumbererror,"UTF-8");
											jsonstronly = jsonstronly+new String(busenumbererrorgo_on,"UTF-8");
											bytegetallerror = new byte[busenumbererror.length+busenumbererrorgo_on.length];
											System.arraycopy(busenumbererror, 0, bytegetallerror, 0, busenumbererror.length);
											System.arraycopy(busenumbererrorgo_on, 0, bytegetallerror, busenumbererror.length, busenumbererrorgo_on.length);
											FileUtils.core("byte get busenumbererror:"+HexDump.toHexString(busenumbererror)+"----busenumbererrorgo_on:"+HexDump.toHexString(busenumbererrorgo_on));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}else{
										FileUtils.core(toString()+"pipe pop 2get need adjust success >2048--now"+nownumber);
										try {
											jsonstronly = new String(busenumbererror,"UTF-8");
											// A complete drained record goes only to
											// LeoRobot.do_com_str, with the move_status 2 pattern
											// and a canned report_move_status, and never reaches
											// doStr.
											LeoRobot.do_com_str("move_status\": 2",jsonstronly,"{\"move_status\": 2, \"message_type\": \"report_move_status\"}");
											nownumber=0;
											FileUtils.core(toString()+"pop at last use number error do data 2048-:"+jsonstronly);
											continue;
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
									FileUtils.core("test step matcher group start");
									// The joined head and tail are passed the same way.
									LeoRobot.do_com_str("move_status\": 2",jsonstronly,"{\"move_status\": 2, \"message_type\": \"report_move_status\"}");
									FileUtils.core("test step matcher group finish");
									if(bytegetallerror[busenumbererror.length-1]==125||busenumbererror[busenumbererror.length-1]==10){
										FileUtils.needlog=true;
										FileUtils.core("test step matcher group ,arrive tail!");
										FileUtils.needlog=false;
									}
									nownumber=0;
									continue;
								}
								FileUtils.core(toString()+"pipe pop 3at last get need"+nownumber);
								String jsonstronly=null;
								nowcanuse = pis.available();
								FileUtils.core(toString()+"pipe pop 3at last get need can use"+nowcanuse);
								// Polls every 8 ms until the pipe holds the whole body announced
								// by the header.
								while(nowcanuse<nownumber&&nownumber<=maxofboxrecord){
									nowcanuse = pis.available();
									FileUtils.core(toString()+"wait pipe pop 3at last get need can use"+nowcanuse);
									try {
										Thread.sleep(8);
									} catch (InterruptedException e) {
								        e.printStackTrace();
									}
								}
								//积压超过4个包
								if(nowcanuse>(4*maxofboxrecord)){
									nowcanuse = pis.available();
									byte[] busabove = new byte[nowcanuse];
									pis.read(busabove,0,nowcanuse);
									String getStr = new String(busabove,"UTF-8");
									LeoRobot.do_com_str("move_status\": 2",getStr,"{\"move_status\": 2, \"message_type\": \"report_move_status\"}");
									
									 String jsonstronlyfuckerror = HexDump.toHexString(busabove);
									  FileUtils.core(toString()+"4* maxofboxrecord pop at last use number error do data 3* maxofboxrecord:"+jsonstronlyfuckerror);
									  // A positive result is read and dropped from the pipe. Zero
									  // or less drops nothing, and the next header is read from
									  // wherever the pipe now stands.
									  int i=LeoRobot.do_com_str_otheruse("go head",jsonstronlyfuckerror);
									  if(i>0){
										  byte[] b1 = new byte[i];
										  pis.read(b1,0,i);
										  FileUtils.needlog=true;
										  FileUtils.core("4* maxofboxrecord test step in  get error  ,adjusting :"+HexDump.toHexString(b1));
										  FileUtils.needlog=false;
									  }else{
										  FileUtils.needlog=true;
										  FileUtils.core("4* maxofboxrecord get from half,i will find tail by do_com_str_otheruse,but last is half i:"+i);
										  FileUtils.needlog=false;
									  }
									nownumber=0;
									continue;
								}
								// Normal path: exactly the announced body is read and handled by
								// doStr on a new thread, so a slow handler does not stall parsing.
								// Reports can therefore be handled at the same time and finish out
								// of order.
								byte[] buse = new byte[nownumber];
								pis.read(buse,0,nownumber);
								try {
									jsonstronly = new String(buse,"UTF-8");
									final String threadjson=jsonstronly;
									FileUtils.core(toString()+"pipe pop 4at last use"+jsonstronly);
									Thread threadsocket = new Thread() { 
										@Override
										public void run() { 
											doStr(threadjson,outputStream);
										}  
									};
									threadsocket.start();
									nownumber=0;
									continue;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									FileUtils.core("Thread.sleep(8)");
									try {
										Thread.sleep(8);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									continue;
								}
							}
							//长度头不对，重新找包头
							FileUtils.needlog=true;
							// Resync: spins without sleeping until a full maxofboxrecord bytes are
							// buffered, then drains them. do_com_str_otheruse, applied to the hex
							// text, gives how many more bytes to skip before the next header is
							// tried.
							nownumber=maxofboxrecord;
							do{
									nowcanuse = pis.available();
									if(nowcanuse<maxofboxrecord)
										continue;
									else 
										break;
							}while(true);
							byte[] finhead=new byte[nowcanuse];
							pis.read(finhead,0,nowcanuse);
							String jsonstronlyfindhead=HexDump.toHexString(finhead);
							int ihave=LeoRobot.do_com_str_otheruse("go head",jsonstronlyfindhead);
					        if (ihave > 0){
					        	byte[] b1 = new byte[ihave];
								pis.read(b1,0,ihave);
								FileUtils.core("1test step in  get error  ,adjusting :"+HexDump.toHexString(b1));
								FileUtils.needlog=false;
					        }else{
					        	FileUtils.core("1test step in  get error get from half,i will find tail by do_com_str_otheruse,but last is half i:"+ihave);
								FileUtils.needlog=false;
					        }
							nownumber=0;
						} catch (IOException e) {
							// Read errors are logged and the loop starts again; nothing here ends
							// the thread.
							FileUtils.needlog=true;
							FileUtils.core("why quit thread"+e.toString());
							FileUtils.needlog=false;
							e.printStackTrace();
						}
					}
					}}).start();
			FileUtils.core("initalize init send");
			// Receive loop. It spins with no sleep while the link is not live, then either
			// registers on the link or forwards incoming bytes.
			while(true){
				NowLoop=true;
				FileUtils.needlog=true;
				FileUtils.needlog=false;
				if(!Socketlive){
					continue;
				}
				// Forward mode: whatever the socket reports as available is read in one go and
				// passed on, whole or in part, with no framing done here.
				if(Socketonlyget){
					int oldcount = 0;
					try {
						oldcount = InputStream1.available();
					} catch (IOException e1) {
						FileUtils.core("socket step 1 get error ");
						e1.printStackTrace();
					}
					if(oldcount!=0){
					    byte[] inbufferonly = new byte[oldcount];
						try {
							InputStream1.read(inbufferonly);
						} catch (IOException e1) {
							FileUtils.core("socket step 3 read  get error ");
							e1.printStackTrace();
						}
						String jsonstronly = null;
						try {
							jsonstronly = new String(inbufferonly,"UTF-8");
							FileUtils.core("original:"+jsonstronly);
							final String getStrforce=jsonstronly;
							new Thread(new Runnable() {
									@Override
									public void run() {
										// Only in boxchangsha mode 0, the mode in which the parser
										// thread has exited.
										if(LeoRobot.boxchangsha==0)
										LeoRobot.do_com_str("move_status\": 2",getStrforce,"{\"move_status\": 2, \"message_type\": \"report_move_status\"}");
									}
							}).start();
						} catch (UnsupportedEncodingException e) {
							FileUtils.core("socket step 4  byte2string  get error ");
							e.printStackTrace();
						}
						try {
							FileUtils.core("pipe  before insert now  have :"+pis.available());
							// In any other mode the bytes go into the pipe for the parser thread.
							// This write blocks while the 102400-byte pipe buffer is full.
							if(LeoRobot.boxchangsha!=0)
								pos.write(inbufferonly);
							FileUtils.core("pipe  after insert now  have :"+pis.available());
						} catch (IOException e) {
							FileUtils.core("socket step 5  byte2pipe  get error ");
							e.printStackTrace();
						}
					}
				}else{
					// Registration mode: bytes already pending are drained first, and any
					// "mac_address" text in them is used to learn the robot MAC.
					FileUtils.needlog=true;
					FileUtils.core("comnet sendinit()--isServerClose: "+isServerClose+" -LeoRobot.boxcommuncation:"+LeoRobot.boxcommuncation);
					FileUtils.needlog=false;
					int oldcount = 0;
					try {
						oldcount = InputStream1.available();
					} catch (IOException e1) {
						FileUtils.core("socket step 1 get error ");
						e1.printStackTrace();
					}
					if(oldcount>0){
						byte[] inbuffertmp;
						try {
							FileUtils.needlog=true;
							FileUtils.core("comnet read number is:"+oldcount);
							FileUtils.needlog=false;
							inbuffertmp = new byte[oldcount];
							InputStream1.read(inbuffertmp);
							String stmp=new String(inbuffertmp,"UTF-8");
							int geti = stmp.indexOf("mac_address");
							// Taking 17 characters starting 15 past the key skips the eleven key
							// characters and the four characters of quote, colon, space and quote.
							// For text such as "mac_address": "AA:BB:CC:DD:EE:FF", that yields
							// exactly the value. The bounds check keeps substring inside the
							// string.
							if(geti>3&&geti+32<=stmp.length()){
								robotmac=stmp.substring(geti+15,geti+32);
								FileUtils.needlog=true;
								FileUtils.core("before sendinit comnet read number >256  mac_address:"+robotmac+"--allstring:"+stmp+"--count:"+oldcount);
								FileUtils.needlog=false;
							}else{
								FileUtils.needlog=true;
								FileUtils.core("comnet read number >256 is:"+oldcount+"---string:"+stmp);
								FileUtils.needlog=false;
							}
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					// Registers, then reads the 4-byte header of the reply.
					sendinit(outputStream);
					byte[] inbuffer =new byte[4];
							FileUtils.core("initalize init send then get");
							int curson=0;
							// The buffer is zeroed first, so a short read leaves zero bytes that
							// decode to a small length.
							for(int i=0;i<4;i++){
								inbuffer[i]=0;
							}
							try {
								InputStream1.read(inbuffer);
							} catch (IOException e1) {
								FileUtils.core("comnet InputStream error --e1: "+e1);
								e1.printStackTrace();
							}
							int j=0;
							// Only the low header byte is taken as the body length, matching the
							// one-byte headers written by sendinit.
							j=inbuffer[0]&0xff;
							
							// A length of 256 or more cannot be read through j. The loop instead
							// drains what is buffered and looks for a MAC there, switching to
							// forward mode when one is found. Otherwise it falls through to read j
							// bytes.
							if((inbuffer[1]&0xff)>0||(inbuffer[2]&0xff)>0){
								FileUtils.core("initalize init get >256*256");
								try {
									oldcount = InputStream1.available();
									byte[] inbuffertmp = new byte[oldcount];
									InputStream1.read(inbuffertmp);
									String stmp=new String(inbuffertmp,"UTF-8");
									int geti = stmp.indexOf("mac_address");
									if(geti>3&&geti+32<=stmp.length()){
										robotmac=stmp.substring(geti+15,geti+32);
										FileUtils.needlog=true;
										FileUtils.core("comnet read number >256  mac_address:-"+robotmac+"--allstring:"+stmp+"--count:"+oldcount);
										FileUtils.needlog=false;
										Socketonlyget=true;
										continue;
									}else{
										FileUtils.needlog=true;
										FileUtils.core("comnet read number >256 is:"+oldcount+"---string:"+stmp);
										FileUtils.needlog=false;
									}
								} catch (IOException e2) {
									e2.printStackTrace();
								}
							}
						
							FileUtils.core("initalize init send then get:"+HexDump.toHexString(inbuffer));
							byte[] inbuffer2 = new byte[j];
							try {
								InputStream1.read(inbuffer2);
							} catch (IOException e1) {
									e1.printStackTrace();
								}
							FileUtils.needlog=true;
							FileUtils.core("comnet read like no question of  mac_address:-"+robotmac+"--allstring:"+HexDump.toHexString(inbuffer2)+"--count:"+oldcount);
							FileUtils.needlog=false;
							String jsonsrt = null;
							try {
								try {
									jsonsrt = new String(inbuffer2,"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								FileUtils.needlog=true;
								FileUtils.core("comnet read like no question get return json:"+jsonsrt);
								FileUtils.needlog=false;
								JSONObject queryJsonObjreturn = null;
								// The reply may parse as an object or an array. Anything that is
								// not an object is rejected by the check below, which throws into
								// the handler at the end of this block.
								Object json = new JSONTokener(jsonsrt).nextValue();
								if (json instanceof JSONObject)
									queryJsonObjreturn = (JSONObject) json;
								else if (json instanceof JSONArray) {
									JSONArray array = (JSONArray) json;
								}
							    String s1="";
							    if(queryJsonObjreturn==null)
							    	throw new JSONException("reply is not a JSON object: "+jsonsrt);
								s1 = queryJsonObjreturn.getString("message_type");
								// Each entry overwrites robotmac, so with two robots listed the
								// second robot's MAC is kept.
								if (s1.equalsIgnoreCase("all_robot_info")) {
									JSONArray jsonStrarray=new JSONArray();
									jsonStrarray=queryJsonObjreturn.getJSONArray("all_robot_info");
									for(int i=0;i<jsonStrarray.length();i++){
										JSONObject jsonStrarrayobject=jsonStrarray.getJSONObject(i);
										robotmac = jsonStrarrayobject.getString("mac_address");
									}
								}
								// These reports carry the robot MAC at top level.
								if (s1.equalsIgnoreCase("report_obd_status")||s1.equalsIgnoreCase("report_move_status")||
										s1.equalsIgnoreCase("report_loc_status")||s1.equalsIgnoreCase("report_basic_status")||
										s1.equalsIgnoreCase("report_pos_vel_status")) {
										robotmac = queryJsonObjreturn.getString("mac_address");
									}
					} catch (JSONException e) {
						FileUtils.needlog=true;
						FileUtils.core("get mac address json write！  dev mac is:"+robotmac);
						FileUtils.core("get mac address json wrong！  dev");
						FileUtils.needlog=false;
						e.printStackTrace();
					}
					// Both outcomes switch to forward mode, so registration runs once per link.
					// When no MAC was learned, the configured one is used.
					if(robotmac!=null){
						Socketonlyget=true;
						FileUtils.needlog=true;
						FileUtils.core("get mac address json write！  dev mac is:"+robotmac);
						FileUtils.needlog=false;
						continue;
					}else{
						Socketonlyget=true;
						robotmac=Commands.mac_address;
						FileUtils.needlog=true;
						FileUtils.core("get mac address json write error！get form config xml  dev mac is:"+robotmac);
						FileUtils.needlog=false;
					}
			
							}
			}
	}

	/**
	 * 初始化连接
	 * */
	public static void Leocmd_get_socket(){
		// Opens the link according to boxcommuncation. Mode 1 does nothing. Mode 2 takes a local
		// socket from SimpleCommand for LeoRobot.boxserial. Any other mode opens TCP to
		// Commands.ip_address on a fixed port. Socketlive is set once the streams are fetched,
		// even if fetching one of them threw.
		LocalSocket socketcom=null;
		FileUtils.needlog=true;
		FileUtils.core("reconnect error unkonowhost ifalsoinsocket: "+ifalsoinsocket);
		FileUtils.core("reconnect error pattern: "+Commands.pattern.equalsIgnoreCase("3"));
		FileUtils.needlog=false;
		if(LeoRobot.boxcommuncation==1){
			return;
		}
		if(LeoRobot.boxcommuncation==2){
			socket2 = SimpleCommand.getSocket(LeoRobot.boxserial);
			socketcom=socket2;
			try {
				outputStream = socketcom.getOutputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				InputStream = socketcom.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Socketlive=true;
			return;
			
		}
		try {
			socket1 = new Socket(Commands.ip_address, 6789);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
		//没连上，留给定时任务重试
		if(socket1==null){
			return;
		}
		try {
			outputStream = socket1.getOutputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			InputStream = socket1.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Socketlive=true;
	}
	/**
	 * Reconnects on its own thread. This class only ever sets ifalsoinsocket to true and never
	 * clears it, so within this class only the first call gets past the guard. The outputStream
	 * argument is not used.
	 */
	public void box_scoket_rebuild(final OutputStream outputStream){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(ifalsoinsocket)
					return;
				ifalsoinsocket=true;
				Socketlive=false;
				// The old socket is dropped first, so a failed connect leaves the link down and
				// nothing is registered.
				socket1=null;
				Leocmd_get_socket();
				if(!Socketlive)
					return;
				// Clearing this flag sends the receive loop back to registration.
				Socketonlyget=false;
				FileUtils.needlog=true;
				FileUtils.core("reconnect box  initalize init send and ifalsoinsocket: "+ifalsoinsocket);
				FileUtils.needlog=false;
				// Registration goes out on the new socket's stream.
				sendinit(LeoNav.outputStream);
			}
		}).start();
		
	}
	/**
	 * Aims at the target from the last reported pose using atan2. From (0,0) toward (1,1) the
	 * result is about 0.785 rad, and it is sent as the turn rate of a move command without
	 * subtracting yawnow. In serial mode the command goes through SimpleCommand, and the method
	 * returns before the speech.
	 */
	public void Leocmd_go_face_target(float x1,float y1,final OutputStream outputStream) 
	  {
		NowGotype=gotype.dynamic;
		float deg = (float) Math.atan2(y1 - ynow, x1 - xnow); //当前坐标xnow，ynow 目标坐标 x y
		FileUtils.needlog=true;
		FileUtils.core("face to: "+deg+"-it's add: -x:"+x1+"-y:"
				+y1+"--now is yawnow："+yawnow+"--ynow:"+ynow+"--xnow"+xnow);
			if((LeoRobot.boxcommuncation)==1){
			SimpleCommand.Leocmd_go_com_turnleft(deg);
			return;
			}
			Leocmd_go_turnleft(outputStream, deg);
			FileUtils.needlog=false;
			LeoSpeech.speak("我面对的方向就是",null);
	  }


	/**
	 * Switching back to dynamic first stops the next arrival report from chaining a new roaming
	 * goal.
	 */
	public void Leocmd_go_stop_roving(final OutputStream outputStream) {
		NowGotype=gotype.dynamic;
		Leocmd_go_cancel(outputStream);
		
	}
	
	public static JSONObject go_cancel() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "cancel_goal");
			queryJsonObj.put("robot_mac_address", robotmac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }
	/**
	 * Serial mode cancels through SimpleCommand; otherwise a cancel_goal message for robotmac is
	 * sent.
	 */
	public void Leocmd_go_cancel(final OutputStream outputStream) {
		if(LeoRobot.boxcommuncation==1){
			SimpleCommand.Leocmd_go_com_cancel();
			return;
		}
		JSONObject queryJsonObj = null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=go_cancel();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	}

	
	/**
	 * Like the other senders below, the null-MAC and lost-link checks only log and the command is
	 * still sent. A failed write calls lostnet.
	 */
	public void Leocmd_go_move(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=move();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	
	/**
	 * Sends a pure rotation with vtheta equal to the given value.
	 */
	public void Leocmd_go_turnleft(OutputStream outputStream,float radian) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=turnleft(radian);
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	  /**
	   * Sends a pure rotation with the value negated.
	   */
	  public void Leocmd_go_turnright(OutputStream outputStream,float radian) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=turnright(radian);
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	
		public void Leocmd_go_turnleft(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=turnleft();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	/**
	 * The only manual sender that returns without writing while the link is flagged lost.
	 */
	public void Leocmd_go_turnright(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
			return;
		}
		queryJsonObj=turnright();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	public void Leocmd_go_movedown(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=movedown();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	  public void Leocmd_go_moveup(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=moveup();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }
	public void Leocmd_go_movestop(OutputStream outputStream) 
	  {
		JSONObject queryJsonObj=null;
		if(robotmac==null){
			FileUtils.core("mac address is null");
		}
		if(isServerClose){
			FileUtils.core("net error ,need time for connction!");
		}
		queryJsonObj=tostop();
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		if(!dolast(outputStream, bothall, 0, bothall.length))
			lostnet();
	  }	 
	/**
	 * Builds a follow_path message with two points. Each point is an array of two single-key
	 * objects, [{x}, {y}], rather than one object.
	 */
	public  JSONObject follow_path(float x1,float y1,float x2,float y2) 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "follow_path");
			queryJsonObj.put("mac_address", robotmac);
			JSONArray jsonStrsall = new JSONArray();		
			JSONArray jsonStrs=new JSONArray();
			jsonStrs.put(new JSONObject().put("x", x1));
			jsonStrs.put(new JSONObject().put("y", y1));
			JSONArray jsonStrs1=new JSONArray();
			jsonStrs1.put(new JSONObject().put("x", x2));
			jsonStrs1.put(new JSONObject().put("y", y2));
        	jsonStrsall.put(jsonStrs);
        	jsonStrsall.put(jsonStrs1);
            queryJsonObj.put("real_path_info", jsonStrsall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }	
	/**
	 * Builds a command_goal with pose and destination name. If robotmac is still null, the key is
	 * left out, because org.json's put drops null values.
	 */
	public static JSONObject go_path(float x,float y,float yaw,String s) 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "command_goal");
			FileUtils.needlog=true;
			FileUtils.core("comnet dolast json content need robotmac:"+robotmac);
			FileUtils.needlog=false;
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("x", x);
			queryJsonObj.put("y", y);
			queryJsonObj.put("yaw", yaw);
			queryJsonObj.put("destination_name", s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }	
	/**
	 * Frames a JSON message with a full little-endian length header. A 300-byte body gives 2C 01
	 * 00 00 followed by the body, the layout the pipe parser decodes.
	 */
	public static byte[] Leocmd_get_bytearray(JSONObject queryJsonObj){
		byte[] buff = null;
		try {
			buff = queryJsonObj.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//4字节小端长度头
		byte [] buffer = new byte [4];
		buffer[0] = (byte) (buff.length&0xff) ;
		buffer[1] = (byte) (buff.length >> 8&0xff);
		buffer[2] =  (byte) (buff.length >> 16&0xff);
		buffer[3] = (byte) (buff.length >> 24&0xff);
		byte[] bothall = new byte[buff.length + buffer.length];
		System.arraycopy(buffer, 0, bothall, 0, buffer.length);
		System.arraycopy(buff, 0, bothall, buffer.length, buff.length);
		return bothall;
	}
	/**
	 * The listener is static, so setting it here also replaces the one used by the arrival
	 * callbacks in doStr.
	 */
	public void Leocmd_set_listener(IRobotListener listener) 
	  {
		mlistener=listener;
	  }
	
	/**
	* 处理底层返回的json
	* */
	public void doStr(String jsonsrt,OutputStream outputStream){

		// Runs on its own thread for each framed record. It parses the text as a JSON object,
		// fills robotmac if it is missing, and then acts by message_type: robot list, move status,
		// localisation status or pose.
		FileUtils.core("do str in");
		int i_use_effective = 0;
		 // A result above 1 replaces the whole input with a canned report_move_status carrying
		 // move_status 2, so the arrival branch below runs.
		 i_use_effective = LeoRobot.do_com_str_otheruse("move_status\": 2",jsonsrt);
		 if(i_use_effective>1){
			 jsonsrt="{\"move_status\": 2, \"message_type\": \"report_move_status\"}";
		 }
			  if(jsonsrt!=null&&!jsonsrt.isEmpty()){
				  Log.e("nav",jsonsrt);
					Object json=null;
					try {
						json = new JSONTokener(jsonsrt).nextValue();
					} catch (JSONException e2) {
						FileUtils.needlog=true;
						FileUtils.core("comnet dostr json error content:"+jsonsrt);
						FileUtils.needlog=false;
						e2.printStackTrace();
						return;
					}
					
					// Arrays and bare values carry no report.
					if (!(json instanceof JSONObject)) {
						Log.e("nav", "Not a JSON object!");
						return;
					}
						
						JSONObject queryJsonObjreturn = null;
						try {
							// The text is parsed a second time, now as an object, for the lookups
							// below.
							queryJsonObjreturn = new JSONObject(jsonsrt);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					    
					    // MAC backfill: it comes from the message, or from the configuration when
					    // the message has an empty value. A message without the key throws, which
					    // is caught and leaves robotmac null.
					    if (robotmac==null||robotmac.isEmpty()) {
					    	try {
					    		FileUtils.needlog=true;
							    FileUtils.core("comnet dostr robotmac is null");
							    robotmac = queryJsonObjreturn.getString("mac_address");
								if(robotmac==null||robotmac.isEmpty())  {
									robotmac=Commands.mac_address;
									FileUtils.core("comnet dostr  from config robotmac is "+robotmac);
								}
								   FileUtils.needlog=false;
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
					    	FileUtils.core("dev second get mac_addr");
						}
						     try {
						    	// For each listed robot, a loc_status above 0 is broadcast and
						    	// spoken as a localisation failure. getInt throws when the status
						    	// is missing, which ends the scan for the remaining entries.
						    	if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("all_robot_info")) {
									JSONArray jsonStrarray=new JSONArray();
									jsonStrarray=queryJsonObjreturn.getJSONArray("all_robot_info");
							    	for(int i=0;i<jsonStrarray.length();i++){
							    		JSONObject jsonStrarrayobject=jsonStrarray.getJSONObject(i);
							    		robotmac = jsonStrarrayobject.getString("mac_address");
							    		JSONObject queryJsonObjtmp = jsonStrarrayobject.getJSONObject("status");
										 int loc_status = queryJsonObjtmp.getInt("loc_status");
										 
									if(loc_status>0){	 
									  Intent intent =  new Intent ("nav.error.builted");
									  intent.putExtra ("TEXT", "定位不成功");
									  mContext.sendBroadcast(intent); 
									  LeoSpeech.speak("定位不成功", null);
									}
							    	}
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						 
						 
						 
						 FileUtils.core("dev do str start"+jsonsrt);
						 
							try {
								if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("report_obd_status")) {
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							
							try {
								if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("report_move_status")||Nowreplenish) {
										
									FileUtils.core("dev do str start --report_move_status"+jsonsrt);
									// Move status 4 or 5 speaks the welcome phrase at most once
									// per 12 s, and not in roving mode. A first report at time t
									// allows the next one only after t plus 12000 ms.
									if(queryJsonObjreturn.optInt("move_status")==4||queryJsonObjreturn.optInt("move_status")==5){
										//12秒内只提醒一次
										if((System.currentTimeMillis()>(timestart+12*1000))){
											timestart=System.currentTimeMillis();
											if(!((LeoNav.NowGotype==LeoNav.gotype.roving))){
												LeoSpeech.speak(SocketThread.welcome, null);
											}
										}
										if(LeoNav.NowGotype==LeoNav.gotype.roving){
											if(mlistener==null){
												FileUtils.needlog=true;
												FileUtils.core("comnet dostr mlistener is null");
												FileUtils.needlog=false;
												Log.v("navtrace", "mlistener= null");
											}else{
												FileUtils.needlog=true;
												FileUtils.core("comnet dostr mlistener isnot null");
												FileUtils.needlog=false;
												Log.v("navtrace", "onMeetObstacle before");
											}
											FileUtils.core("dev report bengbeng");
			        			}
								}
										FileUtils.needlog=true;
										FileUtils.core("dev report move status go finished  now type is"+NowGotype.toString()+"---Nowreplenish:"+Nowreplenish);
										FileUtils.needlog=false;
										// Arrival, or a forced replenish. Clearing robotloc makes
										// the next pose report announce the current area again.
										if(queryJsonObjreturn.optInt("move_status")==2||Nowreplenish){
											Nowreplenish=false;
			            							FileUtils.core("arrived");
			            							robotloc="";
			            							// Pattern 3 only logs. Pattern 2 forces roving mode,
			            							// so this arrival chains a new goal.
			            							if(Commands.pattern.equalsIgnoreCase("3")){
			            							      FileUtils.core("强制停止！");
			            							}
			            							if(Commands.pattern.equalsIgnoreCase("2")){
			            							      NowGotype=LeoNav.gotype.roving;
			            							      FileUtils.core("强制漫游！");
			            							}		
			            							FileUtils.core("arrived  and sing");
			            							gotype NowGotypeuse=NowGotype;
			            							String goal="";
			            							FileUtils.core("roving state is"+NowGotypeuse.toString()+"goonce:"+go_once);
											// Roving: get_goal picks the next point and it is sent
											// at once. An empty goal speaks a notice and returns
											// before the pose update below.
											if((NowGotype==gotype.roving)){
												goal = get_goal();
												Log.v("navtrace","1613  goal= "+goal);
												if(goal==null||goal.equals("")||goal.isEmpty()){
													LeoSpeech.speak("漫游地址为空",null);
													return;
												}
												FileUtils.core("roving goal start"+goal.toString());
											JSONObject queryJsonObjto = null;
											String[] goalArrayto = goal.split(",");
											if(goalArrayto.length==3)
												queryJsonObjto=go_path(Float.parseFloat(goalArrayto[0]),Float.parseFloat(goalArrayto[1]),Float.parseFloat(goalArrayto[2]),"");
											byte[] bothallto=Leocmd_get_bytearray(queryJsonObjto);
											if(!dolast(outputStream, bothallto, 0, bothallto.length))
												lostnet();
											}
			            							// The goal pose becomes the current pose so that
			            							// face-target turns aim from it.
			            							xnow=xnowtmp;
			            							ynow=ynowtmp;
			            							yawnow=yawnowtmp;
			            							// A direct goal reached in dynamic mode runs the
			            							// stored action. It then speaks the lyric, or a
			            							// fixed phrase, and calls the listener's onReached
			            							// with navName only once the speech is over.
			            							if(NowGotype==gotype.dynamic&&go_once){
				            							SimpleCommand.doAction(mContext, NowAct,null);
				            				if(NowAct==null)
				            					NowAct="resetdefault";
		            							Log.v("navtrace","NowLyric="+Nowlyric);
				            							SimpleCommand.doAction(mContext, NowAct,null);
				            							if(Nowlyric!=null&&!Nowlyric.isEmpty()){
				            								LeoSpeech.speak(Nowlyric, new ISpeakListener(){

				            									@Override
				            									public void onSpeakOver(int errorCode) {
				            										Log.v("navtrace","NowLyric end="+Nowlyric);
				            										if(mlistener==null){
					            										FileUtils.needlog=true;
					            										FileUtils.core("comnet dostr mlistener is null  speaked and have Nowlyric");
					            										FileUtils.needlog=false;
					            										Log.v("navtrace", "mlistener= null");
					            									}else{
					            										FileUtils.needlog=true;
					            										FileUtils.core("comnet dostr mlistener is not null  speaked and have Nowlyric mlistener.onReached"+navName);
					            										FileUtils.needlog=false;
					            										mlistener.onReached(navName);
					            									}
				            									}});
				            							}else{
					            							if(mlistener==null){
					            								FileUtils.needlog=true;
					            								FileUtils.core("comnet dostr mlistener is null");
					            								FileUtils.needlog=false;
					            								Log.v("navtrace", "mlistener= null");
					            							}else{
					            								FileUtils.needlog=true;
					            								FileUtils.core("comnet dostr mlistener isnot null,Nowlyric==null||Nowlyric.isEmpty() but 1 need speak:"+navName);
					            								FileUtils.needlog=false;
					            								LeoSpeech.speak("达到目的地", new ISpeakListener() {

				            									@Override
				                                public void onSpeakOver(int errorCode) {
					            								FileUtils.needlog=true;
					            								FileUtils.core("comnet dostr mlistener isnot null,but 2 after speaked:"+navName);
					            								FileUtils.needlog=false;
						            							mlistener.onReached(navName);
				            									}
					            								});
					            							}
					            						}
				            						}
			            						}
									}
								// Localisation result: 0 speaks success and any positive value
								// speaks failure.
								if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("report_loc_status")) {
										
									  FileUtils.core("report_loc_status");
									  int loc_status = queryJsonObjreturn.getInt("loc_status");
									  if(loc_status==0){
										  Intent intent =  new Intent ("nav.error.builted");
										  intent.putExtra ("TEXT", "定位成功");
										  LeoSpeech.speak("定位", null);
									  }
									  if(loc_status>0){
										  Intent intent =  new Intent ("nav.error.builted");
										  intent.putExtra ("TEXT", "没定上位");
										  LeoSpeech.speak("没定上位", null);
								    }
								}
								if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("report_basic_status")) {
								  FileUtils.core("report_basic_status");
							}
								// Pose report: it stores the pose, then looks for the configured
								// area nearest to it.
								if(queryJsonObjreturn.getString("message_type").equalsIgnoreCase("report_pos_vel_status")) {
								  FileUtils.core("report_pos_vel_status");
								  JSONObject queryJsonObjtmp = queryJsonObjreturn.getJSONObject("pose");
								  Double loc_x = queryJsonObjtmp.getDouble("x");
								  Double loc_y = queryJsonObjtmp.getDouble("y");
								  Double loc_yaw = queryJsonObjtmp.getDouble("yaw");
					            	xnow=loc_x.floatValue();
					            	ynow=loc_y.floatValue();
					            	yawnow=loc_yaw.floatValue();
								  FileUtils.core("get loc  dev"+loc_x.toString()+"--y:"+loc_y.toString());
								  //找出当前位置所在的最近区域
								  Double Minr = Double.MAX_VALUE;
								      String saything="";
								      String actuse="";
								      String locat="";
									// Only areas whose circle holds the point are candidates, and
									// the one with the closest centre wins. At pose (1,1), an area
									// centred at (0,0) with r 2 lies 1.414 away and qualifies. A
									// non-numeric value in dist.xml ends doStr at once.
									for( AreaItem myitem:distdata)
								    {
										FileUtils.core("zone xcenter in");
									      Double xcenter = null;
									      Double ycenter = null;
									      Double r = null;
									      Double mr = null;
									      try{
									    	  xcenter = Double.parseDouble(myitem.getValueX().trim());
									    	  ycenter = Double.parseDouble(myitem.getValueY());
									    	  r = Double.parseDouble(myitem.getCircleValue());
									    	  mr = Math.sqrt(Math.pow((loc_x-xcenter),2)+Math.pow((loc_y-ycenter),2));
									      }catch(NumberFormatException e)
									      {
									    	  e.printStackTrace();
									    	  FileUtils.core("need config leotech nav dist.xml");
									    	  return;
									      }
									      FileUtils.core("zone xcenter is"+xcenter.toString()+"--r:"+r.toString());
									      if(mr<=r)
									      {
										      if(mr<Minr){
										    	  FileUtils.core("zone mr  is"+mr.toString()+"--Minr:"+Minr.toString());
										          Minr=mr;
										          saything=myitem.getTipWord();
										          actuse=myitem.getAction();
										          locat=myitem.getAreaName();
										      }
									      }
								    }
									      // Once the nearest area is known, it is announced when it differs
									      // from the last one announced.
									      if((Minr<Double.MAX_VALUE)&&!locat.equals(robotloc)){
									    	  robotloc=locat;
								              FileUtils.core("zone loc");
								              SimpleCommand.doAction(mContext, actuse,null);
								              // A tip containing ".mp3" after its first character
								              // is played as a file; any other tip is spoken.
								              if(saything.indexOf(".mp3")>0){
								            	  MusicPlayer.getInstance(mContext).playMusic(saything,false,null);
								              }else{
								            	  LeoSpeech.speak(saything,null);
								              }
									        Intent intent =  new Intent ("nav.go.where");
									        intent.putExtra ("LOC", locat);
									        mContext.sendBroadcast(intent);
									      }
								}
								FileUtils.core("do str finish");
							} catch (NumberFormatException e2) {
								e2.printStackTrace();
					} catch (JSONException e) {
					e.printStackTrace();
					}
							FileUtils.core("do str finish json 4 if error");
							return;
				}
	}

	/**
	 * Registers again, stores the lyric, name, listener and goal pose, then sends either a roaming
	 * point or the given pose. If the write fails, the method blocks until a resend succeeds.
	 */
	public void Leocmd_go_path_fromabove(OutputStream outputStream, String fileName, float x, float y,
			float yaw, String lyric,IRobotListener listener)
			throws IOException {
		
		sendinitUse(outputStream);
		this.Nowlyric=lyric;
		this.navName=fileName;
		mlistener=listener;
		int oldcount = 0;  
	    xnowtmp=x;
	    ynowtmp=y;
	    yawnowtmp=yaw;
		try {
			oldcount = InputStream.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtils.core("force of honghuang: "+ oldcount);
		// A random start leg. In roving mode the goal picked by these two checks is replaced by
		// get_goal below, so only NowGostate is left changed.
		if(Math.random()<0.5){
			NowGostate=gostate.to;
		}else{
			NowGostate=gostate.from;
		}
		String goal="";
		if(NowGotype==gotype.roving&&NowGostate==gostate.from){
			goal=Commands.rovingfrom;
			NowGostate=gostate.to;
		}
		if(NowGotype==gotype.roving&&NowGostate==gostate.to){
			goal=Commands.rovingto;
			NowGostate=gostate.from;
		}
		JSONObject queryJsonObj = null;
		if(NowGotype==gotype.roving){
			goal = get_goal();
			Log.v("navtrace","1381  goal= "+goal);
			String[] goalArrayto = goal.split(",");
			FileUtils.core("roving initalize goal is "+goal);
			if(goalArrayto.length==3)
				queryJsonObj=go_path(Float.parseFloat(goalArrayto[0]),Float.parseFloat(goalArrayto[1]),Float.parseFloat(goalArrayto[2]),"");
			FileUtils.core("从头开启漫游");
		}else{
			queryJsonObj=go_path(x,y,yaw,"");
			FileUtils.core("start nav："+Float.toString(x)+"--"+Float.toString(y)+"--"+Float.toString(yaw));
			// Marks a direct goal so that doStr runs the arrival action and speech.
			go_once=true;
		}
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		FileUtils.needlog=true;
		FileUtils.core("comnet dolast json content:"+queryJsonObj.toString()+"---byte:"+HexDump.toHexString(bothall));
		FileUtils.needlog=false;
		//发送失败就一直等到网络恢复再重发
		if(!dolast(outputStream, bothall, 0, bothall.length)){
			lostnet();
			FileUtils.core("keep wait to loop");
			while(true){
				if(!isServerClose&&Socketlive&&Socketonlyget){
					FileUtils.core("keep wait to send finish");
					if(dolast(outputStream, bothall, 0, bothall.length)){
						break;
					}
				}
				try {
					Thread.sleep(8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		FileUtils.core("Leocmd_go_path_fromabove finished");
	}
	/**
	 * Flags the link as lost, yet also sets Socketlive and Socketonlyget to true. As a result, the
	 * connect task skips reconnecting and the receive loop stays in forward mode.
	 */
	private static void lostnet(){
		isServerClose=true;
		Socketlive=true;
		Socketonlyget=true;
	}
	/**
	 * Writes and flushes one framed message, returning false on an IOException. Being synchronized
	 * on this instance keeps messages from threads that share this object from interleaving on the
	 * stream.
	 */
	private synchronized boolean dolast(OutputStream outputStream,
			byte[] buffer,int offset,int count){
		try {
			FileUtils.needlog=true;
			FileUtils.core("comnet dolast content:"+HexDump.toHexString(buffer)+" --length:"+count+" --offset:"+offset);
			FileUtils.needlog=false;
			outputStream.write(buffer,offset,count);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			FileUtils.needlog=true;
			FileUtils.core(e.toString()+"comnet dolast error content:"+HexDump.toHexString(buffer)+" --length:"+count+" --offset:"+offset);
			FileUtils.needlog=false;
			e.printStackTrace();
			return false;
		}
	}

	//随机选一个和上次不同的漫游点
	private static String get_goal() {
		// On the first call it returns the first configured point, or rovingfrom, when that value
		// has three comma-separated fields.
		Log.v("navtrace","lastNav= "+lastNav);
			if(lastNav.equalsIgnoreCase("")){
				if(Commands.first.split(",").length==3){
					lastNav = Commands.first;
					return lastNav;
				}else if(Commands.rovingfrom.split(",").length==3){
					lastNav = Commands.rovingfrom;
					return lastNav;
				}
			}
			String dests[] = new String[8];
			dests[0] = Commands.first;
			dests[1] = Commands.second;
			dests[2] = Commands.third;
			dests[3] = Commands.fourth;
			dests[4] = Commands.fivth;
			dests[5] = Commands.sixth;
			dests[6] = Commands.seventh;
			dests[7] = Commands.eigth;
			int dests_count = 0;
			// Counts the points from the first one up to the first that lacks three fields; any
			// points after that gap are ignored.
			for (int i = 0; i < 8; i++) {
				if (dests[i].split(",").length != 3) {
					break;
				}
				dests_count++;
			}
			Log.v("navtrace","dests_count = "+dests_count);
			// randi falls in 0 to count-2. That range fits the filtered list, which holds count-1
			// entries when the last goal is among the points. With 5 points and the last goal at
			// point 2, the list is p1, p3, p4 and p5, and randi is one of 0 to 3.
			int randi = (int)(0.0+Math.random()*(dests_count-1));
			Log.v("navtrace","randi = "+randi);
			// Seven slots suffice, since at most eight points are counted and the last goal is
			// left out.
			String[] dests_for_select=new String[7];
			int select_index=0;
			for(int i=0;i<dests_count;i++){
				Log.v("navtrace","dest"+i+" = "+dests[i]);
				if(!lastNav.equals(dests[i])){
					dests_for_select[select_index] = dests[i];
					Log.v("navtrace","dests_for_select"+select_index+" = "+dests_for_select[select_index]);
					select_index++;
				}
			}
			lastNav=dests_for_select[randi];
			Log.v("navtrace","goal  = "+dests_for_select[randi]);
			return dests_for_select[randi];
	}
	
	  /**
	   * Shows a plain dialog on the shared context.
	   */
	  private void showDialog(String title,String message)
	  {
	    new AlertDialog.Builder(mContext).setTitle(title).setMessage(message).show();
	  }
	
	/**
	 * When no socket is live it starts a connect attempt and returns; with no MAC it also returns.
	 * The goal comes from the roaming points or Commands.need, depending on the mode. It is
	 * written straight to the stream, so a write failure reaches the caller as IOException.
	 */
	public void Leocmd_go_path(String fileName) throws IOException {
	    if(!Socketlive){
			FileUtils.core("mac address is not null  but is in robot_test?");
			initalizesocket("","");
			return;
		}else if(robotmac==null){
			FileUtils.core("mac address is null");
			return;
		}
		JSONObject queryJsonObj = null;
		String goal="";
		if(NowGotype==gotype.roving&&NowGostate==gostate.from){
			goal=Commands.rovingfrom;
        }
		if(NowGotype==gotype.roving&&NowGostate==gostate.to){
			goal=Commands.rovingto;
		}
		if(NowGotype==gotype.dynamic){
			goal=Commands.need;
		}
		String[] goalArray = goal.split(",");
		if(goalArray.length==3)
			queryJsonObj=go_path(Float.parseFloat(goalArray[0]),Float.parseFloat(goalArray[1]),Float.parseFloat(goalArray[2]),"");
		byte[] bothall=Leocmd_get_bytearray(queryJsonObj);
		outputStream.write(bothall,0,bothall.length);
		outputStream.flush();
		InputStream.available();
		// When the receive loop is running, this clears the plugin flag set by
		// Leocmd_go_start_roving.
		if(Nowplugin&&NowLoop){
			Nowplugin=false;
			return;
		}
	}

	public JSONObject get_robot_info() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "get_all_robot_info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	/**
	 * Backs up at 0.3 in vx.
	 */
	public JSONObject movedown() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", -0.3);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	/**
	 * Forward at 0.4, the same message as move.
	 */
	public JSONObject moveup() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0.4);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	public JSONObject move() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0.4);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	/**
	 * All velocities zero, which stops motion.
	 */
	public JSONObject tostop() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	public JSONObject turnleft(float degree) 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", degree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	public JSONObject turnright(float degree) 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", -degree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	/**
	 * Fixed rotation of 3.13 in vtheta; turnright sends the negative.
	 */
	public JSONObject turnleft() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", 3.13);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	public JSONObject turnright() 
	  {
		JSONObject queryJsonObj=new JSONObject();
		try {
			queryJsonObj.put("message_type", "move");
			queryJsonObj.put("robot_mac_address", robotmac);
			queryJsonObj.put("vx", 0);
			queryJsonObj.put("vy", 0);
			queryJsonObj.put("vtheta", -3.13);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryJsonObj;
	  }

	//读取区域配置dist.xml，失败时返回空列表
	public ArrayList<AreaItem> xmlgetDist(String need) {
		// The argument is ignored. NavBrandParser reads a fixed file, and any exception is
		// swallowed.
		ArrayList<AreaItem> data = new ArrayList<AreaItem>();
		try {
			FileInputStream is = new FileInputStream(new File("/storage/sdcard0/leotech/nav/dist.xml"));
			data = NavBrandParser.getInstance(mContext).readDistXml(is);
			Log.v("navtrace", "data.isize="+data.size());
		} catch (Exception e) {
		}
		return data;
	}

}
