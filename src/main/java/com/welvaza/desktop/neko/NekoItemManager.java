/*
 * Holds the Context passed in and returns it from getContext; PROJECTION names the _id, type and
 * count columns.
 */
package com.welvaza.desktop.neko;

import android.content.Context;

import java.util.List;

public class NekoItemManager {
	private static final String TAG = "NEKO";
    private static final boolean DEBUG = false;
    
    
    private static final String[] PROJECTION = new String[] { 
    	"_id",
    	"type",
        "count"
    };   
    
    private Context context;
    
	public NekoItemManager(Context context) {
		this.context = context;		
	}
	
	public Context getContext(){
		return context;
	}

	public List<NekoItem> getList() {
		return null;
	}
}
