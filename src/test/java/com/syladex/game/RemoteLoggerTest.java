/*
 * Tests RemoteLogger and Main's log traffic against a loopback ServerSocket that plays the log
 * server: the report sent on launch, the replies to codes the server sends, and a log reaching a
 * server that came up after launch. Each test gets a free port, written into RemoteLogger.port
 * before Main is built.
 */
package com.syladex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syladex.system.RemoteLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The test plays the log server on a loopback socket.
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

	ServerSocket server;
	Socket game;
	DataInputStream in;
	DataOutputStream out;

	@Before
	public void listen() throws IOException {
		// Port 0 picks a free port, bound to loopback with a backlog of one; the 10 s timeout
		// makes a missing connection fail the test instead of hanging it.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
		// RemoteLogger connects again whenever its socket's port differs from port, so a new port
		// in each test forces a fresh connection.
		RemoteLogger.port = server.getLocalPort();
		Main.createCounter = 0;
	}

	@After
	public void close() throws IOException {
		if (game != null) {
			game.close();
		}
		server.close();
	}

	void accept() throws IOException {
		game = server.accept();
		game.setSoTimeout(10000);
		in = new DataInputStream(game.getInputStream());
		out = new DataOutputStream(game.getOutputStream());
	}

	/**
	 * Reads one log as RemoteLogger frames it: code, buf length, then exactly that many bytes.
	 */
	RemoteLogger.LogObject read() throws IOException {
		RemoteLogger.LogObject log = new RemoteLogger.LogObject();
		log.code = in.readInt();
		log.buf = new byte[in.readInt()];
		in.readFully(log.buf);
		return log;
	}

	JSONObject readJson() throws Exception {
		RemoteLogger.LogObject log = read();
		// In these tests the JSON reports always arrive with code 2.
		assertEquals(2, log.code);
		return new JSONObject(new String(log.buf, StandardCharsets.UTF_8));
	}

	void send(int code, String text) throws IOException {
		byte[] buf = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(code);
		out.writeInt(buf.length);
		out.write(buf);
		out.flush();
	}

	@Test
	public void gameReportsItselfAndAnswersTheServer() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		accept();
		JSONObject report = readJson();
		assertEquals("log1", report.getString("cmd"));
		assertEquals("com.syladex.bird", report.getString("packageName"));
		assertEquals("1.0", report.getString("version"));
		assertEquals(main.openudid, report.getString("openudid"));

		// The expected replies come from the test itself: 5 is answered with 6, and 10 sent after
		// 8 reports the text that 8 carried.
		send(5, "");
		assertEquals(6, read().code);

		send(8, "jump 3");
		send(10, "");
		assertEquals("jump 3", readJson().getString("lastCommand"));

		// One request for the report gets it once: the next answer is the ack of 5.
		send(9, "");
		assertEquals("log1", readJson().getString("cmd"));
		send(5, "");
		assertEquals(6, read().code);
	}

	@Test
	public void gameRunsWithoutAServerAndALaterLogReachesOne() throws Exception {
		int port = server.getLocalPort();
		// With the server closed, the launch's report fails to connect, yet the game must still
		// build its view.
		server.close();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(main.mView);

		// Same port again, since RemoteLogger.port still names it and the sender reconnects on the
		// next log.
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
		main.sendLogStats();
		accept();
		// The launch's report may come first, if it was still queued when the server came up.
		JSONObject log = readJson();
		if (log.has("cmd")) {
			log = readJson();
		}
		assertEquals(main.getFilesDir().getAbsolutePath(), log.getString("fileDir"));
	}
}
