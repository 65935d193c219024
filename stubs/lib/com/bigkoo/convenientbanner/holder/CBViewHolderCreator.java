// Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator of the ConvenientBanner library (not served by any registry).
package com.bigkoo.convenientbanner.holder;

/** Makes a new Holder for each banner page. */
public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
