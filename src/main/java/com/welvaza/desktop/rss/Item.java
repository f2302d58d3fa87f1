/*
 * Holds one feed entry's title, description and link URL, as filled in by RSSReader.
 */
package com.welvaza.desktop.rss;

public class Item {
    String title;
    String description;
    String url;
}
