/*
 * One product parsed from the product API's JSON, where keys such as MfgrCode, NameCn and Size
 * fill these fields.
 */
package com.es.platform.product.task.api.task.param.bean;

import lombok.Data;

/**
 * 一个商品: 商品接口返回的 data 中的一项
 */
@Data
public class Product {
	private String mfgrCode;
	private String nameCn;
	private String brandNameCN;
	private String size;
	private String attrDimDiameter;
	private String partType;
	private String serviceCode;
	private String serviceName;
	private String attrRft;
}
