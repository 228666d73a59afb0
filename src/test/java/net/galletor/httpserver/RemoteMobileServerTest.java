package net.galletor.httpserver;

import static net.galletor.httpserver.ServerRule.q;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.galletor.rm.AppHost;
import net.galletor.rm.ftp.FTPPrefModel;
import net.galletor.rm.ftp.FTPPreferences;
import net.galletor.rm.ftp.FTPService;
import net.galletor.rm.wifikey.InputMonitorThread;
import net.galletor.rm.wifikey.WiFiIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMobileServerTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void needsALoginWhileAPasswordIsSet() throws Exception {
		server.start();
		assertTrue(server.text("/").contains("<title>Android Desktop</title>"));
		assertEquals(401, server.get("/getSDCardSize.json").status);
		assertEquals("false", server.text("/auth.json?password=bad"));

		server.login();
		assertTrue(server.text("/getSDCardSize.json").startsWith("(Available: "));
		assertEquals(404, server.get("/sendSMS.json").status);

		assertEquals("true", server.text("/logout.json"));
		assertEquals(401, server.get("/getSDCardSize.json").status);
	}

	@Test
	public void endsASessionAfterTheTimeout() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(server.host.app).edit().putString("timeout", "0").commit();
		server.start();
		server.login();
		Thread.sleep(5);
		assertEquals(401, server.get("/getSDCardSize.json").status);
	}

	@Test
	public void managesFolderAndFiles() throws Exception {
		server.start();
		server.login();
		File root = Files.createTempDirectory("desk").toFile();
		String dir = root.getAbsolutePath();

		assertEquals("true" + q(dir + "/docs"), server.text("/addFolder.json?id=" + q(dir) + "&name=docs"));
		assertEquals("{folders: [{id: '" + q(dir + "/docs") + "', name: 'docs', hasChildren: false}]}",
				server.text("/getFolderList.json?id=" + q(dir)));

		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		form.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a b.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes());
		form.write(data);
		form.write("\r\n--XyZ--\r\n".getBytes());
		assertEquals("true", AppHost.http(server.url("/addFile.json?id=" + q(dir)), server.cookie,
				form.toByteArray(), "Content-Type", "multipart/form-data; boundary=XyZ").text());
		assertEquals("true", server.text("/getUploadProgress.json"));
		assertTrue(server.text("/getFileList.json?id=" + q(dir)).contains("name: 'a+b.bin', size: '70,000'"));
		assertArrayEquals(data, server.get("/downloadFile.json?id=" + q(dir + "/a b.bin")).body);
		assertEquals("true", AppHost.http(server.url("/upload.json?id=" + q(dir) + "&base64=true&byFileReader=true"),
				server.cookie, Base64.getEncoder().encode("small".getBytes()), "UP-FILENAME", q("s m.txt")).text());
		assertEquals("true", server.text("/uploadStatus.json"));
		assertEquals("small", new String(Files.readAllBytes(new File(root, "s m.txt").toPath())));

		assertEquals("true" + q(dir + "/c.bin"), server.text("/rename.json?id=" + q(dir + "/a b.bin") + "&name=c.bin"));
		assertEquals("true", server.text("/moveFile.json?id=" + q(dir + "/c.bin") + "&to=" + q(dir + "/docs")));
		assertEquals("true", server.text("/copyFile.json?id=" + q(dir + "/docs/c.bin") + "&to=" + q(dir)));
		assertTrue(server.text("/copyFile.json?id=" + q(dir + "/docs/c.bin") + "&to=" + q(dir))
				.startsWith("Paste file failed: destination 'c.bin' already exists"));
		assertArrayEquals(data, Files.readAllBytes(new File(root, "c.bin").toPath()));
		assertEquals("true", server.text("/copyFolder.json?id=" + q(dir + "/docs") + "&to=" + q(dir + "/docs2")));
		assertTrue(new File(root, "docs2/docs/c.bin").exists());

		assertEquals("true", server.text("/deleteFile.json?id=" + q(dir + "/c.bin|" + dir + "/docs/c.bin|" + dir + "/s m.txt")));
		assertEquals("true", server.text("/deleteFolder.json?id=" + q(dir + "/docs")));
		assertEquals("{documents: []}", server.text("/getFileList.json?id=" + q(dir)));

		assertEquals("true" + q(dir + "/n.txt"), server.text("/addTextFile.json?id=" + q(dir) + "&name=n.txt"));
		assertEquals("true", AppHost.http(server.url("/saveText.json?id=" + q(dir + "/n.txt")), server.cookie,
				"héllo\nworld".getBytes("UTF-8")).text());
		assertEquals("héllo\nworld", new String(server.get("/editText.json?id=" + q(dir + "/n.txt")).body, "UTF-8"));
		assertEquals("true", server.text("/isEditable.json?id=" + q(dir + "/n.txt")));
	}

	@Test
	public void showsImages() throws Exception {
		server.start();
		server.login();
		File img = File.createTempFile("red", ".png");
		Bitmap red = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(img)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String id = q(img.getPath());

		assertEquals("160|120", server.text("/getImageSize.json?id=" + id));
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 30; i++)
			server.text("/getImageSize.json?id=" + id);
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		assertArrayEquals(Files.readAllBytes(img.toPath()), server.get("/imageViewer.json?id=" + id).body);
		byte[] thumb = server.get("/thumbnailViewer.json?id=" + id).body;
		assertEquals((byte) 0xFF, thumb[0]);
		assertEquals((byte) 0xD8, thumb[1]);
		assertTrue(server.text("/imageData.json?id=" + id).startsWith("var data1=[{thumb: '/thumbnailViewer.json?id=" + id + "'"));
	}

	@Test
	public void opensAndStopsFTP() throws Exception {
		FTPPrefModel ftp = FTPPreferences.getPref(server.host.app);
		ftp.port = AppHost.freePort();
		ftp.password = "fpw";
		FTPPreferences.save(server.host.app, ftp);
		server.start();
		server.login();

		assertTrue(server.text("/FTPPrompt.json").contains("<a href='ftp://admin:fpw@127.0.0.1:" + ftp.port + "'"));
		assertEquals("ftp://admin:fpw@127.0.0.1:" + ftp.port, server.text("/openFTP.json"));
		server.host.serve();
		assertTrue(server.host.isRunning(FTPService.class));

		assertEquals("true", server.text("/stopFTP.json"));
		server.host.serve();
		assertFalse(server.host.isRunning(FTPService.class));
	}

	/**
	 * The keyboard, with the text and keys that reach its input connection recorded.
	 */
	public static class RecordingIME extends WiFiIME {
		final List<String> typed = new ArrayList<String>();

		@Override
		public InputConnection getCurrentInputConnection() {
			return new BaseInputConnection(new android.view.View(this), false) {
				@Override
				public boolean commitText(CharSequence text, int pos) {
					typed.add(text.toString());
					return true;
				}
			};
		}

		@Override
		public void sendDownUpKeyEvents(int keyCode) {
			typed.add("key " + keyCode);
		}
	}

	@Test
	public void typesOnTheWiFiKeyboard() throws Exception {
		server.start();
		server.login();
		RecordingIME ime = Robolectric.buildService(RecordingIME.class).create().get();
		server.host.until(() -> InputMonitorThread.started);

		assertEquals("true", server.text("/setIMEText.json?text=" + q("hi there")));
		assertEquals("true", server.text("/setIMEText.json?key=8"));
		server.host.until(() -> ime.typed.size() == 2);
		assertEquals("[hi there, key 67]", ime.typed.toString());

		ime.onDestroy();
		server.host.until(() -> !InputMonitorThread.started);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAndStopsTheVNCServer() throws Exception {
		File pid = File.createTempFile("vnc", ".pid");
		pid.delete();
		System.setProperty("rm.vnc.command", new File("stubs/vnc/androidvncserver").getAbsolutePath() + " " + pid);
		server.start();
		server.login();

		assertEquals("true", server.text("/startVNC.json"));
		server.host.until(() -> pid.length() > 0);
		File proc = new File("/proc/" + new String(Files.readAllBytes(pid.toPath())).trim());
		assertTrue(proc.exists());

		assertEquals("true", server.text("/stopVNC.json"));
		server.host.until(() -> !proc.exists());
	}

	@Test
	public void answersHTTPSWhenDonated() throws Exception {
		server.pref.donated = true;
		server.pref.SSLEnabled = true;
		server.pref.password = "";
		server.start();

		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trustAll.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		assertTrue(server.text("/").contains("<title>Android Desktop</title>"));
		assertEquals("true", server.text("/isEditable.json?id=" + q(File.createTempFile("ssl", ".txt").getPath())));
	}
}
