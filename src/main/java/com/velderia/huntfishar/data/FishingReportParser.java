/*
 * Downloads an XML table of fishing reports and parses each "row" into a FishingReport with date,
 * lake, report and region. Text listeners fill one shared FishingReport, and the row's end
 * listener stores a copy of it. The input comes from getInputStream, and errors surface as
 * RuntimeException.
 */
package com.velderia.huntfishar.data;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.velderia.huntfishar.object.FishingReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FishingReportParser {

    private final URL feedUrl;

    public FishingReportParser(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<FishingReport> parse() {
        // The shared report is not cleared between rows, so a row lacking one of the four tags
        // inherits the previous row's text for it.
        final FishingReport currentMessage = new FishingReport();
        RootElement root = new RootElement("table");
        final List<FishingReport> messages = new ArrayList<>();
        Element row = root.getChild("row");
        row.setEndElementListener(new EndElementListener() {
            public void end() {
                // Stores a copy because the same instance is refilled by the next row.
                messages.add(currentMessage.copy());
            }
        });
        row.getChild("date").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setDate(body);
            }
        });
        row.getChild("lake").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setLake(body);
            }
        });
        row.getChild("report").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setReport(body);
            }
        });
        row.getChild("region").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setRegion(body);
            }
        });
        try (InputStream in = this.getInputStream()) {
            // Parses the stream as UTF-8 and closes it afterwards; a network or SAX failure is
            // wrapped and rethrown.
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return messages;
    }

    /**
     * Overridable source of the feed bytes; by default it opens a connection to the URL given at
     * construction.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
