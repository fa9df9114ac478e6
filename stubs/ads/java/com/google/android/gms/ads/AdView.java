// Stand-in for the ad service's banner view (not served here): a plain, empty View that keeps
// the unit id, size and request it is given and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	String mAdUnitId;
	AdSize mAdSize;
	AdRequest mLastRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
		mAdUnitId = id;
	}

	public void setAdSize(AdSize size) {
		mAdSize = size;
	}

	public void loadAd(AdRequest request) {
		mLastRequest = request;
	}
}
