/*
 * Prints a queue ticket for a QueueInfo by writing printer command bytes and GBK-encoded text to a
 * local socket. Construction connects the socket and opens its streams. print hands off to
 * printer_gbk, which writes the whole ticket from a background thread while holding the instance's
 * monitor. closePrinter shares that monitor, so it waits for any ticket in progress before closing
 * the streams. The byte-array constants are command sequences sent as they stand, and the private
 * helpers write single commands or text straight to the output stream.
 */
package com.leo.api.cagome.printer;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.leo.api.cagome.bean.QueueInfo;
import com.leo.api.socket.SocketThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

@SuppressWarnings("unused")
public class Printer {
	private static final String TAG = "PRINTER";

	private LocalSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * These public sequences are the ones printer_gbk sends, each passed through
	 * SocketThread.form_print_pack before it is written.
	 */
	public static final byte[] GKB_mode = { (byte) 0x1B, (byte) 0x39, (byte) 0x00 };
	public static final byte[] all_cut = { (byte) 0x1b, (byte) 0x69 };
	public static final byte[] enable_large = { (byte) 0x1D, (byte) 0x21, (byte) 0x13 };
	public static final byte[] disable_large = { (byte) 0x1D, (byte) 0x21, (byte) 0x00 };
	public static final byte[] enable_bold = { (byte) 0x1B, (byte) 0x45, (byte) 0x11 };
	public static final byte[] disable_bold = { (byte) 0x1B, (byte) 0x45, (byte) 0x00 };
	protected static final byte LF = 0xA;
	protected static final byte ESC = 0x1B;
	protected static final byte a = 0x61;
	protected static final byte R = 82;
	protected static final byte[] SELECT_INTERNATIONAL_CHAR = { ESC, R };
	protected static final byte[] LEFT_ALIGN = { ESC, a, 0 };
	protected static final byte[] CENTER_ALIGN = { ESC, a, 1 };
	protected static final byte[] RIGHT_ALIGN = { ESC, a, 2 };
	protected static final byte[] FONT_SIZE_8 = { 28, 33, 84 };
	protected static final byte[] FONT_SIZE_4_1 = { 28, 33, 8, 0 };
	protected static final byte[] FONT_SIZE_4_2 = { 28, 33, 0, 4 };
	protected static final byte[] FONT_SIZE7 = { 27, 33, 32 };
	protected static final byte[] FONT_SIZE6 = { 27, 33, 16 };
	protected static final byte[] FONT_SIZE1 = { 27, 33, 20 };
	protected static final byte[] FONT_SIZE2 = { 27, 33, 25 };
	protected static final byte[] FONT_SIZE3 = { 27, 33, 30 };
	protected static final byte[] FONT_SIZE4 = { 27, 33, 35 };
	protected static final byte[] FONT_SIZE5 = { 27, 33, 40 };
	/**
	 * Only the private helpers below write these, without any packing.
	 */
	protected static final byte[] ALL_CUT = { 0x1b, 0x69 };
	protected static final byte[] HALF_CUT = { 0x1b, 0x6d };
	private OutputStreamWriter writer;

	private Context context;

	/**
	 * Connects before the context is stored. If the connection fails, the exception is only
	 * logged, the streams stay null and later writes fail.
	 */
	public Printer(Context context) {
		initSocket();
		this.context = context;
	}

	public Printer() {
		initSocket();
	}

	public void print(QueueInfo queueInfo) {
		Log.v(TAG, "begin print");
		printer_gbk(queueInfo);
	}

