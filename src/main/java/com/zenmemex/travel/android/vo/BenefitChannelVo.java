/*
 * Describes one benefit channel for display: a numeric logo value, channel id, name, an expiry
 * date kept as unparsed text, and an availability flag, all with plain accessors.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class BenefitChannelVo implements Serializable {

	private int logo;

	private int channelId;

	private String expirationDate;

	private String channelName;

	/**
	 * Starts false, so a channel reads as unavailable until setAvailable(true) is called.
	 */
	private boolean isAvailable = false;

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

}
