package net.galletor.rm.apps;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the app list. Its "icon" value is the row's index in the apps, whose icon it shows.
 */
public class AppAdapter extends SimpleAdapter
	{
	private ArrayList<AppModel> apps;

	public AppAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to)
		{
		super(context, data, resource, from, to);
		}

	public void setApps(ArrayList<AppModel> apps)
		{
		this.apps = apps;
		}

	public AppModel getApp(int position)
		{
		return apps.get(position);
		}

	@Override
	public void setViewImage(ImageView v, String value)
		{
		v.setImageDrawable(apps.get(Integer.parseInt(value)).icon);
		}
	}
