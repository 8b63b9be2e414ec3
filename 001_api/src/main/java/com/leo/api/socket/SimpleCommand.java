/*
 * Connects a fixed set of local sockets named ttysocket0 onward and turns robot requests into
 * bytes written to them. initSocket must run first: it initializes SocketThread, connects each
 * port slot in turn and sends that slot's config line. Every sender then fetches a port's
 * OutputStream by index and writes to it, and uninitSocket closes them. Navigation commands are
 * framed as AA 55, a length byte, a command byte, big-endian thousandths and an XOR checksum, and
 * each is sent on its own short-lived thread. doAction and turnHead return early while
 * LeoRobot.low_battery is set, and stopAction uses the static inAction flag to restart the
 * "default" action.
 */
package com.leo.api.socket;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.android.internal.util.HexDump;
import com.leo.api.LeoRobot;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.cagome.bean.QueueInfo;
import com.leo.api.cagome.printer.Printer;
import com.leo.api.cagome.util.TimeTool;
import com.leo.api.nav.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class SimpleCommand {
	
	private static final String TAG = "SimpleCommand";
	
	private static boolean inSleep = false;
	
	private static boolean inAction = false;
	
	/**
	 * Number of port slots that initSocket connects and uninitSocket closes; the getters throw
	 * ArrayIndexOutOfBoundsException for a port at or above it.
	 */
	public static final int max_port_count = 5;
	
	/***********statics**********/
	private static InputStream[] mInputArray = new InputStream[max_port_count];
	/**
	 * A slot stays null until initSocket connects its port. A write through a null slot throws
	 * NullPointerException, which every sender here catches and prints.
	 */
	private static OutputStream[] mOutputArray = new OutputStream[max_port_count];
	private static LocalSocket[] mSocketArray = new LocalSocket[max_port_count];
	
	//ensure the socket orders matched the boxserial/boxapi/pcready orders.
	private static String[] mSocketNameArray = new String[]{"ttysocket"+0, "ttysocket"+1, "ttysocket"+2, "ttysocket"+3, "ttysocket"+4, "ttysocket"+5};
	/**
	 * Config line that initSocket writes to each port right after connecting it; a null entry
	 * means nothing is sent.
	 */
	private static byte[][] mSocketConfigArray= new byte[][]{null, null, null, null, null, null};
	//MIC唤醒开关及回声消除命令
	public static final byte[] mic_open = "HMA\twake_chk\tset\t1\t\t".getBytes();
	public static final byte[] mic_close = "HMA\twake_chk\tset\t0\t\t".getBytes();
	public static final byte[] filter_echoes = "HMA\taec\tset\t1\t\t".getBytes();
	public static final byte[] hello1 = "EXAMPLE CREDIT UNION\n".getBytes();
	public static final byte[] all_cut = new byte[]{27, 105};
	/****************************/
	
	private static SocketThread actionThread;
	
	private static EyeThread eyeThread;
	//刷卡命令字
	public final static byte swing_card_command = 0x01;
	private static byte[] messageA = new byte[512];

	static{
		//各串口的波特率配置
		mSocketConfigArray[0] = "ConfigSubSerialPort: 115200\n".getBytes();

		// initSocket overwrites this entry with SocketThread.s1 before any config is sent, so this
		// line never reaches the port.
		mSocketConfigArray[1] = "ConfigSubSerialPort: 9600\n".getBytes();

		mSocketConfigArray[2] = "ConfigSubSerialPort: 115200\n".getBytes();

		mSocketConfigArray[3] = "ConfigSubSerialPort: 115200\n".getBytes();
	}
	
	//转成十六进制字符串
	 private static String toHexString2(byte b){
	      char[] buf = new char[2];
	      // Masking after the unsigned shift keeps the sign bits out: byte -1 gives 0x0F and 0x0F,
	      // printed as "ff".
	      buf[0] = Character.forDigit((b >>> 4) & 0x0F, 16);
	      buf[1] = Character.forDigit(b & 0x0F, 16);
	      return new String(buf);
	 }
	 
	 /**
	  * Lowercase digits, two per byte: {0x0A, -1} gives "0aff", and an empty array gives "".
	  */
	 public static String toHexString2(byte[] b) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < b.length; i++)
	            sb.append(toHexString2(b[i]));
	        return sb.toString();
	    }
	 
	  public static byte[] set_off_set_nav(float off_x)
     {
     	// Scales by 1000 and truncates toward zero, then stores big-endian. For example, 1.5
     	// becomes 1500 = 0x000005DC, giving {00, 00, 05, DC}, and -1.0 becomes {FF, FF, FC, 18}.
     	int x = ((int)(off_x*1000));
     	byte[] targets = new byte[4];
     	targets[3]=(byte)(x & 0xff);
     	targets[2]=(byte)((x>>8) & 0xff);
     	targets[1]=(byte)((x>>16) & 0xff);
     	targets[0]=(byte)((x>>24) & 0xff);
     	
     	return targets;
     }
