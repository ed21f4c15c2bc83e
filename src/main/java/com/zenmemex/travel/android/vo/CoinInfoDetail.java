/*
 * Summarises a coin account: a current total, an invalid total, and a list of Coin entries, each
 * pairing an invalid amount with its time as text. Nothing here checks that total_invalid matches
 * the list.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

public class CoinInfoDetail implements Serializable {

	private static final long serialVersionUID = -5161869072398171650L;

	/**
	 * 当前周绿币总数
	 */
	private Integer total_coin;

	private Integer total_invalid;

	/**
	 * Null until set; the getter hands back the stored list itself, so changes made through it
	 * alter this object.
	 */
	private List<Coin> invalid_list;

	public Integer getTotal_coin() {
		return total_coin;
	}

	public void setTotal_coin(Integer total_coin) {
		this.total_coin = total_coin;
	}

	public Integer getTotal_invalid() {
		return total_invalid;
	}

	public void setTotal_invalid(Integer total_invalid) {
		this.total_invalid = total_invalid;
	}

	public List<Coin> getInvalid_list() {
		return invalid_list;
	}

	public void setInvalid_list(List<Coin> invalid_list) {
		this.invalid_list = invalid_list;
	}

	/**
	 * Static nested, so a Coin can be created and serialized without an enclosing CoinInfoDetail.
	 */
	public static class Coin implements Serializable {

		private Integer invalid_coin;

		private String invalid_time;

		public Integer getInvalid_coin() {
			return invalid_coin;
		}

		public void setInvalid_coin(Integer invalid_coin) {
			this.invalid_coin = invalid_coin;
		}

		public String getInvalid_time() {
			return invalid_time;
		}

		public void setInvalid_time(String invalid_time) {
			this.invalid_time = invalid_time;
		}

	}
}
