package net.galletor.httpserver.actions;

/**
 * Replies shared by the actions.
 */
public class Result {
	public static final byte[] TRUE = "true".getBytes();
}
