/*
 * Holds one card record as a plain serializable value object: each private field has one getter
 * and one setter, with no logic or checks, so a field holds whatever its last setter call passed.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;

public class Card implements Serializable{

	/**
	 * Every field is a boxed type, so each is null until its setter runs; callers must handle null
	 * rather than expect a zero or false default.
	 */
	private Long card_id;
	private String card_no;
	private Integer card_parneter_id;
	/**
	 * The setter stores the passed Date itself and the getter returns that same object, so a later
	 * change to that Date also changes this card.
	 */
	private Date card_start_time;
	private Date card_end_time;
	private Integer card_state;
	private Integer card_type_id;
	private String card_type_name;
	private Integer card_type_state;
	private Integer card_type_validity;
	/**
	 * This is a Boolean object, not a primitive, so its getter uses the get prefix; the
	 * is-prefixed getter form applies only to primitive boolean.
	 */
	private Boolean is_effective_time;

	public Long getCard_id() { return card_id; }

	public void setCard_id(Long card_id) { this.card_id = card_id; }

	public String getCard_no() { return card_no; }

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public Integer getCard_parneter_id() {
		return card_parneter_id;
	}

	public void setCard_parneter_id(Integer card_parneter_id) {
		this.card_parneter_id = card_parneter_id;
	}

	public Date getCard_start_time() {
		return card_start_time;
	}

	public void setCard_start_time(Date card_start_time) {
		this.card_start_time = card_start_time;
	}

	public Date getCard_end_time() {
		return card_end_time;
	}

	public void setCard_end_time(Date card_end_time) {
		this.card_end_time = card_end_time;
	}

	public Integer getCard_state() {
		return card_state;
	}

	public void setCard_state(Integer card_state) {
		this.card_state = card_state;
	}

	public Integer getCard_type_id() {
		return card_type_id;
	}

	public void setCard_type_id(Integer card_type_id) {
		this.card_type_id = card_type_id;
	}

	public String getCard_type_name() {
		return card_type_name;
	}

	public void setCard_type_name(String card_type_name) {
		this.card_type_name = card_type_name;
	}

	public Integer getCard_type_state() {
		return card_type_state;
	}

	public void setCard_type_state(Integer card_type_state) {
		this.card_type_state = card_type_state;
	}

	public Integer getCard_type_validity() {
		return card_type_validity;
	}

	public void setCard_type_validity(Integer card_type_validity) {
		this.card_type_validity = card_type_validity;
	}

	public Boolean getIs_effective_time() {
		return is_effective_time;
	}

	public void setIs_effective_time(Boolean is_effective_time) {
		this.is_effective_time = is_effective_time;
	}
}
