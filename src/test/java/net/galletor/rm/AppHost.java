package net.galletor.rm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the host's part that Robolectric leaves out: creates each service that the app starts,
 * destroys each that it stops (or that stops itself), and turns the main looper. Also a small
 * HTTP client for the app's server at 127.0.0.1.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();

	/**
	 * Handles the services started and stopped since the last call, then runs the main looper.
	 */
	public void serve() {
		ShadowApplication shadow = shadowOf(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, create(name, intent));
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			destroy(intent.getComponent().getClassName());
		}
		for (String name : services.keySet().toArray(new String[0])) {
			if (shadowOf(services.get(name)).isStoppedBySelf())
				destroy(name);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Service create(String name, Intent intent) {
		try {
			return Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void destroy(String name) {
		Service s = services.remove(name);
		if (s != null)
			s.onDestroy();
	}

	public boolean isRunning(Class<?> service) {
		return services.containsKey(service.getName());
	}

	public void stopAll() {
		for (String name : services.keySet().toArray(new String[0]))
			destroy(name);
	}

	/**
	 * Serves until the condition holds, for at most 20 s.
	 */
	public void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out");
			serve();
			Thread.sleep(20);
		}
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * One HTTP exchange, a GET (body null) or a POST, with the request headers given in pairs.
	 */
	public static Reply http(String url, String cookie, byte[] body, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		Reply r = new Reply();
		r.status = c.getResponseCode();
		r.cookie = c.getHeaderField("Set-Cookie");
		try (InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null)
				in.transferTo(bytes);
			r.body = bytes.toByteArray();
		}
		return r;
	}

	public static class Reply {
		public int status;
		public String cookie;
		public byte[] body;

		public String text() {
			return new String(body);
		}
	}
}
