/*
 * Gives FavoritesVo rows the generic BaseDao operations, with a Long id.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.FavoritesVo;

/**
 * The member's favorites stored locally.
 */
public class FavoriteDao extends BaseDao<FavoritesVo, Long> {

    public FavoriteDao(Context context) {
        super(context, FavoritesVo.class);
    }
}
