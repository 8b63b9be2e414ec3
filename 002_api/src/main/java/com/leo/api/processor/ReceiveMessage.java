/*
 * Reads byte chunks from LeoRobot.getStaticSerialPort() and splits them into checked frames for
 * BackPackageProcessor. The run loop reads up to MAXLENGTH bytes at a time and queues each chunk
 * on messageQueue. A second thread started from run takes chunks off the queue and passes the
 * current buffer to checkOut. It then joins the tail that checkOut hands back with the next chunk,
 * so a frame split across reads can still be completed. Each frame that passes its end-byte and
 * checksum tests goes to the processor's process method.
 */
package com.leo.api.processor;

import android.content.Context;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.serialport.BackPackageProcessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class ReceiveMessage extends Thread {

	private BlockingDeque<byte[]> messageQueue;

	/**
	 * A frame starts with this byte (0xAA as a signed byte) and ends with END. The two bytes after
	 * the start give its length, and the byte before END is a checksum.
	 */
	private static final byte BEGAIN = -0x56;
	private static final int END = 0X55;
	private static final int MAXLENGTH = 256;
	private static final int THE_LOSE_SIZE = 3;
	private static int interceptPosition = 0;
	private static int position = 0;
	private static int skip = 0;

	/**
	 * Start indexes of frames whose declared end lies past the buffer; checkOut uses them to
	 * decide which tail to keep.
	 */
	private List<Integer> datas = null;

	public ReceiveMessage(Context context, IRobotListener listener) {
		datas = new ArrayList<>();
		messageQueue = new LinkedBlockingDeque<>();
		BackPackageProcessor back = BackPackageProcessor.createInstance();
		back.setRobotListener(listener);
	}

	@Override
	public void run() {
		HandlerMessageRunnable hmr = new HandlerMessageRunnable();
		Thread handlMsg = new Thread(hmr);
		handlMsg.start();
		try {
			for (;;) {
				// A fresh buffer for every read; the array queued is sized to the count that read
				// returns.
				ByteBuffer buffer = ByteBuffer.allocate(MAXLENGTH);
				int i = LeoRobot.getStaticSerialPort().read(buffer);
				byte[] content = new byte[i];
				buffer.get(content);
				messageQueue.offer(content);
				for (int k = 0; k < content.length; k++) {
					Log.v("ReceiveMessage", content[k] + "  this is a content");
				}
			}
		} catch (Exception e) {
			Log.v("ReceiveMessage", "read SerialThread has a problem");
			e.printStackTrace();
		}
		super.run();
	}

	class HandlerMessageRunnable implements Runnable {
		@Override
		public void run() {
			byte[] msg = null;
			byte[] nextMsg = null;
			byte[] reMsg = null;
			if (messageQueue.peek() != null) {
				msg = messageQueue.poll();
			}
			for (;;) {
				try {
					reMsg = checkOut(msg);	
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// When the queue is empty the thread sleeps 200 ms and then merges, so it
					// polls the deque instead of blocking on it.
					if(messageQueue.peek() != null) {
						nextMsg = messageQueue.poll();
					}else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// combineByte joins the leftover and the next chunk, or returns whichever one
					// exists. With no leftover, the old buffer is simply replaced by the next
					// chunk.
					msg = combineByte(msg,reMsg,nextMsg);
					reMsg = null;
					nextMsg = null;
				}
			}
		}

		private byte[] checkOut(byte[] msg) {
			if (msg == null || msg.length == 0) {
				return null;
			}
			skip = 0;
			interceptPosition = 0;
			// Indexes found in an earlier buffer mean nothing in this one.
			datas.clear();
			position = 0;
			for (int i = 0; i < msg.length; i++) {
				i = i + skip;
				if (BEGAIN == msg[i]) {
					// With fewer than seven bytes from the start byte to the end, e.g. a start at
					// index 10 of a 15-byte buffer, the rest is returned at once as leftover.
					if (i + THE_LOSE_SIZE + 3 > msg.length - 1) {
						byte[] newByte = new byte[msg.length - i];
						System.arraycopy(msg, i, newByte, 0, newByte.length);
						skip = 0;
						return newByte;
					}
					// Example: length bytes 0x01 and 0x02 give 16 + 2 + 3 = 21. END then sits at i
					// + 21, the checksum at i + 20, and the frame is 22 bytes.
					int bagLength = getLength(msg[i + 1], msg[i + 2]);
					// A frame running past the buffer is remembered only when its length is under
					// 256; longer ones are passed over and the scan goes on at the next byte.
					if (i + bagLength >= msg.length) {
						if (bagLength >= 256) {
							skip = 0;
							continue;
						}
						datas.add(i);
						skip = 0;
						continue;
					}
					if (msg[i + bagLength] != END) {
						skip = 0;
						continue;
					}

					// 验证一个包的完整性
					int check = 0;
					for (int index = i + 1; index < i + bagLength - 1; index++) {
						check += msg[index];
					}
					// The checksum is the low byte of the inverted sum of the bytes between the
					// start byte and the checksum. A stored byte read as negative is also matched
					// with 256 added.
					if ((~check & 0xff) != msg[i + bagLength - 1]) {
						if ((~check & 0xff) != msg[i + bagLength - 1] + 256) {
							skip = 0;
							continue;
						}
					}

					// 剪出一个包
					byte[] bag = new byte[bagLength + 1];
					System.arraycopy(msg, i, bag, 0, bag.length);
					// 将包交给处理器
					Log.d("ReceiveMessage", "开始进入应打包处理");
					BackPackageProcessor back = BackPackageProcessor
							.createInstance();
					back.process(bag);
					// The scan goes on from the frame's end byte, and i++ moves past it, so the
					// frame's bytes are not scanned again.
					interceptPosition = i + bagLength;
					i = interceptPosition;
				}
				skip = 0;
			}
			// Without a pending partial frame nothing is kept, whether or not frames were cut out.
			if (datas.size() == 0 && interceptPosition == 0) {
				return null;
			}
			if (datas.size() == 0
					&& interceptPosition > 0) {
				return null;
			}
			// If no frame was cut, the tail from the first pending start index is kept.
			if ((datas.size() > 0)
					&& interceptPosition == 0) {
				byte[] newByte = new byte[msg.length - datas.get(0)];
				System.arraycopy(msg, datas.get(0), newByte, 0,
						newByte.length);
				return newByte;
			}

			// Otherwise the tail from interceptPosition is kept only when some pending start lies
			// beyond it.
			for (Integer i : datas) {
				if (i > interceptPosition) {
					position = i;
					break;
				}
			}
			if (position > 0) {
				byte[] newByte = new byte[msg.length
						- interceptPosition];
				System.arraycopy(msg, interceptPosition, newByte, 0,
						newByte.length);
				return newByte;
			}
			return null;
		}
	}

	private int getLength(int h, int l) {
		int length = 0;
		if (h < 0) {
			h = h + 256;
		}
		if (l < 0) {
			l = l + 256;
		}
		length = h * 16 + l + 3;
		return length;
	}

	private byte[] combineByte(byte[] b, byte[] re, byte[] ne) {
		if (re == null || re.length == 0) {
			return ne;
		}
		if (ne == null || ne.length == 0) {
			return re;
		}
		b = new byte[re.length + ne.length];
		System.arraycopy(re, 0, b, 0, re.length);
		System.arraycopy(ne, 0, b, re.length, ne.length);
		return b;
	}
}
