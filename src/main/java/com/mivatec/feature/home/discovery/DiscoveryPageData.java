/*
 * Holds a parsed discovery page: the card list plus the raw JSON it came from, kept so that the
 * same text can be written back to the cache. isEmpty is true for a null or empty list.
 */
package com.mivatec.feature.home.discovery;

import java.util.List;

public class DiscoveryPageData {

    private List<DiscoveryItem> cards;

    private String rawJson;

    public List<DiscoveryItem> getCards() { return cards; }

    public String getRawJson() { return rawJson; }
    public void setRawJson(String rawJson) { this.rawJson = rawJson; }

    public void setList(List<DiscoveryItem> list) {
        this.cards = list;
    }

    public boolean isEmpty() {
        return cards == null || cards.isEmpty();
    }
}
