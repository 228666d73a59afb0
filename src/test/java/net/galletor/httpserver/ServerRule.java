package net.galletor.httpserver;

import android.content.Intent;

import java.io.IOException;
import java.net.URLEncoder;

import net.galletor.rm.AppHost;
import net.galletor.rm.service.HTTPService;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.junit.rules.ExternalResource;

/**
 * Starts the app's HTTP service as the app does, on a free port with the password "pw", and stops
 * it after the test; answers requests to it at 127.0.0.1.
 */
public class ServerRule extends ExternalResource {
	public final AppHost host = new AppHost();
	public final PrefModel pref = Preferences.getPref(host.app);
	public String cookie;

	public ServerRule() {
		pref.password = "pw";
	}

	/**
	 * Starts the service and serves until the server has started.
	 */
	public void start() throws Exception {
		startService();
		host.until(() -> RemoteMobileServer.isStarted);
	}

	public void startService() throws IOException {
		pref.port = AppHost.freePort();
		Preferences.save(host.app, pref);
		host.app.startService(new Intent(host.app, HTTPService.class));
		host.serve();
	}

	public void login() throws IOException {
		cookie = get("/auth.json?password=pw").cookie.split(";")[0];
	}

	public String url(String path) {
		return (pref.SSLEnabled ? "https" : "http") + "://127.0.0.1:" + pref.port + path;
	}

	public AppHost.Reply get(String path) throws IOException {
		return AppHost.http(url(path), cookie, null);
	}

	public String text(String path) throws IOException {
		return get(path).text();
	}

	public static String q(String s) {
		return URLEncoder.encode(s);
	}

	@Override
	protected void after() {
		host.stopAll();
	}
}
