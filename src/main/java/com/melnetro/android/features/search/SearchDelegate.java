package com.melnetro.android.features.search;

/**
 * The search source of a screen that shows its own results for the text submitted (the WeMedia
 * searches); the screen hears of each submitted text as a {@link SearchTextEvent}.
 */
public abstract class SearchDelegate extends BaseSearchSource {

    /**
     * A text submitted in the search box, or chosen from its history.
     */
    public static class SearchTextEvent {
        public CharSequence text;

        public SearchTextEvent(CharSequence text) {
            this.text = text;
        }
    }
}
