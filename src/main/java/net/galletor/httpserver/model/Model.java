/*
 * Base for records that fill themselves from one Cursor row and render themselves as text.
 */
package net.galletor.httpserver.model;

import android.database.Cursor;

public abstract class Model {

	abstract public void init(Cursor c);
	
	abstract public String toJSON();
}
