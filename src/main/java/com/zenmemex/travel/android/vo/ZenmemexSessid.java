/*
 * Holds a session id string with no setter, so it can be filled from outside only by
 * deserialization or reflection.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * 会话 sessid
 */
public class ZenmemexSessid implements Serializable {

	private static final long serialVersionUID = 7257459004455041276L;
	private String zenmemex_sessid;

	public String getZenmemex_sessid() {
		return zenmemex_sessid;
	}
}
