/*
 * Plain mutable holder pairing a title and an image, as bitmap or drawable, with package and
 * activity names.
 */
package com.welvaza.desktop.shortcut;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Shortcut {

	public int id;
	public String title;
	public Bitmap bitmap;
	public Drawable drawable;
	public String pkgName;
	public String activityName;
}
