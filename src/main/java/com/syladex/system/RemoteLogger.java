package com.syladex.system;

import android.util.Log;

import com.syladex.game.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

// Sends the game's logs to the remote log server and hands the server's logs to Main.incomming.
// Each log goes over the wire as its code (int), the length of buf (int) and buf's bytes.
public class RemoteLogger {

	// Where the log server listens: this machine unless set otherwise.
	public static String host = "127.0.0.1";
	public static int port = 7801;

	public static class LogObject {
		public int code;
		public byte[] buf;
	}

	private final LinkedBlockingQueue<LogObject> queue = new LinkedBlockingQueue<LogObject>();
	private Thread sender;
	private Socket socket;
	private DataOutputStream out;

	// Queues the log and returns at once; a background thread sends it.
	public synchronized void sendLog(LogObject log) {
		queue.add(log);
		if (sender == null) {
			sender = new Thread(new Runnable() {
				public void run() {
					sendLoop();
				}
			}, "RemoteLogger");
			sender.setDaemon(true);
			sender.start();
		}
	}

	private void sendLoop() {
		while (true) {
			try {
				LogObject log = queue.take();
				if (socket == null || socket.isClosed() || socket.getPort() != port) {
					connect();
				}
				int length = log.buf == null ? 0 : log.buf.length;
				out.writeInt(log.code);
				out.writeInt(length);
				if (length > 0) {
					out.write(log.buf);
				}
				out.flush();
			} catch (IOException e) {
				// The game goes on; the next log tries again.
				Log.i("ROO", "No log server at " + host + ":" + port + ": " + e);
				close(socket);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void connect() throws IOException {
		close(socket);
		final Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), 3000);
		socket = s;
		out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						LogObject log = new LogObject();
						log.code = in.readInt();
						log.buf = new byte[in.readInt()];
						in.readFully(log.buf);
						Main.m_activity.incomming(log);
					}
				} catch (Exception e) {
					Log.i("ROO", "Log server closed: " + e);
					close(s);
				}
			}
		}, "RemoteLogger-in");
		receiver.setDaemon(true);
		receiver.start();
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
