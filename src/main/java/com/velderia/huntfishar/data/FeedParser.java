/*
 * Contract for parsers that return a feed as NewsItem objects.
 */
package com.velderia.huntfishar.data;

import com.velderia.huntfishar.object.NewsItem;

import java.util.List;

public interface FeedParser {

    List<NewsItem> parse();
}
