/*
 * Describes one departure option: an id, the departure city code and name, gathering explanation,
 * time and address, return address and remarks, all as plain values with accessors and a toString
 * that lists every field.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;

public class ProductDepart implements Serializable {

	/**
	 * Fixed stream version so serialized ProductDepart data stays readable while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 6942658361504119254L;
	/**
	 * Primitive, so an unset id reads as 0 and cannot be told apart from a real id of 0.
	 */
	private long id;
	//出发地
	private String depart_city_code;
	private String depart_city_name;
	private String gather_explain;
	private String gather_time;
	private String gather_address;
	private String goback_address;
	private String remarks;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDepart_city_name() {
		return depart_city_name;
	}

	public void setDepart_city_name(String depart_city_name) {
		this.depart_city_name = depart_city_name;
	}

	public String getGather_explain() {
		return gather_explain;
	}

	public void setGather_explain(String gather_explain) {
		this.gather_explain = gather_explain;
	}

	public String getGather_time() {
		return gather_time;
	}

	public void setGather_time(String gather_time) {
		this.gather_time = gather_time;
	}

	public String getGather_address() {
		return gather_address;
	}

	public void setGather_address(String gather_address) {
		this.gather_address = gather_address;
	}

	public String getGoback_address() {
		return goback_address;
	}

	public void setGoback_address(String goback_address) {
		this.goback_address = goback_address;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getDepart_city_code() {
		return depart_city_code;
	}
	public void setDepart_city_code(String depart_city_code) {
		this.depart_city_code = depart_city_code;
	}

	@Override
	public String toString() {
		// Plain concatenation prints each null field as the text null and the id in decimal, for
		// example ProductDepart [id=0, depart_city_code=null, ...] for a new instance.
		return "ProductDepart [id=" + id + ", depart_city_code=" + depart_city_code + ", depart_city_name="
				+ depart_city_name + ", gather_explain=" + gather_explain + ", gather_time=" + gather_time
				+ ", gather_address=" + gather_address + ", goback_address=" + goback_address + ", remarks=" + remarks
				+ "]";
	}

}
