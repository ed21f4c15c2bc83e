/*
 * Rewrites one cached server reply so it carries the given product. It looks up rows by the given
 * column keys, parses the first row's stored JSON, swaps in the serialized product and writes the
 * row back. Nothing happens when no row or no stored data is found.
 */
package com.zenmemex.travel.android.background;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;

import java.util.List;
import java.util.Map;

/**
 * Puts the changed product (e.g. its favourite state) into its cached detail reply, off the UI
 * thread, so the next cached display shows it.
 */
public class ProductCacheUpdateTask implements Runnable {

    private ProductGetResult product;
    private CommonVoDao cacheDao;
    private Map<String, Object> cacheKeys;

    public ProductCacheUpdateTask(ProductGetResult product, CommonVoDao cacheDao, Map<String, Object> cacheKeys) {
        this.product = product;
        this.cacheDao = cacheDao;
        this.cacheKeys = cacheKeys;
    }

    @Override
    public void run() {
        List<CommonVo> rows = cacheDao.findByColumns(cacheKeys);
        if (rows == null || rows.size() == 0 || rows.get(0).getData() == null) {
            return;
        }
        // Stored text that is not a JSON object makes the parse step throw, and the row stays
        // unchanged.
        CommonVo row = rows.get(0);
        // The row holds the whole reply; only its data member is replaced.
        JsonObject reply = new JsonParser().parse(row.getData()).getAsJsonObject();
        // The product is serialized with JsonHelper.toJson2 and parsed again into a tree, so it
        // sits in the reply as an object, not as a string. Members other than data keep their
        // values.
        reply.add("data", new JsonParser().parse(JsonHelper.toJson2(product)));
        row.setData(reply.toString());
        cacheDao.update(row);
    }
}
