/*
 * Keeps an in-memory list of widget records (id, width, height), saves it to a private app file,
 * and lazily supplies one AppWidgetHost under a fixed host id. Callers fill the list through add
 * or load, then call save to write it. Only clear saves on its own. clear releases each stored
 * widget id from the host before emptying and saving the list, so the host's ids and the file stay
 * in step.
 */
package com.welvaza.desktop.appwidget;

import android.appwidget.AppWidgetHost;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NekoAppWidgetManager {

	private static final boolean DEBUG = false;
	private static final String TAG = "ABC";
	private static final String FILE_NAME = "appwidget.file";
	/**
	 * Host id shared by getAppWidgetHost and clear, so ids allocated through one host object can
	 * be deleted through the other.
	 */
	private static final int HOST_ID = 101;

	private Context context;
	private AppWidgetHost appWidgetHost;
	private List<NekoAppWidget> list = new ArrayList<NekoAppWidget>();

	public NekoAppWidgetManager(Context context) {
		this.context = context;
	}

	public AppWidgetHost getAppWidgetHost() {
		if (appWidgetHost == null) {
			appWidgetHost = new AppWidgetHost(context, HOST_ID);
		}
		return appWidgetHost;
	}

	public void load() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(context.openFileInput(FILE_NAME));
			// The list is cleared only after the file opens, so a missing file leaves the current
			// list as it is. A truncated file keeps the entries read before the error.
			list.clear();
			// File layout is a short count, then id, width and height as ints for each widget, so
			// two widgets take 2 + 2 × 12 = 26 bytes.
			short size = in.readShort();
			for (int i = 0; i < size; i++) {
				NekoAppWidget info = new NekoAppWidget();
				info.setAppWidgetId(in.readInt());
				info.setWidth(in.readInt());
				info.setHeight(in.readInt());
				list.add(info);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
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
			out = new DataOutputStream(context.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE));
			out.writeShort(list.size());
			for (int i = 0; i < list.size(); i++) {
				out.writeInt(list.get(i).getAppWidgetId());
				out.writeInt(list.get(i).getWidth());
				out.writeInt(list.get(i).getHeight());
			}
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void clear() {
		AppWidgetHost host = new AppWidgetHost(context, HOST_ID);
		for (int i = 0; i < list.size(); i++) {
			host.deleteAppWidgetId(list.get(i).getAppWidgetId());
		}
		list.clear();
		save();
	}

	public void add(NekoAppWidget appWidget) {
		list.add(appWidget);
	}

	public NekoAppWidget get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	/**
	 * Returns the live list, so changes made through it are what the next save writes.
	 */
	public List<NekoAppWidget> getAppWidgetList() {
		return list;
	}

}
