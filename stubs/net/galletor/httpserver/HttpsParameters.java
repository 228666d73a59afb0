package net.galletor.httpserver;

/**
 * Stand-in for the library that the app bundles: the parameters of one HTTPS connection, handed
 * on to the JDK's com.sun.net.httpserver.HttpsParameters.
 */
public class HttpsParameters {
	private final com.sun.net.httpserver.HttpsParameters params;

	HttpsParameters(com.sun.net.httpserver.HttpsParameters params) {
		this.params = params;
	}

	public void setNeedClientAuth(boolean need) {
		params.setNeedClientAuth(need);
	}

	public void setWantClientAuth(boolean want) {
		params.setWantClientAuth(want);
	}
}
