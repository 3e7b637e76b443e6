/*
 * Reads an RSS document from a URL and returns one NewsItem per rss/channel/item element, in
 * document order. parse registers android.sax listeners on each item's title, link, description
 * and pubDate children. These listeners fill one shared NewsItem, and the item's end listener
 * appends a copy of it to the result list. The bytes come from getInputStream.
 */
package com.velderia.huntfishar.data;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.velderia.huntfishar.object.NewsItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AndroidSaxFeedParser implements FeedParser {

    private final URL feedUrl;

    /**
     * A malformed address fails here, wrapped in a RuntimeException, not later at parse time.
     */
    public AndroidSaxFeedParser(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<NewsItem> parse() {
        final NewsItem currentMessage = new NewsItem();
        RootElement root = new RootElement("rss");
        final List<NewsItem> messages = new ArrayList<NewsItem>();
        Element item = root.getChild("channel").getChild("item");
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                // The copy is needed because currentMessage is reused for every item; adding it
                // directly would leave the list holding one object many times.
                messages.add(currentMessage.copy());
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setTitle(body);
            }
        });
        item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setLink(body);
            }
        });
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setDescription(body);
            }
        });
        item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setDate(body);
            }
        });
        // The stream is closed even on failure. Any error, including a setter rejecting a bad link
        // or date, surfaces as a RuntimeException and no partial list is returned.
        try (InputStream in = this.getInputStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return messages;
    }

    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
