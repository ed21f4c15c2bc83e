/*
 * Holds a user id string with only a getter, so it is set through deserialization or reflection.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class ZjkZenmemexUser implements Serializable {
	
	private static final long serialVersionUID = 7257659104455041276L;

	private String zjk_zenmemex_user_id;

	public String getZjk_zenmemex_user_id() {
		return zjk_zenmemex_user_id;
	}
}
