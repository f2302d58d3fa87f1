/*
 * Immutable pairing of a bitmap with a mirror flag.
 */
package com.welvaza.desktop.neko;

import android.graphics.Bitmap;

/**
 * One animation frame. The bitmap is kept unflipped; inverse tells NekoView to mirror it when
 * drawing.
 */
public class NekoImageData {
	private Bitmap bitmap;
	private boolean inverse;

	public NekoImageData(Bitmap bitmap, boolean inverse) {
		this.bitmap = bitmap;
		this.inverse = inverse;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isInverse() {
		return inverse;
	}

	/**
	 * Reads straight from the bitmap, so the size is the unmirrored one, and a null bitmap throws
	 * here.
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
