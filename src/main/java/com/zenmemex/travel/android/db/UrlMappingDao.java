/*
 * Stores UrlMappingVo rows through BaseDao: clearAll empties the table and saveList inserts or
 * updates each mapping by id.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.sql.SQLException;
import java.util.List;

/**
 * The url mapping rules downloaded at sign-in.
 */
public class UrlMappingDao extends BaseDao<UrlMappingVo, Long> {

    public UrlMappingDao(Context context) {
        super(context, UrlMappingVo.class);
    }

    public void clearAll() {
        try {
            // A failure is only printed, and the caller goes on as if the table were clear.
            deleteAll(UrlMappingVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveList(List<UrlMappingVo> mappings) {
        for (UrlMappingVo mapping : mappings) {
            saveOrUpdate(mapping);
        }
    }
}
