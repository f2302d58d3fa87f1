// Stand-in for the AdMob SDK's AdSize: only the BANNER size (320 x 50 dp) the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidthDp() {
		return width;
	}

	int getHeightDp() {
		return height;
	}
}
