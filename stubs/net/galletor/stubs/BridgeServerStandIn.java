package net.galletor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the bridge server of bridge mode, which can't be had: a phone registers its account
 * on the phone port ("REGISTER account scheme", answered "OK" or "REFUSED reason"; an account needs
 * a name, an '@' and a domain). Each browser that connects to the browser port is announced to the
 * registered phone as "CONNECT id"; the phone answers on a new connection that starts with
 * "DATA id", and the bytes of the two are relayed both ways. With no phone registered a browser
 * gets 503. Both ports listen on loopback.
 *
 * Run: java stubs/net/galletor/stubs/BridgeServerStandIn.java [phonePort [browserPort]]
 * (8997 and 8996 by default).
 */
public class BridgeServerStandIn {
	private final ServerSocket phones;
	private final ServerSocket browsers;
	private final Map<String, Socket> waiting = new ConcurrentHashMap<String, Socket>();
	private final AtomicInteger ids = new AtomicInteger();
	private volatile Socket phone;

	public BridgeServerStandIn(int phonePort, int browserPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		phones = new ServerSocket(phonePort, 50, loopback);
		browsers = new ServerSocket(browserPort, 50, loopback);
		accept(phones, true);
		accept(browsers, false);
	}

	public int getBrowserPort() {
		return browsers.getLocalPort();
	}

	public int getPhonePort() {
		return phones.getLocalPort();
	}

	/**
	 * True while a registered phone's connection is open.
	 */
	public boolean hasPhone() {
		Socket p = phone;
		return p != null && !p.isClosed();
	}

	public void close() throws IOException {
		phones.close();
		browsers.close();
		Socket p = phone;
		if (p != null)
			p.close();
	}

	private void accept(final ServerSocket server, final boolean fromPhone) {
		new Thread() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread() {
							@Override
							public void run() {
								if (fromPhone)
									phoneConnected(s);
								else
									browserConnected(s);
							}
						}.start();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	private void phoneConnected(Socket s) {
		try {
			String line = readLine(s.getInputStream());
			if (line != null && line.startsWith("REGISTER ")) {
				String[] words = line.split(" ");
				if (words.length < 2 || !words[1].matches("[^@\\s]+@[^@\\s]+")) {
					send(s, "REFUSED invalid account");
					s.close();
					return;
				}
				phone = s;
				send(s, "OK");
				System.out.println("Phone registered: " + words[1]);
				// The registration lasts until the phone closes its connection.
				while (s.getInputStream().read() >= 0) {
				}
				s.close();
			} else if (line != null && line.startsWith("DATA ")) {
				Socket browser = waiting.remove(line.substring(5));
				if (browser == null) {
					s.close();
					return;
				}
				relay(browser, s);
				relay(s, browser);
			} else {
				s.close();
			}
		} catch (IOException e) {
		}
	}

	private void browserConnected(Socket browser) {
		Socket p = phone;
		try {
			if (p == null || p.isClosed()) {
				OutputStream out = browser.getOutputStream();
				out.write("HTTP/1.0 503 Service Unavailable\r\nContent-Length: 23\r\n\r\nNo phone is registered.".getBytes("UTF-8"));
				browser.close();
				return;
			}
			String id = Integer.toString(ids.incrementAndGet());
			waiting.put(id, browser);
			send(p, "CONNECT " + id);
		} catch (IOException e) {
			try {
				browser.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Copies from's bytes to to on a new thread, and closes to when from ends.
	 */
	private static void relay(final Socket from, final Socket to) {
		new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					int n;
					while ((n = in.read(buf)) >= 0) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
				}
				try {
					to.close();
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/**
	 * Reads one line byte by byte, so that nothing after it is taken from the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			line.write(b);
		return b < 0 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	private static synchronized void send(Socket s, String line) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		int phonePort = args.length > 0 ? Integer.parseInt(args[0]) : 8997;
		int browserPort = args.length > 1 ? Integer.parseInt(args[1]) : 8996;
		new BridgeServerStandIn(phonePort, browserPort);
		System.out.println("Bridge server stand-in: phones on 127.0.0.1:" + phonePort
				+ ", browsers on 127.0.0.1:" + browserPort);
	}
}
