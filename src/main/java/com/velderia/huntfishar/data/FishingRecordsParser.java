/*
 * Fetches an XML feed from a URL and turns each "row" under a "table" root into a FishingRecord
 * using Android's element-listener SAX API. parse registers a text listener for each known child
 * tag, and every listener writes into one shared record. The row's end listener appends a copy of
 * that record. getInputStream supplies the stream, and every failure is rethrown as
 * RuntimeException.
 */
package com.velderia.huntfishar.data;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.velderia.huntfishar.object.FishingRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FishingRecordsParser {

    private final URL feedUrl;

    /**
     * A malformed URL fails here, at construction, rather than later during parse.
     */
    public FishingRecordsParser(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<FishingRecord> parse() {
        // One mutable record serves all rows and is never reset, so a field missing from a row
        // keeps the previous row's value: if row 2 has no <angler>, its entry repeats row 1's
        // angler.
        final FishingRecord currentMessage = new FishingRecord();
        RootElement root = new RootElement("table");
        final List<FishingRecord> messages = new ArrayList<FishingRecord>();
        // Listeners fire only for "row" elements directly under the "table" root, and only for the
        // child tags named below; other tags are ignored.
        Element row = root.getChild("row");
        row.setEndElementListener(new EndElementListener(){
            public void end() {
                // Appends the result of copy() rather than the shared record, which the following
                // rows keep overwriting.
                messages.add(currentMessage.copy());
            }
        });
        row.getChild("date").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setDate(body);
            }
        });
        row.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setId(body);
            }
        });
        row.getChild("species").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setSpecies(body);
            }
        });
        row.getChild("weight").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setWeight(body);
            }
        });
        row.getChild("location").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setLocation(body);
            }
        });
        row.getChild("angler").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setAngler(body);
            }
        });
        row.getChild("tackle").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setTackle(body);
            }
        });
        row.getChild("image_length").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setImageLength(body);
            }
        });

        try (InputStream in = this.getInputStream()) {
            // All listeners run during this call, so messages is complete when it returns;
            // try-with-resources closes the stream even when parsing throws.
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return messages;
    }

    /**
     * Protected so that a subclass can supply a stream from another source; the IOException is
     * wrapped unchecked.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
