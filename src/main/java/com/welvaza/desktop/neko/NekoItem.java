/*
 * Base for draggable desktop items shown through a window view: a drag moves the window by the
 * finger's offset, and two taps within 200 ms set the delete flag, which other code reads through
 * isDeleteFlag.
 */
package com.welvaza.desktop.neko;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public abstract class NekoItem extends NekoBase {
	private boolean deleteFlag;
	private long lastTouchTime;
	public NekoItem(DesktopNekoService service, int width, int height) {
		super(service, width, height);
	}
	
	/**
	 * Shifts the window by dx, dy and clears gravity, so lp.x and lp.y are absolute. x and y then
	 * track the item's anchor: for example, lp.y 300, centerY 20 and a 64 px bitmap give y 256.
	 */
	public void move(int dx, int dy){
		Bitmap b = getBitmap();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams)touchView.getLayoutParams();
		lp.x = lp.x + dx;
		lp.y = lp.y + dy;
		lp.gravity = 0;
		winMgr.updateViewLayout(touchView, lp);
		this.x = lp.x + centerX;
		this.y = lp.y + centerY - b.getHeight();
	}
	
	public abstract Bitmap getBitmap();
	public abstract boolean execute();

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	public void delete() {
		this.deleteFlag = true;
	}
	
	private float startX, startY;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float dx = event.getX()-startX;
		float dy = event.getY()-startY;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release within 20 px of the press (squared distance under 400) counts as a tap,
			// and a second tap less than 200 ms after the previous one deletes the item.
			if(dx*dx+dy*dy < (20.0f*20.0f)){
				long t = System.currentTimeMillis() - lastTouchTime;
				lastTouchTime = System.currentTimeMillis();
				if(t < 200){
					delete();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move((int)dx, (int)dy);
			break;
		}
		return false;
	}
}
