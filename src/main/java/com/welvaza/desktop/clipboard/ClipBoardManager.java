/*
 * Keeps a clipboard history of up to 20 strings, newest first, and saves it to a private file.
 * Each call to history reads the system clipboard and puts its text first when it differs from the
 * newest entry, saving right away. Entries changed through setText or addText are written only on
 * the next save.
 */
package com.welvaza.desktop.clipboard;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ClipBoardManager {

	private static final String FILE_NAME = "clipboard.file";

	private Context context;
	private ClipboardManager mgr;
	private List<String> list = new ArrayList<String>();

	public ClipBoardManager(Context context) {
		this.context = context;
		this.mgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Loads the saved history at construction, so getTexts is filled before the first history
		// call.
		load();
	}

	public List<String> getTexts() {
		return list;
	}

	public String getText(int index) {
		return list.get(index);
	}

	public void setText(int index, String str) {
		// Replaces the entry at index. An index equal to size appends, and a larger one makes add
		// throw.
		if (index < list.size()) {
			list.remove(index);
		}
		list.add(index, str);
	}

	public void addText(String str) {
		list.add(str);
	}

	public void copyToClipboard(int index) {
		copyToClipboard(getText(index));
	}

	public void copyToClipboard(String str) {
		mgr.setText(str);
	}

	public void history() {
		if (mgr.hasText()) {
			String str = mgr.getText().toString();
			String last = list.isEmpty() ? null : list.get(0);
			// Only the newest entry is compared, so text already further down the list is added
			// again as a duplicate.
			if (!str.equals(last)) {
				list.add(0, str);
				if (list.size() > 20) {
					list.remove(list.size() - 1);
				}
				save();
			}
		}
	}

	public void load() {
		FileInputStream in = null;
		try {
			in = context.openFileInput(FILE_NAME);
			DataInputStream data_in = new DataInputStream(in);
			list.clear();
			// Layout is an int count, then one writeUTF string per entry holding its URL-encoded
			// text.
			int size = data_in.readInt();
			for (int i = 0; i < size; i++) {
				list.add(URLDecoder.decode(data_in.readUTF(), "UTF-8"));
			}
		} catch (FileNotFoundException e) {
			Log.e("ABC", "", e);
		} catch (IOException e) {
			Log.e("ABC", "", e);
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
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			DataOutputStream data_out = new DataOutputStream(out);
			// writeUTF limits each encoded entry to 65535 bytes, so a longer entry is left out of
			// the file and the count covers only the entries written.
			List<String> encoded = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				// URL encoding turns the text into ASCII, so its length equals the writeUTF byte
				// count checked below; for example "a b" becomes "a+b".
				String str = URLEncoder.encode(list.get(i), "UTF-8");
				if (str.length() <= 65535) {
					encoded.add(str);
				}
			}
			data_out.writeInt(encoded.size());
			for (int i = 0; i < encoded.size(); i++) {
				data_out.writeUTF(encoded.get(i));
			}
		} catch (Exception e) {
			Log.e("ABC", "", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
