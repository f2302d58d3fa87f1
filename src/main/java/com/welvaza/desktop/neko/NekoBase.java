/*
 * Base class for objects drawn over other apps, each of which receives touches through its own
 * overlay window. The constructor gets the vibrator and window manager from the service and reads
 * the display size. setTouchView adds a clickable frame about 20% larger than the object, with
 * this object as its touch listener, so a subclass must provide onTouch. moveTouch repositions
 * that frame relative to the screen center. dispose removes the frame and recycles every loaded
 * bitmap.
 */
package com.welvaza.desktop.neko;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class NekoBase implements View.OnTouchListener {

	protected DesktopNekoService service;
	protected int dispW;
	protected int dispH;
	protected int width;
	protected int height;
	protected int centerX;
	protected int centerY;
	protected FrameLayout touchView;
	protected float x;
	protected float y;
	protected int touchWidth;
	protected int touchHeight;
	protected SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	protected WindowManager winMgr;
	protected Vibrator vibrator;

	/**
	 * Leaves service and winMgr null, so any method that uses them needs the other constructor.
	 */
	public NekoBase() {
		super();
	}

	public NekoBase(DesktopNekoService service, int width, int height) {
		super();
		this.service = service;
		this.width = width;
		this.height = height;
		// The touch area is enlarged and truncated by the int cast; a 90x50 dish gets a 108x60
		// frame.
		this.touchWidth = (int) (width * 1.2f);
		this.touchHeight = (int) (height * 1.2f);
		this.vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		this.winMgr = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// Must run after winMgr is assigned, because it reads the display through it.
		setDisplaySize();
	}

	public void setTouchView() {
		// The null check keeps repeated calls from stacking a second overlay.
		if (touchView == null) {
			touchView = new FrameLayout(service);
			touchView.setClickable(true);
			touchView.setOnTouchListener(this);

			// A system alert window floats above other apps; not focusable keeps key input
			// elsewhere, and not touch modal lets touches outside the frame reach the windows
			// beneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(touchWidth, touchHeight,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			winMgr.addView(touchView, params);
		}
	}

	public void removeTouchView() {
		if (touchView != null) {
			winMgr.removeView(touchView);
			touchView = null;
		}
	}

	public boolean hasTouchView() {
		if (touchView != null) {
			return true;
		}
		return false;
	}

	public Context getContext() {
		return service;
	}

	public DesktopNekoService getService() {
		return service;
	}

	public WindowManager getWindwonManager() {
		return winMgr;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@SuppressWarnings("deprecation")
	public void setDisplaySize() {
		dispW = winMgr.getDefaultDisplay().getWidth();
		dispH = winMgr.getDefaultDisplay().getHeight();
		// The center is kept because moveTouch converts screen coordinates into offsets from it.
		centerX = dispW / 2;
		centerY = dispH / 2;
	}

	/**
	 * Requires setTouchView first, since touchView is dereferenced; on a 720-wide display x=400
	 * becomes lp.x=40.
	 */
	public void moveTouch(int x, int y) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) touchView.getLayoutParams();
		lp.x = x - centerX;
		lp.y = y - centerY;
		lp.gravity = Gravity.NO_GRAVITY;
		winMgr.updateViewLayout(touchView, lp);
	}

	public void dispose() {
		if (touchView != null) {
			winMgr.removeView(touchView);
			touchView = null;
		}
		// Each stored bitmap is recycled, then the map is cleared so a second dispose recycles
		// nothing twice.
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap b = bitmaps.valueAt(i);
			b.recycle();
		}
		bitmaps.clear();
	}
}
