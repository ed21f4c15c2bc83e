/*
 * Exposes the group order fields as a top-level type with a public no-argument constructor, so a
 * parser can build it directly.
 */
package com.zenmemex.travel.android.vo;

/**
 * A group buy order (emall.activity.group.order.get/list): the same fields as the group order of a
 * trade. GroupOrder is an inner class of TradeResult, so an empty trade encloses it.
 */
public class PackageTourResult extends TradeResult.GroupOrder {

    public PackageTourResult() {
        // Each instance creates a fresh TradeResult only to serve as its enclosing instance.
        new TradeResult().super();
    }
}
