/*
 * JSON shape of a product-info goods row: name, brand and the three category level names.
 */
package com.es.platform.product.task.api.task.param.bean;

import lombok.Data;

/**
 * 商品信息调整记录(类型0)的 newValue
 */
@Data
public class ProductJsonBean {
	private String productName;
	private String brandName;
	private String cateName1;
	private String cateName2;
	private String cateName3;
}
