/*
 * Adds or removes a product from the user's favorites on the server and, on success, mirrors the
 * change in the local product and favorite tables. toggleFavorite sends the request with the
 * session id. FavoriteResponseHandler carries the prior favorite state; on success it updates the
 * favor count, the favorite row and its own flag, then reports the new state to the callback.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.FavoriteDao;
import com.zenmemex.travel.android.db.ProductDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteToggler {
    /**
     * isCollect is the current state: true sends a delete request, false sends an add request with
     * entity type 1. Both go out as GET. context must be an Activity, because the handler casts
     * it.
     */
    public static void toggleFavorite(boolean isCollect, String id, final Context context, final FavoriteCallback onFavoriteListener) {
        Request_Params params = new Request_Params(true);
        if (isCollect) {
            params.put("entity_id", String.valueOf(id));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            HttpHelper.get(context, AppConfig.favoritesDeleteUrl, params, new FavoriteResponseHandler(context, onFavoriteListener, id, isCollect));
        } else {
            params.put("entity_id", String.valueOf(id));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            params.put("entity_type_id", "1");
            HttpHelper.get(context, AppConfig.favoritesAddUrl, params, new FavoriteResponseHandler(context, onFavoriteListener, id, isCollect));
        }
    }

    public interface FavoriteCallback {
        void onFavoriteChanged(boolean success, boolean favorite);
    }

    public static class FavoriteResponseHandler extends LoadingResponseHandler {

        private Context context;
        private FavoriteCallback listener;
        private String productId;
        /**
         * Starts as the state before the request and is flipped on success, so the callback
         * receives the new state.
         */
        private boolean favorited = false;

        public FavoriteResponseHandler(Context context, FavoriteCallback listener, String productId, boolean favorited) {
            super((Activity) context, true);
            this.context = context;
            this.listener = listener;
            this.productId = productId;
            this.favorited = favorited;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            // A null body skips everything, including the superclass handler. A null or
            // unsuccessful result skips the local updates and the callback but still reaches
            // super.onSuccess.
            if (content != null) {
                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(content, new TypeToken<RestResult<Object>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    ProductDao productDao = new ProductDao(context);
                    FavoriteDao favoriteDao = new FavoriteDao(context);
                    ProductsResult goods;
                    // Removal path: lowers the cached product's favor count by one when the
                    // product exists locally.
                    if (favorited) {
                        ToastUtils.showToast(context, "取消收藏成功");

                        Map<String, Object> conditionsMap = new HashMap<String, Object>();
                        // productId must be numeric, because Long.parseLong throws
                        // NumberFormatException otherwise.
                        conditionsMap.put("id", Long.parseLong(productId));
                        List<ProductsResult> goodsList = productDao.findByColumns(conditionsMap);
                        if (goodsList != null && goodsList.size() > 0) {
                            goods = goodsList.get(0);
                            goods.setFavor_count(goods.getFavor_count() - 1);
                            productDao.update(goods);
                        }

                        // Deletes the favorite row matched on the same id, even when no product
                        // row was found.
                        favoriteDao.deleteByColumns(conditionsMap);

                        favorited = false;
                    } else {
                        ToastUtils.showToast(context, "收藏成功");

                        Map<String, Object> conditionsMap = new HashMap<String, Object>();
                        conditionsMap.put("id", Long.parseLong(productId));
                        List<ProductsResult> goodsList = productDao.findByColumns(conditionsMap);

                        // Add path: a favorite row is saved only when the product is already
                        // cached locally, because FavoritesVo embeds the product object. Otherwise
                        // only the server and the callback see the change. Example: a favor count
                        // of 4 becomes 5, and a type-1 favorite row referencing the product id is
                        // saved.
                        goods = null;
                        if (goodsList != null && goodsList.size() > 0) {
                            goods = goodsList.get(0);
                            goods.setFavor_count(goods.getFavor_count() + 1);
                            productDao.update(goods);
                        }

                        if (goods != null) {

                            FavoritesVo favsVo = new FavoritesVo();
                            favsVo.setDescription("");
                            favsVo.setObject(goods);
                            favsVo.setObject_id(goods.getId());
                            favsVo.setType_id(1);
                            favoriteDao.save(favsVo);
                        }

                        favorited = true;
                    }
                    // success is always true here. Failed requests never reach the listener,
                    // because onFailure only defers to the superclass.
                    listener.onFavoriteChanged(true, favorited);
                }
                super.onSuccess(statusCode, content);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }
}