	/**
	 * Sends the whole ticket on a new thread, so the call returns before printing finishes. Each
	 * ticket holds the printer's lock while it is written, so tickets go out one after another and
	 * closePrinter waits for the ticket in progress.
	 */
	public void printer_gbk(final QueueInfo queueInfo) {
		new Thread() {
			public void run() {
				synchronized (Printer.this) {
					try {
						// If the connection failed, outputStream is null, and the resulting
						// exception lands in the catch below, so nothing is printed.
						outputStream.write(SocketThread.form_print_pack(GKB_mode));
						// The pauses total 6500 ms per ticket (100 here, 5700 inside the loop, 700
						// before the cut), all while the lock is held. A queued ticket or
						// closePrinter therefore waits at least that long.
						sleep(100);
						// With a bound of 1, the body runs exactly once.
						for (int i = 0; i < 1; i++) {
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(enable_large));
							sleep(300);
							String content1 = "示例营业厅\n";
							outputStream.write(SocketThread
									.form_print_pack(content1.getBytes("GBK")));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(disable_large));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(enable_bold));
							sleep(200);
							String content2 = "      您的号码为：\n";
							outputStream.write(SocketThread
									.form_print_pack(content2.getBytes("GBK")));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(disable_bold));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(enable_large));
							sleep(200);
							// The number is indented with six spaces like the other lines. A null
							// number or business type label prints as the text "null" through
							// string concatenation.
							String content4 = "      " + queueInfo.getQueueNumber()
									+ "\n";
							outputStream.write(SocketThread
									.form_print_pack(content4.getBytes("GBK")));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(disable_large));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(enable_bold));
							sleep(200);
							String content3 = "      业务类型："
									+ queueInfo.getBusinessTypeName() + "\n"
									+ "\n";
							outputStream.write(SocketThread
									.form_print_pack(content3.getBytes("GBK")));
							sleep(200);
							outputStream
									.write(SocketThread.form_print_pack(disable_bold));
							sleep(200);
							// The people-ahead count is an int and prints as plain digits. The
							// time string ends this block with no newline of its own, so the
							// separate LF writes that follow end the line.
							String content5 = "      在您前面有"
									+ queueInfo.getPersonsBefoewU() + "人等待"
									+ "\n" + "\n" + "      注意叫号，过号无效" + "\n"
									+ "\n" + "      " + queueInfo.getTime();
							outputStream.write(SocketThread
									.form_print_pack(content5.getBytes("GBK")));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(500);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(200);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(500);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(300);
							outputStream.write(SocketThread.form_print_pack(LF));
							sleep(300);
							outputStream.write(SocketThread.form_print_pack(LF));
						}
						outputStream.write(SocketThread.form_print_pack(LF));
						sleep(700);
						// The cut is the last write. Any exception earlier skips it, because the
						// single catch ends the whole ticket at the first failure.
						outputStream.write(SocketThread.form_print_pack(all_cut));

					} catch (Exception e) {
						// Errors, including encoding failures and a null stream, are only printed,
						// and the caller is never told the ticket failed.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 关闭socket
	 */
	public synchronized void closePrinter() {
		uninitSocket();
	}

	private void initSocket() {
		Log.v(TAG, "Connecting to printer socket...");
		try {
			socket = new LocalSocket();
			// The socket field is assigned before connecting, so a failed connect leaves socket
			// set but the stream and writer fields null.
			socket.connect(new LocalSocketAddress("ttysocket1",
					LocalSocketAddress.Namespace.RESERVED));
			Log.v(TAG, "Connected to priter socket.");
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			// The writer wraps the same output stream, so closing it in uninitSocket also closes
			// outputStream before that stream is closed directly.
			writer = new OutputStreamWriter(outputStream, "GBK");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike printer_gbk, these helpers write bytes as they are, without form_print_pack and
	 * without taking the lock.
	 */
	private void print(byte[] bytes) {
		try {
			outputStream.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void printText(String text) {
		try {
			// Uses the same GBK charset as the ticket text, since Java matches charset names
			// without regard to case.
			outputStream.write(text.getBytes("gbk"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void uninitSocket() {
		// Closes in order input, writer, output and socket, and the first IOException stops the
		// rest. If initSocket failed, inputStream is null, and the NullPointerException is not
		// caught here, so it reaches closePrinter's caller.
		try {
			inputStream.close();
			writer.close();
			outputStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void centerAlign() {
		try {
			outputStream.write(CENTER_ALIGN);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void leftAlign() {
		try {
			outputStream.write(LEFT_ALIGN);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setCharSet() {
		try {
			outputStream.write(GKB_mode);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void allCutPaper() {
		try {
			outputStream.write(ALL_CUT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void halfCutPaper() {
		try {
			outputStream.write(HALF_CUT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void newLine() {
		try {
			outputStream.write(LF);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one LF per count, so zero or a negative count writes nothing. An exception midway
	 * leaves the earlier line feeds already sent.
	 */
	private void newLine(int num) {
		try {
			for (int i = 0; i < num; i++) {
				outputStream.write(LF);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, this sends FONT_SIZE_4_2.
	 */
	private void setbig1() {
		try {
			outputStream.write(FONT_SIZE_4_2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize6() {
		try {
			outputStream.write(FONT_SIZE6);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize1() {
		try {
			outputStream.write(FONT_SIZE1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize2() {
		try {
			outputStream.write(FONT_SIZE2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize3() {
		try {
			outputStream.write(FONT_SIZE3);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize4() {
		try {
			outputStream.write(FONT_SIZE4);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setSize5() {
		try {
			outputStream.write(FONT_SIZE5);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
