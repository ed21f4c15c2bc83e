/*
 * Holds one product both as the app receives it and as ORMLite stores it in the products_result
 * table. Fields marked @DatabaseField become columns. id is the primary key, and the caller must
 * supply it because it is not generated. distance and first_salable_date carry no annotation, so
 * they live only in memory and in Java serialization, and they come back unset when a row is read
 * from the table. Getters and setters just copy values, except the product name getter, which
 * turns null into an empty string.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * SitemesReslt 数据对像
 */
@DatabaseTable(tableName="products_result")
public class ProductsResult implements Serializable {

	/**
	 * Fixed serialization version that Java compares when reading an instance back; changing it
	 * makes previously serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column name of the id field, for ORMLite queries such as where().eq(PRODUCT_ID, value); it
	 * must stay equal to the field name because ORMLite takes the column name from the field when
	 * no columnName is given.
	 */
	public static final String PRODUCT_ID = "id";

	/**
	 * 商品离你距离
	 */
	private String distance;
	
	/**
	 * 活动首次购买时间
	 */
	private Date first_salable_date;
	
	/**
	 * 品小标题 产品副标题
	 */
	@DatabaseField
	private String product_sub_name;

	/** 产品id */
	@DatabaseField(id = true)
	private long id;

	/** 产品编号 */
	@DatabaseField
	private String product_no;

	/** 产品名称 */
	@DatabaseField
	private String product_name;

	/** Base型 $lable=活动类型,$list=ProductBaseTypesEnum */
	@DatabaseField
	private String base_type;

	/** 市场价 */
	@DatabaseField
	private BigDecimal market_price;

	/** 销售价 */
	@DatabaseField
	private BigDecimal sale_price;

	/** 正常永币购买限制，表示使用永币购买该产品必须达到的积分限制 */
	@DatabaseField
	private int mem_coin_limit;

	/**
	 * VIP永币购买限制，表示VIP用户使用永币购买该产品必须达到的积分限制，VIP永币限制可以低于正常购买永币限制，VIP高折扣
	 */
	@DatabaseField
	private int vip_coin_limit;

	/** 二维图片索引（产品采用多个图片机制） */
	@DatabaseField
	private String logo_rsurl;

	/** 多张宣传图 */
	@DatabaseField
	private String banner_rsurl;

	/** 经度 */
	@DatabaseField
	private String longitude;

	/** 纬度 */
	@DatabaseField
	private String latitude;

	/** 商家ID */
	@DatabaseField
	private long merchant_id;

	/** 商家名称 */
	@DatabaseField
	private String merchant_name;

	/** 商家地址 */
	@DatabaseField
	private String merchant_address;

	/** 商家电话 */
	@DatabaseField
	private String merchant_mobile;

	/** 商品所在城市 */
	@DatabaseField
	private String merchant_city;

	/**
	 * 产品标签
	 */
	@DatabaseField
	private String tags;

	/** 点赞数（详情页的赞（点赞）操作） */
	@DatabaseField
	private int praise_count;

	/** 成交数(付款成功的数量) */
	@DatabaseField
	private int sale_count;

	/** 收藏数（详情页面操作） */
	@DatabaseField
	private int favor_count;

	/** 查看数（详情页访问次数） */
	@DatabaseField
	private int view_count;

	/** 是否查看 */
	@DatabaseField
	private int is_viewed;

	/** 是否收藏过该商品 表示该用户是否收藏过该商品(1=是;-1=否) */
	@DatabaseField
	private int is_favored;

	/**
	 * 详情页url
	 */
	@DatabaseField
	private String target_url;
	
	/**
	 * Returns the distance as an unparsed string; because the field is not a column, a product
	 * loaded from the table returns null here until setDistance is called again.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	

	public Date getFirst_salable_date() {
		return first_salable_date;
	}

	public void setFirst_salable_date(Date first_salable_date) {
		this.first_salable_date = first_salable_date;
	}

	public String getProduct_sub_name() {
		return product_sub_name;
	}

	public void setProduct_sub_name(String product_sub_name) {
		this.product_sub_name = product_sub_name;
	}
	
	/**
	 * Primary key of the table: ORMLite uses this value to find, update or delete the row, so two
	 * products with the same id map to the same row.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProduct_no() {
		return product_no;
	}

	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}

	/**
	 * Returns an empty string instead of null, so callers can display or concatenate the name
	 * without a null check; the field itself stays null.
	 */
	public String getProduct_name() {
		return product_name == null ? "" : product_name;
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

	/**
	 * Prices are BigDecimal, so they keep exact decimal values; a missing price comes back as
	 * null, not zero.
	 */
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

	/**
	 * Primitive int, so a limit that was never set reads as 0 rather than null.
	 */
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

	/**
	 * Coordinates are kept as strings and returned unparsed; callers must convert them before
	 * doing any distance arithmetic.
	 */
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

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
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

	/**
	 * Returned as stored, with no mapping to a boolean; an unset value reads as 0, which is
	 * neither of the two documented codes.
	 */
	public int getIs_favored() {
		return is_favored;
	}

	public void setIs_favored(int is_favored) {
		this.is_favored = is_favored;
	}

	public String getTarget_url() {
		return target_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}

	/**
	 * @return the merchant_city
	 */
	public String getMerchant_city() {
		// Placed apart from the other merchant accessors but backed by the persisted merchant_city
		// column just like them.
		return merchant_city;
	}

	/**
	 * @param merchant_city the merchant_city to set
	 */
	public void setMerchant_city(String merchant_city) {
		this.merchant_city = merchant_city;
	}
}
