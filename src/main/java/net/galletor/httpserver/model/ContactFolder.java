/*
 * Describes one contact folder and renders it, or a list of folders, as an object literal, and
 * compareTo orders folders for sorting. init leaves every field unset, so callers fill the public
 * fields directly.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ContactFolder extends Model implements Comparable<ContactFolder> {
	
	public String id;

	public String name;
	
	public String rawName;
	
	public String accountName;
	
	public boolean hasChildren;
	
	public boolean isSystem;
	
	public String photoId;
	
	public int index;
	
	public String rawId;

	@Override
	public void init(Cursor c) {
	}

	@Override
	public String toJSON() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("rawId:").append("'").append(rawId).append("',")
		  .append("id:").append("'").append(URLEncoder.encode(id)).append("',")
		  .append("name:").append("'").append(URLEncoder.encode(name)).append("',")
		  .append("rawName:").append("'").append(URLEncoder.encode(rawName)).append("',")
		  .append("hasChildren:").append(hasChildren).append(",")
		  .append("isSystem:").append(isSystem);
		// The photo key appears only when a photo id exists.
		if (photoId != null)
			sb.append(",").append("photo:").append("'").append(photoId).append("'");
		
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * An empty list gives {folders: []}. Otherwise every entry is followed by ", " and the last
	 * two characters are cut, so two folders give {folders: [{..}, {..}]}.
	 */
	public static String toJSON(ArrayList<ContactFolder> list) {
		if (list.size() == 0)
			return "{folders: []}";
		
		StringBuilder sb = new StringBuilder();
		sb.append("{folders: [");
		for (ContactFolder m : list) {
			sb.append(m.toJSON()).append(", ");
		}
		if (sb.length() > 0)
			sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

	/**
	 * Which branch runs depends only on this.hasChildren. Such folders sort by account name with a
	 * missing account first, then system folders before others, then by name ignoring case. Other
	 * folders sort by index: 3 against 5 gives -2.
	 */
	@Override
	public int compareTo(ContactFolder c) {
		int i = 0;
		if (this.hasChildren) {
			// A folder without an account, such as a local one, sorts first.
			if (this.accountName != null || c.accountName != null) {
				i = this.accountName == null ? -1 : c.accountName == null ? 1
						: this.accountName.compareToIgnoreCase(c.accountName);
				if (i != 0)
					return i;
			}
			
			// The arguments are reversed so that a system folder (true) compares below a
			// non-system one and sorts first.
			i = Boolean.valueOf(c.isSystem).compareTo(this.isSystem);
			if (i == 0) {
				if (this.name != null)
					i = this.name.toLowerCase().compareToIgnoreCase(c.name.toLowerCase());
				else
					i = -1;
			}
		} else {
			if (c == null)
				i = 1;
			else
				i = this.index - c.index;
		}
		return i;
	}
	
}
