/*
 * Checks that the dock receiver starts HTTPService on a dock broadcast only when the "auto_start"
 * preference is true.
 */
package net.galletor.rm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DockReceiverTest {
	@Test
	public void startsTheServiceOnDockOnlyWithAutoStart() {
		Application app = RuntimeEnvironment.getApplication();
		Intent dock = new Intent(Intent.ACTION_DOCK_EVENT);
		app.sendBroadcast(dock);
		// Broadcasts reach the receiver only after the main looper has run its queued work, so the
		// looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// commit writes synchronously, so the second broadcast sees auto_start already true.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_start", true).commit();
		app.sendBroadcast(dock);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HTTPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
