/*
 * Holds one product's data: identity and prices, coin limits, images and tags, merchant contact
 * and location, travel and description texts, counters and per-user flags, plus the product's SKUs
 * and departure options. Apart from plain accessors, the one piece of logic is getSkuByGroup,
 * which reads the skus list and groups its entries by each SKU's group_id into an Android
 * SparseArray. The grouping is rebuilt on each call and never stored, so it adds nothing to the
 * serialized form and always reflects the skus list at the moment of the call.
 */
package com.zenmemex.travel.android.vo.product;

import android.util.SparseArray;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductGetResult implements Serializable {

    private static final long serialVersionUID = 6232772274256460710L;
    private long id;
    private String product_no;// 商品号
    private String product_name;// 商品名称
    private String base_type;// 商品类型
    /**
     * Prices are BigDecimal to keep exact decimal amounts; they stay null until set, so arithmetic
     * on them needs a null check.
     */
    private BigDecimal market_price;// 市场价
    private BigDecimal sale_price;// 销售价
    private BigDecimal child_price;
    /**
     * Coin limits are primitive ints and read as 0 when never set.
     */
    private int vip_coin_limit;
    private int mem_coin_limit;
    private String logo_rsurl;// logo图
    private String banner_rsurl;// 图片栏
    private String tags;// 产品标签tag
    private String merchant_city;//所在城市名称
    private String scene;// 场景
    private int sales_occasion_id;
    // 商家信息
    private long merchant_id;// 商家ID
    private String merchant_name;// 商家名称
    private String merchant_address;// 商家地址
    private String merchant_mobile;// 商家联系电话
    private String product_feature;// 产品特点
    /**
     * Coordinates are kept as text, so turning them into numbers is left to the caller, who must
     * cope with null or malformed values.
     */
    private String longitude; //商家 经度
    private String latitude; //商家 纬度
    // 旅游信息
    private String cost_explain;// 费用说明
    private String buy_know;// 购买须知
    private String traffic_info;// 交通信息
    // 产品说明
    private String product_desc;// 产品说明
    private String warm_prompt;// 温馨提示
    // 其他数据
    private int is_test;
    private int praise_count;// 点赞数
    private int sale_count;// 销售数量
    private int favor_count;// 被收藏数量
    private int view_count;// 浏览数量
    private int is_viewed;// 是否已浏览过
    private int is_favored;// 是否已收藏过
    /**
     * Source list for getSkuByGroup; it may be null or empty, in which case the grouping comes
     * back empty.
     */
    private List<ProductSku> skus;
    /**
     * Product-level departure options, a separate list from the departs held on each ProductSku.
     */
    private List<ProductDepart> departs;

    //根据groupid实现sku分组
    public SparseArray<List<ProductSku>> getSkuByGroup(){
        // A fresh map on each call; SparseArray keeps the group keys in ascending order, and each
        // value lists that group's SKUs in their original order.
        SparseArray<List<ProductSku>> treeMap = new SparseArray<List<ProductSku>>();
        // A null or empty skus list skips the loop, so the method returns an empty SparseArray,
        // never null.
        if(skus!=null && skus.size()!=0){
            for(ProductSku s : skus){
                // The cast keeps only the low 32 bits of the long group_id: 5 stays 5, but
                // 4294967297 becomes 1 and would share a group with id 1.
                int key = (int)s.getGroup_id();
                // Looks up the list already built for this key; the first SKU of a group gets null
                // here, so a new list is made for it.
                List<ProductSku> value = treeMap.get(key);
                if(value==null){
                    value = new ArrayList<ProductSku>();
                }
                value.add(s);
                // append puts the list back under its key. For a key not above the largest key so
                // far, SparseArray falls back to put, which replaces the entry with the same list,
                // so re-storing on every pass is harmless and keys stay sorted. Example: group ids
                // 3, 1, 3 give key 1 holding the second SKU and key 3 holding the first and third.
                treeMap.append(key, value);
            }
        }

        // The returned lists are new, but the ProductSku objects in them are the same ones held in
        // skus, so editing a SKU through the result changes it here too.
        return treeMap;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public int getSales_occasion_id() {
        return sales_occasion_id;
    }

    public void setSales_occasion_id(int sales_occasion_id) {
        this.sales_occasion_id = sales_occasion_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public void setMarket_price(BigDecimal market_price) {
        this.market_price = market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public BigDecimal getChild_price() {
        return child_price;
    }

    public void setChild_price(BigDecimal child_price) {
        this.child_price = child_price;
    }

    public int getVip_coin_limit() {
        return vip_coin_limit;
    }

    public void setVip_coin_limit(int vip_coin_limit) {
        this.vip_coin_limit = vip_coin_limit;
    }

    public int getMem_coin_limit() {
        return mem_coin_limit;
    }

    public void setMem_coin_limit(int mem_coin_limit) {
        this.mem_coin_limit = mem_coin_limit;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public void setLogo_rsurl(String logo_rsurl) {
        this.logo_rsurl = logo_rsurl;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public void setBanner_rsurl(String banner_rsurl) {
        this.banner_rsurl = banner_rsurl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(long merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getMerchant_address() {
        return merchant_address;
    }

    public void setMerchant_address(String merchant_address) {
        this.merchant_address = merchant_address;
    }

    public String getMerchant_mobile() {
        return merchant_mobile;
    }

    public void setMerchant_mobile(String merchant_mobile) {
        this.merchant_mobile = merchant_mobile;
    }

    public String getProduct_feature() {
        return product_feature;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setProduct_feature(String product_feature) {
        this.product_feature = product_feature;
    }

    public String getCost_explain() {
        return cost_explain;
    }

    public void setCost_explain(String cost_explain) {
        this.cost_explain = cost_explain;
    }

    public String getBuy_know() {
        return buy_know;
    }

    public void setBuy_know(String buy_know) {
        this.buy_know = buy_know;
    }

    public String getTraffic_info() {
        return traffic_info;
    }

    public void setTraffic_info(String traffic_info) {
        this.traffic_info = traffic_info;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getWarm_prompt() {
        return warm_prompt;
    }

    public void setWarm_prompt(String warm_prompt) {
        this.warm_prompt = warm_prompt;
    }

    public int getIs_test() {
        return is_test;
    }

    public void setIs_test(int is_test) {
        this.is_test = is_test;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getSale_count() {
        return sale_count;
    }

    public void setSale_count(int sale_count) {
        this.sale_count = sale_count;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getIs_viewed() {
        return is_viewed;
    }

    public void setIs_viewed(int is_viewed) {
        this.is_viewed = is_viewed;
    }

    public int getIs_favored() {
        return is_favored;
    }

    public void setIs_favored(int is_favored) {
        this.is_favored = is_favored;
    }

    public List<ProductSku> getSkus() {
        return skus;
    }

    public void setSkus(List<ProductSku> skus) {
        this.skus = skus;
    }

    public List<ProductDepart> getDeparts() {
        return departs;
    }

    public void setDeparts(List<ProductDepart> departs) {
        this.departs = departs;
    }
}
