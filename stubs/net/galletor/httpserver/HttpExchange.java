package net.galletor.httpserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Stand-in for the HTTP server library that the app bundles: one request and its response,
 * handed on to the JDK's com.sun.net.httpserver.HttpExchange.
 */
public class HttpExchange {
	private final com.sun.net.httpserver.HttpExchange exchange;

	HttpExchange(com.sun.net.httpserver.HttpExchange exchange) {
		this.exchange = exchange;
	}

	public URI getRequestURI() {
		return exchange.getRequestURI();
	}

	public String getRequestMethod() {
		return exchange.getRequestMethod();
	}

	public Headers getRequestHeaders() {
		return new Headers(exchange.getRequestHeaders());
	}

	public Headers getResponseHeaders() {
		return new Headers(exchange.getResponseHeaders());
	}

	public InputStream getRequestBody() {
		return exchange.getRequestBody();
	}

	public OutputStream getResponseBody() {
		return exchange.getResponseBody();
	}

	/**
	 * A length of 0 sends a body of any length, -1 none.
	 */
	public void sendResponseHeaders(int code, long length) throws IOException {
		exchange.sendResponseHeaders(code, length);
	}

	/**
	 * -1 until the response headers are sent.
	 */
	public int getResponseCode() {
		return exchange.getResponseCode();
	}

	public void close() {
		exchange.close();
	}
}
