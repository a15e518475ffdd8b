package com.tp.platform.product.task.api.task.service;

import com.es.platform.product.task.api.task.param.bean.Product;

import java.util.List;

/**
 * Contract for writing one page of API products as adjustment records of a site.
 */
public interface PlatformProductTaskProductAdjustGuanYiService {

	/**
	 * 将一页商品写为商品信息和商品属性两条调整记录
	 */
	boolean insertProductInfo(List<Product> dataList, String siteCode) throws Exception;
}
