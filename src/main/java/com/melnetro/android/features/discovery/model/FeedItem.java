package com.melnetro.android.features.discovery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed card that opens an article: its id, the account (wm) that wrote it, what the card shows,
 * and whether the user has read it.
 */
public class FeedItem extends DiscoveryItem {

    public String articleId;
    public String title;
    public String wmId;
    public String wmName;
    public String publishTime;
    public List<String> images = new ArrayList<String>();
    /**
     * 是否已读
     */
    public boolean read;
}
