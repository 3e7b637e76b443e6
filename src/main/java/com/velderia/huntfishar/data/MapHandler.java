/*
 * SAX handler that collects MapItem objects from "location" elements. Each location start tag
 * creates a fresh item. The closing tags name, center_lat, center_lon, type, id and miles set that
 * item's fields from the trimmed text collected since the previous closing tag. The location
 * closing tag appends the item. getParsedData returns the live list once parsing ends.
 */
package com.velderia.huntfishar.data;

import com.velderia.huntfishar.object.MapItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapHandler extends DefaultHandler {
    // ===========================================================
    // Fields
    // ===========================================================

    private boolean in_property = false;
    private boolean in_name = false;
    private boolean in_lat = false;
    private boolean in_lon = false;
    private boolean in_type = false;
    private boolean in_id = false;
    private boolean in_url = false;
    private boolean in_distance = false;
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Starts non-null, so value tags that close before any location still have an item to write
     * into; that item is only kept if a location end follows.
     */
    private MapItem currentMapItem = new MapItem();
    private List<MapItem> mapItems = new ArrayList<MapItem>();

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public List<MapItem> getParsedData() {
        // Returns the handler's own list, not a copy, so it also holds results from any later
        // parse that uses this handler.
        return this.mapItems;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // Tags are matched on localName, which a SAX parser fills in only when namespace
        // processing is enabled.
        if (localName.equals("location")) {
            this.currentMapItem = new MapItem();
        }
    }

    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("location")) {
            in_property = false;
            if(this.currentMapItem != null){
                this.mapItems.add(currentMapItem);
            }
        } else if (localName.equals("name")) {
            this.currentMapItem.setName(mStringBuilder.toString().trim());
            in_name = false;
        } else if (localName.equals("center_lat")) {
            this.currentMapItem.setLat(mStringBuilder.toString().trim());
            in_lat = false;
        } else if (localName.equals("center_lon")) {
            this.currentMapItem.setLon(mStringBuilder.toString().trim());
            in_lon = false;
        } else if (localName.equals("type")) {
            this.currentMapItem.setType(mStringBuilder.toString().trim());
            in_type = false;
        } else if (localName.equals("id")) {
            this.currentMapItem.setID(mStringBuilder.toString().trim());
            in_id = false;
        } else if (localName.equals("miles")) {
            // The "miles" element is stored through setDistance.
            this.currentMapItem.setDistance(mStringBuilder.toString().trim());
            in_distance = false;
        }
        /** Clear collected text for the next element */
        mStringBuilder.setLength(0);

    }

    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char ch[], int start, int length) {
        // A parser may deliver one element's text in several chunks, so chunks are appended rather
        // than assigned.
        mStringBuilder.append(ch, start, length);
    }
}
