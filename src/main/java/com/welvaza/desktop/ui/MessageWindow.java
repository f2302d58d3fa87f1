/*
 * Draws a message box with word-wrapped text onto an Android Canvas, using either a background
 * bitmap or a translucent white rounded rectangle, optionally with a triangular balloon tail
 * pointing toward a given point. Width, height, lineCount and textSize are set beforehand and
 * shared by every draw. Setting lineCount or textSize recomputes height. All drawing reuses one
 * Paint, so each draw path sets colour and alpha before painting, and drawText resets them for the
 * text.
 */
package com.welvaza.desktop.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

public class MessageWindow {

	public static final int DIR_UP = 0;
	public static final int DIR_DOWN = 1;
	public static final int DIR_LEFT = 2;
	public static final int DIR_RIGHT = 3;
	public static final int DEFAULT_LINE_COUNT = 6;
	public static final int DEFAULT_TEXT_SIZE = 12;

	private final Paint paint = new Paint();

	private int width;
	private int height;
	private int lineCount = DEFAULT_LINE_COUNT;
	private int textSize = DEFAULT_TEXT_SIZE;
	private final RectF rect = new RectF();

	private Bitmap bgBitmap;

	/**
	 * Sets width and height directly; a later setLineCount or setTextSize overwrites this height
	 * with lineCount * (textSize + 2), so call setSize last to keep a custom height.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setLineCount(int line) {
		this.lineCount = line;
		// Example: setLineCount(3) at text size 12 gives 3 * 14 = 42.
		this.height = this.lineCount * (this.textSize + 2);
	}

	public int getLineCount() {
		return this.lineCount;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setTextSize(int size) {
		this.textSize = size;
		this.height = this.lineCount * (this.textSize + 2);
	}

	public int getTextSize() {
		return this.textSize;
	}

	public void setBGBitmap(Bitmap bitmap) {
		this.bgBitmap = bitmap;
	}

	public void draw(Canvas canvas, String message, int x, int y) {
		if (bgBitmap != null) {
			// The bitmap is drawn at its own size from (x, y); width and height only bound the
			// text area, inset 4 pixels on each side.
			canvas.drawBitmap(bgBitmap, x, y, this.paint);
		} else {
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			// Alpha must be set after setColor, since an opaque colour such as Color.WHITE resets
			// alpha to 255.
			paint.setAlpha(128);
			rect.set(x - 2, y, x + width, y + height);
			canvas.drawRoundRect(rect, 8, 8, paint);
		}

		this.drawText(canvas, message, x + 4, y + 4, width - 8, height - 8);
	}

	public void draw(Canvas canvas, String message, int ax, int ay, int px,
			int py, int dir) {
		final Paint paint = this.paint;

		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setAlpha(192);

		rect.set(ax - 2, ay, ax + width, ay + height);
		canvas.drawRoundRect(rect, 16, 16, paint);

		// These defaults are replaced in every direction case; with an unknown dir the path stays
		// empty and no tail is drawn.
		float x = ax + width / 2;
		float y = ay + height;

		// Balloon tail pointing from the window edge towards (px, py)
		Path polyPath = new Path();
		switch (dir) {
		// DIR_UP puts a 12-pixel-wide, 16-pixel-long tail below the bottom edge at x = px,
		// pointing down; DIR_DOWN mirrors it above the top edge.
		case DIR_UP:
			x = px;
			y = ay + height;
			polyPath.moveTo(x - 6f, y);
			polyPath.lineTo(x + 6f, y);
			polyPath.lineTo(x, y + 16f);
			polyPath.lineTo(x - 6f, y);
			break;
		case DIR_DOWN:
			x = px;
			y = ay;
			polyPath.moveTo(x - 6f, y);
			polyPath.lineTo(x + 6f, y);
			polyPath.lineTo(x, y - 16f);
			polyPath.lineTo(x - 6f, y);
			break;
		case DIR_LEFT:
			// DIR_LEFT puts the tail on the right edge at y = py, pointing right; DIR_RIGHT
			// mirrors it onto the left edge.
			x = ax + width;
			y = py;
			polyPath.moveTo(x, y - 6f);
			polyPath.lineTo(x, y + 6f);
			polyPath.lineTo(x + 16f, y);
			polyPath.lineTo(x, y - 6f);
			break;
		case DIR_RIGHT:
			x = ax;
			y = py;
			polyPath.moveTo(x, y - 6f);
			polyPath.lineTo(x, y + 6f);
			polyPath.lineTo(x - 16f, y);
			polyPath.lineTo(x, y - 6f);
			break;
		default:
			break;
		}

		canvas.drawPath(polyPath, paint);

		this.drawText(canvas, message, ax + 4, ay + 4, width - 8, height - 8);
	}

	public void draw(Canvas canvas, String message, int ax, int ay, int px,
			int dir) {
	}

	private void drawText(Canvas canvas, String message, int ax, int ay,
			int width, int height) {
		final Paint paint = this.paint;

		paint.setTextSize(this.textSize);
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative and descent positive, so for example ascent -11 and descent 3 give a
		// first baseline 8 pixels below the top of the text area.
		float baseline = -(metrics.ascent + metrics.descent);

		int maxTextWidth = width;

		String mesureString;

		int brPoint = Integer.MAX_VALUE;
		int lineBreakPoint = 0;
		int brLine;
		String line;

		int currentIndex = 0;

		int linePointY = (int) baseline;

		int lineCnt = 0;

		// Each pass lays out one line from currentIndex, where breakText gives how many characters
		// fit in maxTextWidth and an earlier line break takes precedence. The loop stops when
		// nothing remains or fits, after lineCount lines, or once the next baseline passes height.
		while (brPoint != 0) {
			mesureString = message.substring(currentIndex);

			brLine = mesureString.indexOf('\n');
			if (brLine == -1)
				brLine = mesureString.indexOf('\r');
			brPoint = paint.breakText(mesureString, true, maxTextWidth, null);

			// Example: remainder a, b, newline, c, d, e, f with 5 characters fitting gives brLine
			// 2 < 5, so 3 characters are consumed and "ab" is drawn after trim().
			lineBreakPoint = (brLine != -1) && (brLine < brPoint) ? brLine + 1
					: brPoint;

			if (brPoint != 0) {
				line = message.substring(currentIndex, currentIndex
						+ lineBreakPoint).trim();

				canvas.drawText(line, ax, ay + linePointY, paint);

				// Lines advance by descent - ascent, the full font height, not by the textSize + 2
				// used to derive the window height.
				linePointY += (int) (metrics.descent - metrics.ascent);
				currentIndex += lineBreakPoint;
			}

			lineCnt++;

			if ((lineCnt == lineCount) || (linePointY > height)) {
				break;
			}
		}
	}

	private Size getTextSize(String message, int maxWidth) {
		FontMetrics metrics = paint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent);
		String mesureString;
		int lineBreakPoint = Integer.MAX_VALUE;
		String line;

		int currentIndex = 0;

		float linePointY = baseline;
		float maxLineWidth = 0;
		float tempWidth;

		while (lineBreakPoint != 0) {
			mesureString = message.substring(currentIndex);

			lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);

			if (lineBreakPoint != 0) {
				line = message.substring(currentIndex, currentIndex
						+ lineBreakPoint);

				linePointY += baseline;
				currentIndex += lineBreakPoint;
				tempWidth = paint.measureText(line);
				if (tempWidth > maxLineWidth)
					maxLineWidth = tempWidth;
			}
		}

		linePointY += baseline;

		Size size = new Size(maxLineWidth, linePointY);

		return size;
	}

	private class Size {
		float width;
		float height;

		Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
}
