package net.galletor.httpserver;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the library that the app bundles: the SSL context of an HTTPS server, and the
 * parameters that each new connection gets from configure.
 */
public class HttpsConfigurator {
	private final SSLContext context;

	public HttpsConfigurator(SSLContext context) {
		this.context = context;
	}

	public SSLContext getSSLContext() {
		return context;
	}

	public void configure(HttpsParameters params) {
	}
}
