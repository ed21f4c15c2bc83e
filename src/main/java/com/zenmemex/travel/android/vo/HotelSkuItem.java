/*
 * Wraps one ProductSku together with a selected flag, for use in a choice list.
 */
package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.vo.product.ProductSku;

import java.io.Serializable;

/**
 * 酒店&度假村 规格选择
 *
 */
public class HotelSkuItem implements Serializable{

    private boolean isSelect;//是否选中
    private ProductSku productSku;

    /**
     * Only the sku is taken and the selected flag starts false, so the caller marks the chosen
     * item with setSelect(true).
     */
    public HotelSkuItem(ProductSku productSku) {
        this.productSku = productSku;
    }

    public ProductSku getProductSku() {
        return productSku;
    }

    public void setProductSku(ProductSku productSku) {
        this.productSku = productSku;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
