package com.welvaza.desktop.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Browser;
import com.android.browser.BrowserProvider;
import com.welvaza.android.util.FileUtil;
import com.welvaza.android.util.LocalServer;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {
	private static final Uri H = Uri.parse("content://com.android.browser/history");
	private LocalServer server;
	private Application app;
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		png = FileUtil.readAsset(app, "clock/num/0.png");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // bad bytes decode to null, as on a device
		Robolectric.setupContentProvider(BrowserProvider.class, "browser");
		Robolectric.setupContentProvider(BrowserProvider.class, "com.android.browser");
		server = new LocalServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void row(Uri uri, String title, long date, byte[] icon) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("url", "http://" + title + "/");
		v.put("date", date);
		v.put("favicon", icon);
		app.getContentResolver().insert(uri, v);
	}

	private Bookmark favicon(String path, String page) {
		server.pages.put(path, page.getBytes());
		Bookmark b = new Bookmark();
		b.url = server.url(path);
		// getFavicon fills b.icon in place; the helper returns the bookmark so the test can read
		// it.
		new BookmarkManager(app).getFavicon(b);
		return b;
	}

	@Test
	public void lastVisitedIsTheNewestBookmarkWithItsIcon() {
		BookmarkManager m = new BookmarkManager(app);
		// With no rows the result is null, not an empty bookmark.
		assertNull(m.getLastVisitedUrls());
		row(Browser.BOOKMARKS_URI, "b", 3, png);
		row(Browser.BOOKMARKS_URI, "c", 2, null);
		row(Browser.BOOKMARKS_URI, "a", 1, null);
		// Dates are 3, 2 and 1, so the newest is "b", the only row here with an icon, which
		// decodes 16 px wide.
		Bookmark b = m.getLastVisitedUrls();
		assertEquals("b http://b/", b.title + " " + b.url);
		assertEquals(16, b.icon.getWidth());
	}

	@Test
	public void thumbIsIconOfTheBookmarksHistoryRowElseUnchanged() {
		BookmarkManager m = new BookmarkManager(app);
		Bookmark b = new Bookmark();
		b.url = "http://a/";
		b.icon = BitmapFactory.decodeByteArray(png, 0, png.length);
		// There are no history rows yet, so the icon set above stays.
		m.getThumb(b);
		row(H, "a", 1, null);
		row(H, "c", 2, FileUtil.readAsset(app, "clock/num/10.png"));
		// Row "a" has no image and row "c" is another URL, so the 16 px icon is still kept.
		m.getThumb(b);
		assertEquals(16, b.icon.getWidth());
		row(H, "a", 3, FileUtil.readAsset(app, "neko_item_dish.png"));
		row(H, "b", 4, FileUtil.readAsset(app, "clock/num/10.png"));
		m.getThumb(b);
		assertEquals(60, b.icon.getWidth());
	}

	@Test
	public void addShortcutFetchesIconAndBroadcastsInstall() throws Exception {
		server.pages.put("/p.html", "<html></html>".getBytes());
		server.pages.put("/favicon.ico", png);
		Bookmark b = new Bookmark();
		b.title = "T";
		b.url = server.url("/p.html");
		// p.html links no icon, so the icon comes from /favicon.ico.
		new BookmarkManager(app).addShortcut(b);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", i.getAction());
		assertEquals("T", i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent open = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW + " " + b.url, open.getAction() + " " + open.getDataString());
		// A page that cannot be fetched gives a shortcut without an icon.
		b.icon = null;
		b.url = LocalServer.unreachableUrl("/p.html");
		new BookmarkManager(app).addShortcut(b);
		i = sent.get(sent.size() - 1);
		assertEquals(b.url, ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
		assertNull(i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void faviconPrefersTouchIconResolvesPathsThenTriesRootAndDirectory() {
		server.pages.put("/t.png", png);
		server.pages.put("/b/s.png", png);
		server.pages.put("/e/f/favicon.ico", png);
		// The touch icon wins over the plain icon: ../t.png from /a/ resolves to /t.png, and i.png
		// is never requested.
		assertNotNull(favicon("/a/p.html", "<link rel=\"icon\" href=\"i.png\">\n<link type=\"x\"\n"
				+ " rel=\"apple-touch-icon\" href=\"../t.png\">").icon);
		assertNotNull(favicon("/b/p.html", "<link rel=\"shortcut icon\" href=\"/b/./s.png\">").icon);
		// substring(5) drops "http:", leaving a //host:port/t.png link that takes the page's
		// scheme.
		assertNotNull(favicon("/c/p.html", "<link rel=\"icon\" href=\"" + server.url("/t.png").substring(5)
				+ "\">").icon);
		assertEquals(List.of("/a/p.html", "/t.png", "/b/p.html", "/b/s.png", "/c/p.html", "/t.png"), server.hits);
		server.hits.clear();
		// A stylesheet link is not an icon, so the lookup tries /favicon.ico, which is 404 here,
		// then favicon.ico in the page's directory.
		assertNotNull(favicon("/e/f/p.html", "<link rel=\"stylesheet\" href=\"s.css\">").icon);
		assertEquals(List.of("/e/f/p.html", "/favicon.ico", "/e/f/favicon.ico"), server.hits);
		server.hits.clear();
		assertNotNull(favicon("/e/f/q.html", "<link rel=\"icon\" href=\"gone.png\">").icon);
		// A linked icon that is 404 falls through to the same two fallbacks.
		assertEquals(List.of("/e/f/q.html", "/e/f/gone.png", "/favicon.ico", "/e/f/favicon.ico"), server.hits);
		server.hits.clear();
		// A root-relative icon on a page whose URL has no path keeps the scheme and host.
		server.pages.put("/", "<link rel=\"icon\" href=\"/r/i.png\">".getBytes());
		server.pages.put("/r/i.png", png);
		Bookmark b = new Bookmark();
		b.url = server.url("");
		new BookmarkManager(app).getFavicon(b);
		assertNotNull(b.icon);
		assertEquals(List.of("/", "/r/i.png"), server.hits);
	}
}
