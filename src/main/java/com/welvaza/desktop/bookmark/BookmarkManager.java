/*
 * Builds Bookmark objects from the browser's content providers and fills in their icons. An icon
 * comes either from a stored favicon blob or from fetching the page and scraping its icon links
 * over HTTP. getFavicon drives the network path: getFaviconURL downloads the page and tries
 * getFaviconURLForSmartPhone first, then getFavicon resolves the found href against the page URL
 * and falls back to favicon.ico guesses. addShortcut makes sure an icon has been tried before it
 * broadcasts a launcher shortcut that opens the URL.
 */
package com.welvaza.desktop.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;

import com.welvaza.android.util.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarkManager {

	private Context context;
	private static final String[] PROJECTION = new String[] { Browser.BookmarkColumns.TITLE,
			Browser.BookmarkColumns.URL, Browser.BookmarkColumns.FAVICON };

	public BookmarkManager(Context context) {
		this.context = context;
	}

	public void getThumb(Bookmark bookmark) {
		Uri uri = Uri.parse("content://com.android.browser/history");
		String[] proj = { "favicon" };
		ContentResolver contentResolver = context.getContentResolver();
		// Matches the URL string exactly, so a URL that differs only by a trailing slash or by its
		// scheme finds no row.
		Cursor cursor = contentResolver.query(uri, proj, "url = ?", new String[] { bookmark.url }, null);

		if (cursor != null) {
			try {
				// Takes the last row for the bookmark's URL in whatever order the provider returns.
				// The icon is left unchanged when there are no such rows or no blob.
				if (cursor.moveToLast()) {
					byte[] thumb = cursor.getBlob(cursor.getColumnIndex("favicon"));	
					if (thumb != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
						bookmark.icon = bitmap;
					}
				}
			} catch (Exception e) {
				Log.e("ABC", "a", e);
			} finally {
				cursor.close();
			}
		}
	}
	
	
	public void getFavicon(Bookmark bookmark) {
		// Each href form becomes an absolute URL here; the four branches cover absolute,
		// scheme-relative, root-relative and page-relative paths.
		String path = getFaviconURL(bookmark.url);
		if (path != null) {
			String url;
			if (path.startsWith("http://") || path.startsWith("https://")) {
				url = path;
			} else if (path.startsWith("//")) {
				// A scheme-relative path such as //cdn/i.png borrows the page's own scheme.
				if (bookmark.url.startsWith("https://")) {
					url = "https:" + path;
				} else {
					url = "http:" + path;
				}
			} else if (path.startsWith("/")) {
				// The path replaces the page URL's whole path; a URL without one is used whole.
				int index = bookmark.url.indexOf("/", 8);
				url = (index == -1 ? bookmark.url : bookmark.url.substring(0, index)) + path;
			} else {
				int index = bookmark.url.lastIndexOf("/");
				url = bookmark.url.substring(0, index + 1) + path;
			}

			byte[] b = HttpUtil.getBytes(HttpUtil.alterURL(url));
			if (b != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bmp != null) {
					bookmark.icon = bmp;
					return;
				}
			}
		}
		int index = bookmark.url.indexOf("/", 8);
		if (index != -1) {
			String url = bookmark.url.substring(0, index + 1);
			byte[] b = HttpUtil.getBytes(url + "favicon.ico");
			if (b != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bmp != null) {
					bookmark.icon = bmp;
					return;
				}
			}
		}
		// Last fallback is favicon.ico beside the page. For a root URL this repeats the previous
		// request.
		index = bookmark.url.lastIndexOf("/");
		if (index != -1) {
			String url = bookmark.url.substring(0, index + 1);
			byte[] b = HttpUtil.getBytes(url + "favicon.ico");
			if (b != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bmp != null) {
					bookmark.icon = bmp;
				}
			}
		}
	}

	public String getFaviconURL(String urlString) {
		// A touch icon is preferred. Otherwise only the first icon link that has an href counts.
		// A page that cannot be fetched gives null.
		byte[] bytes = HttpUtil.getBytes(urlString);
		if (bytes == null) {
			return null;
		}
		String html = new String(bytes);
		String path = getFaviconURLForSmartPhone(html);
		if (path == null) {
			// The rel value must be double-quoted and exactly icon or shortcut icon. The href is
			// then searched inside the matched tag, so attribute order does not matter.
			Pattern linkPtn = Pattern.compile("<link[^>]*?rel=\"(shortcut icon|icon)\"[^>]*?>", Pattern.DOTALL);
			Pattern ptn = Pattern.compile(".*?href=\"(.*?)\".*?", Pattern.DOTALL);
			Matcher linkmc = linkPtn.matcher(html);
			while (linkmc.find()) {
				String link = linkmc.group(0);
				Matcher ptnmc = ptn.matcher(link);
				if (ptnmc.find()) {
					path = ptnmc.group(1);
					break;
				}
			}
		}
		return path;
	}
	
	
	/**
	 * Returns the href of the first apple-touch-icon link that has a double-quoted href, or null.
	 */
	public String getFaviconURLForSmartPhone(String html) {
		String path = null;
		Pattern linkPtn = Pattern.compile("<link[^>]*?rel=\"(apple-touch-icon)\"[^>]*?>", Pattern.DOTALL);
		Pattern ptn = Pattern.compile(".*?href=\"(.*?)\".*?", Pattern.DOTALL);
		Matcher linkmc = linkPtn.matcher(html);
		while (linkmc.find()) {
			String link = linkmc.group(0);
			Matcher ptnmc = ptn.matcher(link);
			if (ptnmc.find()) {
				path = ptnmc.group(1);
				break;
			}
		}
		return path;
	}

	public Bookmark getLastVisitedUrls() {
		ContentResolver cr = context.getContentResolver();
		// Sorted oldest first, so moveToLast picks the row with the latest date. Null is returned
		// when there are no rows or reading fails.
		Cursor cursor = cr.query(Browser.BOOKMARKS_URI, PROJECTION, null, null, "date ASC");

		if (cursor != null) {
			try {
				if (cursor.moveToLast()) {
					Bookmark bookmark = new Bookmark();
					bookmark.title = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.TITLE));
					bookmark.url = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL));

					byte[] thumb = cursor.getBlob(cursor.getColumnIndex(Browser.BookmarkColumns.FAVICON));
					if (thumb != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
						bookmark.icon = bitmap;
					}

					return bookmark;
				}
			} catch (Exception e) {
				Log.e("ABC", "", e);
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	public void addShortcut(Bookmark bookmark) {

		// This may fetch over the network, and the icon can still be null afterwards, in which
		// case the shortcut is sent without one.
		if (bookmark.icon == null) {
			getFavicon(bookmark);
		}

		Uri myUri = Uri.parse(bookmark.url);

		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, myUri);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookmark.title);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bookmark.icon);
		// Launcher broadcast that installs a home-screen shortcut opening the URL with
		// ACTION_VIEW.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		context.sendBroadcast(intent);
	}

}
