/*
 * Callback for receiving feed items grouped under string keys, with the LinkedHashMap keeping the
 * keys in insertion order.
 */
package com.ralnonix.nailstar.listener;

import com.ralnonix.nailstar.requests.beans.FeedItem;

import java.util.LinkedHashMap;
import java.util.List;

public interface UpdateableFragment {
    public void update(LinkedHashMap<String,List<FeedItem>> feedItems);
}
