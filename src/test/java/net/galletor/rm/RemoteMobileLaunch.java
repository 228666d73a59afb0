package net.galletor.rm;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import net.galletor.stubs.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone would, and keeps it serving: mvn -q test -Dtest=RemoteMobileLaunch
 * [-Dlaunch.port=N] [-Dlaunch.password=P] [-Dlaunch.bridge=true -Dlaunch.account=A]
 * [-Dlaunch.seconds=N]. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteMobileLaunch {

	private static void type(WebServer screen, int id, String property) {
		String value = System.getProperty(property);
		if (value != null)
			((EditText) screen.findViewById(id)).setText(value);
	}

	@Test
	public void launch() throws Exception {
		// The phone's own parts that this host lacks: a mounted SD card, the contacts provider, the
		// VNC server program.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		if (System.getProperty("rm.vnc.command") == null)
			System.setProperty("rm.vnc.command", new File("stubs/vnc/androidvncserver").getAbsolutePath());

		AppHost host = new AppHost();
		// The phone's account, whose default group takes new contacts.
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("owner@example.com", "com.example"));
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "My Contacts");
		group.put(Groups.SYSTEM_ID, "Contacts");
		group.put(Groups.ACCOUNT_NAME, "owner@example.com");
		group.put(Groups.ACCOUNT_TYPE, "com.example");
		host.app.getContentResolver().insert(Groups.CONTENT_URI, group);

		Robolectric.buildActivity(RemoteMobile.class).setup();
		// The web desktop tab, built as the tab would build it.
		WebServer screen = Robolectric.buildActivity(WebServer.class).setup().get();
		type(screen, R.id.portText, "launch.port");
		type(screen, R.id.passwordText, "launch.password");
		if (System.getProperty("launch.bridge") != null)
			((CheckBox) screen.findViewById(R.id.bridgeEnabled)).setChecked(Boolean.getBoolean("launch.bridge"));
		type(screen, R.id.accountText, "launch.account");
		screen.findViewById(R.id.startButton).performClick();
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		TextView status = (TextView) screen.findViewById(R.id.statusTxt);
		long seconds = Long.getLong("launch.seconds", 0);
		long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
		String last = null;
		while (System.currentTimeMillis() < end) {
			host.serve();
			String line = status.getText().toString();
			if (!line.equals(last))
				System.out.println("Status:" + (line.startsWith(" ") ? "" : " ") + line);
			last = line;
			Thread.sleep(100);
		}
		host.stopAll();
	}
}
