/*
 * Food dish item that starts with 40 units, loses units through eat, and deletes itself in execute
 * once empty. Deleting also clears the owning cat's dish reference, so setNeko must be called
 * before delete.
 */
package com.welvaza.desktop.neko;

import android.graphics.Bitmap;

public class NekoDish extends NekoItem {

	public static final int TOUCH_VIEW_WIDTH = 90;
	public static final int TOUCH_VIEW_HEIGHT = 50;

	private int food = 40;

	private Neko neko;

	public NekoDish(DesktopNekoService service) {
		super(service, TOUCH_VIEW_WIDTH, TOUCH_VIEW_HEIGHT);

		// load resources
		Bitmap bitmap = NekoManager.loadBitmap(service, "neko_item_dish.png", true);
		bitmaps.put(0, bitmap);

		// set touch view
		setTouchView();

		// to set location
		move(0, 0);
	}

	public void setFood(int d) {
		food = d;
	}

	public int getFood() {
		return food;
	}

	/**
	 * Clamps at zero: food 5 minus 8 becomes 0.
	 */
	public void eat(int f) {
		food -= f;
		if (food < 0) {
			food = 0;
		}
	}

	@Override
	public boolean execute() {
		if (food <= 0) {
			delete();
		}
		// Returns true once the item is flagged for deletion.
		return isDeleteFlag();
	}

	@Override
	public Bitmap getBitmap() {
		return bitmaps.get(0);
	}

	public void setNeko(Neko neko) {
		this.neko = neko;
	}

	@Override
	public void delete() {
		super.delete();
		neko.setNekoDish(null);
	}
}
