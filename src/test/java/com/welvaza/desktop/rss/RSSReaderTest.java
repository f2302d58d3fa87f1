/*
 * Serves RSS pages from a LocalServer and checks RSSReader: how it cycles its items, what it gives
 * when empty, and how a failed or broken load keeps or replaces its items. load() returns before
 * the request finishes, so the helper joins the thread it started before the test reads anything.
 */
package com.welvaza.desktop.rss;

import static org.junit.Assert.*;

import com.welvaza.android.util.LocalServer;
import java.util.Set;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSReaderTest {
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Loads, then waits (at most 5 s) for the request thread that load() starts. */
	private void load(RSSReader r, String path) throws InterruptedException {
		// Any thread that appears during load and has a default "Thread-" name is taken to be the
		// request thread and is joined for up to 5 s.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		r.load(server.url(path));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
		}
	}

	private void feed(String path, String... titles) {
		StringBuilder sb = new StringBuilder("<rss><channel><title>Chan</title><description>C</description>");
		for (String t : titles) {
			// Each description holds an anchor split by a newline, followed by bold text. The
			// expected "One now" shows that the tags are dropped.
			sb.append("<item><title>" + t + "</title><description><![CDATA[<a\nhref=\"x\">" + t
					+ "</a> <b>now</b>]]></description></item>");
		}
		server.pages.put(path, sb.append("</channel></rss>").toString().getBytes());
	}

	@Test
	public void loadsFeedAndCyclesItsItems() throws Exception {
		feed("/feed", "One", "Two", "Three");
		RSSReader r = new RSSReader();
		load(r, "/feed");
		assertEquals(3, r.size());
		String seen = "";
		// Four rounds over three items: the fourth wraps back to the first.
		for (int i = 0; i < 4; i++, r.next()) {
			seen += r.getNextTitle() + "|" + r.getNextDescription() + ";";
		}
		assertEquals("One|One now;Two|Two now;Three|Three now;One|One now;", seen);
	}

	@Test
	public void emptyReaderFailedReloadAndBrokenFeedRules() throws Exception {
		RSSReader r = new RSSReader();
		// next() on an empty reader does not throw, and both getters give null.
		r.next();
		assertNull(r.getNextTitle());
		assertNull(r.getNextDescription());
		feed("/feed", "A", "B");
		load(r, "/feed");
		r.next();
		// After next() the reader is on B. A failed load of a missing page keeps both the items
		// and that position, while the reload of /feed below starts again at A.
		load(r, "/missing");
		assertEquals("B", r.getNextTitle());
		load(r, "/feed");
		assertEquals("A", r.getNextTitle());
		// The second title is cut off. The reader is still expected to keep two items, starting at
		// X.
		server.pages.put("/broken", "<rss><item><title>X</title></item><item><title>Y</tit".getBytes());
		load(r, "/broken");
		assertEquals(2, r.size());
		assertEquals("X", r.getNextTitle());
	}
}
