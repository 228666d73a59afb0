/*
 * Holds one folder's id, name and child flag and writes them as a JavaScript-style object literal,
 * with unquoted keys and URL-encoded values in single quotes. The static toJSON wraps a list in
 * {folders: [...]}, and compareTo orders folders by lowercased name.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A folder entry for the JSON folder list, sorted by name ignoring case.
 */
public class Folder extends Model implements Comparable<Folder> {

	public String id;

	public String name;

	public boolean hasChildren;

	@Override
	public void init(Cursor c) {
	}

	@Override
	public String toJSON() {
		StringBuilder sb = new StringBuilder();
		sb.append("{")
		  .append("id: ").append("'").append(URLEncoder.encode(this.id)).append("'").append(", ")
		  .append("name: ").append("'").append(URLEncoder.encode(this.name)).append("'").append(", ")
		  .append("hasChildren: ").append(hasChildren)
		  .append("}");
		return sb.toString();
	}

	public static String toJSON(ArrayList<Folder> folders) {
		if (folders.size() == 0)
			return "{folders: []}";

		StringBuilder sb = new StringBuilder();
		sb.append("{folders: [");
		for (Folder folder : folders) {
			sb.append(folder.toJSON()).append(", ");
		}
		// Cuts the ", " left after the last entry, so two folders give {folders: [{...}, {...}]}.
		sb.delete(sb.length()-2, sb.length());
		sb.append("]}");
		return sb.toString();
	}

	@Override
	public int compareTo(Folder f) {
		return this.name.toLowerCase().compareTo(f.name.toLowerCase());
	}
}
