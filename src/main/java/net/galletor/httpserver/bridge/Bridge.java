package net.galletor.httpserver.bridge;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bridge mode: the phone registers its account with a bridge server, which hands over the
 * browser connections that reach it; each is relayed both ways to this phone's own server.
 *
 * The server's address is the system properties rm.bridge.host and rm.bridge.port. Its protocol
 * is one line a message: the phone sends "REGISTER account scheme" and gets "OK" or a refusal;
 * the server then sends "CONNECT id" for each browser, and the phone answers it on a new
 * connection that starts with "DATA id", after which that connection carries the browser's bytes.
 */
public class Bridge {
	private final String account;
	private final int port;
	private final boolean ssl;
	private final String host = System.getProperty("rm.bridge.host", "127.0.0.1");
	private final int bridgePort = Integer.getInteger("rm.bridge.port", 8997);

	private Socket control;
	private BufferedReader controlIn;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private volatile boolean stopped = false;

	public Bridge(Context context, String account, int port, boolean ssl) {
		this.account = account;
		this.port = port;
		this.ssl = ssl;
	}

	/**
	 * Connects to the bridge server and registers the account; true only when the server accepts
	 * it.
	 */
	public boolean prepare() {
		try {
			control = new Socket(host, bridgePort);
			controlIn = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			send(control, "REGISTER " + account + " " + (ssl ? "https" : "http"));
			String answer = controlIn.readLine();
			if ("OK".equals(answer))
				return true;
			Log.e("RWD", "Bridge registration refused: " + answer);
		} catch (IOException e) {
			Log.e("RWD", "Bridge server unreachable", e);
		}
		stopBridge();
		return false;
	}

	/**
	 * Serves the browser connections that the server hands over, each on its own threads, until
	 * stopBridge.
	 */
	public void start() {
		new Thread("bridge") {
			@Override
			public void run() {
				try {
					String line;
					while ((line = controlIn.readLine()) != null) {
						if (line.startsWith("CONNECT "))
							connect(line.substring(8));
					}
				} catch (IOException e) {
					if (!stopped)
						Log.e("RWD", "Bridge connection lost", e);
				}
			}
		}.start();
	}

	private void connect(final String id) {
		new Thread("bridge " + id) {
			@Override
			public void run() {
				Socket browser = null, local = null;
				try {
					browser = open(new Socket(host, bridgePort));
					send(browser, "DATA " + id);
					local = open(new Socket("127.0.0.1", port));
					relay(local.getInputStream(), browser.getOutputStream(), browser);
					relay(browser.getInputStream(), local.getOutputStream(), local);
				} catch (IOException e) {
					close(browser);
					close(local);
				}
			}
		}.start();
	}

	private Socket open(Socket s) throws IOException {
		sockets.add(s);
		if (stopped) {
			close(s);
			throw new IOException("Bridge stopped");
		}
		return s;
	}

	/**
	 * Copies in to out on a new thread, then closes out's socket.
	 */
	private void relay(final InputStream in, final OutputStream out, final Socket target) {
		new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					int n;
					while ((n = in.read(buf)) >= 0) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
				}
				close(target);
			}
		}.start();
	}

	private static void send(Socket s, String line) throws IOException {
		s.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		s.getOutputStream().flush();
	}

	private void close(Socket s) {
		if (s == null)
			return;
		sockets.remove(s);
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Closes the registration and every relayed connection.
	 */
	public void stopBridge() {
		stopped = true;
		close(control);
		for (Socket s : sockets)
			close(s);
	}
}
