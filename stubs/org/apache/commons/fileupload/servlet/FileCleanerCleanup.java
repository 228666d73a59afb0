package org.apache.commons.fileupload.servlet;

import org.apache.commons.io.FileCleaningTracker;

/**
 * Stand-in for the servlet-free variant of commons-fileupload's FileCleanerCleanup that the app
 * bundles: it keeps one commons-io FileCleaningTracker from the server's start to its stop,
 * without a servlet context.
 */
public class FileCleanerCleanup {
	private static FileCleaningTracker tracker;

	public void contextInitialized() {
		tracker = new FileCleaningTracker();
	}

	public static FileCleaningTracker getFileCleaningTracker() {
		return tracker;
	}
}
