/*
 * ORMLite-mapped, Serializable row for a cached old-style trade, stored in the trade_result_old
 * table. Each persisted field is a @DatabaseField with no columnName, so ORMLite names each column
 * after its field. The string constants mirror those names for queries; for example,
 * TradeOldDaoImpl.findPage orders by ID. The table key is the generated id, separate from the
 * server's trade_id. TradeOldDaoImpl.saveTrades fills in use_state with the caller's type before
 * each save.
 */
package com.zenmemex.travel.android.old_order;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;

@DatabaseTable(tableName = "trade_result_old")
public class TradeOldResult extends BaseVo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Local key that the database generates on insert; it does not depend on trade_id.
	 */
	@DatabaseField(generatedId = true,unique = true)
	private java.lang.Long id;
	@DatabaseField
	private java.lang.Long trade_id;
	@DatabaseField
	private java.lang.String trade_no;
	@DatabaseField
	private java.lang.String trade_name;
	@DatabaseField
	private java.lang.String trade_logo;
	@DatabaseField
	private BigDecimal total_price;
	@DatabaseField
	private java.lang.Integer is_pack;
	@DatabaseField
	private java.lang.Integer order_count;
	@DatabaseField
	private BigDecimal pay_price;
	@DatabaseField
	private java.lang.Integer pay_state;
	@DatabaseField
	private java.lang.Integer state;
	@DatabaseField
	private Integer member_state;
	@DatabaseField
	private String member_state_str;
	@DatabaseField
	private String state_str;
	/**
	 * 交易类型
	 */
	@DatabaseField
	private java.lang.Integer trade_type;
	/**
	 * 消费状态
	 */
	@DatabaseField
	private String use_state;
	/**
	 * Column name for use_state; it matches the field name.
	 */
	public static final String USE_STATE = "use_state";

	public String getUse_state() {
		return use_state;
	}

	/**
	 * TradeOldDaoImpl.saveTrades sets this to its type argument on every trade before saving it,
	 * replacing any earlier value.
	 */
	public void setUse_state(String use_state) {
		this.use_state = use_state;
	}

	/**
	 * Null until the row has been saved and given its generated id.
	 */
	public java.lang.Long getId() {
		return id;
	}

	public void setId(java.lang.Long id) {
		this.id = id;
	}

	public java.lang.String getTrade_logo() {
		return trade_logo;
	}

	public void setTrade_logo(java.lang.String trade_logo) {
		this.trade_logo = trade_logo;
	}

	public java.lang.Integer getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(java.lang.Integer trade_type) {
		this.trade_type = trade_type;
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

	public java.lang.Long getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(java.lang.Long trade_id) {
		this.trade_id = trade_id;
	}

	public java.lang.String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(java.lang.String trade_no) {
		this.trade_no = trade_no;
	}

	/**
	 * Returns empty rather than null, so callers can show it directly; getState_str does the same.
	 */
	public java.lang.String getTrade_name() {
		return trade_name == null ? "" : trade_name;
	}

	public void setTrade_name(java.lang.String trade_name) {
		this.trade_name = trade_name;
	}

	public BigDecimal getTotal_price() {
		return total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public java.lang.Integer getState() {
		return state;
	}

	public void setState(java.lang.Integer state) {
		this.state = state;
	}

	public java.lang.Integer getPay_state() {
		return pay_state;
	}

	public void setPay_state(java.lang.Integer pay_state) {
		this.pay_state = pay_state;
	}

	public java.lang.Integer getIs_pack() {
		return is_pack;
	}

	public void setIs_pack(java.lang.Integer is_pack) {
		this.is_pack = is_pack;
	}

	public java.lang.Integer getOrder_count() {
		return order_count;
	}

	public void setOrder_count(java.lang.Integer order_count) {
		this.order_count = order_count;
	}

	public BigDecimal getPay_price() {
		return pay_price;
	}

	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}

	public String getState_str() {
		return state_str == null ? "" : state_str;
	}

	public void setState_str(String state_str) {
		this.state_str = state_str;
	}

	@Override
	public String toString() {
		// After its label, the text lists every persisted field in declaration order.
		return "TradeResult [id=" + id + ", trade_id=" + trade_id + ", trade_no="
				+ trade_no + ", trade_name=" + trade_name + ", trade_logo=" + trade_logo + ", total_price="
				+ total_price + ", is_pack=" + is_pack + ", order_count=" + order_count + ", pay_price=" + pay_price
				+ ", pay_state=" + pay_state + ", state=" + state + ", member_state=" + member_state
				+ ", member_state_str=" + member_state_str + ", state_str=" + state_str + ", trade_type=" + trade_type
				+ ", use_state=" + use_state + "]";
	}
	
	/**
	 * Column names for building queries; each one equals its field name, which ORMLite uses as the
	 * column name by default.
	 */
	public static final String ID = "id";
	public static final String TRADE_ID = "trade_id";
	public static final String TRADE_NO = "trade_no";
	public static final String STATE = "state";
	public static final String MEMBER_STATE_STR = "member_state_str";
}
