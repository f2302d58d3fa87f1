/*
 * Adapter that binds only each shortcut's bitmap into its row; the title is not shown.
 */
package com.welvaza.desktop.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welvaza.desktop.neko.R;

import java.util.List;

/**
 * Shows each shortcut's icon in R.id.imageview of the given layout.
 */
public class ShortcutAdapter extends ArrayAdapter<Shortcut> {
	private LayoutInflater inflater;
	private int layoutResource;

	public ShortcutAdapter(Context context, int layoutResource, List<Shortcut> list) {
		super(context, layoutResource, list);
		this.layoutResource = layoutResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused as it is. A new one is inflated without a parent, so layout
			// params on the layout's root are not applied.
			view = inflater.inflate(layoutResource, null);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.imageview);
		// An entry loaded for an app that is no longer installed has a null bitmap, which leaves
		// the image empty.
		iv.setImageBitmap(getItem(position).bitmap);
		return view;
	}
}
