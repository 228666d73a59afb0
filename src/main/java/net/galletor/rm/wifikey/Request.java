package net.galletor.rm.wifikey;

/**
 * Request for Input queue
 *
 */
public class Request {
	/**
	 * Text committed when key is 0 or less.
	 */
	public String content;
	/**
	 * When true, the monitor exits and ignores key and content.
	 */
	public boolean stop = false;
	
	/**
	 * Key code: 8 backspace, 13 enter, 37 left, 38 up, 39 right, 40 down.
	 * Values of 0 or less mean the content text is committed instead.
	 */
	public int key = -1;
}
