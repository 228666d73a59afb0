/*
 * Holds one SMS row and renders the fields a client sees as an object literal. init reads the
 * row's columns from a Cursor and then runs initSender, which sets sender, personName and
 * receiptName from type, address and person using contact lookups in ContactActions16. toJSON
 * writes only _id, read, sender, body and date, and messagesToJSON joins a list of messages,
 * optionally turning newlines into <br> first. SMSThread copies receiptName from a message, so
 * that message must have gone through init.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.galletor.httpserver.actions.ContactActions16;

/**<pre>
SMS message
+-------------+----------------------------+
| Field       | Description                |
+-------------+----------------------------+
| _id         | Message id                 |
+-------------+----------------------------+
| thread_id   | Thread id                  |
+-------------+----------------------------+
| address     | Address (phone)            |
+-------------+----------------------------+
| person      | Person id                  |
+-------------+----------------------------+
| date        | Date                       |
+-------------+----------------------------+
| protocol    | Protocol used              |
+-------------+----------------------------+
| read        | Read                       |
+-------------+----------------------------+
| status      | Status                     |
+-------------+----------------------------+
| type        | Type                       |
|             |   2 = sent                 |
|             |   3 = draft                |
+-------------+----------------------------+
| body        | Message body               |
+-------------+----------------------------+
</pre>
 */
public class SMSMessage extends Model {
	
	public String body;
	
	public ArrayList<Integer> persons;
	
	public String personName;
	
	public String sender;
	
	/**
	 * Set by initSender to the other party as "name <address>", to the bare address when no name
	 * is found, or left empty.
	 */
	public String receiptName;
	
	public long date;
	
	public int _id, thread_id, person, type, read, status, protocol;
	
	public String address;

	@Override
	public String toJSON() {
		Date date = new Date(this.date);
		String dStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		// Only read == 1 counts as read; any other stored value is written as false.
		boolean read = (this.read == 1);
		
		StringBuilder sb = new StringBuilder();
		// body and sender are stored back as "" when null.
		if (body == null)
			body = "";
		if (sender == null)
			sender = "";
		
		sb.append("{")
		  .append("_id: ").append("'").append(_id).append("'").append(", ")
		  .append("read: ").append(read).append(", ")
		  .append("sender: ").append("'").append(URLEncoder.encode(sender)).append("'").append(", ")
		  .append("body: ").append("'").append(URLEncoder.encode(body)).append("'").append(", ")
		  .append("date: ").append("'").append(dStr).append("'")
		  .append("}");
		
		return sb.toString();
	}
	
	/**
	 * Reads type, address and person, so it must run after they are set, which is why init calls
	 * it last. With type 1, address 555 and a looked-up name "Team, Sales", the comma becomes a
	 * space and both sender and receiptName become "Team  Sales <555>". With type 2 the sender is
	 * always Me and only receiptName carries the name. With a null address, sender stays null for
	 * any type other than 2 or 3, and both names stay empty.
	 */
	private void initSender() {
		sender = address;
		personName = "";
		receiptName = "";
		// Draft, sent by me, or received
		if (type == 3)
			sender = "Draft";
		else if (type == 2) {
			sender = "Me";
			if (address != null) {
				personName = ContactActions16.getContactNameByAddress(address);
				personName = personName.replace(',', ' ');
				if (personName.length() > 0) {
					receiptName = personName + " <" + address + ">";
				} else {
					receiptName = address;
				}
			}
		} else {
			if (address != null) {
				personName = ContactActions16.getContactNameByPersonId(person, address);
				personName = personName.replace(',', ' ');
				if (personName.length() > 0) {
					sender = personName + " <" + address + ">";
				}
				receiptName = sender;
			}
		}
	}
	
	@Override
	public void init(Cursor c) {
		// Each value is looked up by column name, so the cursor must include every column read
		// here; initSender runs only after all of them are set.
		this._id = c.getInt(c.getColumnIndex("_id"));
		this.thread_id = c.getInt(c.getColumnIndex("thread_id"));
		this.address = c.getString(c.getColumnIndex("address"));
		this.person = c.getInt(c.getColumnIndex("person"));
		this.date = c.getLong(c.getColumnIndex("date"));
		this.protocol = c.getInt(c.getColumnIndex("protocol"));
		this.read = c.getInt(c.getColumnIndex("read"));
		this.status = c.getInt(c.getColumnIndex("status"));
		this.type = c.getInt(c.getColumnIndex("type"));
		this.body = c.getString(c.getColumnIndex("body"));
		
		initSender();
	}
	
	public static String messagesToJSON(ArrayList<SMSMessage> list) {
		return messagesToJSON(list, false);
	}
	
	/**
	 * With replaceNewLine, each body is changed in place before toJSON runs; a null body is left
	 * to toJSON.
	 */
	public static String messagesToJSON(ArrayList<SMSMessage> list, boolean replaceNewLine) {
		if (list.size() == 0)
			return "{messages: []}";
		
		StringBuilder sb = new StringBuilder();
		sb.append("{messages: [");
		for (SMSMessage m : list) {
			// A body "hi\nthere" becomes "hi<br>there"; an empty list returns {messages: []}
			// before any body is touched.
			if (replaceNewLine && m.body != null) {
				m.body = m.body.replaceAll("\n", "<br>");
			}
			sb.append(m.toJSON()).append(", ");
		}
		if (sb.length() > 0)
			sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

}
