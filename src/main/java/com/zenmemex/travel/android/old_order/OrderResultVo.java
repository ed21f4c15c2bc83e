/*
 * Serializable value objects for an order's detail result. The outer class holds the order's
 * header, prices and counts, plus lists of travellers, hotels, insurances, bills and upgrade
 * items, each a nested type. Nearly every member is a plain getter or setter. The exceptions are:
 * getBase_type returns "" for null, HotelResult derives its night count from its dates, and
 * TouristerResult looks up its id card type name. TouristerResult is the only non-static nested
 * class, so each instance needs and holds an enclosing OrderResultVo.
 */
package com.zenmemex.travel.android.old_order;

import com.zenmemex.travel.android.utils.StateConst;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 订单详情返回结果  OrderResultVo
 * 
 */
public class OrderResultVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable after compatible field
	 * changes, since Java then does not compute a new one.
	 */
	private static final long serialVersionUID = 1L;
	private Long order_id;
	private String order_no ;
	private String order_name;
	private String order_logo;
	private Integer order_count;
	private BigDecimal total_price;
	private String base_type;
	private Integer state;
	private Long product_id;
	private BigDecimal adult_price;
	private BigDecimal child_price;
	/**
	 * These counts and discount_price are primitive ints, so an unset value reads as 0 rather than
	 * null. discount_price holds whole numbers only, unlike the BigDecimal prices.
	 */
	private int adult_count;
	private int child_count;
	private String tour_date;
	private int discount_price;
	/**
	 * The detail lists are public fields as well as having accessors, and stay null until
	 * something sets them.
	 */
	public List<TouristerResult> travellers;
	public List<HotelResult> hotels;
	public List<InsuranceResult> insurances;
	public List<BillResult> bills; 
	public List<UpgradeItems> upgradeItems;
	
	
	public Long getOrder_id() {
		return order_id;
	}
	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getOrder_name() {
		return order_name;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public String getOrder_logo() {
		return order_logo;
	}
	public void setOrder_logo(String order_logo) {
		this.order_logo = order_logo;
	}
	public Integer getOrder_count() {
		return order_count;
	}
	public void setOrder_count(Integer order_count) {
		this.order_count = order_count;
	}
	public BigDecimal getTotal_price() {
		return total_price;
	}
	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Long getProduct_id() {
		return product_id;
	}
	public void setProduct_id(Long product_id) {
		this.product_id = product_id;
	}
	
	public List<BillResult> getBills() {
		return bills;
	}
	public void setBills(List<BillResult> bills) {
		this.bills = bills;
	}
	public List<HotelResult> getHotels() {
		return hotels;
	}
	public void setHotels(List<HotelResult> hotels) {
		this.hotels = hotels;
	}
	public List<TouristerResult> getTravellers() {
		return travellers;
	}
	public void setTravellers(List<TouristerResult> travellers) {
		this.travellers = travellers;
	}
	public List<InsuranceResult> getInsurances() {
		return insurances;
	}
	public void setInsurances(List<InsuranceResult> insurances) {
		this.insurances = insurances;
	}
	/**
	 * A missing base type is reported as the empty string, so callers can compare or concatenate
	 * it without a null check.
	 */
	public String getBase_type() {
		return base_type==null?"":base_type;
	}
	public void setBase_type(String base_type) {
		this.base_type = base_type;
	}
	public BigDecimal getAdult_price() {
		return adult_price;
	}
	public void setAdult_price(BigDecimal adult_price) {
		this.adult_price = adult_price;
	}
	public BigDecimal getChild_price() {
		return child_price;
	}
	public void setChild_price(BigDecimal child_price) {
		this.child_price = child_price;
	}
	public int getAdult_count() {
		return adult_count;
	}
	public void setAdult_count(int adult_count) {
		this.adult_count = adult_count;
	}
	public int getChild_count() {
		return child_count;
	}
	public void setChild_count(int child_count) {
		this.child_count = child_count;
	}
	public int getDiscount_price() {
		return discount_price;
	}
	public void setDiscount_price(int discount_price) {
		this.discount_price = discount_price;
	}
	
	public List<UpgradeItems> getUpgradeItems() {
		return upgradeItems;
	}
	public void setUpgradeItems(List<UpgradeItems> upgradeItems) {
		this.upgradeItems = upgradeItems;
	}
	public String getTour_date() {
		return tour_date;
	}
	public void setTour_date(String tour_date) {
		this.tour_date = tour_date;
	}
	

	// 出票资料
	public static class BillResult implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * The Date fields are mutable objects stored and returned by reference, so a caller
		 * changing a returned Date changes this bill.
		 */
		private Date start_time;
		private Date end_time;
		private String bill_no;
		private String bill_pwd;
		private String bill_name;
		private Integer order_product_count;
		private Integer bill_generate;
		public Date getStart_time() {
			return start_time;
		}
		public void setStart_time(Date start_time) {
			this.start_time = start_time;
		}
		public Date getEnd_time() {
			return end_time;
		}
		public void setEnd_time(Date end_time) {
			this.end_time = end_time;
		}
		public String getBill_no() {
			return bill_no;
		}
		public void setBill_no(String bill_no) {
			this.bill_no = bill_no;
		}
		public String getBill_pwd() {
			return bill_pwd;
		}
		public void setBill_pwd(String bill_pwd) {
			this.bill_pwd = bill_pwd;
		}
		public String getBill_name() {
			return bill_name;
		}
		public void setBill_name(String bill_name) {
			this.bill_name = bill_name;
		}
		public Integer getOrder_product_count() {
			return order_product_count;
		}
		public void setOrder_product_count(Integer order_product_count) {
			this.order_product_count = order_product_count;
		}
		public Integer getBill_generate() {
			return bill_generate;
		}
		public void setBill_generate(Integer bill_generate) {
			this.bill_generate = bill_generate;
		}
	}
	//酒店
	public static class HotelResult implements Serializable{
		private static final long serialVersionUID = 1L;
		private String hotel_name;
		private String room_type_name;
		private Date check_in_time;
		private Date check_out_time;
		/**
		 * The stored count is overwritten by getNight_num whenever both dates are set, so
		 * setNight_num only has an effect while a date is missing.
		 */
		private Integer night_num;
		private Integer room_amount;
		private String people_names;
		
		public Integer getNight_num() {
			// A check-out earlier than check-in gives a negative count, and a gap under 12 hours
			// rounds to 0. Example: 11 hours is 0.458 days, which rounds to 0.
			if (check_out_time!=null && check_in_time!=null) {
				// The millisecond gap is divided by 86,400,000 and rounded to the nearest whole
				// night. Example: checking in at 14:00 and out two days later at 12:00 gives
				// 165,600,000 ms, which is 2 nights.
				night_num=(int) Math.round((check_out_time.getTime()-check_in_time.getTime())/(1000d*60*60*24));
			}
			// With either date missing, this returns whatever setNight_num stored, which may be
			// null.
			return night_num;
		}
		public Date getCheck_in_time() {
			return check_in_time;
		}
		public void setCheck_in_time(Date check_in_time) {
			this.check_in_time = check_in_time;
		}
		public Date getCheck_out_time() {
			return check_out_time;
		}
		public void setCheck_out_time(Date check_out_time) {
			this.check_out_time = check_out_time;
		}
		public String getHotel_name() {
			return hotel_name;
		}
		public void setHotel_name(String hotel_name) {
			this.hotel_name = hotel_name;
		}
		public String getRoom_type_name() {
			return room_type_name;
		}
		public void setRoom_type_name(String room_type_name) {
			this.room_type_name = room_type_name;
		}
		public void setNight_num(Integer night_num) {
			this.night_num = night_num;
		}
		public Integer getRoom_amount() {
			return room_amount;
		}
		public void setRoom_amount(Integer room_amount) {
			this.room_amount = room_amount;
		}
		public String getPeople_names() {
			return people_names;
		}
		public void setPeople_names(String people_names) {
			this.people_names = people_names;
		}
	}
	// 单上游客信息
	public class  TouristerResult implements Serializable  {
		/**
		 * Being an inner class, serializing a TouristerResult on its own also writes its enclosing
		 * OrderResultVo.
		 */
		private static final long serialVersionUID = 1L;
		private String name; 
		private Integer id_card_type; 
		private String id_card_number;
		private String mobile;
		private String id_card_type_str;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Integer getId_card_type() {
			return id_card_type;
		}
		public void setId_card_type(Integer id_card_type) {
			this.id_card_type = id_card_type;
		}
		public String getId_card_number() {
			return id_card_number;
		}
		public void setId_card_number(String id_card_number) {
			this.id_card_number = id_card_number;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getId_card_type_str() {
			// When a type code is set, the name is looked up again from StateConst.IdCardType and
			// cached, replacing any value given to the setter. With no code, the setter's value is
			// returned.
			if (getId_card_type()!=null) {
				id_card_type_str=StateConst.IdCardType.valueOf(getId_card_type().intValue()).getName();
			}
			return id_card_type_str;
		}
		public void setId_card_type_str(String id_card_type_str) {
			this.id_card_type_str = id_card_type_str;
		}
	}
	// 保险资料
	public static class InsuranceResult implements Serializable  {
		private static final long serialVersionUID = 1L;
		private String insurance_name;
		private Integer people_count; 
		/**
		 * total_fee is stored as given; nothing here derives it from people_count.
		 */
		private BigDecimal total_fee; 	
		
		public String getInsurance_name() {
			return insurance_name;
		}
		public void setInsurance_name(String insurance_name) {
			this.insurance_name = insurance_name;
		}
		public Integer getPeople_count() {
			return people_count;
		}
		public void setPeople_count(Integer people_count) {
			this.people_count = people_count;
		}
		public BigDecimal getTotal_fee() {
			return total_fee;
		}
		public void setTotal_fee(BigDecimal total_fee) {
			this.total_fee = total_fee;
		}
	}
	
	/**
	 * An extra item priced separately for adults and children. Its order_count is an int that
	 * defaults to 0, and the 1l below is the long value 1.
	 */
	public static class UpgradeItems implements Serializable {
		private static final long serialVersionUID = 1l;
		
		private String item_type;
		private String item_name;
		private BigDecimal child_price;
		private BigDecimal adult_price;
		private int order_count;
		
		public String getItem_type() {
			return item_type;
		}
		public void setItem_type(String item_type) {
			this.item_type = item_type;
		}
		public String getItem_name() {
			return item_name;
		}
		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}
		public BigDecimal getChild_price() {
			return child_price;
		}
		public void setChild_price(BigDecimal child_price) {
			this.child_price = child_price;
		}
		public BigDecimal getAdult_price() {
			return adult_price;
		}
		public void setAdult_price(BigDecimal adult_price) {
			this.adult_price = adult_price;
		}
		public int getOrder_count() {
			return order_count;
		}
		public void setOrder_count(int order_count) {
			this.order_count = order_count;
		}
		
	}
	
}
