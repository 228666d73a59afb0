package com.google.ads;

/**
 * Plain stand-in for the ad library: a request for an ad. This stand-in shows no ads, so test
 * devices change nothing.
 */
public class AdRequest {

	public void addTestDevice(String device) {
	}
}
