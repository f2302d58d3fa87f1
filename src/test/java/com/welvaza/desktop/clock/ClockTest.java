/*
 * Checks that Clock draws the time as five digit images at fixed offsets, by recording drawBitmap
 * calls on a canvas subclass.
 */
package com.welvaza.desktop.clock;

import static org.junit.Assert.*;

import android.graphics.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	@Test
	public void drawShowsCurrentTimeFromDigitImages() {
		Clock clock = new Clock(RuntimeEnvironment.getApplication());
		List<Object[]> drawn = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, float x, float y, Paint p) {
				drawn.add(new Object[] {b, (int) x, (int) y});
			}
		};
		Date now;
		do {
			drawn.clear();
			now = new Date();
			clock.draw(canvas, 10, 20);
		} while (now.getMinutes() != new Date().getMinutes());
		int h = now.getHours(), m = now.getMinutes();
		// Image 10 is the colon, drawn between hours and minutes and 2 px lower than the digits.
		int[] image = {h / 10, h % 10, 10, m / 10, m % 10};
		// Offsets from the x origin of 10; for example, the last minute digit lands at x = 70.
		int[] dx = {0, 16, 29, 42, 60};
		assertEquals(5, drawn.size());
		for (int i = 0; i < 5; i++) {
			assertSame(clock.getNumberBitmap(image[i]), drawn.get(i)[0]);
			assertEquals(10 + dx[i], drawn.get(i)[1]);
			assertEquals(i == 2 ? 22 : 20, drawn.get(i)[2]);
		}
		assertEquals(12, clock.getNumberBitmap(10).getWidth());
	}
}
