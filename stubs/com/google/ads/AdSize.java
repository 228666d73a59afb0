package com.google.ads;

/**
 * Plain stand-in for the ad library: the size of a banner. This stand-in shows no ads.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
