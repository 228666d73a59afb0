/*
 * Fills Robolectric's package manager with packages and opens the app manager list. It checks the
 * list's rows, the details screen a click opens, and the APK copy made from the context menu. It
 * also checks that after a resume the list reflects packages changed while paused. Rows are read
 * as maps with the keys "name" and "version".
 */
package net.galletor.rm.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;

import net.galletor.rm.AppHost;
import net.galletor.rm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	/**
	 * Registers a package labelled label whose source file is apk and whose version name has 21
	 * characters. The install goes through the shadow of the package manager of a new AppHost's
	 * app.
	 */
	private static void install(String pname, String label, File apk) {
		PackageInfo p = new PackageInfo();
		p.packageName = pname;
		p.versionName = "1.2.3-beta-build-4567";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pname;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.sourceDir = apk.getAbsolutePath();
		shadowOf(new AppHost().app.getPackageManager()).installPackage(p);
	}

	@Test
	public void listsOpensAndBacksUpInstalledApps() throws Exception {
		File apk = File.createTempFile("notes", ".apk");
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
		install("org.example.notes", "Zeta Notes", apk);
		// The second package sits under com.android.providers, and the loop below asserts that no
		// row carries its label.
		install("com.android.providers.contacts", "Contacts Storage", apk);

		AppHost host = new AppHost();
		AppManager screen = Robolectric.buildActivity(AppManager.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The list may have no adapter right after setup, so the test waits for one.
		host.until(() -> list.getAdapter() != null);

		ListAdapter rows = list.getAdapter();
		int row = -1;
		// Row order isn't assumed: the loop finds Zeta Notes by name, and row stays -1 if it is
		// missing.
		for (int i = 0; i < rows.getCount(); i++) {
			String name = (String) ((Map<?, ?>) rows.getItem(i)).get("name");
			assertTrue(!name.equals("Contacts Storage"));
			if (name.equals("Zeta Notes"))
				row = i;
		}
		// The version is cut to its first 15 characters, so 1.2.3-beta-build-4567 becomes
		// 1.2.3-beta-buil.
		assertEquals("1.2.3-beta-buil", ((Map<?, ?>) rows.getItem(row)).get("version"));

		list.performItemClick(null, row, row);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:org.example.notes", details.getDataString());

		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row, row);
		// A dynamic proxy serves as the selected menu item. getItemId answers CONTEXT_MENU_TOSD,
		// getMenuInfo answers the row's info, and every other method answers null.
		MenuItem backup = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? AppManager.CONTEXT_MENU_TOSD
						: method.getName().equals("getMenuInfo") ? info : null);
		assertTrue(screen.onContextItemSelected(backup));
		// The copy is expected on external storage under AndroidDesktop/AppManage, named after the
		// label, with the same bytes as the source file.
		File copy = new File(Environment.getExternalStorageDirectory(), "AndroidDesktop/AppManage/Zeta Notes.apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void showsAnAppSwapMadeWhilePaused() throws Exception {
		File apk = File.createTempFile("notes", ".apk");
		install("org.example.notes", "Zeta Notes", apk);
		AppHost host = new AppHost();
		ActivityController<AppManager> controller = Robolectric.buildActivity(AppManager.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list);
		host.until(() -> list.getAdapter() != null);
		ListAdapter before = list.getAdapter();

		// While the activity is paused, one package is removed and another is installed. Resuming
		// must then build a new adapter, which is detected by identity against the old one.
		controller.pause();
		shadowOf(host.app.getPackageManager()).removePackage("org.example.notes");
		install("org.example.diary", "Zeta Diary", apk);
		controller.resume();
		host.until(() -> list.getAdapter() != before);

		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Zeta Diary".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")))
				row = i;
		}
		list.performItemClick(null, row, row);
		// The click must now open the details of the newly installed package.
		assertEquals("package:org.example.diary", shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}
}
