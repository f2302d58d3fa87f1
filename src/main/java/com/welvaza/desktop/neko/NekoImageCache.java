/*
 * Maps string keys to bitmaps; dispose recycles every stored bitmap and empties the map, so
 * bitmaps returned by get must not be used afterwards.
 */
package com.welvaza.desktop.neko;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NekoImageCache {
	private HashMap<String, Bitmap> tbl = new HashMap<String, Bitmap>();
	
	public void dispose(){
		Set<Map.Entry<String, Bitmap>> s = tbl.entrySet();
		Iterator<Map.Entry<String,Bitmap>> it = s.iterator();
		while( it.hasNext() ){
		    Map.Entry<String,Bitmap> obj = it.next();
		    obj.getValue().recycle();
		}
		tbl.clear();
	}
	
	public void put(String key, Bitmap bitmap){
		tbl.put(key, bitmap);
	}
	
	public Bitmap get(String key) {
		return tbl.get(key);
	}
}
