/*
 * Robolectric tests of NekoAppWidgetManager's save and load through its private file
 * appwidget.file, including a file written by hand.
 */
package com.welvaza.desktop.appwidget;

import static org.junit.Assert.*;

import android.content.Context;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NekoAppWidgetManagerTest {

	private static NekoAppWidget widget(int id, int w, int h) {
		NekoAppWidget a = new NekoAppWidget();
		a.setAppWidgetId(id);
		a.setWidth(w);
		a.setHeight(h);
		return a;
	}

	@Test
	public void savedWidgetsLoadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		NekoAppWidgetManager m = new NekoAppWidgetManager(ctx);
		m.add(widget(7, 2, 1));
		m.add(widget(9, 4, 3));
		m.save();
		NekoAppWidgetManager n = new NekoAppWidgetManager(ctx);
		n.load();
		assertEquals(2, n.size());
		assertEquals(7, n.get(0).getAppWidgetId());
		NekoAppWidget b = n.get(1);
		assertEquals("9 4 3", b.getAppWidgetId() + " " + b.getWidth() + " " + b.getHeight());
	}

	@Test
	public void loadKeepsListWithoutFileKeepsReadPartOfShortFileAndClearSavesEmpty() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NekoAppWidgetManager m = new NekoAppWidgetManager(ctx);
		m.add(widget(1, 1, 1));
		// No file exists yet, so load leaves the one added widget in place.
		m.load();
		assertEquals(1, m.size());
		DataOutputStream out = new DataOutputStream(ctx.openFileOutput("appwidget.file", 0));
		// A count of 2 as a short, then one widget as three ints; the second widget is missing.
		out.writeShort(2);
		out.writeInt(5);
		out.writeInt(6);
		out.writeInt(7);
		out.close();
		m.load();
		// Load cleared the old entry, read widget 5 with width 6 and height 7, and kept it when
		// the second record ran out.
		assertEquals(1, m.size());
		assertEquals(5, m.get(0).getAppWidgetId());
		m.clear();
		assertEquals(0, m.size());
		m.add(widget(2, 1, 1));
		// clear also rewrote the file as empty, so this load drops the unsaved widget 2.
		m.load();
		assertEquals(0, m.size());
	}
}
