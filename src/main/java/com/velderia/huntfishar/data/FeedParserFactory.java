/*
 * Maps a ParserType to a FeedParser: SAX, DOM and ANDROID_SAX yield an AndroidSaxFeedParser, and
 * XML_PULL yields null; the no-argument form uses ANDROID_SAX with an empty URL.
 */
package com.velderia.huntfishar.data;

public abstract class FeedParserFactory {
    public static FeedParser getParser() {
        return getParser(ParserType.ANDROID_SAX, "");
    }

    public static FeedParser getParser(ParserType type, String url) {
        switch (type) {
        case SAX:
        case DOM:
        case ANDROID_SAX:
            return new AndroidSaxFeedParser(url);
        case XML_PULL:
        default:
            return null;
        }
    }
}
