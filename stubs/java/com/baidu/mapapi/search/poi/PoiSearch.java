// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiSearch). There is no place data here, so every
// search answers, on the main thread, with no places and RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here; the Baidu search sends it to its place service.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        final OnGetPoiSearchResultListener l = listener;
        if (l == null || destroyed) {
            return false;
        }
        final PoiResult result = new PoiResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
