/*
 * Parsed search answer: a success flag and, when it succeeds, the total record count with one page
 * of products.
 */
package com.es.platform.product.task.api.task.param.bean;

import lombok.Data;

import java.util.List;

/**
 * 商品查询接口的返回
 */
@Data
public class ProductSearchResult {
	private boolean result;
	private Message message;

	/**
	 * 一页查询结果
	 */
	@Data
	public static class Message {
		private int recordCount;
		private List<Product> data;
	}
}
