/*
 * Parser choices read by FeedParserFactory; XML_PULL gives no parser.
 */
package com.velderia.huntfishar.data;

public enum ParserType {
    SAX, DOM, ANDROID_SAX, XML_PULL
}
