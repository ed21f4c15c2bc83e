/*
 * Holds five plain values with a getter and setter each: a salable flag, product and sku ids, and
 * error code and cause strings.
 */
package com.zenmemex.travel.android.vo;

public class SkuPurchaseResponse {
	private String cause;
	private String error_code;
	/**
	 * The ids and the salable flag are primitives, so an unset response reads as 0 and false, not
	 * null.
	 */
	private long product_id;
	private boolean salable;
	private long sku_id;

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public boolean isSalable() {
		return salable;
	}

	public void setSalable(boolean salable) {
		this.salable = salable;
	}

	public long getSku_id() {
		return sku_id;
	}

	public void setSku_id(long sku_id) {
		this.sku_id = sku_id;
	}
}
