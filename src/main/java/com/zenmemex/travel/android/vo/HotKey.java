/*
 * Holds a list of hot search words. The getter returns the stored list itself, which is null until
 * set.
 */
package com.zenmemex.travel.android.vo;

import java.util.List;

/**
 * @Description: 热门关键字
 */
public class HotKey {
    private List<String> host_words;

    public List<String> getHost_words() {
        return host_words;
    }

    public void setHost_words(List<String> host_words) {
        this.host_words = host_words;
    }
}
