/*
 * Keeps an in-memory list of launchable app shortcuts, filled from a private file on construction
 * and written back only when save is called. Callers edit through get, set, remove or the live
 * list, then call save. load rebuilds each icon from the PackageManager. getAppList builds fresh
 * entries from every launcher activity, and toBitmap turns any icon drawable into the bitmap the
 * adapter shows.
 */
package com.welvaza.desktop.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved app shortcuts, kept in a private file. Only package, activity and title are stored;
 * the icon is taken again from the PackageManager on load.
 */
public class ShortcutManager {

	private static final String TAG = "NEKO";
	private static final String FILE_NAME = "shortcut.file";
	/**
	 * Fallback edge, in pixels, for drawables that report no intrinsic size.
	 */
	private static final int ICON_SIZE = 72;

	private Context context;
	private List<Shortcut> list = new ArrayList<Shortcut>();

	public ShortcutManager(Context context) {
		this.context = context;
		load();
	}

	/**
	 * Returns the live list, so changes made through it are what save() writes.
	 */
	public List<Shortcut> getShortcutList() {
		return list;
	}

	/**
	 * Returns null past the end of the list.
	 */
	public Shortcut get(int index) {
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * Replaces the entry at index when it exists. An index equal to size appends.
	 */
	public void set(int index, Shortcut shortcut) {
		// Any index at or past the end appends, so with three entries set(5, s) puts s at index 3.
		// A negative index throws from the list.
		if (index < list.size()) {
			list.set(index, shortcut);
		} else {
			list.add(shortcut);
		}
	}

	public void remove(int index) {
		list.remove(index);
	}

	public void load() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(context.openFileInput(FILE_NAME));
			// A missing file leaves the current list as it is.
			list.clear();
			PackageManager pm = context.getPackageManager();
			// File layout, matched to save: an int count, then pkgName, activityName and title as
			// writeUTF strings per entry.
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				Shortcut s = new Shortcut();
				s.pkgName = in.readUTF();
				s.activityName = in.readUTF();
				s.title = in.readUTF();
				try {
					s.drawable = pm.getActivityIcon(new ComponentName(s.pkgName, s.activityName));
					s.bitmap = toBitmap(s.drawable);
				} catch (PackageManager.NameNotFoundException e) {
					// The app is gone; the entry stays so launching it reports it as not found.
				}
				list.add(s);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// A read error part way through, such as a file cut short, lands here with the entries
			// read so far already in the list.
			Log.e(TAG, "", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void save() {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			// The count goes first so load knows how many triples to read.
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				Shortcut s = list.get(i);
				out.writeUTF(s.pkgName);
				out.writeUTF(s.activityName);
				// A null title is stored as an empty string, so it loads back as "" rather than
				// null.
				out.writeUTF(s.title == null ? "" : s.title);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The installed launcher activities. Entries that fail to load are skipped.
	 */
	public List<Shortcut> getAppList() {
		List<Shortcut> apps = new ArrayList<Shortcut>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			// Any Exception or OutOfMemoryError for one app drops only that app; the scan goes on
			// with the next.
			try {
				Shortcut s = new Shortcut();
				s.title = info.loadLabel(pm).toString();
				s.pkgName = info.activityInfo.packageName;
				s.activityName = info.activityInfo.name;
				s.drawable = info.loadIcon(pm);
				s.bitmap = toBitmap(s.drawable);
				apps.add(s);
			} catch (OutOfMemoryError | Exception e) {
			}
		}
		return apps;
	}

	private static Bitmap toBitmap(Drawable d) {
		// A BitmapDrawable's own bitmap is returned, so the shortcut shares it with the drawable.
		// Any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size, for
		// example 72x72 when it reports -1 for both.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : ICON_SIZE;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : ICON_SIZE;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return b;
	}
}
