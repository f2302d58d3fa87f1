/*
 * Plain mutable holder of a title, bitmap, process id, package name and activity name.
 */
package com.welvaza.desktop.task;

import android.graphics.Bitmap;

public class TaskInfo {

	public String title;
	public Bitmap bitmap;
	public int pid;
	public String pkgName;
	public String activityName;
}
