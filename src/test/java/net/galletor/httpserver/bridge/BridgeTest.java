package net.galletor.httpserver.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.httpserver.ServerRule;
import net.galletor.rm.AppHost;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rm.service.HTTPService;
import net.galletor.stubs.BridgeServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private BridgeServerStandIn bridge;

	@Before
	public void startBridgeServer() throws Exception {
		bridge = new BridgeServerStandIn(0, 0);
		System.setProperty("rm.bridge.port", Integer.toString(bridge.getPhonePort()));
		server.pref.bridgeEnabled = true;
	}

	@After
	public void stopBridgeServer() throws Exception {
		bridge.close();
	}

	@Test
	public void servesTheBrowserThroughTheBridgeUntilStopped() throws Exception {
		server.pref.account = "me@example.com";
		server.start();
		server.host.serve();
		assertEquals(server.host.app.getText(R.string.bridge_url), RemoteMobileApp.getStatusText(server.host.app));

		String viaBridge = "http://127.0.0.1:" + bridge.getBrowserPort();
		assertArrayEquals(server.get("/").body, AppHost.http(viaBridge + "/", null, null).body);
		String cookie = AppHost.http(viaBridge + "/auth.json?password=pw", null, null).cookie.split(";")[0];
		server.login();
		assertEquals(server.text("/getLabels.json"), AppHost.http(viaBridge + "/getLabels.json", cookie, null).text());

		server.host.stopAll();
		server.host.until(() -> !bridge.hasPhone());
	}

	@Test
	public void stopsTheServiceWhenTheRegistrationIsRefused() throws Exception {
		server.pref.account = "nobody";
		server.startService();
		server.host.until(() -> !server.host.isRunning(HTTPService.class));
		assertFalse(RemoteMobileServer.isStarted);
		assertFalse(bridge.hasPhone());
	}
}
