/*
 * Holds a contact name with one phone number, read from a cursor's name and number columns, and
 * renders it as mobile: '"name" <phone>' with both parts URL-encoded. compareTo orders mobiles by
 * index.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.util.ArrayList;

public class Mobile extends Model implements Comparable<Mobile>{
	
	public int personId;
	
	public String name;

	public String photoId;
	
	public String phone;
	
	public int index;

	@Override
	public void init(Cursor c) {
		this.name = c.getString(c.getColumnIndex("name"));
		
		this.phone = c.getString(c.getColumnIndex("number"));
	}

	@Override
	public String toJSON() {
		StringBuilder sb = new StringBuilder();
		// Null name and phone are stored back as empty strings before encoding.
		if (name == null)
			name = "";
		if (phone == null)
			phone = "";
		
		sb.append("{")
		  .append("mobile: ").append("'\"").append(URLEncoder.encode(this.name)).append("\" <").append(URLEncoder.encode(this.phone)).append(">'")
		  .append("}");
		
		return sb.toString();
	}
	
	/**
	 * Entries with no name or no phone are left out; an empty list, or one where every entry is
	 * skipped, gives {mobiles: []}.
	 */
	public static String mobilesToJSON(ArrayList<Mobile> mobiles) {
		StringBuilder sb = new StringBuilder();
		sb.append("{mobiles: [");
		for (Mobile m : mobiles) {
			if (m.name == null)
				continue;
			
			if (m.phone == null)
				continue;
			
			sb.append(m.toJSON()).append(", ");
		}
		// only strip the trailing separator when at least one entry was written
		if (sb.toString().endsWith(", "))
			sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

	@Override
	public int compareTo(Mobile mobile) {
		// A null argument sorts this entry after it.
		if (mobile == null)
			return 1;
		else
			return this.index - mobile.index;
	}
}
