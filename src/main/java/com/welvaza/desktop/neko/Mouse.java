/*
 * A mouse sprite that wanders between screen corners and flees from a cat. Each execute call
 * advances one step. In the normal state it walks toward a target corner at 5 px per step and
 * picks a new corner within 10 px of it. When the cat's center comes within 130 px it switches to
 * escape and runs straight away at 6 px per step. Once it is more than 130 px from the cat and
 * over 50 px off screen, it picks a new corner and resumes wandering. setNeko must be called
 * before execute, because every step reads the cat's position.
 */
package com.welvaza.desktop.neko;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Random;

public class Mouse extends NekoItem {
	public final static String TAG = "Neko";

	/**
	 * The walk states double as keys into bitmaps, and bitmaps.get(0), the right-walk image, is
	 * used for all size calculations.
	 */
	private static final int STATE_WALK_RIGHT = 0;
	private static final int STATE_WALK_LEFT = 1;

	public static final int STATE_NORMAL = 0;
	public static final int STATE_ESCAPE = 1;

	private boolean catchFlag;
	private float nextX, nextY;
	private float dx,dy;
	private final Random rnd = new Random();
	private Neko neko;
	private int state = STATE_NORMAL;
	private int walkState = STATE_WALK_RIGHT;
	/**
	 * Kept squared so it can be compared with squared distances without a square root; 16900
	 * corresponds to 130 px.
	 */
	private int distance = 130 * 130; // pixel*pixel

	public Mouse(DesktopNekoService service) {
		super(service, 45, 35);
		Bitmap b = BitmapFactory.decodeResource(service.getResources(), R.drawable.neko_item_mouse00);
		bitmaps.put(STATE_WALK_RIGHT, b);
		b = BitmapFactory.decodeResource(service.getResources(), R.drawable.neko_item_mouse01);
		bitmaps.put(STATE_WALK_LEFT, b);
		setTouchView();
		// Both bitmaps must be stored before random(), which reads bitmaps.get(0) for its size
		// margins.
		move(0,0);
		random();
	}

	public void setNeko(Neko neko) {
		this.neko = neko;
	}

	@Override
	public boolean execute() {
		// Returns true only when the delete flag is set. A caught mouse returns false and stops
		// moving.
		if (isDeleteFlag()) {
			return true;
		} else if (catchFlag) {
			return false;
		}
		switch (state) {
		case STATE_ESCAPE:
			thinkEscape();
			break;
		default:
			Log.w(TAG,"Mouse state is illegal." + state);
			// an unknown state falls back to normal behaviour
		case STATE_NORMAL:
			think();
			break;
		}
		int x = (int)this.x;
		int y = (int)this.y;
		// The touch view follows the sprite, offset down by one bitmap height.
		moveTouch(x, y + bitmaps.get(0).getHeight());
		return false;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmaps.get(walkState);
	}

	/**
	 * Picks the target corner from the quadrant of a random point: top-left gives right top,
	 * top-right gives right bottom, bottom-right gives left bottom, and anything else, including
	 * points on a center line, gives left top.
	 */
	private void random() {
		int width = bitmaps.get(0).getWidth() * 2;
		int height = bitmaps.get(0).getHeight() * 2;
		int x = rnd.nextInt(dispW);
		int y = rnd.nextInt(dispH);
		int px,py;
		if (x < centerX && y < centerY) {
			px = dispW - width / 2 - 10; py = height + 10; // right top
		} else if (x > centerX && y < centerY) {
			px = dispW - width / 2 - 10; py = dispH - 120; // right bottom
		} else if (x > centerX && y > centerY) {
			px = width / 2 + 10; py = dispH - 120; // left bottom
		} else {
			px = width / 2 + 10; py = height + 10; // left top
		}
		walk(px, py);
	}

	public void walk(int x, int y) {
		setNextPos(x, y);
		if (dx > 0) {
			walkState = STATE_WALK_RIGHT;
		} else {
			walkState = STATE_WALK_LEFT;
		}
	}

	/**
	 * Turns the direction to the target into a 5 px step. For example, a target 30 px right and 40
	 * px down gives dx = 3 and dy = 4.
	 */
	private void setNextPos(int x, int y) {
		nextX = x;
		nextY = y;
		float mx = (nextX - this.x);
		float my = (nextY - this.y);
		double theta = Math.atan2(my, mx);
		dx = (float)(Math.cos(theta) * 5);
		dy = (float)(Math.sin(theta) * 5);
	}

	public int getNekoX() {
		return (int)neko.x;
	}

	/**
	 * Aims at the cat's vertical middle rather than its y.
	 */
	public int getNekoY() {
		return (int)(neko.y - neko.getHeight() / 2);
	}

	public void catchMouse() {
		catchFlag = true;
	}

	private void think() {
		float ddx = nextX - this.x;
		float ddy = nextY - this.y;
		int len2 = (int)(ddx * ddx + ddy * ddy);
		// Retargets before moving, so this step already uses the new heading.
		if (len2 < 10 * 10) {
			random();
		}
		this.x += dx;
		this.y += dy;
		ddx = this.x - getNekoX();
		ddy = this.y - getNekoY();
		len2 = (int)(ddx * ddx + ddy * ddy);
		// Flees along the line from the cat's middle to the mouse at 6 px per step, so it is
		// faster than its 5 px walk.
		if (len2 < distance) {
			state = STATE_ESCAPE;
			double theta = Math.atan2(ddy, ddx);
			dx = (float)(Math.cos(theta) * 6);
			dy = (float)(Math.sin(theta) * 6);
			if (dx > 0) {
				walkState = STATE_WALK_RIGHT;
			} else {
				walkState = STATE_WALK_LEFT;
			}
		}
	}

	private void thinkEscape() {
		this.x += dx;
		this.y += dy;
		float ddx = this.x - getNekoX();
		float ddy = this.y - getNekoY();
		int len2 = (int)(ddx * ddx + ddy * ddy);
		// While still too close, the heading is recomputed each step. Outside the radius but still
		// on screen, it keeps its last heading.
		if (len2 < distance) {
			state = STATE_ESCAPE;
			double theta = Math.atan2(ddy, ddx);
			dx = (float)(Math.cos(theta) * 6);
			dy = (float)(Math.sin(theta) * 6);
		} else if (this.x < -50 ||
				   this.y < -50 ||
				   this.x > dispW + 50 ||
				   this.y > dispH + 50) {
			state = STATE_NORMAL;
			random();
		}
	}
}
