/*
 * Keeps the current user's id in one static field, shared across the process rather than per
 * instance, and fills it lazily from the logged-in member.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.utils.StringUtils;

import java.io.Serializable;

public class BaseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 当前的用户的id
	 */
	@DatabaseField
	private static String uId = "";

	public static final String UID = "uId";

	/**
	 * While the cached id is empty, each call asks ApplicationWeekend for the current member and
	 * caches its id as text; for example, 42 becomes "42".
	 */
	public static String getuId() {
		if (StringUtils.isEmpty(uId)) {
			MemberInfoMode memberInfoMode = ApplicationWeekend.getCurrentMember();
			if (memberInfoMode != null) {
				uId = memberInfoMode.getId() + "";
			}
		}
		return uId;
	}

	public static void setuId(String uId) {
		BaseVo.uId = uId;
	}

}
