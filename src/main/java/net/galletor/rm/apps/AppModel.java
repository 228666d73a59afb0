/*
 * Holds one installed app's label, package name, version, icon, size and date; instances sort by
 * label, ignoring case.
 */
package net.galletor.rm.apps;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class AppModel implements Comparable<AppModel>
	{
	public String name;
	public String pname;
	public String version;
	public int size;
	public Drawable icon;
	public Date updateDate;
	
	public int compareTo(AppModel object)
		{
		return name.toUpperCase().compareTo(object.name.toUpperCase());
		}
	}
