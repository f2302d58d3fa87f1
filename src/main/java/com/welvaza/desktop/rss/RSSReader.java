/*
 * Downloads an RSS feed through HttpRequestManager, parses its item elements into a list of Item
 * objects, and lets callers walk through them in a cycle. load only starts the request. On a
 * successful response the listener clears the list and resets the index before parsing, so new
 * items replace the earlier ones. next advances the index modulo the list size. getNextTitle and
 * getNextDescription read the entry at the current index without advancing it, and return null
 * while the list is empty.
 */
package com.welvaza.desktop.rss;

import android.util.Xml;

import com.welvaza.android.util.HttpRequestManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSReader {

    private List<Item> list = new ArrayList<Item>();

    private int index;

    public void load(String url) {
        HttpRequestManager mgr = HttpRequestManager.getInstance();
        mgr.runGet(url, null, new HttpRequestManager.HttpRequestListener() {

            @Override
            public void onLoad(int status, byte[] body) {
                // A non-200 response leaves the previous list and index untouched. A parse error
                // keeps the items added before it. The body is decoded with the platform default
                // charset.
                if (status == 200) {
                    index = 0;
                    list.clear();
                    try {
                        parseRSS(new String(body));
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    public int size() {
        return list.size();
    }

    public void next() {
        if (list.size() != 0) {
            index++;
            // Wraps around to the first item: with 3 items, index 2 becomes 0.
            index = index % list.size();
        }
    }

    public String getNextTitle() {
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(index).title;
        }
    }

    public String getNextDescription() {
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(index).description;
        }
    }

    private void parseRSS(String response)
            throws XmlPullParserException, IOException {
        parseRSS(new StringReader(response));
    }

    private void parseRSS(StringReader reader)
            throws XmlPullParserException, IOException {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);

        Item item = null;
        // Title, description and link tags that come before the first item, such as the channel's
        // own, are skipped because item is still null. Later tags write into the most recently
        // opened item.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                .next()) {
            if (event == XmlPullParser.START_TAG) {

                String name = parser.getName();
                if (name.equals("item")) {
                    item = new Item();
                    list.add(item);

                } else if (name.equals("title")) {
                    if (item != null) {
                        item.title = removeTag(parser.nextText());
                    }
                } else if (name.equals("description")) {
                    if (item != null) {
                        item.description = removeTag(parser.nextText());
                    }
                } else if (name.equals("link")) {
                    if (item != null) {
                        item.url = getLinkUrl(parser.nextText());
                    }
                }
            }
        }
    }

    private String removeTag(String text) {
        if (text == null) {
            return "";
        } else {
            // Removes every angle-bracket span, matching non-greedily and across line breaks, so
            // "a <b>bold</b> c" becomes "a bold c".
            Pattern pattern = Pattern.compile("<.+?>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(text);
            return matcher.replaceAll("");
        }
    }

    private String getLinkUrl(String text) {
        if (text == null) {
            return "";
        } else {
            // Returns the first quoted href value. Text with no href yields null, while null text
            // yields an empty string.
            Pattern pattern = Pattern.compile("href=\"(.+?)\"");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                return null;
            }
        }
    }
}
