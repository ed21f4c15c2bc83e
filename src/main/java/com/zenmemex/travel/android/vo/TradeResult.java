/*
 * Describes one trade (order), both as data the app receives and as a row that ORMLite keeps in
 * the trade_result table. The primary key is the generated int no, not the trade id, so the same
 * trade id can be stored in more than one row, and page_no records which page of results a row
 * came from. Most getters return fields unchanged, but those for the order number, order name and
 * payment-state label turn null into an empty string. The nested GroupOrder holds group-purchase
 * details and is not a column, so it is lost when a row is reloaded from the table.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易搜索Sitemes Reslt 数据对像
 */
@DatabaseTable(tableName="trade_result")
public class TradeResult extends BaseVo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names for ORMLite queries; PAGE_NO, ORDER_NO, ID, STATE and USE_STATE equal the names
	 * of fields declared in this class and must change together with them.
	 */
	public static final String PAGE_NO = "page_no";
	
	public static final String ORDER_NO = "order_no";
	
	public static final String MEMBER_STATE_STR = "member_state_str";
	
	public static final String ID = "id";
	
	public static final String STATE = "state";
	
	public static final String USE_STATE ="use_state";
	
	/**
	 * 交易订单号
	 */
	@DatabaseField
	private String order_no;
	
	/** 交易标题 */
	@DatabaseField
	private String order_name;

	@DatabaseField
	private String logo_rsurl;

	/** 交易个数 */
	@DatabaseField
	private int order_count;

	/** 总交易金额（商品价格* 商品数量+运费） */
	@DatabaseField
	private Double total_price;

	/** 支付金额(不是真正支付的金额，真正支付金额=付款金额-优惠金额) */
	@DatabaseField
	private Double pay_price;

	/** 委托商家结算价，商家和虚拟自理类型需要设置 */
	@DatabaseField
	private Double discount_price;

	/** 支付状态（取值参照数据字典contract.payment */
	@DatabaseField
	private Integer pay_state;

	/** 支付状态 标签 商家确认,已消费,支付中等等汉字，不是拼音 */
	@DatabaseField
	private String pay_state_label;
	
	/** 订单状态 */
	@DatabaseField
	private Integer state;
	
	/** 消费时的产品状态 */
	@DatabaseField
	private String base_type;
	
	/** 交易状态（付款中，退款中，已成功，已退款，商家确认 ，已消费) 支付成功时生效 */
	@DatabaseField
	private String state_label;

	/** 创建时间（该表示返回long型Unix Timestamp） */
	@DatabaseField
	private Long create_time;
	
	/**
	 * 消费状态， 0 未消费， -1 已退款。1 服务正在进行（参考itemActivity， date 有效），2 使用， 3 服务中断
	 */
	@DatabaseField
	private String use_state;

	/**
	 * Nullable Long, so a trade without a sku keeps null rather than 0.
	 */
	@DatabaseField
	private Long sku_id;

	/**
	 * 通用型都结构
	 */
	private GroupOrder group_order;
	
	/**
	 * Auto-increment primary key that the database fills in on insert; a new object has 0 here
	 * until it is created through ORMLite.
	 */
	@DatabaseField(generatedId = true,unique=true)
	private int no;
	
	/**
	 * 读取数据的分页号
	 */
	@DatabaseField
	private int page_no;
	
	public GroupOrder getGroup_order() {
		return group_order;
	}

	public void setGroup_order(GroupOrder group_order) {
		this.group_order = group_order;
	}

	public Long getSku_id() {
		return sku_id;
	}

	public void setSku_id(Long sku_id) {
		this.sku_id = sku_id;
	}

	/**
	 * Page number stored with each row, so cached trades can be selected or removed by page
	 * through the PAGE_NO column.
	 */
	public int getPage_no() {
		return page_no;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	/**
	 * 交易id
	 */
	@DatabaseField
	private Long id;
	
	/**
	 * Trade id from the response; it is an ordinary column with no unique constraint, so a query
	 * on ID can return several rows.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Falls back to an empty string, so callers can compare or display the order number without a
	 * null check; the order name and payment-state label getters follow the same rule.
	 */
	public String getOrder_no() {
		return order_no == null ? "" : order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_name() {
		return order_name == null ? "" : order_name;
	}

	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}

	public String getLogo_rsurl() {
		return logo_rsurl;
	}

	public void setLogo_rsurl(String logo_rsurl) {
		this.logo_rsurl = logo_rsurl;
	}

	public int getOrder_count() {
		return order_count;
	}

	public void setOrder_count(int order_count) {
		this.order_count = order_count;
	}

	/**
	 * Amounts are nullable Double values; unboxing a missing amount into a primitive double throws
	 * NullPointerException.
	 */
	public Double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(Double total_price) {
		this.total_price = total_price;
	}

	public Double getPay_price() {
		return pay_price;
	}

	public void setPay_price(Double pay_price) {
		this.pay_price = pay_price;
	}

	public Double getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(Double discount_price) {
		this.discount_price = discount_price;
	}

	public Integer getPay_state() {
		return pay_state;
	}

	public void setPay_state(Integer pay_state) {
		this.pay_state = pay_state;
	}

	public String getPay_state_label() {
		return pay_state_label == null ? "" : pay_state_label;
	}

	public void setPay_state_label(String pay_state_label) {
		this.pay_state_label = pay_state_label;
	}

	/**
	 * @return the state
	 */
	public Integer getState() {
		return state;
	}

	/**
	 * @param state
	 *		the state to set
	 */
	public void setState(Integer state) {
		this.state = state;
	}

	public String getBase_type() {
		return base_type;
	}

	public void setBase_type(String base_type) {
		this.base_type = base_type;
	}

	public String getState_label() {
		return state_label;
	}

	public void setState_label(String state_label) {
		this.state_label = state_label;
	}

	/**
	 * Unlike the Date fields in GroupOrder, the creation time here is a Long timestamp, so callers
	 * convert it themselves.
	 */
	public Long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	/**
	 * The use state is a string that holds numeric codes, so comparisons must use string equality,
	 * for example "2".equals(getUse_state()), rather than numeric checks.
	 */
	public String getUse_state() {
		return use_state;
	}

	public void setUse_state(String use_state) {
		this.use_state = use_state;
	}

	public void setPage_no(int page_no) {
		this.page_no = page_no;
	}
	
	/**
	 * 团购
	 */
	public class GroupOrder implements Serializable{
		/**
		 * id
		 */
		private Long id;

		/**
		 * 活动id
		 */
		private Long activity_id;
		
		/**
		 * 产品名id
		 */
		private Long product_id;
		
		/**
		 * 产品名
		 */
		private String product_name;
		
		/**
		 * 产品分类
		 */
		private String base_type;

		/**
		 * 产品分类标签
		 */
		private String base_type_label;

		/**
		 * 规格id
		 */
		private Long sku_id;

		/**
		 * 团购名
		 */
		private String sku_name;

		/**
		 * 图片地址
		 */
		private String logo_rsurl;

		/**
		 * 查看url 地址
		 */
		private String view_url;

		/**
		 * 设置成团人数
		 */
		private Integer setup_group_number;
		
		/**
		 * 还差几人
		 */
		private Integer balance_number;

		/**
		 * 团价
		 */
		private Double group_price;
		
		
		/**
		 * 状态
		 */
		private Integer state;

		/**
		 * 状态标签
		 */
		private String state_label;
		
		/**
		 * 成团过期时间
		 */
		private Date expiry_time;
		
		/**
		 * 团购创建时间
		 */
		private Date create_time;

		public Date getCreate_time() {
			return create_time;
		}

		public void setCreate_time(Date create_time) {
			this.create_time = create_time;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Long getActivity_id() {
			return activity_id;
		}

		public void setActivity_id(Long activity_id) {
			this.activity_id = activity_id;
		}

		public Long getProduct_id() {
			return product_id;
		}

		public void setProduct_id(Long product_id) {
			this.product_id = product_id;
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

		public String getBase_type_label() {
			return base_type_label;
		}

		public void setBase_type_label(String base_type_label) {
			this.base_type_label = base_type_label;
		}

		public Long getSku_id() {
			return sku_id;
		}

		public void setSku_id(Long sku_id) {
			this.sku_id = sku_id;
		}

		public String getSku_name() {
			return sku_name;
		}

		public void setSku_name(String sku_name) {
			this.sku_name = sku_name;
		}

		public String getLogo_rsurl() {
			return logo_rsurl;
		}

		public void setLogo_rsurl(String logo_rsurl) {
			this.logo_rsurl = logo_rsurl;
		}

		public String getView_url() {
			return view_url;
		}

		public void setView_url(String view_url) {
			this.view_url = view_url;
		}

		public Integer getSetup_group_number() {
			return setup_group_number;
		}

		public void setSetup_group_number(Integer setup_group_number) {
			this.setup_group_number = setup_group_number;
		}

		/**
		 * Returned as stored; nothing in this class keeps it consistent with setup_group_number.
		 */
		public Integer getBalance_number() {
			return balance_number;
		}

		public void setBalance_number(Integer balance_number) {
			this.balance_number = balance_number;
		}

		/**
		 * Group price is a nullable Double, separate from the outer trade's amounts.
		 */
		public Double getGroup_price() {
			return group_price;
		}

		public void setGroup_price(Double group_price) {
			this.group_price = group_price;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public String getState_label() {
			return state_label;
		}

		public void setState_label(String state_label) {
			this.state_label = state_label;
		}

		/**
		 * Expiry time as a Date, null until set.
		 */
		public Date getExpiry_time() {
			return expiry_time;
		}

		public void setExpiry_time(Date expiry_time) {
			this.expiry_time = expiry_time;
		}
		
	}
}
