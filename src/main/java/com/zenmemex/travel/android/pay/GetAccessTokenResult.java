/*
 * Declares local result codes for an access-token request: success, HTTP error, JSON error, other.
 */
package com.zenmemex.travel.android.pay;

public class GetAccessTokenResult {
	public static enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	};
}
