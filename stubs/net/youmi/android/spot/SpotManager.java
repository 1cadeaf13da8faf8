// Stand-in for the Youmi ad SDK, which can't be had here: interstitial ads that never show.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {

	private static SpotManager instance;

	public static SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void loadSpotAds() {
	}

	public void showSpotAds(Context context) {
	}
}
