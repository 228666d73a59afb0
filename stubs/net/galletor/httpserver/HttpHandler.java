package net.galletor.httpserver;

import java.io.IOException;

/**
 * Stand-in for the HTTP server library that the app bundles: handles one exchange of a context.
 */
public interface HttpHandler {
	void handle(HttpExchange exchange) throws IOException;
}
