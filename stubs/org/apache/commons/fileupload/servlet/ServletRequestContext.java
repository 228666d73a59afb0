package org.apache.commons.fileupload.servlet;

import java.io.InputStream;

import net.galletor.httpserver.Request;

import org.apache.commons.fileupload.RequestContext;

/**
 * Stand-in for the servlet-free variant of commons-fileupload's ServletRequestContext that the
 * app bundles: it gives the real commons-fileupload the app's own Request to parse.
 */
public class ServletRequestContext implements RequestContext {
	private final Request request;

	public ServletRequestContext(Request request) {
		this.request = request;
	}

	/**
	 * The charset parameter of the content type, or null when it has none.
	 */
	public String getCharacterEncoding() {
		String type = getContentType();
		int p = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		return p < 0 ? null : type.substring(p + 8).split(";")[0].trim();
	}

	public String getContentType() {
		return request.getContentType();
	}

	public int getContentLength() {
		return request.getContentLength();
	}

	public InputStream getInputStream() {
		return request.getInputStream();
	}
}
