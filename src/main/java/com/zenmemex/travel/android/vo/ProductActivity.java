/*
 * Holds one activity's settings, prices and times together with a list of GroupOrder entries.
 * setCurrent_system_time records the server time and derives diff, the device clock minus the
 * server clock in milliseconds. GroupOrder.setGroup_end_time then reads that offset from its
 * enclosing instance to turn a count of seconds into a formatted end time based on the estimated
 * server time. Each GroupOrder is an inner instance bound to one ProductActivity. The offset must
 * be set before any end time; otherwise diff is still 0 and the end time is computed from the
 * device clock alone.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductActivity implements Serializable{
	/**
	 * Milliseconds by which the device clock runs ahead of the server clock, negative when it
	 * lags; it stays 0 until setCurrent_system_time with a non-null time or setDiff runs.
	 */
	private long diff;
	private String activity_rule;
	private int do_activity;//invite 人手数从1-2变0 | order 已达成订单数大于等于人手数
	private long activity_id;	//活动id
	private String activity_name;	//活动名称
	private String module_name;	//模块名
	private Integer type;	//活动类型:1-地接产品，2-酒店超低价，3-拼团活动
	private BigDecimal activity_price;	//活动价格
	private Date current_system_time;	//系统当前时间
	private Date seckill_start_time;	//秒杀开始时间
	private Date seckill_end_time;	//秒杀结束时间
	private Integer setup_group_number;	//设置成团人数
	private Integer group_expiry_time;	//拼团失效时间(天)
	/**
	 * Non-static so it can read the enclosing activity's diff; instances are created as outer.new
	 * GroupOrder(), and serializing one also serializes its enclosing ProductActivity.
	 */
	public class GroupOrder implements Serializable{
		private String product_name;	
		private BigDecimal order_price;	
		private Long buyer_id;	
		private Integer buy_number;	
		private Long sponsor_id;
		private String avatar_url;	
		private Long group_master;	
		private String nickname;
		private Long order_start_time;
		private Long order_id;
		private Long order_master;
		private String product_id;
		private String media_id;
		private Long group_seckill_master;
		private Integer remaining_slots;
		private Integer group_size;
		private Integer remaining_slots_state;
		private BigDecimal act_price;
		
		
		/**
		 * Stores the already formatted date-time text, never the number given to the setter.
		 */
		private String group_end_time;
		
		public String getGroup_end_time() {
			return group_end_time;
		}
		/**
		 * Treats the argument as seconds added to the estimated current server time, not as an
		 * absolute timestamp. Example: with diff 5,000 (device 5 s ahead) and an argument of
		 * 3,600, the local value below is device time minus 5,000, and end lands one hour after
		 * that estimate.
		 */
		public void setGroup_end_time(long group_end_time) {
			// The local name shadows the field, hence the qualified ProductActivity.this.diff;
			// taking the offset off the device clock gives the estimated server time in
			// milliseconds.
			long diff=System.currentTimeMillis()-ProductActivity.this.diff;
			long end=group_end_time*1000+diff;
			// A new formatter per call means no SimpleDateFormat instance is shared between
			// threads; it formats in the JVM default time zone.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.group_end_time = format.format(new Date(end));
		}
		
		public BigDecimal getAct_price() {
			return act_price;
		}
		public void setAct_price(BigDecimal act_price) {
			this.act_price = act_price;
		}
		public Long getOrder_start_time() {
			return order_start_time;
		}
		public void setOrder_start_time(Long order_start_time) {
			this.order_start_time = order_start_time;
		}
		public String getMedia_id() {
			return media_id;
		}
		public void setMedia_id(String media_id) {
			this.media_id = media_id;
		}
		public Integer getRemaining_slots() {
			return remaining_slots;
		}
		public void setRemaining_slots(Integer remaining_slots) {
			this.remaining_slots = remaining_slots;
		}
		public Integer getGroup_size() {
			return group_size;
		}
		public void setGroup_size(Integer group_size) {
			this.group_size = group_size;
		}
		public Integer getRemaining_slots_state() {
			return remaining_slots_state;
		}
		public void setRemaining_slots_state(Integer remaining_slots_state) {
			this.remaining_slots_state = remaining_slots_state;
		}
		public String getProduct_name() {
			return product_name;
		}
		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}
		public BigDecimal getOrder_price() {
			return order_price;
		}
		public void setOrder_price(BigDecimal order_price) {
			this.order_price = order_price;
		}
		public Long getBuyer_id() {
			return buyer_id;
		}
		public void setBuyer_id(Long buyer_id) {
			this.buyer_id = buyer_id;
		}
		public Integer getBuy_number() {
			return buy_number;
		}
		public void setBuy_number(Integer buy_number) {
			this.buy_number = buy_number;
		}
		public Long getSponsor_id() {
			return sponsor_id;
		}
		public void setSponsor_id(Long sponsor_id) {
			this.sponsor_id = sponsor_id;
		}
		public String getAvatar_url() {
			return avatar_url;
		}
		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}
		public Long getGroup_master() {
			return group_master;
		}
		public void setGroup_master(Long group_master) {
			this.group_master = group_master;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public Long getOrder_id() {
			return order_id;
		}
		public void setOrder_id(Long order_id) {
			this.order_id = order_id;
		}
		public Long getOrder_master() {
			return order_master;
		}
		public void setOrder_master(Long order_master) {
			this.order_master = order_master;
		}
		public String getProduct_id() {
			return product_id;
		}
		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}
		public Long getGroup_seckill_master() {
			return group_seckill_master;
		}
		public void setGroup_seckill_master(Long group_seckill_master) {
			this.group_seckill_master = group_seckill_master;
		}
		
	}
	/**
	 * Each GroupOrder reads the diff of the ProductActivity it was created from, which need not be
	 * the activity holding this list.
	 */
	private List<GroupOrder> group_orders;	//拼团订单集合

	public String getActivity_rule() {
		return activity_rule;
	}
	public void setActivity_rule(String activity_rule) {
		this.activity_rule = activity_rule;
	}
	public long getDiff() {
		return diff;
	}
	
	/**
	 * Overwrites the offset directly; a later call to setCurrent_system_time with a non-null time
	 * replaces it again.
	 */
	public void setDiff(long diff) {
		this.diff = diff;
	}
	public int getDo_activity() {
		return do_activity;
	}
	public void setDo_activity(int do_activity) {
		
		this.do_activity = do_activity;
	}
	public long getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public String getModule_name() {
		return module_name;
	}
	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public BigDecimal getActivity_price() {
		return activity_price;
	}
	public void setActivity_price(BigDecimal activity_price) {
		this.activity_price = activity_price;
	}
	public Date getCurrent_system_time() {
		return current_system_time;
	}
	/**
	 * Captures the offset at call time: a device clock of 10,000 ms and a server time of 7,000 ms
	 * give diff 3,000. A null argument clears the stored time but leaves the earlier diff in
	 * place.
	 */
	public void setCurrent_system_time(Date current_system_time) {
		this.current_system_time = current_system_time;
		if(current_system_time != null)
			this.diff=new Date().getTime()-current_system_time.getTime();
	}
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
	public Integer getSetup_group_number() {
		return setup_group_number;
	}
	public void setSetup_group_number(Integer setup_group_number) {
		this.setup_group_number = setup_group_number;
	}
	public Integer getGroup_expiry_time() {
		return group_expiry_time;
	}
	public void setGroup_expiry_time(Integer group_expiry_time) {
		this.group_expiry_time = group_expiry_time;
	}
	public List<GroupOrder> getGroup_orders() {
		return group_orders;
	}
	public void setGroup_orders(List<GroupOrder> group_orders) {
		this.group_orders = group_orders;
	}
}
