/*
 * Plain holder for a page's title, address and optional icon bitmap.
 */
package com.welvaza.desktop.bookmark;

import android.graphics.Bitmap;

public class Bookmark {

	public String title;
	public String url;
	public Bitmap icon;

}
