/*
 * Activity whose only behavior is showing the quick_guide layout.
 */
package net.galletor.rm;

import android.app.Activity;
import android.os.Bundle;

public class QuickGuide extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_guide);
	}
}
