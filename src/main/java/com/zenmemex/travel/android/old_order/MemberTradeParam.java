/*
 * A Serializable holder for a paged query on member trades: trade id, state filter, page number,
 * page size and session id, exposed through plain getters and setters.
 */
package com.zenmemex.travel.android.old_order;

import java.io.Serializable;

public class MemberTradeParam implements Serializable{
	private static final long serialVersionUID = 4198409084676657623L;
	/**
	 * The fields are boxed types, so null can mean a value was never set.
	 */
	private Long trade_id;
	private String state;
	private Integer page_no;
	/**
	 * Page size is 10 unless changed; page_no has no default and stays null until set.
	 */
	private Integer page_size=10;
	private String zenmemex_sessid;
	public Long getTrade_id() {
		return trade_id;
	}
	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public Integer getPage_no() {
		return page_no;
	}
	public void setPage_no(Integer page_no) {
		this.page_no = page_no;
	}
	public Integer getPage_size() {
		return page_size;
	}
	public void setPage_size(Integer page_size) {
		this.page_size = page_size;
	}
	public String getZenmemex_sessid() {
		return zenmemex_sessid;
	}
	public void setZenmemex_sessid(String zenmemex_sessid) {
		this.zenmemex_sessid = zenmemex_sessid;
	}

}
