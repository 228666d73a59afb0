/*
 * Robolectric tests of the FTP server screen: each test drives the screen through its views and
 * menu, and the AppHost field stops every service after the test. The port and password are typed
 * in, then Start is clicked, and the outcome is read back from a toast, the app's FTP status and a
 * real FTP login over a loopback socket.
 */
package net.galletor.rm.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import net.galletor.rm.AppHost;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rmcommon.ContentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FTPServerTest {
	private final AppHost host = new AppHost();
	/**
	 * setup() takes the activity through create, start and resume, so its views and menu exist
	 * before any test touches them.
	 */
	private final FTPServer screen = Robolectric.buildActivity(FTPServer.class).setup().get();

	@After
	public void stop() {
		host.stopAll();
	}

	/**
	 * Every start uses the password "ftppass", which the login test later expects to be accepted.
	 */
	private void start(String port) {
		((EditText) screen.findViewById(R.id.ftpPortText)).setText(port);
		((EditText) screen.findViewById(R.id.ftpPasswordText)).setText("ftppass");
		screen.findViewById(R.id.startButton).performClick();
		host.serve();
	}

	/**
	 * The server's reply code to a login on the control connection.
	 */
	private static String login(int port, String password) throws Exception {
		// Speaks plain FTP: the greeting and the USER reply are each read with readLine so that
		// the next readLine returns the PASS reply.
		try (Socket s = new Socket("127.0.0.1", port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			in.readLine();
			out.print("USER admin\r\n");
			out.flush();
			in.readLine();
			out.print("PASS " + password + "\r\n");
			out.flush();
			// The first three characters of an FTP reply are its code; for example, "230 ..."
			// gives "230".
			return in.readLine().substring(0, 3);
		}
	}

	@Test
	public void showsItsHelp() {
		// Robolectric clicks the menu item whose id is 0, which this test expects to open the help
		// dialog.
		shadowOf(screen).clickMenuItem(0);
		TextView help = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(ContentUtil.getFTPHelp(screen).toString(), help.getText().toString());
	}

	@Test
	public void refusesAPortOutOfRange() {
		// The test expects 1024 to be refused with the err_port toast and the service not to be
		// started.
		start("1024");
		assertEquals(screen.getText(R.string.err_port), ShadowToast.getTextOfLatestToast());
		assertFalse(host.isRunning(FTPService.class));
	}

	@Test
	public void logsAdminInWithTheSavedPasswordOnly() throws Exception {
		// A free port keeps the server from clashing with another listener on the test machine.
		int port = AppHost.freePort();
		start(Integer.toString(port));
		assertTrue(RemoteMobileApp.getFTPStatus(screen));
		assertTrue(((TextView) screen.findViewById(R.id.ftpStatusTxt)).getText().toString()
				.endsWith(":" + port + "/ in Browser/Explorer"));

		assertEquals("230", login(port, "ftppass"));
		// Each login opens its own connection, so the rejected password is checked without reusing
		// the session that the first call logged in.
		assertEquals("530", login(port, "wrong"));

		screen.findViewById(R.id.stopButton).performClick();
		host.serve();
		assertFalse(RemoteMobileApp.getFTPStatus(screen));
	}
}
