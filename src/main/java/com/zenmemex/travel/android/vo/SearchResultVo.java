/*
 * Wraps a search response's product list; the getter returns the stored list itself, which is null
 * until setProducts is called.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果对像
 */
public class SearchResultVo implements Serializable{
	
	private List<ProductsResult> products;

	public List<ProductsResult> getProducts() {
		return products;
	}

	public void setProducts(List<ProductsResult> products) {
		this.products = products;
	}
}
