package net.galletor.httpserver.model;

/**
 * Cookie
 */
public class Cookie {

	/**
	 * Plain holder. Nothing here checks key or value for null.
	 */
	public String key;
	
	public String value;
	
	/**
	 * Cookie getting time stamp
	 */
	public long time;
	
}
