/*
 * Holds one SKU of a product: its identity and group, the product it belongs to, sale and
 * flash-sale windows, refund, claim and reservation settings, prices and coin limits, usage caps,
 * and nested lists of messages, details, add-ons, insurances, activities, itineraries, departures
 * and target SKUs. Apart from getGroup_name, which turns a null name into an empty string, the
 * accessors only read or store a field. Setters store the given references, including lists and
 * Date objects, without copying, so the caller and this object share them. The nested
 * ProductMessage is a non-static inner class, so each message is tied to a ProductSku instance.
 */
package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;
import java.util.List;

public class ProductSku implements Serializable {

	/**
	 * Fixed stream version; keep it unchanged while SKUs serialized earlier must still load.
	 */
	private static final long serialVersionUID = 7044159402564212481L;
	private long id;
	private String sku_no; // sku编号
	private String sku_name; // sku名称
	/**
	 * ProductGetResult.getSkuByGroup groups SKUs by this id after casting it to int, so only its
	 * low 32 bits decide the group.
	 */
	private long group_id; // 分组id
	private String group_name; // 分组名称
	private String logo_rsurl; // 商品logo图

	private String base_type;// 商品类型

	private long product_id;
	private String product_no;// 商品编号
	private String product_name;// 商品名称

	/**
	 * Dates use java.util.Date, a mutable type; since the accessors hand out the same object,
	 * changing a returned Date changes this SKU.
	 */
	private Date first_salable_date; // 首次可售日期
	private int ahead_days_apply; // 出行前多少天申请生效
	/**
	 * java.sql.Time is a Date subclass meant for a time of day; nothing here relates it to a
	 * particular date.
	 */
	private Time abort_time_apply; // 截止取消申请时间
	private int max_days_apply; // 几天内不可申请退款
	/**
	 * Primitive counts read 0 when never set, so 0 cannot be told from an absent value; the
	 * Integer fields further down keep null for that.
	 */
	private int total_count; // 套票商品可使用次数
	private int quota_count; // 限制最大数量
	private int tour_days; // 旅游天数
	private Date sale_start_time; // 销售开启日期
	private Date sale_end_time; // 销售关闭日期
	private int is_test; // 是否测试账号
	private BigDecimal market_price; // 市场价
	private BigDecimal sale_price; // 销售价
	private BigDecimal child_price; // 儿童销售价
	private int vip_coin_limit; // vip抵扣金币上限
	private int mem_coin_limit; // 本地抵扣金币上限
	/**
	 * Flags such as is_test and is_seckill are ints rather than booleans; this class never
	 * interprets their values.
	 */
	private int is_seckill; // 是秒杀商品
	private Date seckill_start_time; // 秒杀开启时间
	private Date seckill_end_time; // 秒杀结束时间

	private int usable_adult_count; // 可使用成人数上限
	private int usable_child_count; // 可使用儿童数上限
	private String sku_desc; // sku说明
	/**
	 * Its accessors are named isSelect and setSelect, so JavaBeans introspection sees a property
	 * called select, not isSelect.
	 */
	private boolean isSelect; //马戏sku选中
	private String state_label;// 产品状态描述
	/**
	 * Integer rather than int, so these can be null when no value was given; unboxing a null into
	 * an int throws NullPointerException.
	 */
	private Integer is_need_claim;
	private Integer ahead_days_claim;
	private Integer ahead_days_claim_done;
	private String address;
	private String depart_city;//出发城市
	private String faq;
	private List<ProductMessage> messages;
	/**
	 * Primitive, so an unset state reads as 0; state_label is set separately and is not derived
	 * from it.
	 */
	private int state; // 静态数据产品状态

	/**
	 * Nested lists stay null until set; the getters return null rather than an empty list, so
	 * callers should iterate only after a null check.
	 */
	private List<SkuDetail> details;
	private List<SkuVirtual> virtuals;
	private List<AddItem> additems;
	/**
	 * Nests further objects of this same type, so serializing a SKU also serializes every target
	 * SKU and their own nested lists.
	 */
	private List<ProductSku> target_skus; // 只用于套票预约商品

	private int is_need_reserve;//是否需要预约
	private Date reserve_start_date; //预约门票开始日期
	private Date reserve_end_date;//预约门票结束日期
	private String reserve_explain;//预约说明
	/**
	 * Primitive boolean, so a SKU reads as not salable until this is set to true.
	 */
	private boolean salable; // 产品是否可以售卖 true：可以售卖，false：不可售卖

