// Stand-in for the ad service's banner view (not served here): a plain, empty View that serves no
// ad; what it is given is dropped.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	/**
	 * Loads nothing, unlike the library's AdView, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
