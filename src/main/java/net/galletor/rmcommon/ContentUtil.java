/*
 * Loads bundled HTML raw resources and turns each into styled text with Html.fromHtml. The
 * resources are the help, FTP help, about, donation guide, what's new and bridge description. Each
 * loader reads the whole stream with IOUtils.toString and closes it in finally. If reading or
 * parsing throws, the loader returns the fixed error text. PrefModel.forAmazon selects the
 * alternate help and about resources. showDialog displays any of these texts in an alert dialog.
 */
package net.galletor.rmcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;

import net.galletor.httpserver.actions.RegUtil;
import net.galletor.rm.R;

import org.apache.commons.io.IOUtils;

public class ContentUtil {

	public static CharSequence getHelp(Context context) {
		InputStream in = null;
		if (PrefModel.forAmazon){
			in = context.getResources().openRawResource(R.raw.web_desktop_help_amazon);
		}else{
			in = context.getResources().openRawResource(R.raw.web_desktop_help);
		}
		
		// Any exception is swallowed without logging, so the caller gets this text instead and
		// cannot tell that an error happened.
		CharSequence content = "Error occured to get help content!";
		
		try {
			content = Html.fromHtml(IOUtils.toString(in));
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}
	
	public static CharSequence getFTPHelp(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.ftp_help);
		
		CharSequence content = "Error occured to get help content!";
		
		try {
			content = Html.fromHtml(IOUtils.toString(in));
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}
	
	public static CharSequence getAbout(Context context) {
		InputStream in = null;
		if (PrefModel.forAmazon){
			in = context.getResources().openRawResource(R.raw.about_amazon);
		}else{
			in = context.getResources().openRawResource(R.raw.about);
		}
		
		CharSequence content = "Error occured to get help content!";
		
		try {
			// The whole resource is read into memory before the product code is put in.
			String htm = IOUtils.toString(in);
			String code = RegUtil.getProdCode(context);
			// The pattern is a regular expression, so the braces are escaped, and only the first
			// "{key}" is replaced. The replacement string is also parsed, so a '$' or '\' in the
			// code would be read as a group reference or an escape.
			htm = htm.replaceFirst("\\{key\\}", code);
			
			content = Html.fromHtml(htm);
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}
	
	public static CharSequence getDonateGuide(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.donate_guide);
		
		CharSequence content = "Error occured to get help content!";
		
		try {
			content = Html.fromHtml(IOUtils.toString(in));
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}

	public static CharSequence getWhatsNew(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.whatsnew);
		
		CharSequence content = "Error occured to get help content!";
		
		try {
			String htm = IOUtils.toString(in);
			
			content = Html.fromHtml(htm);
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}

	public static CharSequence getBridgeDesc(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.bridge_desc);
		
		CharSequence content = "Error occured to get help content!";
		
		try {
			content = Html.fromHtml(IOUtils.toString(in));
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return content;
	}

	public static void showDialog(Context context, String title, CharSequence content){
		// The content goes into the message view of R.layout.about.
		View view = View.inflate(context, R.layout.about, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		// LinkMovementMethod makes links in the HTML content respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
    	tv.setText(content);
    	
    	// The title is also parsed as HTML, unlike the content, which is already styled.
    	new AlertDialog.Builder(context)
			.setIcon(R.drawable.logo)
			.setTitle(Html.fromHtml(title))
			.setView(view)
			.show();		
	}
}