/**********************************************************************/
     public static void Leocmd_go_path_fromabove(final String pathName,final float x,final float y,final float yaw,final String sound_text){
    	 
               new Thread (){
            	   public void run(){
            	try { 
            	// A local array, separate from the static messageA, so each call builds its own
            	// frame: bytes 4-7 hold x, 8-11 hold y, 12-15 hold yaw and 16 holds the checksum.
            	// The length byte, 13, counts the command byte plus the 12 payload bytes.
            	byte[] messageA = new byte[17];//包头 + TGZAG命令字1 +3+4字节offset_x+4字节offset_y+4字节offset_yaw+校验
                	messageA[0] = (byte)0xAA;
                	messageA[1] = 0x55;
                	messageA[2] = 0x0D;//消息总长
                	messageA[3] = 0x0C; //命令字
                	byte[] type_encode = set_off_set_nav(x);
                	for(int i=0;i<4;i++)
                	messageA[4+i] = type_encode[i];
                	type_encode = set_off_set_nav(y);
                	for(int i=0;i<4;i++)
                	messageA[8+i] = type_encode[i];
                	type_encode = set_off_set_nav(yaw);
                	for(int i=0;i<4;i++)
                	messageA[12+i] = type_encode[i];
             		  // The checksum XORs every byte from the length byte through the last payload
             		  // byte, index 2 through 15.
             		  byte checkSum = messageA[2];
             		  for(int k=3;k<16;k++)
             			  checkSum ^=messageA[k]; 	
             			  messageA[16] =checkSum;
            	// The write runs on this thread, so the caller returns before the frame is sent,
            	// and a failure is only printed.
            	getOutputStream(LeoRobot.boxserial).write(messageA);
            	// needlog is raised only for this one core call and lowered right after it.
            	FileUtils.needlog=true;
            	FileUtils.core("ttysocket tgetOutputStream(boxserial)  "+toHexString2(messageA));
            	FileUtils.needlog=false;
            	sleep(100);
            	     }catch (Exception e) { 
             		e.printStackTrace();
             	}
            	   }
               }.start();
     
     }
     
     /*****************************************************/
     
  	  public static void Leocmd_go_com_cancel(){
  		            new Thread (){
  		         	   public void run(){
  		         		try {
  		         		// The frame has no payload, so the length is 1 and the checksum is 0x01 ^
  		         		// 0x0E = 0x0F, giving AA 55 01 0E 0F.
  		         		byte[] messageA = new byte[5];//包头 + IM命令字 +1命令取消字+校验
                     	messageA[0] = (byte)0xAA;
                     	messageA[1] = 0x55;
                     	messageA[2] = 0x01;//消息总长
                     	messageA[3] = 0x0E; //命令字
                        byte checkSum = messageA[2];
                     		checkSum ^= messageA[3];
                        	messageA[4] =checkSum;
                     	getOutputStream(LeoRobot.boxserial).write(messageA);
                     	FileUtils.needlog=true;
                     	FileUtils.core("ttysocket tgetOutputStream(boxserial)  "+toHexString2(messageA));
                     	FileUtils.needlog=false;
                     	sleep(100);
                	}catch (Exception e) { 
                		e.printStackTrace();
                		}
               
               
               }
               }.start();
   }
     
        public static void xunfei_mic_wakeup(){
         	try { 
         		// Uses port 0, the same slot as the mic commands; the log line below runs even if
         		// the write fails.
         		mOutputArray[0].write("BEAM 0\r\n".getBytes());
         		}catch (Exception e) { 
         		e.printStackTrace();
         		
         	}
            Log.d("mic","SimpleCommand:xunfei mic_open");
        }
        

  	  public static void Leocmd_go_com_turnleft(final float turn){
  		            new Thread (){
  		         	   public void run(){
  		         		try {
  		         		// Example: turn 1.5 gives AA 55 05 0D 00 00 05 DC D1, where D1 =
  		         		// 05^0D^00^00^05^DC.
  		         		byte[] messageA = new byte[9];//包头 + IM命令字 +4字节角度+校验
                     	messageA[0] = (byte)0xAA;
                     	messageA[1] = 0x55;
                     	messageA[2] = 0x05;//消息总长
                     	messageA[3] = 0x0D; //命令字
                     	byte[] type_encode = set_off_set_nav(turn);
                     	for(int i=0;i<4;i++)
                     	messageA[4+i] = type_encode[i];
                        byte checkSum = messageA[2];
                        for(int k=3;k<8;k++)
                        	checkSum =(byte) ( checkSum ^ messageA[k]); 	
                        	messageA[8] =checkSum;
                     	getOutputStream(LeoRobot.boxserial).write(messageA);
                     	FileUtils.needlog=true;
                     	FileUtils.core("ttysocket tgetOutputStream(boxserial)  "+toHexString2(messageA));
                     	FileUtils.needlog=false;
                     	sleep(100);
                	}catch (Exception e) { 
                		e.printStackTrace();
                		}
               
               
               }
               }.start();
   }
  	
