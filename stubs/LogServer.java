// Stand-in for the game's remote log server (a server that commands other machines, not rebuilt
// here): one small program, started with `java stubs/LogServer.java [port]`. It listens on loopback
// at RemoteLogger's port, prints each log that a game sends, and sends each line typed on its input
// to the game as one log: the first word is the code, the rest of the line, if any, the buf. Each
// log is its code (int), the length of buf (int) and buf's bytes, as RemoteLogger frames them.
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LogServer {

	static DataOutputStream game;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7801;
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		System.out.println("Log server on " + server.getLocalSocketAddress() + ": type a code and an optional text");
		Thread typing = new Thread(LogServer::sendTyped);
		typing.setDaemon(true);
		typing.start();
		while (true) {
			try (Socket socket = server.accept()) {
				System.out.println("game connected");
				setGame(new DataOutputStream(socket.getOutputStream()));
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int code = in.readInt();
					byte[] buf = new byte[in.readInt()];
					in.readFully(buf);
					System.out.println("log " + code + ": " + new String(buf, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				System.out.println("game gone: " + e);
				setGame(null);
			}
		}
	}

	static synchronized void setGame(DataOutputStream out) {
		game = out;
	}

	static void sendTyped() {
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = console.readLine()) != null) {
				String[] parts = line.trim().split("\\s+", 2);
				byte[] buf = parts.length > 1 ? parts[1].getBytes(StandardCharsets.UTF_8) : new byte[0];
				try {
					send(Integer.parseInt(parts[0]), buf);
				} catch (NumberFormatException | IOException e) {
					System.out.println("not sent: " + e);
				}
			}
		} catch (IOException e) {
			System.out.println("input closed: " + e);
		}
	}

	static synchronized void send(int code, byte[] buf) throws IOException {
		if (game == null) {
			throw new IOException("no game connected");
		}
		game.writeInt(code);
		game.writeInt(buf.length);
		game.write(buf);
		game.flush();
	}
}
