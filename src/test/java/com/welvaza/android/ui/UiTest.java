/*
 * Robolectric tests for the settings defaults read from resources and for SwitchView's tap, drag
 * and animation behaviour. The helpers build raw touches, lay a view out at its preferred size,
 * and run the looper so the switch's scroll animation completes.
 */
package com.welvaza.android.ui;

import static com.welvaza.android.ui.AlmostNexusSettingsHelper.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.*;
import com.welvaza.desktop.neko.R;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
	private final List<Boolean> changes = new ArrayList<>();

	private static void touch(View v, int action, long time, int x) {
		// Down time 0 and a fixed y of 16; only the event time and x vary between calls.
		v.onTouchEvent(MotionEvent.obtain(0, time, action, x, 16, 0));
	}

	private static void layout(View v) {
		// Zero specs are UNSPECIFIED, so the view picks its own size, such as 80 px wide for the
		// inflated switch.
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	private void finishAnimation(SwitchView sv) {
		// The listener fires only when the animation ends, so the looper is run for a second and
		// computeScroll is called to finish it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		sv.computeScroll();
	}

	@Test
	public void settingsComeFromResources() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(4, getDesktopColumns(c));
		assertEquals(4, getDesktopRows(c));
		assertEquals(CACHE_AUTO, getScreenCache(c));
		assertTrue(getDesktopIndicator(c));
		assertEquals(INDICATOR_TYPE_PAGER, getDesktopIndicatorType(c));
		assertTrue(getAutosizeIcons(c));
	}

	@Test
	public void tapOnInflatedSwitchTogglesAndNotifiesWhenAnimationEnds() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.neko_select_item, null);
		SwitchView sv = root.findViewById(R.id.visible);
		sv.setOnSwitchListener(changes::add);
		layout(root);
		assertEquals(80, sv.getWidth());
		assertTrue(sv.isChecked());
		touch(sv, MotionEvent.ACTION_DOWN, 0, 16);
		touch(sv, MotionEvent.ACTION_UP, 100, 16);
		assertFalse(sv.isChecked());
		assertTrue(changes.isEmpty());
		finishAnimation(sv);
		assertEquals(List.of(false), changes);
	}

	@Test
	public void dragFlipsOnlyPastAThirdIgnoresTouchWhileAnimatingAndSizeAttributeShrinks() {
		Context c = RuntimeEnvironment.getApplication();
		SwitchView sv = new SwitchView(c, Robolectric.buildAttributeSet().build());
		sv.setOnSwitchListener(changes::add);
		layout(sv);
		touch(sv, MotionEvent.ACTION_DOWN, 0, 16);
		// A 20 px drag leaves the switch checked; the 30 px drag that follows unchecks it.
		touch(sv, MotionEvent.ACTION_MOVE, 400, 36);
		touch(sv, MotionEvent.ACTION_UP, 500, 36);
		assertTrue(sv.isChecked());
		touch(sv, MotionEvent.ACTION_DOWN, 1000, 16);
		touch(sv, MotionEvent.ACTION_MOVE, 1400, 46);
		touch(sv, MotionEvent.ACTION_UP, 1500, 46);
		assertFalse(sv.isChecked());
		// Sent while the uncheck animation is still running, so it is ignored.
		touch(sv, MotionEvent.ACTION_DOWN, 0, 60);
		touch(sv, MotionEvent.ACTION_UP, 10, 60);
		assertFalse(sv.isChecked());
		finishAnimation(sv);
		touch(sv, MotionEvent.ACTION_DOWN, 2000, 64);
		touch(sv, MotionEvent.ACTION_MOVE, 2400, 30);
		touch(sv, MotionEvent.ACTION_UP, 2500, 30);
		assertTrue(sv.isChecked());
		finishAnimation(sv);
		// After two settled changes the listener has seen exactly false then true; this setChecked
		// adds nothing before the assert.
		sv.setChecked(false);
		assertEquals(List.of(false, true), changes);
		SwitchView small = new SwitchView(c, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.switchSize, "2").build());
		layout(small);
		assertEquals("66x26", small.getWidth() + "x" + small.getHeight());
	}
}
