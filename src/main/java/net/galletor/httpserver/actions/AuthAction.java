package net.galletor.httpserver.actions;

import android.content.Context;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.RequestUtil;
import net.galletor.httpserver.model.Cookie;
import net.galletor.rmcommon.Preferences;

/**
 * Login, logout and the session check of the web desktop. A session is a cookie that the browser
 * sends back; it ends when it has not been used for TIMEOUT ms.
 */
public class AuthAction {
	/**
	 * In ms; RemoteMobileServer.start sets it from the timeout setting.
	 */
	public static long TIMEOUT = 30 * 60 * 1000L;

	private static final String COOKIE_NAME = "RWDSESSION";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Cookie> SESSIONS = new ConcurrentHashMap<String, Cookie>();

	/**
	 * "true" and a new session when the password parameter equals the saved one, else "false".
	 */
	public static byte[] login(Context context, HttpExchange exchange) {
		String pass = RequestUtil.getParameter(exchange.getRequestURI().getRawQuery(), "password");
		if (!Preferences.getPref(context).password.equals(pass == null ? "" : pass))
			return "false".getBytes();

		Cookie cookie = new Cookie();
		cookie.key = COOKIE_NAME;
		cookie.value = new BigInteger(130, RANDOM).toString(32);
		cookie.time = System.currentTimeMillis();
		SESSIONS.put(cookie.value, cookie);
		exchange.getResponseHeaders().add("Set-Cookie", cookie.key + "=" + cookie.value + "; Path=/");
		return Result.TRUE;
	}

	public static byte[] logout(Context context, HttpExchange exchange) {
		String session = getSession(exchange);
		if (session != null)
			SESSIONS.remove(session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=; Path=/; Max-Age=0");
		return Result.TRUE;
	}

	/**
	 * True with no password set, or for a session used within TIMEOUT, whose time it renews.
	 */
	public static boolean isAuthorized(Context context, HttpExchange exchange) {
		if (Preferences.getPref(context).password.length() == 0)
			return true;

		String session = getSession(exchange);
		Cookie cookie = session == null ? null : SESSIONS.get(session);
		if (cookie == null)
			return false;

		long now = System.currentTimeMillis();
		if (now - cookie.time > TIMEOUT) {
			SESSIONS.remove(session);
			return false;
		}
		cookie.time = now;
		return true;
	}

	private static String getSession(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies == null)
			return null;
		for (String c : cookies.split(";")) {
			c = c.trim();
			if (c.startsWith(COOKIE_NAME + "="))
				return c.substring(COOKIE_NAME.length() + 1);
		}
		return null;
	}
}
