/*
 * Launches the main activity under Robolectric to check three things: its three tabs, a dialog
 * that appears on the first launch only, and an HTTPService start on opening that happens only
 * once the auto_start_open preference is true. Activities built within one test share one
 * application.
 */
package net.galletor.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import net.galletor.rm.service.HTTPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteMobileTest {
	@Test
	public void opensThreeTabsAndWhatsNewOnce() {
		TabHost tabs = Robolectric.buildActivity(RemoteMobile.class).setup().get().getTabHost();
		for (String tag : new String[] { "web_server", "ftp_server", "app_manage" }) {
			tabs.setCurrentTabByTag(tag);
			assertEquals(tag, tabs.getCurrentTabTag());
		}
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clears the recorded dialogs, so the null check below sees only what the second launch
		// shows.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(RemoteMobile.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startsTheServiceOnOpenOnlyWhenSet() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(RemoteMobile.class).setup();
		assertNull(shadowOf(app).getNextStartedService());

		// commit writes at once, so the next launch reads true. getNextStartedService takes queued
		// starts in order, and the check above left none queued.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_start_open", true).commit();
		Robolectric.buildActivity(RemoteMobile.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HTTPService.class.getName(), started.getComponent().getClassName());
	}
}
