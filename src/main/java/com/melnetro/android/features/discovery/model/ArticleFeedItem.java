package com.melnetro.android.features.discovery.model;

/**
 * An article card. The article detail pager also uses one with the id "-1" as its load-more page.
 */
public class ArticleFeedItem extends FeedItem {
}
