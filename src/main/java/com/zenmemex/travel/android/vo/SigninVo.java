/*
 * Bundles what a sign-in response returns into one Serializable object: app version, server
 * configuration, server time, data versions, URL mapping rules and the user's details. It only
 * holds these values. Nothing is derived or checked, and any part that is not set stays null.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

public class SigninVo implements Serializable {

	private static final long serialVersionUID = 1371743407865572795L;
	
	/**
	 * 应用版本
	 */
	private UpdateVo app_version;
	
	/**
	 * 服务器配置
	 */
	private ConfigVo server_config;
	
	/**
	 * 服务器时间{time:1296888528}
	 */
	private SnappTimeVo server_time;
	
	/**
	 * 数据版本
	 */
	private List<DataVersionVo> data_versions;
	
	/**
	 * 地址匹配表
	 */
	private List<UrlMappingVo> mapping_rules;
	
	/**
	 * 用户信息
	 */
	private MemberInfoMode user_detail;

	public SnappTimeVo getServer_time() {
		return server_time;
	}

	public void setServer_time(SnappTimeVo server_time) {
		this.server_time = server_time;
	}

	public UpdateVo getApp_version() {
		return app_version;
	}

	public void setApp_version(UpdateVo app_version) {
		this.app_version = app_version;
	}

	public ConfigVo getServer_config() {
		return server_config;
	}

	public void setServer_config(ConfigVo server_config) {
		this.server_config = server_config;
	}

	public List<DataVersionVo> getData_versions() {
		return data_versions;
	}

	public void setData_versions(List<DataVersionVo> data_versions) {
		this.data_versions = data_versions;
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it show in this object;
	 * UrlMappingVo.getUrlAction takes a list of this element type.
	 */
	public List<UrlMappingVo> getMapping_rules() {
		return mapping_rules;
	}

	public void setMapping_rules(List<UrlMappingVo> mapping_rules) {
		this.mapping_rules = mapping_rules;
	}

	public MemberInfoMode getUser_detail() {
		return user_detail;
	}

	public void setUser_detail(MemberInfoMode user_detail) {
		this.user_detail = user_detail;
	}
	
}
