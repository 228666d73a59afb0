package net.galletor.httpserver;

/**
 * Stand-in for the HTTP server library that the app bundles: the headers of a request or a
 * response, handed on to the JDK's com.sun.net.httpserver.Headers.
 */
public class Headers {
	private final com.sun.net.httpserver.Headers headers;

	Headers(com.sun.net.httpserver.Headers headers) {
		this.headers = headers;
	}

	public String getFirst(String key) {
		return headers.getFirst(key);
	}

	public void set(String key, String value) {
		headers.set(key, value);
	}

	public void add(String key, String value) {
		headers.add(key, value);
	}
}