	private List<ProductActivity> activitys;
	private Integer is_need_take_address;
	private Integer min_order_count;
	private List<Insurance> insurances;
	private Integer reserve_target_type;
	private List<TravelItinerary> travel_itinerarys;
	/**
	 * Departure options at SKU level, separate from the product-level list in ProductGetResult;
	 * nothing here merges the two.
	 */
	private List<ProductDepart> departs;

	public List<ProductMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ProductMessage> messages) {
		this.messages = messages;
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getIs_need_claim() {
		return is_need_claim;
	}

	public void setIs_need_claim(Integer is_need_claim) {
		this.is_need_claim = is_need_claim;
	}

	public Integer getAhead_days_claim() {
		return ahead_days_claim;
	}

	public void setAhead_days_claim(Integer ahead_days_claim) {
		this.ahead_days_claim = ahead_days_claim;
	}

	/**
	 * @return the ahead_days_claim_done
	 */
	public Integer getAhead_days_claim_done() {
		return ahead_days_claim_done;
	}

	/**
	 * @param ahead_days_claim_done the ahead_days_claim_done to set
	 */
	public void setAhead_days_claim_done(Integer ahead_days_claim_done) {
		this.ahead_days_claim_done = ahead_days_claim_done;
	}

	/**
	 * @return the total_count
	 */
	public int getTotal_count() {
		return total_count;
	}

	/**
	 * @param total_count the total_count to set
	 */
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	/**
	 * @return the quota_count
	 */
	public int getQuota_count() {
		return quota_count;
	}

	/**
	 * @param quota_count the quota_count to set
	 */
	public void setQuota_count(int quota_count) {
		this.quota_count = quota_count;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Only this setter changes the selection flag; the class itself never sets it.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public List<ProductSku> getTarget_skus() {
		return target_skus;
	}

	public void setTarget_skus(List<ProductSku> target_skus) {
		this.target_skus = target_skus;
	}

	public Integer getReserve_target_type() {
		return reserve_target_type;
	}

	public void setReserve_target_type(Integer reserve_target_type) {
		this.reserve_target_type = reserve_target_type;
	}

	public List<TravelItinerary> getTravel_itinerarys() {
		return travel_itinerarys;
	}

	public void setTravel_itinerarys(List<TravelItinerary> travel_itinerarys) {
		this.travel_itinerarys = travel_itinerarys;
	}

	public List<ProductActivity> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<ProductActivity> activitys) {
		this.activitys = activitys;
	}

	public Integer getIs_need_take_address() {
		return is_need_take_address;
	}

	public void setIs_need_take_address(Integer is_need_take_address) {
		this.is_need_take_address = is_need_take_address;
	}

	/**
	 * Null when not given; unlike quota_count it is boxed, so an absent value can be detected.
	 */
	public Integer getMin_order_count() {
		return min_order_count;
	}

	public void setMin_order_count(Integer min_order_count) {
		this.min_order_count = min_order_count;
	}

	public List<Insurance> getInsurances() {
		return insurances;
	}

	public void setInsurances(List<Insurance> insurances) {
		this.insurances = insurances;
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

	public int getIs_test() {
		return is_test;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public Date getFirst_salable_date() {
		return first_salable_date;
	}

	public void setFirst_salable_date(Date first_salable_date) {
		this.first_salable_date = first_salable_date;
	}

	public List<ProductDepart> getDeparts() {
		return departs;
	}

	public void setDeparts(List<ProductDepart> departs) {
		this.departs = departs;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSku_no() {
		return sku_no;
	}

	public void setSku_no(String sku_no) {
		this.sku_no = sku_no;
	}

	public String getSku_name() {
		return sku_name;
	}

	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	/**
	 * Returns an empty string instead of null, so callers can concatenate or compare it without a
	 * null check; the field itself still holds null when setGroup_name was given null.
	 */
	public String getGroup_name() {
		return group_name==null?"":group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getLogo_rsurl() {
		return logo_rsurl;
	}

	public void setLogo_rsurl(String logo_rsurl) {
		this.logo_rsurl = logo_rsurl;
	}

	public int getAhead_days_apply() {
		return ahead_days_apply;
	}

	public void setAhead_days_apply(int ahead_days_apply) {
		this.ahead_days_apply = ahead_days_apply;
	}

	public Time getAbort_time_apply() {
		return abort_time_apply;
	}

	public void setAbort_time_apply(Time abort_time_apply) {
		this.abort_time_apply = abort_time_apply;
	}

	public int getMax_days_apply() {
		return max_days_apply;
	}

	public void setMax_days_apply(int max_days_apply) {
		this.max_days_apply = max_days_apply;
	}

	public int getTour_days() {
		return tour_days;
	}

	public void setTour_days(int tour_days) {
		this.tour_days = tour_days;
	}

	public Date getSale_start_time() {
		return sale_start_time;
	}

	public void setSale_start_time(Date sale_start_time) {
		this.sale_start_time = sale_start_time;
	}

	public Date getSale_end_time() {
		return sale_end_time;
	}

	public void setSale_end_time(Date sale_end_time) {
		this.sale_end_time = sale_end_time;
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

	public int getIs_seckill() {
		return is_seckill;
	}

	public void setIs_seckill(int is_seckill) {
		this.is_seckill = is_seckill;
	}

	/**
	 * The flash-sale window is stored only as given; whether a SKU is in a flash sale at a given
	 * moment is not decided by this class.
	 */
	public Date getSeckill_start_time() {
		return seckill_start_time;
	}

	public void setSeckill_start_time(Date seckill_start_time) {
		this.seckill_start_time = seckill_start_time;
	}

	public Date getSeckill_end_time() {
		return seckill_end_time;
	}

	public void setSeckill_end_time(Date seckill_end_time) {
		this.seckill_end_time = seckill_end_time;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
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
	/**
	 * Caps are stored only; nothing here checks an order's adult or child counts against them.
	 */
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

	public String getSku_desc() {
		return sku_desc;
	}

	public void setSku_desc(String sku_desc) {
		this.sku_desc = sku_desc;
	}

	public String getDepart_city() {
		return depart_city;
	}

	public void setDepart_city(String depart_city) {
		this.depart_city = depart_city;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getState_label() {
		return state_label;
	}

	public void setState_label(String state_label) {
		this.state_label = state_label;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this SKU.
	 */
	public List<SkuDetail> getDetails() {
		return details;
	}

	public void setDetails(List<SkuDetail> details) {
		this.details = details;
	}

	public List<SkuVirtual> getVirtuals() {
		return virtuals;
	}

	public void setVirtuals(List<SkuVirtual> virtuals) {
		this.virtuals = virtuals;
	}

	public List<AddItem> getAdditems() {
		return additems;
	}

	public void setAdditems(List<AddItem> additems) {
		this.additems = additems;
	}

	/**
	 * Reads the salable flag as given; this class does not work it out from the sale window or the
	 * state.
	 */
	public boolean isSalable() {
		return salable;
	}

	public void setSalable(boolean salable) {
		this.salable = salable;
	}

	public int getIs_need_reserve() {
		return is_need_reserve;
	}

	public void setIs_need_reserve(int is_need_reserve) {
		this.is_need_reserve = is_need_reserve;
	}

	/**
	 * The reservation window and the sale window are separate fields, and nothing here checks that
	 * a start date comes before its end date.
	 */
	public Date getReserve_start_date() {
		return reserve_start_date;
	}

	public void setReserve_start_date(Date reserve_start_date) {
		this.reserve_start_date = reserve_start_date;
	}

	public Date getReserve_end_date() {
		return reserve_end_date;
	}

	public void setReserve_end_date(Date reserve_end_date) {
		this.reserve_end_date = reserve_end_date;
	}

	public String getReserve_explain() {
		return reserve_explain;
	}

	public void setReserve_explain(String reserve_explain) {
		this.reserve_explain = reserve_explain;
	}

	/**
	 * Non-static inner class: a ProductMessage can only be created through a ProductSku instance
	 * and keeps a hidden reference to it, so serializing a message also serializes that SKU. It
	 * declares no serialVersionUID, so Java derives one from the class structure and any change to
	 * the class changes it.
	 */
	public class ProductMessage implements Serializable {
		/**
		 * Boxed Long, so an absent id stays null rather than 0.
		 */
		private Long id;
		private String title;
		private String input_type;
		private String input_options;
		/**
		 * Typed as Number, so any numeric subclass can be stored; compare through a method such as
		 * intValue rather than equals, since equals across types such as Integer and Long returns
		 * false.
		 */
		private Number is_required;
		private String validatetype;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getInput_type() {
			return input_type;
		}

		public void setInput_type(String input_type) {
			this.input_type = input_type;
		}

		public String getInput_options() {
			return input_options;
		}

		public void setInput_options(String input_options) {
			this.input_options = input_options;
		}

		public Number getIs_required() {
			return is_required;
		}

		public void setIs_required(Number is_required) {
			this.is_required = is_required;
		}

		public String getValidatetype() {
			return validatetype;
		}

		public void setValidatetype(String validatetype) {
			this.validatetype = validatetype;
		}

	}
}
