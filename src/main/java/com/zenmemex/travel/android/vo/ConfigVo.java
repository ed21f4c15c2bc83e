/*
 * Holds application configuration as text and id values: base URLs for the interface, images and
 * WAP pages, a domain, an update URL, a set of *_common_problems strings, an SMS number, VIP, club
 * and flash-sale URLs, a visible-module setting, a partner app check flag and two flash-sale ids.
 * Every accessor passes its field straight through. Nothing here validates, trims or joins URLs,
 * so callers receive exactly what was stored.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class ConfigVo implements Serializable {

	private static final long serialVersionUID = 7446485650517183199L;

	/**
	 * Base URLs are stored verbatim, so whether they end in a slash depends on the data; code that
	 * joins them with paths must handle both forms.
	 */
	private String interface_base_url;

	private String img_base_url;

	private String wap_base_url;

	private String domain;

	private String update_url;

	/**
	 * Each *_common_problems field is a separate string keyed by its prefix. Because there is no
	 * map, adding another prefix means adding a new field plus its getter and setter.
	 */
	private String yzl_common_problems;

	private String picc_common_problems;

	private String cgb_common_problems;

	private String cmcc_common_problems;

	private String unicom_common_problems;

	private String guilin_common_problems;

	/**
	 * Kept as a String so that leading zeros and a leading plus sign survive.
	 */
	private String sms_number;

	private String vip_prerogative_url_1;

	private String visible_module; // 可见功能模块

	private String club_url;

	private String flash_sale_url; // 限时抢购url

	/**
	 * A String rather than a boolean, so any check must compare text; null means the value was
	 * never set.
	 */
	private String check_partner_app_version; // 是否检测合作方app是否安装

	/**
	 * Both ids are primitive longs, so an absent value reads as 0 and cannot be told apart from a
	 * real id of 0.
	 */
	private long panic_activity_id; // 限时抢购互动活动id

	private long panic_module_id; // 限时抢购首页模块id

	public long getPanic_activity_id() {
		return panic_activity_id;
	}

	public void setPanic_activity_id(long panic_activity_id) {
		this.panic_activity_id = panic_activity_id;
	}

	public long getPanic_module_id() {
		return panic_module_id;
	}

	public void setPanic_module_id(long panic_module_id) {
		this.panic_module_id = panic_module_id;
	}

	public String getFlash_sale_url() {
		return flash_sale_url;
	}

	public void setFlash_sale_url(String flash_sale_url) {
		this.flash_sale_url = flash_sale_url;
	}

	public String getClub_url() {
		return club_url;
	}

	public void setClub_url(String club_url) {
		this.club_url = club_url;
	}

	public String getGuilin_common_problems() {
		return guilin_common_problems;
	}

	public void setGuilin_common_problems(String guilin_common_problems) {
		this.guilin_common_problems = guilin_common_problems;
	}

	public String getUnicom_common_problems() {
		return unicom_common_problems;
	}

	public void setUnicom_common_problems(String unicom_common_problems) {
		this.unicom_common_problems = unicom_common_problems;
	}

	public String getInterface_base_url() {
		return interface_base_url;
	}

	public void setInterface_base_url(String interface_base_url) {
		this.interface_base_url = interface_base_url;
	}

	public String getImg_base_url() {
		return img_base_url;
	}

	public void setImg_base_url(String img_base_url) {
		this.img_base_url = img_base_url;
	}

	public String getWap_base_url() {
		return wap_base_url;
	}

	public void setWap_base_url(String wap_base_url) {
		this.wap_base_url = wap_base_url;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public String getYzl_common_problems() {
		return yzl_common_problems;
	}

	public void setYzl_common_problems(String yzl_common_problems) {
		this.yzl_common_problems = yzl_common_problems;
	}

	public String getPicc_common_problems() {
		return picc_common_problems;
	}

	public void setPicc_common_problems(String picc_common_problems) {
		this.picc_common_problems = picc_common_problems;
	}

	public String getCgb_common_problems() {
		return cgb_common_problems;
	}

	public void setCgb_common_problems(String cgb_common_problems) {
		this.cgb_common_problems = cgb_common_problems;
	}

	public String getCmcc_common_problems() {
		return cmcc_common_problems;
	}

	public void setCmcc_common_problems(String cmcc_common_problems) {
		this.cmcc_common_problems = cmcc_common_problems;
	}

	public String getSms_number() {
		return sms_number;
	}

	public void setSms_number(String sms_number) {
		this.sms_number = sms_number;
	}

	public String getVip_prerogative_url_1() {
		return vip_prerogative_url_1;
	}

	public void setVip_prerogative_url_1(String vip_prerogative_url_1) {
		this.vip_prerogative_url_1 = vip_prerogative_url_1;
	}

	public String getVisible_module() {
		return visible_module;
	}

	public void setVisible_module(String visible_module) {
		this.visible_module = visible_module;
	}

	public String getCheck_partner_app_version() {
		return check_partner_app_version;
	}

	public void setCheck_partner_app_version(String check_partner_app_version) {
		this.check_partner_app_version = check_partner_app_version;
	}

}
