package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Plain stand-in for the ad library's banner view: it takes its place in the layout and shows
 * nothing, whatever is loaded.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
