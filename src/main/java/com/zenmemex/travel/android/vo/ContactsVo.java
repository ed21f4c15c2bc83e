/*
 * Holds one contact person: id, name, mobile, gender label, and ID card type and number, set
 * through the constructor or later through setters.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class ContactsVo implements Serializable {

	private static final long serialVersionUID = 5175148175280030461L;

	private String name;

	private String mobile;

	private String gender_label;

	private Long id;

	private Integer id_card_type;

	private String id_card_no;

	/**
	 * Maps null to "", as getMobile and getId_card_no do; getGender_label, getId and
	 * getId_card_type can still return null.
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile == null ? "" : mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender_label() {
		return gender_label;
	}

	public void setGender_label(String gender_label) {
		this.gender_label = gender_label;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getId_card_type() {
		return id_card_type;
	}

	public void setId_card_type(Integer id_card_type) {
		this.id_card_type = id_card_type;
	}

	public String getId_card_no() {
		return id_card_no == null ? "" : id_card_no;
	}

	public void setId_card_no(String id_card_no) {
		this.id_card_no = id_card_no;
	}

	/**
	 * The only constructor, so no implicit no-argument one exists. Arguments are stored as given,
	 * nulls included, and the empty-string mapping happens only on read.
	 */
	public ContactsVo(Long id, String name, String mobile, String gender_label, Integer id_card_type, String id_card_no) {
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.gender_label = gender_label;
		this.id_card_type = id_card_type;
		this.id_card_no = id_card_no;
	}
}
