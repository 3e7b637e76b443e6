/*
 * Collects the text of each element that ends inside a location element into a map keyed by
 * element name, with a SAX parser driving the callbacks. characters appends to one buffer that
 * startElement and endElement clear. The names are also joined with '|' in the order their
 * elements end, and this string is stored under "keys" when location closes.
 */
package com.velderia.huntfishar.data;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationDetailHandler extends DefaultHandler {
    // ===========================================================
    // Fields
    // ===========================================================

    private boolean in_location = false;
    private StringBuilder mStringBuilder = new StringBuilder();
    private StringBuilder keys = new StringBuilder();
    private Map<String, String> items = new HashMap<String, String>();

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /** Each child of <location> by its name, and under "keys" the names in order, '|'-separated. */
    public Map<String, String> getParsedData() {
        return this.items;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        if (localName.equals("location")) {
            in_location = true;
        }
        // Because the buffer is cleared at each start, an element holding child elements keeps
        // only the text that follows its last child.
        mStringBuilder.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("location")) {
            in_location = false;
            this.items.put("keys", keys.toString());
        } else if (in_location) {
            // For <location><name>A</name><county>B</county></location> this gives name=A,
            // county=B and keys "name|county". A repeated name keeps its last text but appears
            // twice in keys.
            this.items.put(localName, mStringBuilder.toString().trim());
            if (keys.length() > 0) {
                keys.append('|');
            }
            keys.append(localName);
        }
        /** Clear collected text for the next element */
        mStringBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        mStringBuilder.append(ch, start, length);
    }
}
