/*
 * Wraps an HttpExchange to expose the request method, content type, content length and body
 * stream.
 */
package net.galletor.httpserver;

import java.io.InputStream;

public class Request {
	HttpExchange exchange;
	
    public Request(HttpExchange exchange){
    	this.exchange = exchange;
    }
    
    public String getMethod(){
        return exchange.getRequestMethod();
    }
    
    public String getContentType(){
    	return exchange.getRequestHeaders().getFirst("Content-Type");
    }
    
    /**
     * A missing Content-Length gives 0, and a non-numeric one throws NumberFormatException.
     */
    public int getContentLength(){
    	String len = exchange.getRequestHeaders().getFirst("Content-Length");
    	return (len != null ? Integer.parseInt(len) : 0);
    }
    
    public InputStream getInputStream(){
    	return exchange.getRequestBody();
    }
}
