package net.galletor.httpserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

/**
 * Stand-in for the HTTP server library that the app bundles, handed on to the JDK's
 * com.sun.net.httpserver.HttpServer.
 */
public class HttpServer {
	final com.sun.net.httpserver.HttpServer server;

	HttpServer(com.sun.net.httpserver.HttpServer server) {
		this.server = server;
	}

	public static HttpServer create(InetSocketAddress address, int backlog) throws IOException {
		return new HttpServer(com.sun.net.httpserver.HttpServer.create(address, backlog));
	}

	public void createContext(String path, final HttpHandler handler) {
		server.createContext(path, exchange -> handler.handle(new HttpExchange(exchange)));
	}

	public void setExecutor(Executor executor) {
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	/**
	 * Waits at most delay seconds for open exchanges, then closes the port.
	 */
	public void stop(int delay) {
		server.stop(delay);
	}
}
