/*
 * One category path, pairing its three level names with the category id that attribute records
 * carry.
 */
package com.es.platform.product.task.api.task.param.bean;

import lombok.Data;

/**
 * 站点商品库的一个三级分类及其三级名称
 */
@Data
public class ProductLibCategoryBean {
	private String cateName1;
	private String cateName2;
	private String cateName3;
	private Integer categoryId;
}
