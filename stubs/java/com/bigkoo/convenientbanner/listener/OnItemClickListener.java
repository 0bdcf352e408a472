/*
 * Stand-in for the ConvenientBanner widget library (com.bigkoo.convenientbanner), which no registry
 * serves: a small replacement written from the calls this project makes. A tap on a banner page, given
 * its index in the list handed to setPages.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
