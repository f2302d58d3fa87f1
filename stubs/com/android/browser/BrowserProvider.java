// Stand-in for the stock browser's content provider: bookmark rows at content://browser/bookmarks
// (android.provider.Browser.BOOKMARKS_URI) and history rows at content://com.android.browser/history,
// kept in SQLite. Register it under each authority, e.g.
// Robolectric.setupContentProvider(BrowserProvider.class, "browser") and (..., "com.android.browser");
// both instances share one database file.
package com.android.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class BrowserProvider extends ContentProvider {

	private static final String DB_NAME = "browser_standin.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_BOOKMARKS = "bookmarks";
	private static final String TABLE_HISTORY = "history";

	// The columns of android.provider.Browser.BookmarkColumns that the app reads or sorts on.
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
			+ " visits INTEGER, date INTEGER, created INTEGER, bookmark INTEGER, favicon BLOB)";

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert(table(uri), null, values);
		if (id == -1) {
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the stock browser provider, which returns the cursor
		// MIME type for bookmarks and history.
		return null;
	}

	/**
	 * The table is picked by the first path segment, so the same rows answer under either
	 * authority.
	 */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Only a bare table path is accepted. An id appended, as in bookmarks/5, throws here,
		// whereas the stock provider serves a single row by id.
		if (segments.size() == 1) {
			if (TABLE_BOOKMARKS.equals(segments.get(0))) {
				return TABLE_BOOKMARKS;
			}
			if (TABLE_HISTORY.equals(segments.get(0))) {
				return TABLE_HISTORY;
			}
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " " + COLUMNS);
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " " + COLUMNS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
