/*
 * Turns an RSS feed held as a string into FullRSS items in one pass over the XML. parse walks the
 * document and hands each item start tag to readItem, which reads up to the matching end tag and
 * returns one item. Namespace processing is off, so prefixed names such as media:content are
 * matched literally.
 */
package com.velrotor.reader.base.parser;

import android.util.Xml;

import com.velrotor.reader.base.model.FullRSS;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 feed (channel/item) and its items. An item's image is its enclosure or its
 * media:content / media:thumbnail (Media RSS, which may also give the size).
 */
public class FullRSSParser {
    private final String xml;

    public FullRSSParser(String xml) {
        this.xml = xml;
    }

    /** The feed's XML as it came. */
    public String getXml() {
        return xml;
    }

    /** The feed's items in feed order. */
    public List<FullRSS> parse() throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            List<FullRSS> items = new ArrayList<>();
            // Any start tag named item counts, wherever it sits. readItem leaves the parser on the
            // item's end tag, so this loop resumes after it.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    items.add(readItem(parser));
                }
            }
            return items;
        } catch (XmlPullParserException e) {
            // Malformed XML, including an unclosed item, surfaces as an IOException that keeps the
            // parser's exception as its cause.
            throw new IOException("Can't read the RSS feed: " + e.getMessage(), e);
        }
    }

    public List<FullRSS> getItems() throws IOException {
        return parse();
    }

    /** Reads from an item's start tag to its end tag. */
    private static FullRSS readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        String title = null;
        String link = null;
        String description = null;
        String pubDate = null;
        String category = null;
        String guid = null;
        String imageUrl = null;
        int imageWidth = 0;
        int imageHeight = 0;
        // This is the depth of the item tag itself. The loop stops at the END_TAG at this depth,
        // which is the item's own closing tag.
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth);
             event = parser.next()) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unclosed item", parser, null);
            }
            // Only direct children of item are read. For example, a title inside some nested
            // element at depth + 2 is skipped.
            if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    title = parser.nextText();
                    break;
                case "link":
                    link = parser.nextText();
                    break;
                case "description":
                    description = parser.nextText();
                    break;
                case "pubDate":
                    pubDate = parser.nextText();
                    break;
                case "category":
                    // The first category wins. Later ones are never read with nextText, so their
                    // text passes by as plain events.
                    if (category == null) {
                        category = parser.nextText();
                    }
                    break;
                case "guid":
                    guid = parser.nextText();
                    break;
                case "enclosure":
                case "media:content":
                case "media:thumbnail":
                    // The first image element wins. For an enclosure followed by a
                    // media:thumbnail, only the enclosure's url, width and height are kept.
                    if (imageUrl == null) {
                        imageUrl = parser.getAttributeValue(null, "url");
                        imageWidth = intAttribute(parser, "width");
                        imageHeight = intAttribute(parser, "height");
                    }
                    break;
                default:
                    break;
            }
        }
        // description keeps its whitespace; every other text field is trimmed.
        return new FullRSS(trim(title), trim(link), description, trim(pubDate), trim(category), trim(guid),
                trim(imageUrl), imageWidth, imageHeight);
    }

    /**
     * A missing or non-numeric attribute yields 0. For example, width=" 640 " gives 640 and
     * width="auto" gives 0.
     */
    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String trim(String text) {
        return text != null ? text.trim() : null;
    }
}
