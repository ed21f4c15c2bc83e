/*
 * Reads cached ProductsResult rows page by page and writes them with createOrUpdate, so a product
 * saved again replaces its row.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;
import java.util.Map;

/**
 * Cached product list rows, keyed by product id.
 */
public class ProductDao extends BaseDao<ProductsResult, Long> {

    public ProductDao(Context context) {
        super(context, ProductsResult.class);
    }

    /**
     * One page (1-based) of the cached products matching the columns.
     */
    public List<ProductsResult> findPage(Map<String, Object> columns, int pageNo, long pageSize) {
        // Page 3 of 20 gives offset 40 and rows 41 to 60; page 1 gives offset 0, which BaseDao
        // leaves out. pageSize is a long, so the product is computed as a long.
        return findFromOffsetWithLimitByColumns(columns, (pageNo - 1) * pageSize, pageSize, null, true);
    }

    public void save(List<ProductsResult> products) {
        for (ProductsResult product : products) {
            saveOrUpdate(product);
        }
    }
}
