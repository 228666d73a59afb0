package net.galletor.rm.apps;

import android.content.Context;
import android.text.Html;

import java.io.InputStream;

import net.galletor.rm.R;

import org.apache.commons.io.IOUtils;

/**
 * Get help content from a raw resource file.
 */
public class ContentUtil
	{
	public static CharSequence getHelp(Context context)
		{
		// -- Read file contents from raw resource 
		InputStream in = context.getResources().openRawResource(R.raw.app_manage_help); 

		// Returned when the raw resource cannot be read or parsed.
		CharSequence sequence = "Error occured to get help content!";

		try
			{
			// The raw file is HTML and is rendered to styled text for the dialog.
			sequence = Html.fromHtml(IOUtils.toString(in));
			}
		catch(Exception e){}
		finally
			{
			IOUtils.closeQuietly(in);
			}
		
		return sequence;
		}
	}
