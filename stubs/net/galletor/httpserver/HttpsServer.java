package net.galletor.httpserver;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the HTTPS server of the library that the app bundles, handed on to the JDK's
 * com.sun.net.httpserver.HttpsServer.
 */
public class HttpsServer extends HttpServer {

	private HttpsServer(com.sun.net.httpserver.HttpsServer server) {
		super(server);
	}

	public static HttpsServer create(InetSocketAddress address, int backlog) throws IOException {
		return new HttpsServer(com.sun.net.httpserver.HttpsServer.create(address, backlog));
	}

	public void setHttpsConfigurator(final HttpsConfigurator configurator) {
		((com.sun.net.httpserver.HttpsServer) server).setHttpsConfigurator(
				new com.sun.net.httpserver.HttpsConfigurator(configurator.getSSLContext()) {
					@Override
					public void configure(com.sun.net.httpserver.HttpsParameters params) {
						configurator.configure(new HttpsParameters(params));
					}
				});
	}
}
