/*
 * Models one entry of a user's history: a type id and an entity id, a link, the entry's own id, a
 * description, and a nested HistoryResult holding the full product record. HistoryResult is an
 * inner bean of product, merchant, pricing and counter fields. Three of its text getters turn null
 * into an empty string, while every other getter returns the stored value as is. Neither class
 * computes anything, so the values set by a caller or a deserializer are what later readers see.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 用户旅历史
 *
 */
public class HistoryVo extends BaseVo implements java.io.Serializable {

    /**
     * Holds the name of the id field as a string constant.
     */
    public static final String ID = "id";
    private static final long serialVersionUID = -696243243515059877L;
    /**
     * Both ids are primitive ints, so an unset value reads as 0 rather than null and cannot be
     * told apart from a real 0.
     */
    private int entityTypeId;
    private int entityId;
    private String link;
    private int id;
    private String description;
    /**
     * entity is null until set. Java serialization writes it along with this object, so
     * HistoryResult must stay Serializable.
     */
    private HistoryResult entity;

    public HistoryResult getEntity() {
        return entity;
    }

    public void setEntity(HistoryResult entity) {
        this.entity = entity;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(int entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * As a non-static inner class, each HistoryResult holds a hidden reference to an enclosing
     * HistoryVo. Creating one therefore needs an outer instance (outer.new HistoryResult()), and
     * Java serialization of a HistoryResult also writes that outer HistoryVo.
     */
    public class HistoryResult extends BaseVo implements Serializable {
        private static final long serialVersionUID = 701863409199944085L;
        private String banner_rsurl;
        private String base_type;
        private String buyKnow;
        private String costExplain;
        /**
         * Timestamps are boxed Long and stay null when missing, while the user ids beside them are
         * int and default to 0.
         */
        private Long createTime;
        private int createUserId;
        private int id;
        /**
         * isHide and isTest are int flags, not booleans, and nothing here limits them to 0 or 1.
         */
        private int isHide;
        private int isTest;
        private Long lastUpdateTime;
        private int lastUpdateUserId;
        private String logo_rsurl;
        /**
         * The two coin limits are kept as plain ints with no range check.
         */
        private int mem_coin_limit;
        private int vip_coin_limit;
        public int getMem_coin_limit() {
            return mem_coin_limit;
        }

        public void setMem_coin_limit(int mem_coin_limit) {
            this.mem_coin_limit = mem_coin_limit;
        }

        public int getVip_coin_limit() {
            return vip_coin_limit;
        }

        public void setVip_coin_limit(int vip_coin_limit) {
            this.vip_coin_limit = vip_coin_limit;
        }

        /**
         * merchantId here and merchant_id further down are two independent fields with their own
         * accessors, so setting one leaves the other unchanged.
         */
        private int merchantId;
        private String merchant_name;
        private String productDesc;
        private String productFeature;
        private String product_name;
        private String product_no;
        /**
         * scopeId and scopeName are stored independently, and nothing here keeps the id and the
         * name matching.
         */
        private int scopeId;
        private String scopeName;
        /**
         * showTags and the later tags field are separate strings that nothing links.
         */
        private String showTags;
        /**
         * state is a bare int with no range enforced here.
         */
        private int state;

        public String getBanner_rsurl() {
            return banner_rsurl;
        }
        public void setBanner_rsurl(String banner_rsurl) {
            this.banner_rsurl = banner_rsurl;
        }
        /**
         * Returns "" instead of null, so callers may call string methods on the result directly.
         * getMerchant_name and getProduct_name follow the same rule; the other getters do not.
         */
        public String getBase_type() {
            return base_type == null ? "" : base_type;
        }
        /**
         * The setter stores null as given, and only the getter converts it, so the field itself
         * can still be null.
         */
        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }
        public String getBuyKnow() {
            return buyKnow;
        }
        public void setBuyKnow(String buyKnow) {
            this.buyKnow = buyKnow;
        }
        public String getCostExplain() {
            return costExplain;
        }
        public void setCostExplain(String costExplain) {
            this.costExplain = costExplain;
        }
        public Long getCreateTime() {
            return createTime;
        }
        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }
        public int getCreateUserId() {
            return createUserId;
        }
        public void setCreateUserId(int createUserId) {
            this.createUserId = createUserId;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public int getIsHide() {
            return isHide;
        }
        public void setIsHide(int isHide) {
            this.isHide = isHide;
        }
        public int getIsTest() {
            return isTest;
        }
        public void setIsTest(int isTest) {
            this.isTest = isTest;
        }
        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }
        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
        public int getLastUpdateUserId() {
            return lastUpdateUserId;
        }
        public void setLastUpdateUserId(int lastUpdateUserId) {
            this.lastUpdateUserId = lastUpdateUserId;
        }
        public String getLogo_rsurl() {
            return logo_rsurl;
        }
        public void setLogo_rsurl(String logo_rsurl) {
            this.logo_rsurl = logo_rsurl;
        }
        public int getMerchantId() {
            return merchantId;
        }
        public void setMerchantId(int merchantId) {
            this.merchantId = merchantId;
        }
        /**
         * Null becomes "" here, so a missing merchant name reads as blank text rather than causing
         * a null failure.
         */
        public String getMerchant_name() {
            return merchant_name == null ? "" : merchant_name;
        }
        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }
        public String getProductDesc() {
            return productDesc;
        }
        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }
        public String getProductFeature() {
            return productFeature;
        }
        public void setProductFeature(String productFeature) {
            this.productFeature = productFeature;
        }
        /**
         * Same null-to-empty rule as getBase_type, so an empty product name cannot be told apart
         * from a missing one.
         */
        public String getProduct_name() {
            return product_name == null ? "" : product_name;
        }
        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }
        public String getProduct_no() {
            return product_no;
        }
        public void setProduct_no(String product_no) {
            this.product_no = product_no;
        }
        public int getScopeId() {
            return scopeId;
        }
        public void setScopeId(int scopeId) {
            this.scopeId = scopeId;
        }
        public String getScopeName() {
            return scopeName;
        }
        public void setScopeName(String scopeName) {
            this.scopeName = scopeName;
        }
        public String getShowTags() {
            return showTags;
        }
        public void setShowTags(String showTags) {
            this.showTags = showTags;
        }
        public int getState() {
            return state;
        }
        public void setState(int state) {
            this.state = state;
        }
        private String warmPrompt;

        public String getWarmPrompt() {
            return warmPrompt;
        }

        public void setWarmPrompt(String warmPrompt) {
            this.warmPrompt = warmPrompt;
        }

        /**
         * The counters favor_count, praise_count, sale_count and view_count are all ints that read
         * 0 when unset.
         */
        private int favor_count;
        public int getFavor_count() {
            return favor_count;
        }
        public void setFavor_count(int favor_count) {
            this.favor_count = favor_count;
        }
        /**
         * Coordinates are kept as one string, and no parsing or format check happens here.
         */
        private String merchant_coords;
        public String getMerchant_coords() {
            return merchant_coords;
        }
        public void setMerchant_coords(String merchant_coords) {
            this.merchant_coords = merchant_coords;
        }
        private String merchant_address;
        public String getMerchant_address() {
            return merchant_address;
        }
        public void setMerchant_address(String merchant_address) {
            this.merchant_address = merchant_address;
        }
        /**
         * BigDecimal keeps the sale price as an exact decimal, and unlike the int counters it may
         * be null.
         */
        private BigDecimal sale_price;

        public BigDecimal getSale_price() {
            return sale_price;
        }
        public void setSale_price(BigDecimal sale_price) {
            this.sale_price = sale_price;
        }
        /**
         * This is distinct from merchantId above, which has its own accessors.
         */
        private int merchant_id;

        public int getMerchant_id() {
            return merchant_id;
        }
        public void setMerchant_id(int merchant_id) {
            this.merchant_id = merchant_id;
        }
        private int praise_count;
        public int getPraise_count() {
            return praise_count;
        }
        public void setPraise_count(int praise_count) {
            this.praise_count = praise_count;
        }
        private int sale_count;
        public int getSale_count() {
            return sale_count;
        }
        public void setSale_count(int sale_count) {
            this.sale_count = sale_count;
        }
        private String tags;
        public String getTags() {
            return tags;
        }
        public void setTags(String tags) {
            this.tags = tags;
        }
        private int view_count;

        public int getView_count() {
            return view_count;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

    }
}
