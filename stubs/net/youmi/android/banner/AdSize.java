// Stand-in for the Youmi ad SDK, which can't be had here: a banner size.
package net.youmi.android.banner;

public class AdSize {

	public static final AdSize SIZE_320x50 = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
