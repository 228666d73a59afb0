/*
 * Callback run after a successful upload; the string it returns becomes the upload's result
 * message.
 */
package net.galletor.httpserver.util;

public interface FileUploadListener {
	String doAfterUploaded();
}
