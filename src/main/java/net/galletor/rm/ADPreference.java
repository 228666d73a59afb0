/*
 * A preference row that, unless the stored preferences mark the user as having donated, adds a
 * banner ad view to the row's standard layout and requests an ad for it. Both branches build the
 * row through the superclass, so the ad is the only difference.
 */
package net.galletor.rm;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

public class ADPreference extends Preference{

	public ADPreference(Context context) {
		super(context);
	}

	public ADPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = null;
		PrefModel pref = Preferences.getPref(getContext());
		// When donated is set, the else branch returns the plain preference row with no ad.
		if(!pref.donated){
			view = super.onCreateView(parent);
			// The cast needs this preference to be inflated with an Activity context; any other
			// context throws ClassCastException here.
			Activity act = (Activity)getContext();
			// The added banner relies on the superclass view being a LinearLayout, which the cast
			// below assumes.
			AdView adView = new AdView(act, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	        ((LinearLayout)view).addView(adView);
			AdRequest request = new AdRequest();
			request.addTestDevice("YOUR_TEST_DEVICE_ID");
			adView.loadAd(request);
		}else{
			view = super.onCreateView(parent);
		}
		return view;
	}
	
}
