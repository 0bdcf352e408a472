/*
 * Stand-in for the ConvenientBanner widget library (com.bigkoo.convenientbanner), which no registry
 * serves: a small replacement written from the calls this project makes. Makes the page holders:
 * the layout each page inflates and the Holder that binds it.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
