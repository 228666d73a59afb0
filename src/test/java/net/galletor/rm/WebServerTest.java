/*
 * Drives the web server screen by filling in its form and pressing start or stop. It checks the
 * saved preferences, the toasts, the running HTTPService and its notification, the status line,
 * and a page fetched over loopback. Each test gets its own screen from the field initializer, and
 * after each test the host stops everything it runs.
 */
package net.galletor.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.httpserver.actions.RegUtil;
import net.galletor.rm.service.HTTPService;
import net.galletor.rmcommon.ContentUtil;
import net.galletor.rmcommon.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
	private final AppHost host = new AppHost();
	private final WebServer screen = Robolectric.buildActivity(WebServer.class).setup().get();

	@After
	public void stop() {
		host.stopAll();
	}

	/**
	 * Fills in the port, the password "secret", the bridge box and the account, presses start,
	 * then calls host.serve before the caller checks the result.
	 */
	private void start(String port, boolean bridge, String account) {
		((EditText) screen.findViewById(R.id.portText)).setText(port);
		((EditText) screen.findViewById(R.id.passwordText)).setText("secret");
		((CheckBox) screen.findViewById(R.id.bridgeEnabled)).setChecked(bridge);
		((EditText) screen.findViewById(R.id.accountText)).setText(account);
		screen.findViewById(R.id.startButton).performClick();
		host.serve();
	}

	@Test
	public void refusesAPortOutOfRangeAndABadAccount() {
		// Both 80 and 65535 are refused with the port error, and me.example.com, given with the
		// bridge on, gets the account error.
		start("80", false, "");
		assertEquals(screen.getText(R.string.err_port), ShadowToast.getTextOfLatestToast());
		start("65535", false, "");
		assertEquals(screen.getText(R.string.err_port), ShadowToast.getTextOfLatestToast());
		start("9000", true, "me.example.com");
		assertEquals(screen.getText(R.string.err_account), ShadowToast.getTextOfLatestToast());

		// None of the three refused starts saved its port, so the stored port is still 8999. No
		// HTTPService runs, and the SSL box stays disabled.
		assertEquals(8999, Preferences.getPref(screen).port);
		assertFalse(host.isRunning(HTTPService.class));
		assertFalse(screen.findViewById(R.id.sslEnabled).isEnabled());
	}

	@Test
	public void showsAboutWithTheProductCodeBridgeHelpAndTheGuide() {
		// Menu item 1 opens the about dialog, whose message must carry the product code from
		// RegUtil.
		shadowOf(screen).clickMenuItem(1);
		TextView about = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertTrue(about.getText().toString().contains("Product code: " + RegUtil.getProdCode(screen)));

		screen.findViewById(R.id.bridgeDesc).performClick();
		assertEquals(ContentUtil.getBridgeDesc(screen).toString(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		screen.findViewById(R.id.quickGuide).performClick();
		assertEquals(QuickGuide.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savesStartsServesAndStops() throws Exception {
		// A free port from AppHost keeps the start from clashing with a port already in use.
		int port = AppHost.freePort();
		start(Integer.toString(port), false, "");
		assertEquals(port, Preferences.getPref(screen).port);
		assertEquals("secret", Preferences.getPref(screen).password);
		assertTrue(host.isRunning(HTTPService.class));
		Notification shown = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// Masking with DEFAULT_SOUND tests that one bit only, whatever other default bits are set.
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults & Notification.DEFAULT_SOUND);

		TextView status = (TextView) screen.findViewById(R.id.statusTxt);
		// The status line is polled until it names the port; for 8080 it must end with ":8080/ in
		// browser". Only then is the page fetched.
		host.until(() -> status.getText().toString().endsWith(":" + port + "/ in browser"));
		String page = AppHost.http("http://127.0.0.1:" + port + "/", null, null).text();
		assertTrue(page.contains("<title>Android Desktop</title>"));

		// Stopping must end the service, clear RemoteMobileServer's static flag and put the start
		// prompt back in the status line.
		screen.findViewById(R.id.stopButton).performClick();
		host.serve();
		assertFalse(host.isRunning(HTTPService.class));
		assertFalse(RemoteMobileServer.isStarted);
		assertEquals(screen.getText(R.string.prompt_start_service), status.getText().toString());
	}
}
