/*
 * Represents one document entry and renders it, or a list of documents, as an object literal;
 * compareTo orders documents by lower-cased name.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Document extends Model implements Comparable<Document> {

	public long size;
	
	public String name;
	
	public long date;
	
	public String id;

	@Override
	public void init(Cursor c) {
	}

	@Override
	public String toJSON() {
		// date is milliseconds since the epoch, formatted in the default time zone, so 0 becomes
		// 1970-01-01 00:00:00 when that zone is UTC.
		Date date = new Date(this.date);
		String dStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		
		// Size uses the default locale's digit grouping, so 1234567 becomes 1,234,567 under US
		// English; it is written as a quoted string.
		NumberFormat nf = NumberFormat.getInstance();
		String sizeStr = nf.format(this.size);
		
		StringBuilder sb = new StringBuilder();
		sb.append("{")
		  .append("id: ").append("'").append(URLEncoder.encode(this.id)).append("'").append(", ")
		  .append("name: ").append("'").append(URLEncoder.encode(this.name)).append("'").append(", ")
		  .append("size: ").append("'").append(sizeStr).append("'").append(", ")
		  .append("date: ").append("'").append(dStr).append("'")
		  .append("}");
		
		return sb.toString();
	}
	
	/**
	 * Same joining as the other list renderers: each entry gets ", " after it, and the last two
	 * characters are removed.
	 */
	public static String toJSON(ArrayList<Document> docs) {
		if (docs.size() == 0)
			return "{documents: []}";
		
		StringBuilder sb = new StringBuilder();
		sb.append("{documents: [");
		for (Document doc : docs) {
			sb.append(doc.toJSON()).append(", ");
		}
		if (sb.length() > 0)
			sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

	@Override
	public int compareTo(Document d) {
		return this.name.toLowerCase().compareTo(d.name.toLowerCase());
	}
	
}
