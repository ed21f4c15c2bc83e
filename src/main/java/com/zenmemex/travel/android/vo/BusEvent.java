/*
 * Groups the event payloads as static nested classes of one holder, so each event type can be
 * posted and subscribed to on its own by class. Each payload is a mutable bean: the sender creates
 * it, fills it through setters and posts it, and receivers read the getters. Nothing is validated
 * or copied on the way.
 */
package com.zenmemex.travel.android.vo;

/**
 * Events posted on the app's event bus.
 */
public class BusEvent {

    /**
     * A product was added to or removed from the favorites.
     */
    public static class FavorEvent {
        /**
         * The product whose favorite state changed; receivers can compare it with the product they
         * show.
         */
        private long productId;
        /**
         * true for an add, false for a removal.
         */
        private boolean add;
        /**
         * The favorite count after the change as the sender set it, so receivers can show it
         * without asking again.
         */
        private int favorCount;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public boolean isAdd() {
            return add;
        }

        public void setAdd(boolean add) {
            this.add = add;
        }

        public int getFavorCount() {
            return favorCount;
        }

        public void setFavorCount(int favorCount) {
            this.favorCount = favorCount;
        }
    }

    /**
     * Result of a payment; isSuccess is 1 for a paid trade.
     */
    public static class PayEvent {
        private long tradeId;
        /**
         * An int flag rather than a boolean: any value other than 1, including the default 0,
         * means the trade is not paid.
         */
        private int isSuccess;
        private String msg;

        public long getTradeId() {
            return tradeId;
        }

        public void setTradeId(long tradeId) {
            this.tradeId = tradeId;
        }

        public int getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(int isSuccess) {
            this.isSuccess = isSuccess;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * The state of a trade changed, for example it was paid or cancelled.
     */
    public static class TradeStateChangeEvent {
        private long tradeId;
        /**
         * Boxed, so a receiver can tell an unset state (null) from state 0. The setter takes an
         * int, so once it is set it can never be null again.
         */
        private Integer state;
        private String stateLabel;

        public long getTradeId() {
            return tradeId;
        }

        public void setTradeId(long tradeId) {
            this.tradeId = tradeId;
        }

        public Integer getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getStateLabel() {
            return stateLabel;
        }

        public void setStateLabel(String stateLabel) {
            this.stateLabel = stateLabel;
        }
    }

    /**
     * A city was picked for the scenic spot lists.
     */
    public static class SecnicEvent {
        /**
         * Only the city's name is carried, with no code or id, so receivers match on the name.
         */
        private String cityName;

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }

    /**
     * The CCB payment page returned; param is its return parameter text.
     */
    public static class CcbPayReturnEvent {
        /**
         * Kept as raw text; nothing here parses it.
         */
        private String param;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}
