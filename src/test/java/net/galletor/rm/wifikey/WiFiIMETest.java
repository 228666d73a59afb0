/*
 * Robolectric tests of the WiFi keyboard service, which starts the app's HTTP server and an input
 * monitor thread. Each test waits on static flags (RemoteMobileServer.isStarted,
 * InputMonitorThread.started) and ends by destroying the service and waiting for the monitor
 * thread to stop, so the next test does not inherit a running thread.
 */
package net.galletor.rm.wifikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.widget.TextView;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.rm.AppHost;
import net.galletor.rm.R;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WiFiIMETest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopAll();
	}

	@Test
	public void startsTheServerAndShowsItsAddress() throws Exception {
		// The port is saved before the service is created, so the server started by create()
		// listens on a free port.
		PrefModel pref = Preferences.getPref(host.app);
		pref.port = AppHost.freePort();
		Preferences.save(host.app, pref);

		WiFiIME ime = Robolectric.buildService(WiFiIME.class).create().get();
		TextView status = (TextView) ime.onCreateInputView().findViewById(R.id.statusBar);
		assertEquals(host.app.getText(R.string.wifi_start_desktop), status.getText().toString());

		// The server starts asynchronously; the address is shown only after onStartInput runs,
		// which happens here once the server is up.
		host.until(() -> RemoteMobileServer.isStarted);
		ime.onStartInput(null, false);
		host.serve();
		// The status text itself is the failure message, so a wrong address shows up in the
		// report.
		assertTrue(status.getText().toString(), status.getText().toString().endsWith(":" + pref.port + "/ in PC browser"));
		ime.onDestroy();
		host.until(() -> !InputMonitorThread.started);
	}

	@Test
	public void keepsNoLockAfterARestartedInputView() throws Exception {
		WiFiIME ime = Robolectric.buildService(WiFiIME.class).create().get();
		host.until(() -> InputMonitorThread.started);
		ime.onStartInputView(null, false);
		// The lock from the first input view is kept so that it can still be checked after the
		// view restarts with a new lock.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		ime.onStartInputView(null, true);
		ime.onFinishInputView(true);
		// After the restarted view finishes, neither the first lock nor the latest one may still
		// be held.
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		ime.onDestroy();
		host.until(() -> !InputMonitorThread.started);
	}
}
