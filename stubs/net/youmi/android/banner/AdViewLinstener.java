// Stand-in for the Youmi ad SDK, which can't be had here: the banner's callbacks.
package net.youmi.android.banner;

public interface AdViewLinstener {

	void onSwitchedAd(AdView adView);

	void onReceivedAd(AdView adView);

	void onFailedToReceivedAd(AdView adView);
}
