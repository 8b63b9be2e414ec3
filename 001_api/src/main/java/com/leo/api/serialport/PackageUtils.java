package com.leo.api.serialport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

public class PackageUtils {
	public final static String PATH_LEOTECH = "/mnt/sdcard/leotech/";
	public final static String PATH_DIY_ACTION = "/mnt/sdcard/leotech/SrcAction/";
	public final static String PATH_DIY_MUSIC = "/mnt/sdcard/leotech/SrcMusic/";
	
	public final static int P_HEAD = 0xAA;
	public final static int P_END = 0x55;
	
	/**
	 * 
	 * @param datas 具体操作命令，需要打包的
	 * @param back 1有返回；0无返回  
	 * @param packCmd 包类型
	 * @return
	 */
	public static byte[] pack(int[] datas, int back, int packCmd){
		byte[] packages ;
		int dataLength = 0;
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		if(datas != null){
			for (int i = 0; i < datas.length; i++) {
				// Each command value is cut down to its low byte, so values above 255 lose their
				// high bits.
				byte[] cmdBytes = getCmdBytes(datas[i]);
				list.add(cmdBytes);
				dataLength += cmdBytes.length;
			}
		}
		
		// The frame is data plus 7 bytes: head, two length bytes, type, return flag, checksum and
		// tail. The length field counts everything except head, the two length bytes and the tail,
		// so it is always the total size minus 4.
		packages = new byte[dataLength+7];// 包头(1)、包长度(2)、包类型(1)、是否返回(1)、数据(v)、校验和(1)、包尾(1)
		packages[0] = (byte) P_HEAD;
		byte[] bs = convertIntTo2Bytes(dataLength+3);
		packages[1] = bs[0];
		packages[2] = bs[1];
		packages[3] = (byte) packCmd;
		packages[4] = (byte) back;
		
		if(datas != null){
			int index = 5;
			for (byte[] b : list) {
				for (int i = 0; i < b.length; i++) {
					packages[index] = b[i];
					index++;
				}
			}
		}
		int chkData = 0;
		// The checksum sums bytes 1 through length-3 and skips head, checksum and tail. Summing
		// signed bytes still leaves the right low 8 bits. Example: datas {1,2}, packCmd 0x10, back
		// 1 gives 00 05 10 01 01 02, which sums to 0x19, so the checksum is 0xE6.
		for (int i = 1; i < packages.length-2; i++) {
			chkData += packages[i];
		}
		packages[dataLength+5] = (byte) (~chkData&0x0FF);
		packages[dataLength+6] = (byte) P_END;
		return packages;
	}
	
	
	
	
	/**
	 * 将文件解析成LinkedList<byte[]>
	 * @param fileName
	 * @return
	 */
	public static LinkedList<byte[]> packFileToQueue(String fileName){
		LinkedList<byte[]> queue = new LinkedList<byte[]>();
		File file = null;
		InputStream instream = null;
		InputStreamReader read = null;
		BufferedReader bufferedReader = null;
		String lineTxt = null;
		try {
			String encoding = "utf-8";
			file = new File(PATH_DIY_ACTION + fileName);
			instream = new FileInputStream(file);
			if (instream != null) {
				read = new InputStreamReader(instream, encoding);// 考虑到编码格式
				bufferedReader = new BufferedReader(read);
				int line = 0;
				while ((lineTxt = bufferedReader.readLine()) != null){
					byte[] byte_package;
					byte[] byte_line_data = null;
					if (line==0) {
						byte[] byte_file_name = fileName.getBytes();
						byte[] byte_line_orign = lineTxt.getBytes();
						// Only the first line gets a 16-byte file name field ahead of its text.
						// The name's bytes are expected to fit in those 16; unused bytes stay
						// zero.
						byte_line_data = new byte[16+byte_line_orign.length];
						for (int i = 0; i < byte_file_name.length; i++) {
							byte_line_data[i]=byte_file_name[i];
						}
						for (int i = 0; i < byte_line_orign.length; i++) {
							byte_line_data[16+i]=byte_line_orign[i];
						}
					} else {
						byte_line_data = lineTxt.getBytes();
					}
					
					// 包头(1)、包长度(2)、包类型(1)、是否返回(1)、保留(2)、总行数(2)、行号(2)、文件名(16,仅首行)、原始文本(a)、回车换行符(2)、校验和(1)、包尾(1)
					int allLength = byte_line_data.length + 6 + 7 + 2;
					byte_package = new byte[allLength]; 
					byte_package[0] = (byte)P_HEAD;
					byte[] dataLength = convertIntTo2Bytes(byte_line_data.length + 6 + 3 + 2);
					byte_package[1] = dataLength[0];
					byte_package[2] = dataLength[1];
					byte_package[3] = (byte)PackageType.ActionFile.getValue();
					byte_package[4] = (byte)IsBack.Back.getValue();
					
					// 行号
					byte[] byte_line_number = convertIntTo2Bytes(line);
					byte_package[5] = (byte) 0;
					byte_package[6] = (byte)0;
					byte_package[9] = byte_line_number[0];
					byte_package[10] = byte_line_number[1];
					
					
					// 原始文本  回车换行符(2)
					for (int i = 0; i < byte_line_data.length; i++) {
						byte_package[11+i] = byte_line_data[i];
					}
					byte_package[11+byte_line_data.length] = 0x0d;
					byte_package[11+byte_line_data.length+1] = 0x0a;
					
					// 包尾
					byte_package[allLength -1] = (byte) P_END;
					
					queue.add(byte_package);
					line++;
				}
				// The total line count is only known once the whole file has been read. It is
				// filled in here, and the checksum must be computed after it because it covers
				// bytes 7-8.
				for (byte[] byte_package : queue) {
					// 总行数
					byte[] lines = convertIntTo2Bytes(line);
					byte_package[7] = lines[0];
					byte_package[8] = lines[1];
					
					// 校验和  与校验和之前的数据进行校验，忽略包头
					int chkData = 0;
					for (int i = 1; i < byte_package.length-2; i++) {
						chkData += byte_package[i];
					}
					byte_package[byte_package.length-2] = (byte) (~chkData&0x0FF);
				}
			}
		} catch (Exception e) {
			Log.e("wss","SrcAction中没有所需动作文件，停止打包");
		}finally{
			if(bufferedReader != null){
				try {
					bufferedReader.close();
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return queue;
	}

	
	public static LinkedList<byte[]> packBoardVersionFileToQueue(String fileName){
		LinkedList<byte[]> queue = new LinkedList<byte[]>();
		File file = null;
		InputStream instream = null;
		int len=0;
		int lineActionLength=0;
		
		byte[] buffer = new byte[128];
		try {
			file = new File(PATH_DIY_ACTION + fileName);
			instream = new FileInputStream(file);
			if (instream != null) {
				// The file is sent in chunks of up to 128 bytes, and the last chunk may be
				// shorter. Each chunk becomes one package, numbered from 0.
				while((len = instream.read(buffer)) != -1)
				{		
					byte[] byte_package;
		
					// 包头(1)、包长度(2)、包类型(1)、是否返回(1)、总行数(2)、行号(2)、固件(最多128)、校验和(1)、包尾(1)
					int allLength = len + 7 + 4; // 总行数(2)字节、行号(2)字节
					byte_package = new byte[allLength];
					byte_package[0] = (byte)P_HEAD;
					
					
					byte[] dataLength = convertIntTo2Bytes(len + 7); //包长度
					byte_package[1] = dataLength[0];
					byte_package[2] = dataLength[1];
					
					byte_package[3] = (byte)PackageType.ActionControFile.getValue();
					byte_package[4] = (byte)IsBack.Back.getValue();
					
					// 行号
					byte[] byte_line_number = convertIntTo2Bytes(lineActionLength);
					byte_package[7] = byte_line_number[0];
					byte_package[8] = byte_line_number[1];
					
					
					// 固件数据
					for (int i = 0; i < len; i++) {
						byte_package[7+2+i] = buffer[i];
					}
					
					// 包尾
					byte_package[allLength -1] = (byte) P_END;
					
					queue.add(byte_package);
					lineActionLength++;
					
				}
				// Bytes 5-6 hold the chunk count. It is filled in after reading, and the checksum
				// is computed after that.
				for (byte[] byte_package : queue) {
					// 总行数
					byte[] lines = convertIntTo2Bytes(lineActionLength);
					byte_package[5] = lines[0];
					byte_package[6] = lines[1];
					
					// 校验和  与校验和之前的数据进行校验，忽略包头
					int chkData = 0;
					for (int i = 1; i < byte_package.length-2; i++) {
						chkData += byte_package[i];
					}
					byte_package[byte_package.length-2] = (byte) (~chkData&0x0FF);
				}
			}
		} catch (Exception e) {
			Log.e("wss","SrcAction中没有所需动作文件，停止打包");
		}
		finally{
			
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		
		return queue;
	}

	
	
	
	/**
	 * This is big-endian and keeps only the low 16 bits. Example: 300 becomes 01 2C, and 65536
	 * becomes 00 00.
	 */
	public static byte[] convertIntTo2Bytes(int value){
		byte[] bs = new byte[2];
		bs[0] = (byte) (value>>8 & 0x0ff);
		bs[1] = (byte) (value & 0x0ff);
		return bs;
	}
	
	public static int[] convertASC2Int(String filename)
	{
		// There are 16 slots. The name plus the 4 codes of ".act" must fit, so the name can be at
		// most 12 characters or an index exception follows.
		int[] bs = new int[8+8];
		for(int i=0;i<16;i++)
		{
			bs[i]=0;
		}
		char[] data_actlsearch = new char[16];
		data_actlsearch = filename.toCharArray();
		int i=0;
		for (i = 0; i < filename.length(); i++) {
			bs[i] = data_actlsearch[i];
		}
		bs[i++] = 0x2e;
		bs[i++] = 0x61;
		bs[i++] = 0x63;
		bs[i++] = 0x74;
		Log.d("receivehlh", bs.toString());
		return bs;
	}
	
	/**
	 * This is big-endian, so {0x01, 0x2C} gives 300. With more than 4 bytes the high bytes are
	 * shifted out.
	 */
	public static int convertBytesToInt(byte[] bs){
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bs.length; i++) {
			bLoop = bs[i];
			iOutcome += (bLoop & 0xff) << (8 * (bs.length - i - 1));
		}
		return iOutcome;
	}
	
	private static byte[] getCmdBytes(int cmdCode){
		byte[] bytes = new byte[]{(byte) cmdCode};
		return bytes;
	}
	
	public static ArrayList<int[]> ConvertFiletoInArray(String fileName) 
	{
		
		ArrayList<int[]> list = new ArrayList<int[]>();
		
		File file = null;
		InputStream instream = null;
		InputStreamReader read = null;
		BufferedReader bufferedReader = null;
		
		String lineTxt = null;
		Log.d("lihui","ConvertFiletoInArray  "+PATH_DIY_ACTION+fileName+".act");
		try {
			String encoding = "utf-8";
			file = new File(PATH_DIY_ACTION+fileName+".act");
			instream = new FileInputStream(file);
			if (instream != null) 
			{
				/* 考虑到编码格式 */
				read = new InputStreamReader(instream, encoding);
				bufferedReader = new BufferedReader(read);
	
				int lineActionLength = 0;
				
				while ((lineTxt = bufferedReader.readLine()) != null) 
				{
					Log.d("lihui","line="+lineActionLength+"  data="+lineTxt);
					// Only lines starting with "act" are used. substring drops the first 4
					// characters and the last one, so "act(1,2,3)" gives "1,2,3", which becomes
					// {1,2,3}.
					if(lineTxt.startsWith("act"))
					{
						lineTxt = lineTxt.substring(4,lineTxt.length()-1);
						int[] intbytes =null;
						String[] stringbytes = lineTxt.trim().split(",");
						
						//获取长度
						int data_i = stringbytes.length;
						intbytes = new int[data_i];
						for(int i=0 ; i<data_i ; i++)
						{
							// A non-numeric field throws here. The catch below then returns only
							// the lines parsed before it.
							intbytes[i] = Integer.parseInt(stringbytes[i].trim());								
						}		
						
						// 获取数据
						lineActionLength++;
						list.add(intbytes);							
					}			
				}
			}
		} catch (Exception e) 
		{
			Log.d("larry", "我也没有这个文件");
			e.printStackTrace();
		} 
		finally 
		{
			if(read != null)
			{
				try 
				{
					bufferedReader.close();
					read.close();
					instream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}		
		}
		return list;
		
	}
	
	
}