/*****************************************************/
  	//退出循环结束眨眼
    public static void stopEyesBlink() {
        
        Log.d("robotdev","stopEyesBlink");
        // Only clears the static flag; this method neither waits for nor references eyeThread.
        EyeThread.isRunning=false;
        
        
    }

    //开始眨眼
    public static void doEyesBlink(int red,int green,int blue) {
        Log.d("SimpleCommand","do EyesBlink" + " low_battery = " + LeoRobot.low_battery);
        // While low_battery is set, the requested colors are ignored and the fixed 16,16,0 color
        // is used instead.
        if(LeoRobot.low_battery){
            try{
                eyeThread = new EyeThread(16,16,0);//黄色：低电提醒
                eyeThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                // Each call starts a new EyeThread and replaces the eyeThread reference; any
                // thread started earlier is left as it is.
                eyeThread = new EyeThread(red,green,blue);
                eyeThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void doAction(Context context,String buffer,IRobotListener listener){
		Log.d("SimpleCommand","do action " + buffer);
		// Unlike doEyesBlink, this drops the request entirely while low_battery is set.
		if(LeoRobot.low_battery){
	           Log.d("robotdev","low_battery!! return! ");
		        return;
	    }
		try{
			actionThread = new SocketThread(context,buffer,listener);
			actionThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 十六进制字符串转换
	 * 
	 * @param src	十六进制的字符串
	 * @return	转换后的字节数组
	 */
	public static byte[] hex2Bytes(String src){
		// Parses two characters at a time in base 16, so "0A1b" gives {0x0A, 0x1B} and "ab" gives
		// -85. An odd length throws IndexOutOfBoundsException, and a non-hex character throws
		// NumberFormatException.
		byte[] res = new byte[src.length() / 2];
		char[] chs = src.toCharArray();
		int b = 0;
		int c = 0;
		for (int i = 0; i < chs.length; c++) {
			b = Integer.parseInt(new String(chs, i, 2), 16);
			res[c] = (byte) b;
			i += 2;
		}
		return res;
	}
	
	/**
	 *  将输入的字节数组转换成十六进制的字符串
	 * @param src	要被转换的数组
	 * @return	转换后的字符串
	 */
	public static String bytes2Hex(byte[] src){
		// Uppercase digits, two per byte: {0x0A, -1} gives "0AFF".
		char[] res = new char[src.length*2];
		final char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		for(int i=0,j=0;i<src.length;i++){
			res[j++] = hexDigits[src[i]>>>4 & 0x0f];
			res[j++] = hexDigits[src[i]&0x0f];
		}
		return new String(res);
	}
	
	/**
	 * 透传十六进制数据
	 * 
	 * @param buffer	由用户输入的十六进制的字符串
	 */
	public static void tranparent(Context context,String buffer,IRobotListener listener){
		
		Log.d("transparent","tranparent ="+buffer);
		
		// Only spaces are removed, so tabs, newlines or a "0x" prefix reach hex2Bytes and make it
		// throw. Parsing sits outside the try, so such errors reach the caller.
		String hex = buffer.replaceAll(" ", "");
		
		
		Log.d("transparent","str2 ="+buffer);
		
		byte[] data = SimpleCommand.hex2Bytes(hex);
		
	      for(int i=0;i<data.length;i++){
	    	  Log.d("transparent","tranparent[ "+i+"]="+data[i]);
	      }
		
		try{
			// The parsed bytes are sent raw to port 1 on the caller's thread, with no framing or
			// checksum.
			getOutputStream(1).write(data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 透传至pc
	 * 
	 * @param data	要发送的数据
	 */
	public static void writePCserial(byte[] data){
		
		Log.d("pc","data ="+HexDump.toHexString(data));
		
		try{
			// Raw bytes are written to port 2 on the caller's thread.
			getOutputStream(2).write(data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	public static void stopAction(){
		
		Log.d("robotdev","stopAction");
		// Clears the static flag shared through SocketThread before deciding whether to restart.
		SocketThread.isRunning=false;

		// Only when setInAction(true) was last recorded is the "default" action queued, 300 ms
		// later, with a null context and listener. doAction still drops it if low_battery is set
		// by then.
		if(inAction()){
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						Thread.sleep(300);
						SimpleCommand.doAction(null,"default", null);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	public static void turnHead(int target){
		
		Log.d("robotdev","turnHead = "+target);
		
        if(LeoRobot.low_battery){
            Log.d("robotdev","low_battery!! return! ");
            return;
        }
        
		try{
			// The head packet comes from SocketThread with a fixed 2000 argument and is written
			// synchronously to port 1.
			getOutputStream(1).write(SocketThread.form_head_even_speed_pack(target, 2000,SocketThread.head_id));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void resetHead(){
		
		Log.d("robotdev","reset head");	
		try{
			// Unlike turnHead, this writes even while low_battery is set.
			getOutputStream(1).write(SocketThread.getResetpack(SocketThread.head_id));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 测试控制偏移角度，用来矫正线性位置的不准
	 * @param index	舵机编号
	 * @param off_set_value	偏移角度
	 */
	
	public static void set_off_set_angle(int index,int off_set_value){
		
		Log.d("robotdev","set_off_set_angle engine="+index+"  angle="+off_set_value);
		
		try{
			// The packet is built by SocketThread from the offset and servo index and written to
			// port 1 on the caller's thread.
			getOutputStream(1).write(SocketThread.form_off_set_pack(off_set_value, index));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
     * 打印机
     * @param data 打印数据
     */
	public static void print(byte data){
		try{
			// Both print overloads wrap their data with SocketThread.form_print_pack and write to
			// port 1.
			getOutputStream(1).write(SocketThread.form_print_pack(data));
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	/**
     * 打印机
     * @param data 打印数据
     */
	public static void print(byte[] data){
		
		// data.length is read before the try, so a null array throws here rather than being
		// caught.
		Log.v("robotdev","print.length="+data.length);
		try{
			
			getOutputStream(1).write(SocketThread.form_print_pack(data));
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	
	 public static void printer(){
	    	
		 new Thread(){
			public void run(){
    		// Runs on its own thread and prints one fixed sample queue ticket, number A001 with
    		// nobody ahead, stamped with the current time.
    		Printer printer = new Printer();
    		QueueInfo queueInfo = new QueueInfo();
    		queueInfo.setBusinessType("A");
    		queueInfo.setAddress("示例金融机构");
    		queueInfo.setTime(TimeTool.getDateAndTime());
    		queueInfo.setQueueNumber("A001");
    		queueInfo.setPersonsBefoewU(0);
    		printer.print(queueInfo);
			}
		 }.start();
	    	
	    }
	
	 
	  public static void sendAMessageToB() {
	       byte[] content ="please read bank card".getBytes();
	       // Byte 0 is the command and the 21 text bytes follow it. The whole 512-byte shared
	       // buffer is sent, so bytes past the text keep their earlier contents, zero on first
	       // use.
	       messageA[0] = swing_card_command;
	       
	       Log.v("carddev","content.length="+content.length);
	       
	       for(int i=0;i<content.length;i++){
	    	   messageA[i+1] = content[i];
	        }
	       Log.v("carddev","messageA="+new String(messageA, 0, content.length));
	       new Thread(){
	   		public void run() {
		    
			try {
				Log.v("carddev","sendA message ="+messageA);
				// Sent on port 2 from a new thread, and that thread then sleeps 400 ms.
				getOutputStream(2).write(messageA);
				sleep(400);
			} catch (Exception e) {
				 Log.v("carddev","e ="+e);
				e.printStackTrace();
			}
			}
		  }.start();
	  }
	 
	 
	 /*****************************/
	 
	
	public static boolean inAction(){
		// Read by stopAction; the flag is only changed through setInAction.
		return SimpleCommand.inAction;
	}
	
	public static void setInAction(boolean in){
		Log.d("SimpleCommand","set in action " + in);
		SimpleCommand.inAction = in;
	}
	
	/**
	 * 设备节点初始化
	 */
	
	  public static void initSocket(){
			
			Log.v(TAG, "SocketThread.egine_initt...");
			// egine_init runs before s1 is read, so port 1's config comes from the initialized
			// SocketThread.
			SocketThread.egine_init();
		  mSocketConfigArray[1] = SocketThread.s1;
			
			for(int i=0;i<max_port_count;i++){
				Log.v(TAG, "Connecting to socket...");
				try{
					LocalSocket socket = new LocalSocket();
					// Each port has its own try, so a failed connect leaves that slot null and the
					// loop moves on to the next port.
					socket.connect(new LocalSocketAddress(mSocketNameArray[i],LocalSocketAddress.Namespace.RESERVED));
					Log.v(TAG, "Connected to socket.");
					InputStream is = socket.getInputStream();
					OutputStream os = socket.getOutputStream();
					mSocketArray[i] = socket;
					mInputArray[i] = is;
					mOutputArray[i] = os;
					// Ports 0-3 get a config line, and port 4's entry is null, so nothing is sent
					// to it.
					if(mSocketConfigArray[i]!= null){
					mOutputArray[i].write(mSocketConfigArray[i]);
					Log.v("robotdev", "Socket  init s"+i+"="+new String(mSocketConfigArray[i]));
					Log.v("robotdev", "Socket  init s"+i+"="+HexDump.toHexString(mSocketConfigArray[i]));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
					
			}
		}
	  
	  public static void open_mic_wakeup(){
		  try {
			  // Tab-separated text command on port 0; mic_close is the matching off command.
			  mOutputArray[0].write(mic_open);
		  }catch (Exception e) {
			  e.printStackTrace();
		  }
		  Log.d("mic","SimpleCommand:open_mic_wakeup");
	  }
	  public static void open_filter_echoes(){
		  try {
			  mOutputArray[0].write(filter_echoes);
		  }catch (Exception e) {
			  e.printStackTrace();
		  }
		  Log.d("mic","SimpleCommand:open_filter_echoes");
	  }
	
	public static void uninitSocket(){
		for(int i = 0;i<max_port_count;i++){
			try{
				// Closes in the order input, output, socket. An exception on one port skips the
				// rest of that port's closes but not the other ports.
				mInputArray[i].close();
				mOutputArray[i].close();
				mSocketArray[i].close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static InputStream getInputStream(int port){
		// No bounds or null check: this returns whatever initSocket stored, or null.
		return mInputArray[port];
	}
	
	public static OutputStream getOutputStream(int port){
		return mOutputArray[port];
	}
	
	public static LocalSocket getSocket(int port){
		return mSocketArray[port];
	}
}
