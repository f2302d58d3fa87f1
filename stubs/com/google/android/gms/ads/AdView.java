// Stand-in for the AdMob SDK's AdView: a plain grey banner with the word "Ad". It loads nothing
// and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView extends TextView {

	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Kept but never read.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.getWidthDp() * density));
		setMinimumHeight((int) (adSize.getHeightDp() * density));
	}

	public void loadAd(AdRequest request) {
		// No ad server here: the placeholder banner stays as it is.
	}

	public void pause() {
		// Nothing refreshes here, so there is nothing to pause, resume or destroy.
	}

	public void resume() {
	}

	public void destroy() {
	}
}
