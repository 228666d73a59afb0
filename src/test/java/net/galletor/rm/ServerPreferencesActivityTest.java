/*
 * Builds the server settings screen. It checks that a preference exists under each settings key
 * and that the row of the preference keyed "ad" ends with an AdView.
 */
package net.galletor.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPreferencesActivityTest {
	@Test
	public void showsTheSettingsWithTheAdRow() {
		ServerPreferencesActivity screen = Robolectric.buildActivity(ServerPreferencesActivity.class).setup().get();
		for (String key : new String[] { ServerPreferencesActivity.TIMEOUT, ServerPreferencesActivity.AUTO_START,
				ServerPreferencesActivity.AUTO_START_SSID, ServerPreferencesActivity.AUTO_START_OPEN,
				ServerPreferencesActivity.PUBLIC_WEBCAM, ServerPreferencesActivity.RSA_KEY,
				ServerPreferencesActivity.SOUND_NOTIFICATION, ServerPreferencesActivity.ICON_NOTIFICATION }) {
			// findPreference returns null for a missing key, so an absent setting fails here with
			// an exception rather than with an assertion.
			assertEquals(key, screen.findPreference(key).getKey());
		}

		Preference ad = screen.findPreference("ad");
		// Passing no view to reuse makes the preference build its row afresh inside the screen's
		// list.
		View row = ad.getView(null, screen.getListView());
		assertTrue(((LinearLayout) row).getChildAt(((LinearLayout) row).getChildCount() - 1) instanceof AdView);
	}
}
