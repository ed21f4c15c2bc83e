/*
 * Holds the full description of one sellable product variant as a plain serializable value object:
 * identifiers, merchant contact data, validity rules, route and room attributes, and the day
 * entries in travels. Every instance field has a matching getter and setter with no validation, so
 * the object carries only what a caller or a deserializer puts in. The one accessor with logic is
 * getContinuous_day_num, which reports an unset count as one. Primitive fields read as 0 or 0.0
 * until set, while the Integer, String, Date and List fields read as null.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SkuDetail implements Serializable {

	/**
	 * Fixed stream identifier: keeping this value lets instances written earlier still deserialize
	 * after compatible field changes, while changing it makes old serialized data fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 747991613921054637L;

	/**
	 * The id and sku_id fields are separate longs that both default to 0; nothing in this class
	 * derives one from the other.
	 */
	private long id;							// 商品ID
	private long sku_id;						// SKU ID
	private long merchant_id;					// 商户ID
	private String merchant_name;			    // 商户名称
	private String merchant_coords;							 // 商家坐标
	private String merchant_address;						 // 商家地址
	private String merchant_mobile;							 // 商家电话

	private String goods_name;					// 商品名称
	/**
	 * is_screening, is_need_assign and the other int flags below default to 0 when the source
	 * never sets them, so 0 cannot be told apart from an absent value.
	 */
	private int is_screening;					// 出发日可否预定（临期限制）
	private int is_need_assign;                 //是否需要确定
	private String unusable_date;             //不可用时间
	private int can_live_peoples;
	private String child_define;                 //儿童定义
	/**
	 * The two Date fields give a fixed validity window, while the Integer day counts below
	 * describe validity relative to issue or purchase; any of them may be null, since this class
	 * fills in none.
	 */
	private Date use_start_date;				// 商品有效期始
	private Date use_end_date;					// 商品有效期末
	/**
	 * Boxed Integer so that null can mean unset; unboxing a null value into an int in calling code
	 * throws NullPointerException.
	 */
	private Integer use_start_days;				// 商品发行日后用户领取,n日后可用
	private Integer use_end_days;				// 商品发行日后用户领取,n日后不可用
	private Integer sold_valid_days;            // 按购买日，设置有效天数
	private Integer is_need_take_address;       // 领券后是否需要录入地址

	private String base_type;					// 消费模式
	private String take_address;				// 领券地址
	private String take_notice;					// 领券须知

	private String detail_desc;					// 商品详情
	private int usable_adult_count;     		// 可用成人数量
	private int usable_child_count;     		// 可用儿童人数

	private int route_type; 		   			// 线路类型
	private int travel_way; 		   			// 出行方式
	private int traffic_go;					    // 去程交通
	private int traffic_back;				    // 返程交通
	private String traffic_name;			    //去程名称
	private String destination_name;		   //目的地名称

	private int people_num_each_room;  		//几人一房
	private int travel_type;  		           // 出行类型
	private String recommend_travel;  		     // 适合人群


	private String bed_type;                // 床型
	private String with_meal;               // 是否有早餐
	private String net_type;                // 网络情况
	private String pay_mode;                // 支持支付方式
	private int floor;                // 楼层
	/**
	 * area and bed_width are float, so a decimal input such as 1.8 is held as the nearest binary
	 * value and may print with extra digits.
	 */
	private float area;               // 面积
	private float bed_width;                 // 床宽
	private int can_extra_bed;               // 是否可以加床
	private String bathroom;               // 卫浴间
	/**
	 * Boxed like use_start_days, so null and 0 stay distinct here.
	 */
	private Integer bs_product_count;        // 本地票时，目前可购买的本地票数量

	/**
	 * Serializing this object also writes this list and each Travel in it, so the list
	 * implementation set here must itself be serializable or writing fails with
	 * NotSerializableException.
	 */
	private List<Travel> travels;
	/**
	 * The raw field may stay 0; only the getter below substitutes 1, and Java serialization writes
	 * the raw field, not the getter's result.
	 */
	private int continuous_day_num; 		//几连住

	public Integer getIs_need_take_address() {
		return is_need_take_address;
	}

	public void setIs_need_take_address(Integer is_need_take_address) {
		this.is_need_take_address = is_need_take_address;
	}

	public Integer getBs_product_count() {
		return bs_product_count;
	}

	public void setBs_product_count(Integer bs_product_count) {
		this.bs_product_count = bs_product_count;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getSku_id() {
		return sku_id;
	}
	public void setSku_id(long sku_id) {
		this.sku_id = sku_id;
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

	public String getMerchant_coords() {
		return merchant_coords;
	}

	public void setMerchant_coords(String merchant_coords) {
		this.merchant_coords = merchant_coords;
	}

	/**
	 * Declared among the accessors but still an ordinary instance field, included in serialized
	 * state like the fields above.
	 */
	private String merchant_office_time;							//营业时间

	public String getMerchant_office_time() {
		return merchant_office_time;
	}

	public void setMerchant_office_time(String merchant_office_time) {
		this.merchant_office_time = merchant_office_time;
	}

	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getBase_type() {
		return base_type;
	}
	public void setBase_type(String base_type) {
		this.base_type = base_type;
	}
	public String getDetail_desc() {
		return detail_desc;
	}
	public void setDetail_desc(String detail_desc) {
		this.detail_desc = detail_desc;
	}
	public String getTake_address() {
		return take_address;
	}
	public void setTake_address(String take_address) {
		this.take_address = take_address;
	}
	public String getTake_notice() {
		return take_notice;
	}
	public void setTake_notice(String take_notice) {
		this.take_notice = take_notice;
	}
	public int getIs_screening() {
		return is_screening;
	}
	public void setIs_screening(int is_screening) {
		this.is_screening = is_screening;
	}
	public Date getUse_start_date() {
		return use_start_date;
	}
	public void setUse_start_date(Date use_start_date) {
		this.use_start_date = use_start_date;
	}
	public Date getUse_end_date() {
		return use_end_date;
	}
	public void setUse_end_date(Date use_end_date) {
		this.use_end_date = use_end_date;
	}
	public Integer getUse_start_days() {
		return use_start_days;
	}
	public void setUse_start_days(Integer use_start_days) {
		this.use_start_days = use_start_days;
	}
	public Integer getUse_end_days() {
		return use_end_days;
	}
	public void setUse_end_days(Integer use_end_days) {
		this.use_end_days = use_end_days;
	}
	public int getIs_need_assign() {
		return is_need_assign;
	}
	public void setIs_need_assign(int is_need_assign) {
		this.is_need_assign = is_need_assign;
	}
	public Integer getSold_valid_days() {
		return sold_valid_days;
	}
	public void setSold_valid_days(Integer sold_valid_days) {
		this.sold_valid_days = sold_valid_days;
	}
	public String getUnusable_date() {
		return unusable_date;
	}
	public void setUnusable_date(String unusable_date) {
		this.unusable_date = unusable_date;
	}

	public int getUsable_adult_count() {
		return usable_adult_count;
	}
	public void setUsable_adult_count(int usable_adult_count) {
		this.usable_adult_count = usable_adult_count;
	}
	public int getUsable_child_count() {
		return usable_child_count;
	}
	public void setUsable_child_count(int usable_child_count) {
		this.usable_child_count = usable_child_count;
	}
	public int getRoute_type() {
		return route_type;
	}
	public void setRoute_type(int route_type) {
		this.route_type = route_type;
	}

	public int getTravel_way() {
		return travel_way;
	}
	public void setTravel_way(int travel_way) {
		this.travel_way = travel_way;
	}

	public int getTraffic_go() {
		return traffic_go;
	}
	public void setTraffic_go(int traffic_go) {
		this.traffic_go = traffic_go;
	}
	public int getTraffic_back() {
		return traffic_back;
	}
	public void setTraffic_back(int traffic_back) {
		this.traffic_back = traffic_back;
	}
	public String getTraffic_name() {
		return traffic_name;
	}
	public void setTraffic_name(String traffic_name) {
		this.traffic_name = traffic_name;
	}
	public String getDestination_name() {
		return destination_name;
	}
	public void setDestination_name(String destination_name) {
		this.destination_name = destination_name;
	}

	public int getPeople_num_each_room() {
		return people_num_each_room;
	}
	public void setPeople_num_each_room(int people_num_each_room) {
		this.people_num_each_room = people_num_each_room;
	}
	public int getTravel_type() {
		return travel_type;
	}
	public void setTravel_type(int travel_type) {
		this.travel_type = travel_type;
	}
	public String getRecommend_travel() {
		return recommend_travel;
	}
	public void setRecommend_travel(String recommend_travel) {
		this.recommend_travel = recommend_travel;
	}
	public String getChild_define() {
		return child_define;
	}
	public void setChild_define(String child_define) {
		this.child_define = child_define;
	}
	public int getCan_live_peoples() {
		return can_live_peoples;
	}
	public void setCan_live_peoples(int can_live_peoples) {
		this.can_live_peoples = can_live_peoples;
	}
	public String getBed_type() {
		return bed_type;
	}
	public void setBed_type(String bed_type) {
		this.bed_type = bed_type;
	}
	public String getWith_meal() {
		return with_meal;
	}
	public void setWith_meal(String with_meal) {
		this.with_meal = with_meal;
	}
	public String getNet_type() {
		return net_type;
	}
	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}
	public String getPay_mode() {
		return pay_mode;
	}
	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}
	public int getFloor() {
		return floor;
	}
	public void setFloor(int floor) {
		this.floor = floor;
	}
	public float getArea() {
		return area;
	}
	public void setArea(float area) {
		this.area = area;
	}
	public float getBed_width() {
		return bed_width;
	}
	public void setBed_width(float bed_width) {
		this.bed_width = bed_width;
	}
	public int getCan_extra_bed() {
		return can_extra_bed;
	}
	public void setCan_extra_bed(int can_extra_bed) {
		this.can_extra_bed = can_extra_bed;
	}
	public String getBathroom() {
		return bathroom;
	}
	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}

	// an unset value counts as one day
	public int getContinuous_day_num() {
		// Worked values: the field at its default 0 reads back as 1, a stored 3 reads back as 3,
		// and a negative value such as -2 is returned unchanged, since only exactly 0 is replaced.
		return continuous_day_num == 0 ? 1 : continuous_day_num;
	}

	public void setContinuous_day_num(int continuous_day_num) {
		this.continuous_day_num = continuous_day_num;
	}

	/**
	 * Returns the same list object that was passed to setTravels, not a copy, so a caller that
	 * modifies it changes this object's state; null until set.
	 */
	public List<Travel> getTravels() {
		return travels;
	}

	public void setTravels(List<Travel> travels) {
		this.travels = travels;
	}
}
