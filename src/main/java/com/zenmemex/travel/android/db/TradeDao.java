/*
 * Stores TradeResult rows tagged with the list filter and page they came from, and deletes the
 * current member's rows for one filter.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cached order list rows of the member, keyed by use_state (the list filter) and page_no.
 */
public class TradeDao extends BaseDao<TradeResult, Integer> {

    public TradeDao(Context context) {
        super(context, TradeResult.class);
    }

    /**
     * Removes the member's cached rows of one list filter.
     */
    public void clearByUseState(String useState) {
        Map<String, Object> columns = new HashMap<String, Object>();
        columns.put(TradeResult.USE_STATE, useState);
        // Limits the deletion to the signed-in member's rows; a null uid matches the rows whose
        // uid is NULL.
        columns.put(BaseVo.UID, BaseVo.getuId());
        deleteByColumns(columns);
    }

    public void saveTrades(List<TradeResult> trades, String useState, int pageNo) {
        for (TradeResult trade : trades) {
            // Both tags are set on the passed objects, and then each one is inserted as a new row.
            trade.setUse_state(useState);
            trade.setPage_no(pageNo);
            save(trade);
        }
    }
}
