/*
 * Robolectric tests for AStarSearch, FileUtil.readAsset and HttpUtil, with grids built from
 * strings and HTTP served by LocalServer.
 */
package com.welvaza.android.util;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private LocalServer server;

	@After
	public void tearDown() {
		if (server != null) server.stop();
		// The user agent is static, so it is reset to keep one test's value out of the next.
		HttpUtil.user_agent = null;
	}

	private static Map grid(final String... rows) {
		return new Map() {
			public int getWidth() { return rows[0].length(); }
			public int getHeight() { return rows.length; }
			// '#' is impassable (-1), and any other character costs 0; the width comes from the
			// first row.
			public int getMap(int x, int y) { return rows[y].charAt(x) == '#' ? -1 : 0; }
		};
	}

	/**
	 * Checks each step back from n is an 8-way move onto an open cell, ending at (sx, sy), and gives
	 * the path's cost (1 a straight step, 1.5 a diagonal one).
	 */
	private static float walk(ANode n, Map m, int sx, int sy) {
		float cost = 0;
		// Each pass checks the child cell n, so the start cell's own value is never checked.
		for (ANode p = n.getParent(); p != null; n = p, p = p.getParent()) {
			assertTrue(Math.abs(p.getX() - n.getX()) <= 1 && Math.abs(p.getY() - n.getY()) <= 1);
			assertTrue(m.getMap(n.getX(), n.getY()) >= 0);
			cost += p.getX() != n.getX() && p.getY() != n.getY() ? 1.5f : 1f;
		}
		assertEquals(sx + "," + sy, n.getX() + "," + n.getY());
		return cost;
	}

	@Test
	public void aStarFindsShortestPathToGoal() {
		Map m = grid(".....", ".....", ".....");
		AStarSearch s = new AStarSearch();
		s.setMap(m);
		ANode end = s.search(0, 0, 4, 2);
		assertEquals("4,2", end.getX() + "," + end.getY());
		// From (0,0) to (4,2): two diagonals at 1.5 and two straight steps give 3 + 2 = 5.
		assertEquals(5f, walk(end, m, 0, 0), 0f);
		// Two routes round the wall; the cheaper one goes along the bottom row.
		m = grid(".#..#", ".#..#", ".....");
		s.setMap(m);
		// Going left along the bottom through (3,2), (2,2) and (1,2) costs 3, a diagonal to (0,1)
		// costs 1.5 and the step up costs 1, for a total of 5.5.
		assertEquals(5.5f, walk(s.search(4, 2, 0, 0), m, 4, 2), 0f);
	}

	@Test
	public void aStarAvoidsNegativeCellsAndFailsWithoutMapOrPath() {
		AStarSearch s = new AStarSearch();
		// With no map set yet, the search gives null instead of throwing.
		assertNull(s.search(0, 0, 4, 0));
		Map m = grid(".#...", ".#.#.", "...#.");
		s.setMap(m);
		walk(s.search(0, 0, 4, 0), m, 0, 0);
		s.setMap(grid(".#.", ".#.", ".#."));
		// Column 1 is walled on every row, so the goal cannot be reached.
		assertNull(s.search(0, 0, 2, 0));
	}

	@Test
	public void readAssetGivesWholeFileOrNull() {
		Context c = RuntimeEnvironment.getApplication();
		byte[] b = FileUtil.readAsset(c, "neko_item_dish.png");
		// 0x89 is the first byte of the PNG signature.
		assertEquals(0x89, b[0] & 0xff);
		assertEquals(new java.io.File("src/main/assets/neko_item_dish.png").length(), b.length);
		assertNull(FileUtil.readAsset(c, "no/such.png"));
	}

	@Test
	public void getBytesReturnsBodySentWithUserAgent() throws Exception {
		server = new LocalServer();
		server.pages.put("/data", new byte[] {1, 2, 3});
		HttpUtil.user_agent = "Neko/1";
		assertArrayEquals(new byte[] {1, 2, 3}, HttpUtil.getBytes(server.url("/data")));
		assertEquals("Neko/1", server.agent);
	}

	@Test
	public void getBytesGivesEmptyOnErrorStatusAndNullWhenUnreachable() throws Exception {
		server = new LocalServer();
		assertEquals(0, HttpUtil.getBytes(server.url("/x")).length);
		assertNull(HttpUtil.getBytes(LocalServer.unreachableUrl("/x")));
	}

	@Test
	public void alterUrlResolvesDotSegments() {
		assertEquals("http://h/a/b", HttpUtil.alterURL("http://h/a/./b"));
		assertEquals("http://h/a/c", HttpUtil.alterURL("http://h/a/b/../c"));
		// Each ./ is dropped and each ../ removes one segment: a/b, back past b and a, then c/d.
		assertEquals("http://h/c/d", HttpUtil.alterURL("http://h/a/./b/../../c/./d"));
		// A string with no scheme and host is returned untouched, dot segments included.
		assertEquals("x/../y", HttpUtil.alterURL("x/../y"));
		assertEquals("http://h/a/c", HttpUtil.changeURL("http://h/a/./b/../c"));
	}
}
