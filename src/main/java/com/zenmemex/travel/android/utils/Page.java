/*
 * Holds one page of a paged reply, and tells the caller whether another page is available. A reply
 * with no hasNext key can be told apart from an explicit false.
 */
package com.zenmemex.travel.android.utils;

import java.util.List;

/**
 * One page of a paged list: {"result":[...],"totalCount":N,"hasNext":true,"nextPage":2}.
 */
public class Page<T> {
    private List<T> result;
    private long totalCount;
    /**
     * A Boolean rather than a boolean, so a missing key stays null. For example, a reply without
     * hasNext gives isHasNext() false but isHasNext(true) true.
     */
    private Boolean hasNext;
    private int nextPage;

    public List<T> getResult() {
        return result;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getNextPage() {
        return nextPage;
    }

    public boolean isHasNext() {
        return hasNext != null && hasNext;
    }

    /**
     * Like isHasNext, with the answer to give when the reply did not say.
     */
    public boolean isHasNext(boolean whenUnknown) {
        return hasNext != null ? hasNext : whenUnknown;
    }
}
