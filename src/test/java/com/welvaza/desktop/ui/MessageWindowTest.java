/*
 * Checks MessageWindow's drawing through a Canvas subclass that records, rather than paints, each
 * text line with its x and baseline, each rounded box and each background bitmap. The first test
 * checks the balloon box, trimmed lines and line spacing. The second checks that text size and
 * line count set the height and limit the lines drawn over a background.
 */
package com.welvaza.desktop.ui;

import static org.junit.Assert.*;

import android.graphics.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Robolectric's legacy Paint never breaks inside a line, so only line breaks split the text here.
@RunWith(RobolectricTestRunner.class)
public class MessageWindowTest {
	/**
	 * This bitmap backs the canvas and also serves as the background image in the second test.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private final List<String> drawn = new ArrayList<>();
	private final List<Float> baselines = new ArrayList<>();
	private final Canvas canvas = new Canvas(bitmap) {
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text + "@" + (int) x);
			baselines.add(y);
		}

		@Override
		public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
			drawn.add("box " + r.toShortString());
		}

		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint paint) {
			drawn.add("bg@" + (int) x);
		}
	};

	// Legacy graphics measure every font as zero high, so line spacing needs native graphics.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsBalloonWithTrimmedLines() {
		MessageWindow w = new MessageWindow();
		w.setSize(100, 200);
		w.draw(canvas, " hello \nworld\r\nab", 10, 20);
		// With x 10 and width 100, the box runs from 8 to 110 and the text starts at 14. Spaces
		// are trimmed, and "\r\n" splits lines just as "\n" does.
		assertEquals(List.of("box [8.0,20.0][110.0,220.0]", "hello@14", "world@14", "ab@14"), drawn);
		Paint p = new Paint();
		p.setTextSize(w.getTextSize());
		Paint.FontMetrics m = p.getFontMetrics();
		for (int i = 1; i < baselines.size(); i++) {
			// Each baseline step must be at least the font's height, truncated to an int.
			assertTrue(baselines.get(i) - baselines.get(i - 1) >= (int) (m.descent - m.ascent));
		}
	}

	@Test
	public void lineCountAndTextSizeSetHeightAndLimitLinesOverBackground() {
		MessageWindow w = new MessageWindow();
		w.setTextSize(20);
		w.setLineCount(2);
		// Text size 20 with two lines gives a height of 44.
		assertEquals(44, w.getHeight());
		w.setSize(100, 500);
		w.setBGBitmap(bitmap);
		w.draw(canvas, "1\n2\n3", 6, 0);
		// Three lines are given, but only two are drawn. The background sits at x 6 and the text
		// at 10.
		assertEquals(List.of("bg@6", "1@10", "2@10"), drawn);
	}
}
