/*
 * Holds the quote for one order: four BigDecimal prices, cost lines of the OrderGetResult type,
 * and Promotion entries, each of which may carry its own Coupon list. A screen can branch on each
 * promotion's type to offer coupons or coins. All nested types are Serializable, so the whole
 * quote can be passed on as one object.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The quote of an order (emall.order.price): prices, cost lines and the promotions on offer.
 */
public class OrderPriceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keeps amounts exact: 0.1 plus 0.2 gives 0.3, not the 0.30000000000000004 a double
     * gives.
     */
    private BigDecimal total_price;
    private BigDecimal pay_price;
    private BigDecimal sale_price;
    private BigDecimal market_price;
    /**
     * Reuses OrderGetResult.CostDetail, so any change to that type changes this quote as well.
     */
    private List<OrderGetResult.CostDetail> details;
    private List<Promotion> promotions;

    public BigDecimal getTotal_price() {
        return total_price;
    }

    public BigDecimal getPay_price() {
        return pay_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public List<OrderGetResult.CostDetail> getDetails() {
        return details;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * A promotion rule: type 1 offers coupons, type 2 coins (at most coin_limit of the member's
     * usable_coin), any other type applies when match is set.
     */
    public static class Promotion implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id;
        /**
         * This is a plain int, so a missing type reads as 0 and falls under the case for any other
         * type.
         */
        private int type;
        private boolean match;
        /**
         * For example, with coin_limit 50 and usable_coin 30, at most min(50, 30) = 30 coins can
         * be spent.
         */
        private int coin_limit;
        private int usable_coin;
        /**
         * The coupons offered when type is 1; null when the reply leaves them out.
         */
        private List<Coupon> coupons;

        public Long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public boolean isMatch() {
            return match;
        }

        public int getCoin_limit() {
            return coin_limit;
        }

        public int getUsable_coin() {
            return usable_coin;
        }

        public List<Coupon> getCoupons() {
            return coupons;
        }
    }

    /**
     * A member coupon usable with a coupon promotion.
     */
    public static class Coupon implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A primitive id that reads 0 when missing, unlike the boxed id of Promotion.
         */
        private long id;
        private BigDecimal amount;
        private String description;
        /**
         * The coupon's validity window as parsed Dates; null when the reply leaves them out.
         */
        private Date start_time;
        private Date end_time;

        public long getId() {
            return id;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public String getDescription() {
            return description;
        }

        public Date getStart_time() {
            return start_time;
        }

        public Date getEnd_time() {
            return end_time;
        }
    }
}
