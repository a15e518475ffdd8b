/*
 * Paging and modified-time window sent as the JSON message of a search request, times as text like
 * 1970-01-01 00:00:00.
 */
package com.es.platform.product.task.api.task.param.bean;

import lombok.Data;

/**
 * 商品查询接口的请求参数(message)
 */
@Data
public class ProductSearchParam {
	private String modifiedStarttime;
	private String modifiedEndtime;
	private int pagenum;
	private int pagesize;
}
