/*
 * Supplies the discovery cards to a view pager. setCards swaps the list and finds the first video
 * card. Each page's view class is chosen from the item's type, and the base adapter's recycling is
 * switched on. onConfigItem binds the card data, and destroyItem lets the card release itself
 * before the page is removed.
 */
package com.mivatec.feature.home.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.home.discovery.view.BookCardView;
import com.mivatec.feature.home.discovery.view.BookListCardView;
import com.mivatec.feature.home.discovery.view.BookVideoCardView;
import com.mivatec.feature.home.discovery.view.CategoryCardView;
import com.mivatec.feature.home.discovery.view.DiscoveryCardView;
import com.mivatec.feature.home.discovery.view.EndCardView;
import com.mivatec.feature.home.discovery.view.GoldCardView;
import com.melnetro.android.ui.viewpager.MultiTypePageAdapterImpl;
import com.melnetro.android.ui.viewpager.ViewPagerComponentView;

import java.util.List;

public class DiscoveryAdapter extends MultiTypePageAdapterImpl {

    private Context mContext;
    /**
     * Held by reference, not copied; getCards returns this same list.
     */
    private List<DiscoveryItem> cards;

    /**
     * hasVideoCard is reset on each setCards call. videoCardPosition is written only when a video
     * card is found.
     */
    private boolean hasVideoCard;
    private int videoCardPosition = -1;

    public DiscoveryAdapter(Context context) {
        this.mContext = context;
    }

    public void setCards(List<DiscoveryItem> data) {
        this.cards = data;

        notifyDataSetChanged();

        hasVideoCard = false;

        // A null list gives a count of 0, so the loop is skipped and hasVideoCard stays false.
        int count = getCount();
        for(int i = 0; i < count; i++) {
            // isVideo looks only at the cover URL, so a card of any type with a video cover counts
            // here. getType reports TYPE_VIDEO only for book cards.
            if(cards.get(i).isVideo()) {
                hasVideoCard = true;
                videoCardPosition = i;
                break;
            }
        }

        setUseRecycler(true);
    }

    public List<DiscoveryItem> getCards() { return cards; }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(ViewPagerComponentView view, int position) {
        // Goes through getType, so a book card with a video cover gets TYPE_VIDEO and a view type
        // of its own.
        return cards.get(position).getType();
    }

    @Override
    protected ViewPagerComponentView onInstantiateItem(ViewGroup container, int position) {
        ViewPagerComponentView viewPagerComponentView = new ViewPagerComponentView();
        viewPagerComponentView.view = createCardView(cards.get(position).getType());

        return viewPagerComponentView;
    }

    private View createCardView(int type) {
        DiscoveryCardView itemView;
        // Maps the type to a card class; any unknown type falls back to BookCardView.
        if(type == DiscoveryItem.TYPE_BOOK) {
            itemView = new BookCardView(mContext);
        } else if(type == DiscoveryItem.TYPE_VIDEO) {
            itemView = new BookVideoCardView(mContext);
        } else if(type == DiscoveryItem.TYPE_BOOK_LIST) {
            itemView = new BookListCardView(mContext);
        } else if(type == DiscoveryItem.TYPE_GOLD_COIN) {
            itemView = new GoldCardView(mContext);
        } else if (type == DiscoveryItem.TYPE_ENDING) {
            itemView = new EndCardView(mContext);
        } else if (type == DiscoveryItem.TYPE_CATEGORY) {
            itemView = new CategoryCardView(mContext);
        } else {
            itemView = new BookCardView(mContext);
        }

        // Makes the card fill the page in both directions.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object instanceof ViewPagerComponentView) {
            // The cast relies on every page view coming from createCardView, which only builds
            // DiscoveryCardView subclasses.
            DiscoveryCardView cardView = (DiscoveryCardView) ((ViewPagerComponentView)object).view;
            cardView.onDestroy();
        }

        // onDestroy runs before the base class removes the page.
        super.destroyItem(container, position, object);
    }

    @Override
    protected void onConfigItem(ViewPagerComponentView view, int position) {
        ((DiscoveryCardView)view.view).setCardData(cards.get(position));
    }
}
