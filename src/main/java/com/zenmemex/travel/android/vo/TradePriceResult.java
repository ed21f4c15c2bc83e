/*
 * Holds the quote for a cart: a double total, one PricesBean per sku with unit and line price, and
 * promotions that reuse the order-quote Promotion shape through a subclass.
 */
package com.zenmemex.travel.android.vo;

import java.util.List;

/**
 * The quote of a cart (emall.trade.price): the total, the line total of each sku and the
 * promotions on offer.
 */
public class TradePriceResult {

    /**
     * A double here, whereas the order quote uses BigDecimal for the same kind of amount.
     */
    private double total_price;
    private List<PricesBean> prices;
    private List<Promotion> promotions;

    public double getTotal_price() {
        return total_price;
    }

    public List<PricesBean> getPrices() {
        return prices;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public static class PricesBean {
        /**
         * sku_id is text here but a Long in BenefitResponse, so matching the two needs a
         * conversion.
         */
        private String sku_id;
        private double sale_price;
        private double total_price;

        public String getSku_id() {
            return sku_id;
        }

        public double getSale_price() {
            return sale_price;
        }

        public double getTotal_price() {
            return total_price;
        }
    }

    /**
     * Same shape as the promotions of an order quote.
     */
    public static class Promotion extends OrderPriceResult.Promotion {
        private static final long serialVersionUID = 1L;
    }
}
