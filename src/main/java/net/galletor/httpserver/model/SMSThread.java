/*
 * Summarizes one SMS conversation for a listing and renders it, or a list of threads, as an object
 * literal. A thread is filled either by init from a cursor, which sets only thread_id and
 * msg_count, or by initFromFirstMessage. That method copies the date, read state and protocol,
 * uses the body as the snippet and takes the message's receiptName as the sender. toJSON writes
 * thread_id and msg_count as quoted strings, protocol as a bare number and read as a boolean.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SMSThread extends Model {
	
	public int thread_id, msg_count;
	
	public String snippet;
	
	/**
	 * Stays -1 until initFromFirstMessage copies the message's person.
	 */
	public int person = -1;
	
	public String address;
	
	public long date;

	public int protocol, read;
	
	public String sender;
	
	public ArrayList<String> senders;
	
	@Override
	public String toJSON() {
		
		Date date = new Date(this.date);
		String dStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		boolean read = (this.read == 1);
		
		StringBuilder sb = new StringBuilder();
		if (snippet == null)
			snippet = "";
		if (sender == null)
			sender = "";
		sb.append("{")
		  .append("thread_id: ").append("'").append(thread_id).append("'").append(", ")
		  .append("msg_count: ").append("'").append(msg_count).append("'").append(", ")
		  .append("snippet: ").append("'").append(URLEncoder.encode(snippet)).append("'").append(", ")
		  .append("sender: ").append("'").append(URLEncoder.encode(sender)).append("'").append(", ")
		  .append("date: ").append("'").append(dStr).append("'").append(", ")
		  .append("protocol: ").append(protocol).append(", ")
		  .append("read: ").append(read)
		  .append("}");
		
		return sb.toString();
	}

	@Override
	public void init(Cursor c) {
		this.thread_id = c.getInt(c.getColumnIndex("thread_id"));
		this.msg_count = 1;
	}
	
	/**
	 * receiptName is set only by SMSMessage's initSender, so a message that skipped init gives a
	 * null sender, which toJSON writes as empty.
	 */
	public void initFromFirstMessage(SMSMessage m) {
		this.thread_id = m.thread_id;
		this.address = m.address;
		this.person = m.person;
		this.date = m.date;
		this.protocol = m.protocol;
		this.read = m.read;
		this.snippet = m.body;
		this.msg_count = 1;
		this.sender = m.receiptName;
	}
	
	public static String threadsToJSON(ArrayList<SMSThread> list) {
		if (list.size() == 0)
			return "{threads: []}";
		
		StringBuilder sb = new StringBuilder();
		sb.append("{threads: [");
		for (SMSThread t : list) {
			sb.append(t.toJSON()).append(", ");
		}
		if (sb.length() > 0)
			sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

}
