/*
 * Mutable holder of three ints with no range checks; the manager test saves and reloads all three,
 * so each must survive a round trip unchanged.
 */
package com.welvaza.desktop.appwidget;

/**
 * A hosted widget id with the size it is shown at.
 */
public class NekoAppWidget {
	private int appWidgetId;
	private int width;
	private int height;

	public int getAppWidgetId() {
		return appWidgetId;
	}

	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
