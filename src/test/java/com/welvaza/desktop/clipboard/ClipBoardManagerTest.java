/*
 * Tests that ClipBoardManager's history persists across instances, reading it back through a new
 * manager each time.
 */
package com.welvaza.desktop.clipboard;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ClipBoardManagerTest {

	@Test
	public void historyKeepsCopiedTextAcrossRestart() {
		Context ctx = RuntimeEnvironment.getApplication();
		new ClipBoardManager(ctx).copyToClipboard("hello");
		new ClipBoardManager(ctx).history();
		assertEquals(Arrays.asList("hello"), new ClipBoardManager(ctx).getTexts());
	}

	@Test
	public void historySkipsRepeatOfNewestCapsAt20AndSavesTextExactly() {
		Context ctx = RuntimeEnvironment.getApplication();
		ClipBoardManager m = new ClipBoardManager(ctx);
		// Spaces, a plus, an escape-like %20, an ampersand, a newline and non-ASCII text must all
		// come back unchanged.
		String odd = "a b+%20&\n\u65e5\u672c";
		for (String s : new String[] {odd, odd, "x", odd}) {
			m.copyToClipboard(s);
			m.history();
		}
		// Newest first: the second copy of the same text was skipped, but the last one follows "x"
		// and is kept.
		assertEquals(Arrays.asList(odd, "x", odd), new ClipBoardManager(ctx).getTexts());
		for (int i = 0; i < 25; i++) {
			m.copyToClipboard("t" + i);
			m.history();
		}
		ClipBoardManager back = new ClipBoardManager(ctx);
		// Of t0 to t24, only the newest 20 remain, t24 down to t5.
		assertEquals(20, back.getTexts().size());
		assertEquals("t24", back.getText(0));
		assertEquals("t5", back.getText(19));

		// A text too long for the file is left out; the others still load.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 8000; i++) {
			big.append('\u65e5');
		}
		for (String s : new String[] {big.toString(), "after"}) {
			m.copyToClipboard(s);
			m.history();
		}
		back = new ClipBoardManager(ctx);
		// Had it been kept, the list would hold after, big and t24 down to t7; with big dropped,
		// 19 remain.
		assertEquals(19, back.getTexts().size());
		assertEquals(Arrays.asList("after", "t24"), back.getTexts().subList(0, 2));
	}
}
