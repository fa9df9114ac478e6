// Stand-in for the ad service's request (not served here): it only holds the test devices named.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final List<String> mTestDevices;

	AdRequest(List<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static class Builder {
		final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String id) {
			mTestDevices.add(id);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}
}
