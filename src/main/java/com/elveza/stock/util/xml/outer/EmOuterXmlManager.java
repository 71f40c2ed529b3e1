/*
 * Parses the bundled asset em_outer.xml with a pull parser and publishes each item element's key
 * and value attributes in a static map, replacing what an earlier init stored.
 */
package com.elveza.stock.util.xml.outer;

import android.content.Context;
import android.util.Xml;

import com.elveza.android.util.LogHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The outer markets' definitions that ship with the app (assets "em_outer.xml": items with a key
 * and a value), read once at start.
 */
public final class EmOuterXmlManager {

    private static final Map<String, String> items = new HashMap<>();

    private EmOuterXmlManager() {
    }

    public static void init(Context context) {
        // Filled first, then swapped into the shared map under its lock; when reading fails,
        // whatever was parsed before the failure is still published, so a missing asset leaves the
        // map empty.
        Map<String, String> read = new HashMap<>();
        try (InputStream in = context.getAssets().open("em_outer.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A repeated key keeps the later item's value.
                    read.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LogHelper.info("EmOuterXmlManager", "no outer market definitions: " + e.getMessage());
        }
        synchronized (items) {
            items.clear();
            items.putAll(read);
        }
    }
}
