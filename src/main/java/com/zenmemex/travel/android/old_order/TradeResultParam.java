/*
 * Holds one trade's result data as a Serializable bean: trade identity, prices, states, the orders
 * under it, contact details and a nested product description. Each field has a plain getter and
 * setter, with no validation or derived values. Some String getters (trade name, state text,
 * contact name and mobile, product name and logo) turn null into "", while the rest return their
 * field as stored. ProductInfo is a non-static inner class, so each one is created through an
 * enclosing TradeResultParam, as in outer.new ProductInfo().
 */
package com.zenmemex.travel.android.old_order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TradeResultParam implements Serializable {
	
	/**
	 * Fixed so that serialized forms stay readable across builds, as long as the fields stay
	 * compatible; changing this value makes Java serialization reject data written under the old
	 * value.
	 */
	private static final long serialVersionUID = 7511011620931234523L;

	/**
	 * Product details for this trade; the getter returns it as stored, so it may be null.
	 */
	private ProductInfo product_info;
	
	/**
	 * 交易号
	 */
	private String trade_no;
	
	/**
	 * 交易名称
	 */
	private String trade_name;


    /**
     * Returned by its getter without the null-to-empty conversion that the other text fields get.
     */
    private String buyer_message;

	/**
	 * 交易合计费用
	 */
	private BigDecimal total_price;

    /**
     * 交易ID
     */
    private Long trade_id;

	/**
	 * 实际支付费用
	 */
	private BigDecimal pay_price;
	
	/**
	 * 订单下的数量
	 */
	private Integer order_count;
	
	/**
	 * 状态常量
	 */
	private Integer state;
	
	/**
	 * 状态常量
	 */
	private Integer pay_state;
	
	/**
	 * 下单时间
	 */
	private Date order_time;
	
	/**
	 * The setter keeps the caller's list and the getter returns that same object, so changes made
	 * through either side are seen by both.
	 */
	private List<OrderResultVo> orders;
	
	/**
	 * Per the getter's comment, 1 means a packed order and 0 means not; null is possible since the
	 * type is Integer.
	 */
	private Integer is_pack;
	
	private Integer member_state;
	
	/**
	 * Display text that goes with member_state; unlike state_str, its getter may return null.
	 */
	private String member_state_str;

    private String state_str;
	
	private String link_man_mobile;
	
	private String link_man_name;
	
	/**
	 * Per the getter's comment, the end time of the payment countdown; it is kept as an Integer
	 * and may be null.
	 */
	private Integer pay_end_time;
	
    /**
     * 订单支付倒计时（结束时间）
     * @return
     */
	public Integer getPay_end_time() {
		return this.pay_end_time;
	}

    /**
     * 订单支付倒计时（结束时间）
     */
	public void setPay_end_time(Integer pay_end_time) {
		this.pay_end_time = pay_end_time;
	}

    /**
     * 订单下的数量
     * @return
     */
	public Integer getOrder_count() {
		return this.order_count;
	}

    /**
     * 订单下的数量
     */
	public void setOrder_count(Integer order_count) {
		this.order_count = order_count;
	}

    /**
     * 是否打包订单（1 是 0否）
     * @return
     */
	public Integer getIs_pack() {
		return this.is_pack;
	}

    /**
     * 是否打包订单（1 是 0否）
     */
	public void setIs_pack(Integer is_pack) {
		this.is_pack = is_pack;
	}

    /**
     * 欲订详情
     * @return
     */
	public List<OrderResultVo> getOrders() {
		return this.orders;
	}

    /**
     * 欲订详情
     */
	public void setOrders(List<OrderResultVo> orders) {
		this.orders = orders;
	}

    /**
     * 状态常量
     * @return
     */
	public Integer getPay_state() {
		return this.pay_state;
	}

    /**
     * 状态常量
     */
	public void setPay_state(Integer pay_state) {
		this.pay_state = pay_state;
	}

	/**
	 * Every field starts as null, and callers fill it through the setters.
	 */
	public TradeResultParam() {

	}
	
	public BigDecimal getPay_price() {
		return this.pay_price;
	}

	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}

	public Integer getMember_state() {
		return member_state;
	}

	public void setMember_state(Integer member_state) {
		this.member_state = member_state;
	}

	public String getMember_state_str() {
		return member_state_str;
	}

	public void setMember_state_str(String member_state_str) {
		this.member_state_str = member_state_str;
	}
	public Long getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}

	public String getTrade_no() {
		return this.trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getTrade_name() {
		// Null becomes "", so a view can show or concatenate the name without a check; an unset
		// name yields "" and "Tour" yields "Tour".
		return this.trade_name==null?"":this.trade_name;
	}

	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}

	public BigDecimal getTotal_price() {
		return this.total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public Integer getState() {
		return this.state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Date getOrder_time() {
		return this.order_time;
	}

	public void setOrder_time(Date order_time) {
		this.order_time = order_time;
	}


	public String getLink_man_mobile() {
		// Same null-to-empty rule as the trade name, also used by the contact name and the state
		// text below.
		return link_man_mobile==null?"":link_man_mobile;
	}

	public void setLink_man_mobile(String link_man_mobile) {
		this.link_man_mobile = link_man_mobile;
	}

	public String getLink_man_name() {
		return link_man_name==null?"":link_man_name;
	}

	public void setLink_man_name(String link_man_name) {
		this.link_man_name = link_man_name;
	}

    public String getState_str() {
        return state_str==null?"":state_str;
    }

    public void setState_str(String state_str) {
        this.state_str = state_str;
    }

	public ProductInfo getProduct_info() {
		return product_info;
	}

	public void setProduct_info(ProductInfo product_info) {
		this.product_info = product_info;
	}

    public String getBuyer_message() {
        return buyer_message;
    }

    public void setBuyer_message(String buyer_message) {
        this.buyer_message = buyer_message;
    }

    /**
     * Because it is an inner class rather than a static nested one, every instance keeps a
     * reference to the TradeResultParam that created it.
     */
    public class ProductInfo implements Serializable {
		private static final long serialVersionUID = 4768263408266003759L;

		/**
		 * A primitive long, so an unset id reads as 0 rather than null.
		 */
		private long product_id;

		private String product_name;

        private String base_type;

        private String logo_rsurl;

        private String banner_rsurl;

        private String tags;

		public long getProduct_id() {
			return product_id;
		}

		public void setProduct_id(long product_id) {
			this.product_id = product_id;
		}

		public String getProduct_name() {
			// Returns "" for null, as does the logo getter; base type, banner and tags are
			// returned as stored.
			return product_name==null?"":product_name;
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

        public String getLogo_rsurl() {
            return logo_rsurl==null?"":logo_rsurl;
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
    }
}
