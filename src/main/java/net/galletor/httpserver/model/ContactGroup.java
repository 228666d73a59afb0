/*
 * Plain holder for one contact group row's fields; it has no behavior.
 */
package net.galletor.httpserver.model;

public class ContactGroup {
	
	public String id;
	
	public int deleted;
	
	public String title;
	
	public String systemId;
	
	public String accountName;
	
}
