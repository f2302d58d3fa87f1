/*
 * Opens the tweet composer and closes at once, with no layout of its own.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Tweet screen: hands the app's name to the tweet composer of the installed Twitter app or the
 * browser, through the web tweet intent, then closes.
 */
public class NekoTwitterActivity extends Activity {
	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Uri.encode escapes spaces as %20, so an app name of "Desktop Neko" ends the link
			// with text=Desktop%20Neko.
			Uri uri = Uri.parse(TWEET_URL + Uri.encode(getString(R.string.app_name)));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
		}
		// Runs even when startActivity throws, such as when nothing handles the link.
		finish();
	}
}
