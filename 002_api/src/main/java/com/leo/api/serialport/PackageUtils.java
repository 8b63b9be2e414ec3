/*
 * Builds the framed byte packets sent over the serial port, and parses action files from the SD
 * card folder. pack frames one command with one byte per data value. packFileToQueue frames a text
 * action file as one packet per line, and packBoardVersionFileToQueue frames a binary file in
 * chunks of up to 128 bytes. Every frame starts with P_HEAD, carries a big-endian two-byte length
 * from convertIntTo2Bytes, and ends with an inverted-sum checksum and P_END. The two file methods
 * need two passes: each packet carries the total packet count, which is known only after the whole
 * file is read, and the checksum must be computed after that count is written.
 */
package com.leo.api.serialport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PackageUtils {
	/** 文件发送文件夹路径 **/
	public static final String PATH_LEOTECH = "/mnt/sdcard/leotech/";

	/**
	 * SrcAction：动作文件目录
	 * SrcMusic：音乐文件目录
	 */
	public static final String PATH_DIY_ACTION = PATH_LEOTECH + "SrcAction/";
	public static final String PATH_DIY_MUSIC = PATH_LEOTECH + "SrcMusic/";

	/**
	 * Frame delimiters: every packet built here has P_HEAD at index 0 and P_END as its last byte.
	 */
	public static final int P_HEAD = 0xAA;
	public static final int P_END = 0x55;

	/** 封包-串口发送指令 **/
	public static byte[] pack(int[] datas, int back, int packCmd) {
		// Layout is head, two length bytes, packCmd, back, one byte per datas value, checksum and
		// end, so the array is dataLength + 7 long. getCmdBytes cuts each value to its low byte. A
		// null datas gives a 7-byte packet with no payload.
		ArrayList<byte[]> list = new ArrayList<byte[]>();

		int dataLength = 0;
		byte[] bs;
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				bs = getCmdBytes(datas[i]);
				list.add(bs);
				dataLength += bs.length;
			}
		}

		byte[] packages = new byte[dataLength + 7];
		packages[0] = (byte) P_HEAD;

		// The length field counts from the command byte through the checksum: command, back flag,
		// payload and checksum, hence dataLength + 3.
		byte[] bs2 = convertIntTo2Bytes(dataLength + 3);
		packages[1] = bs2[0];
		packages[2] = bs2[1];
		packages[3] = (byte) packCmd;
		packages[4] = (byte) back;

		if (datas != null) {
			int index = 5;
			for (byte[] b : list) {
				for (int i = 0; i < b.length; i++) {
					packages[index] = b[i];
					index++;
				}
			}
		}

		// The checksum is the bitwise NOT of the sum of indices 1 through length-3, keeping the
		// low 8 bits. Java bytes are signed, but the signed sum differs from the unsigned one only
		// by multiples of 256, so the low byte is the same. Example: datas {1, 2}, back 0 and
		// packCmd 0x10 give bytes 00 05 10 00 01 02, which sum to 0x18, so the checksum is 0xE7.
		int chkData = 0;
		for (int i = 1; i < packages.length - 2; i++) {
			chkData += packages[i];
		}
		packages[dataLength + 5] = (byte) (~chkData & 0xFF);
		packages[dataLength + 6] = (byte) P_END;

		return packages;
	}

	/** 封包-串口发送文件 **/
	public static LinkedList<byte[]> packFileToQueue(String fileName) {
		// Reads PATH_DIY_ACTION + fileName line by line and makes one packet per line. Any
		// exception, including a missing file, is logged and the queue is returned as built so
		// far; a file that cannot be opened gives an empty queue.
		LinkedList<byte[]> queue = new LinkedList<byte[]>();

		InputStream instream = null;
		BufferedReader bufferedReader = null;
		try {
			File txtFile = new File(PATH_DIY_ACTION + fileName);
			instream = new FileInputStream(txtFile);
			if (instream != null) {
				bufferedReader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
				String lineTxt = null;

				int lineNumber = 0;
				// 第一包前16字节是文件名
				byte[] byte_line_data = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// The first line's payload begins with the file name in a 16-byte zero-padded
					// field, followed by the line text. The name must fit in 16 bytes, because the
					// copy of the text starting at offset 16 overwrites any longer tail.
					if (lineNumber == 0) {
						byte[] byte_file_name = fileName.getBytes();
						byte[] byte_line_orign = lineTxt.getBytes();
						byte_line_data = new byte[16 + byte_line_orign.length];
						for (int i = 0; i < byte_file_name.length; i++) {
							byte_line_data[i] = byte_file_name[i];
						}
						for (int i = 0; i < byte_line_orign.length; i++) {
							byte_line_data[16 + i] = byte_line_orign[i];
						}
					} else {
						byte_line_data = lineTxt.getBytes();
					}
					// Packet size is payload + 15. That is 11 header bytes (head, length, type,
					// back flag, two unused, two total-count, two line-number), plus the CR LF
					// pair, checksum and end. The length field is 9 + (payload + 2) = payload +
					// 11, counting from the type byte through the checksum as in pack. Example: a
					// 10-byte line gives a 25-byte packet with length field 21.
					int allLength = byte_line_data.length + 6 + 7 + 2;
					int length = 2 + byte_line_data.length;
					byte[] byte_package = new byte[allLength];

					byte_package[0] = (byte) P_HEAD;
					byte[] byte_length = convertIntTo2Bytes(9 + length);
					byte_package[1] = byte_length[0];
					byte_package[2] = byte_length[1];
					byte_package[3] = (byte) PackageType.ActionFile.getValue();
					byte_package[4] = (byte) IsBack.Back.getValue();

					// 第6位和第7位未使用，置0
					byte_package[5] = 0x00;
					byte_package[6] = 0x00;
					// 文件行号数据
					byte[] byte_line_number = convertIntTo2Bytes(lineNumber);
					// Zero-based line number, big-endian, so the receiver can order lines.
					byte_package[9] = byte_line_number[0];
					byte_package[10] = byte_line_number[1];
					// 文件行数据
					for (int i = 0; i < byte_line_data.length; i++) {
						byte_package[11 + i] = byte_line_data[i];
					}
					// 文件行数据后补两个字节的回车换行符
					byte_package[11 + byte_line_data.length] = 0x0D;
					byte_package[12 + byte_line_data.length] = 0x0A;

					// Bytes 7-8 (total count) and the checksum at length-2 are still zero here;
					// the second pass fills them.
					byte_package[byte_package.length - 1] = (byte) P_END;
					queue.add(byte_package);
					lineNumber++;
				}
				// 写入总包数并更新校验和
				Iterator<byte[]> iterator = queue.iterator();
				// Second pass: lineNumber now equals the number of packets and is written into
				// bytes 7-8 of each. The checksum is computed only afterwards so that it covers
				// the count. An empty file leaves the queue empty and this loop does nothing.
				while (iterator.hasNext()) {
					byte[] byte_package = iterator.next();
					byte[] byte_line_number = convertIntTo2Bytes(lineNumber);
					byte_package[7] = byte_line_number[0];
					byte_package[8] = byte_line_number[1];

					int total = 0;
					for (int i = 1; i < (byte_package.length - 2); i++) {
						total = total + byte_package[i];
					}
					byte_package[byte_package.length - 2] = (byte) (~total & 0xFF);

				}
			}
		} catch (Exception e) {
			Log.e("wss", "SrcAction中没有所需动作文件，停止打包");
		} finally {
			// If the file could not be opened, the reader is null and closing is skipped.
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

	/** 封包-串口发送文件 **/
	public static LinkedList<byte[]> packBoardVersionFileToQueue(String fileName) {
		// Uses the same frame and two-pass scheme as packFileToQueue, but reads raw bytes in
		// chunks of up to 128, with no file name and no CR LF. Total count goes in bytes 5-6, the
		// sequence number in bytes 7-8, and data from byte 9. Example: a 300-byte file gives
		// chunks of 128, 128 and 44, so three packets of 139, 139 and 55 bytes, with sequence 0 to
		// 2 and total 3 in each.
		LinkedList<byte[]> queue = new LinkedList<byte[]>();

		InputStream instream = null;
		byte[] binBuff = new byte[128];
		try {
			File txtFile = new File(PATH_DIY_ACTION + fileName);
			instream = new FileInputStream(txtFile);
			if (instream != null) {
				int lineNumber = 0;
				int index = 0;
				while ((index = instream.read(binBuff)) != -1) {
					// Size is data + 11: nine header bytes, the data, checksum and end. The length
					// field is data + 7, again counting from the type byte through the checksum.
					int allLength = 7 + index + 4;
					int length = index;
					byte[] byte_package = new byte[allLength];

					byte_package[0] = (byte) P_HEAD;
					byte[] byte_length = convertIntTo2Bytes(length + 7);
					byte_package[1] = byte_length[0];
					byte_package[2] = byte_length[1];
					byte_package[3] = (byte) PackageType.ActionControFile.getValue();
					byte_package[4] = (byte) IsBack.Back.getValue();

					// 包序号数据
					byte[] byte_line_number = convertIntTo2Bytes(lineNumber);
					byte_package[7] = byte_line_number[0];
					byte_package[8] = byte_line_number[1];
					// 文件数据
					for (int i = 0; i < length; i++) {
						byte_package[9 + i] = binBuff[i];
					}
					byte_package[byte_package.length - 1] = (byte) P_END;
					queue.add(byte_package);
					lineNumber++;
				}
				// 写入总包数并更新校验和
				Iterator<byte[]> iterator = queue.iterator();
				// Second pass writes the total into bytes 5-6, then the checksum over indices 1 to
				// length-3.
				while (iterator.hasNext()) {
					byte[] byte_package = iterator.next();
					byte[] byte_line_number = convertIntTo2Bytes(lineNumber);
					byte_package[5] = byte_line_number[0];
					byte_package[6] = byte_line_number[1];

					int total = 0;
					for (int i = 1; i < (byte_package.length - 2); i++) {
						total = total + byte_package[i];
					}
					byte_package[byte_package.length - 2] = (byte) (~total & 0xFF);

				}
			}
		} catch (Exception e) {
			Log.e("wss", "SrcAction中没有所需动作文件，停止打包");
		} finally {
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
	 * Returns the low 16 bits of d, big-endian: 300 gives {0x01, 0x2C}. Higher bits are dropped,
	 * so lengths, counts and line numbers written with it must stay below 65536.
	 */
	public static byte[] convertIntTo2Bytes(int d) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((d >> 8) & 0xFF);
		bytes[1] = (byte) (d & 0xFF);
		return bytes;
	}

	/***************************************************************************
	 * 文件名转为ASCII码数组，并追加.act后缀
	 * 
	 * @param filename
	 **************************************************************************/
	public static int[] convertASC2Int(String filename) {
		// Fills a fixed 16-slot array with the name's chars followed by '.', 'a', 'c', 't',
		// leaving unused slots at 0. Example: "walk" gives w a l k . a c t and eight zeros. The
		// name can be at most 12 characters; a longer one runs past the array and throws
		// ArrayIndexOutOfBoundsException.
		int[] bytes = new int[16];
		for(int i=0;i<16;i++){
		    bytes[i]=0;
		}
		char[] data = filename.toCharArray();  
		int i=0;
		for (i = 0; i < filename.length(); i++) {
			bytes[i] = data[i];
		}
		bytes[i++] = 0x2e;  //点
		bytes[i++] = 0x61;
		bytes[i++] = 0x63;
		bytes[i++] = 0x74;
		Log.d("receivehlh", bytes.toString());
		return bytes;
	}

	/***************************************************************************
	 * Bytes转为整数
	 * 
	 * @param b
	 **************************************************************************/
	public static int convertBytesToInt(byte b[]) {
		// Reads b as an unsigned big-endian number, the inverse of convertIntTo2Bytes: {0x01,
		// 0x2C} gives 300. An empty array gives 0, and only up to four bytes fit in the int
		// result.
		int iOutcome = 0;
		for (int i = 0; i < b.length; i++) {
			byte bLoop = b[i];
			iOutcome += (bLoop & 0xFF) << (8 * (b.length - i - 1));
		}
		return iOutcome;
	}

	/**
	 * Keeps only the low 8 bits of the command value, so pack sends exactly one byte per datas
	 * entry.
	 */
	private static byte[] getCmdBytes(int cmdCode) {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) cmdCode;
		return bytes;
	}

	/**
	 * Reads PATH_DIY_ACTION + fileName + ".act" and returns, in file order, one int array for each
	 * line that starts with "act"; other lines are skipped. A missing file gives an empty list. A
	 * parse error stops reading and returns the arrays parsed so far, because the catch covers the
	 * whole loop.
	 */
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
					if(lineTxt.startsWith("act"))
					{
						// Drops the first four characters and the last one, so "act(10, 20, 30)"
						// becomes "10, 20, 30" and then {10, 20, 30}. A line of fewer than five
						// characters makes substring or parseInt throw, which ends reading through
						// the catch.
						lineTxt = lineTxt.substring(4,lineTxt.length()-1);
						int[] intbytes =null;
						String[] stringbytes = lineTxt.trim().split(",");
						
						//获取长度
						int data_i = stringbytes.length;
						intbytes = new int[data_i];
						for(int i=0 ; i<data_i ; i++)
						{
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
			// If the file was missing, read is null and nothing was opened, so closing is skipped.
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
