/*
 * Groups coupons into unused, invalid and used lists of Coupon entries, alongside separate
 * counters. The counters are stored independently of the lists, so nothing here keeps total_unused
 * equal to unused_list.size(). Coupon carries one coupon's validity window, face amount, state
 * code and label, usage limits, and the product or activity it applies to.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CouponInfoListVo implements Serializable {

	private static final long serialVersionUID = 4346109877604478913L;

	/**
	 * Primitive ints, so absent counts read as 0.
	 */
	private int total_used;
	
	private int total_unused;

	/**
	 * Each list is null until set, not empty; check for null before iterating.
	 */
	private List<Coupon> unused_list;

	private List<Coupon> invalid_list;

	private List<Coupon> used_list;

	/**
	 * A count kept beside invalid_list and set independently of that list's size.
	 */
	private int invalid_unused;

	public int getTotal_unused() {
		return total_unused;
	}

	public void setTotal_unused(int total_unused) {
		this.total_unused = total_unused;
	}

	public List<Coupon> getUnused_list() {
		return unused_list;
	}

	public void setUnused_list(List<Coupon> unused_list) {
		this.unused_list = unused_list;
	}

	public List<Coupon> getInvalid_list() {
		return invalid_list;
	}

	public void setInvalid_list(List<Coupon> invalid_list) {
		this.invalid_list = invalid_list;
	}

	public int getInvalid_unused() {
		return invalid_unused;
	}

	public void setInvalid_unused(int invalid_unused) {
		this.invalid_unused = invalid_unused;
	}

	public List<Coupon> getUsed_list() {
		return used_list;
	}

	public void setUsed_list(List<Coupon> used_list) {
		this.used_list = used_list;
	}

	public int getTotal_used() {
		return total_used;
	}

	public void setTotal_used(int total_used) {
		this.total_used = total_used;
	}

	/**
	 * An inner (non-static) class, so each Coupon holds a reference to a CouponInfoListVo.
	 * Creating one outside the outer class needs outer.new Coupon(), and serializing a Coupon also
	 * writes its enclosing object.
	 */
	public class Coupon implements Serializable {

		private static final long serialVersionUID = -770686655663504143L;

		private long item_id;

		private Date start_time;

		private Date end_time;

		private int amount; // 绿券面值

		/**
		 * An int code whose display text is carried separately in state_label; nothing here keeps
		 * the two consistent.
		 */
		private int state; // 0: 生效,1: 占用,2: 过期,3: 终止,4: 消费

		private String state_label;

		private String description;

		private String usage_detail;

		private String use_product_type; // 使用产品类型

		/**
		 * Boxed types, so the activity id and the two limits stay null when unset rather than
		 * reading as 0.
		 */
		private Long use_activity_id; // 使用活动id

		private String use_product_id; // 使用产品id

		private Integer num_limit;

		private Integer amount_limit;

		private int item_form; // 绿券类型。1：优惠券

		private String item_no; // 优惠码

		public String getState_label() {
			return state_label;
		}

		public void setState_label(String state_label) {
			this.state_label = state_label;
		}

		public int getItem_form() {
			return item_form;
		}

		public void setItem_form(int item_form) {
			this.item_form = item_form;
		}

		public String getItem_no() {
			return item_no;
		}

		public void setItem_no(String item_no) {
			this.item_no = item_no;
		}

		/**
		 * Returns the stored Date, not a copy, so changing it changes this coupon's window.
		 */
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

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public long getItem_id() {
			return item_id;
		}

		public void setItem_id(long item_id) {
			this.item_id = item_id;
		}

		public String getUsage_detail() {
			return usage_detail;
		}

		public void setUsage_detail(String usage_detail) {
			this.usage_detail = usage_detail;
		}

		public String getUse_product_type() {
			return use_product_type;
		}

		public void setUse_product_type(String use_product_type) {
			this.use_product_type = use_product_type;
		}

		public Long getUse_activity_id() {
			return use_activity_id;
		}

		public void setUse_activity_id(Long use_activity_id) {
			this.use_activity_id = use_activity_id;
		}

		public String getUse_product_id() {
			return use_product_id;
		}

		public void setUse_product_id(String use_product_id) {
			this.use_product_id = use_product_id;
		}

		public Integer getNum_limit() {
			return num_limit;
		}

		public void setNum_limit(Integer num_limit) {
			this.num_limit = num_limit;
		}

		public Integer getAmount_limit() {
			return amount_limit;
		}

		public void setAmount_limit(Integer amount_limit) {
			this.amount_limit = amount_limit;
		}

	}
}
