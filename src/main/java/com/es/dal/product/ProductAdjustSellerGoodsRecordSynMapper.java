/*
 * MyBatis mapper that looks up a stored adjustment record, taking its search fields from a record
 * bean.
 */
package com.es.dal.product;

import com.es.product.ProductAdjustSellerGoodsRecord;

public interface ProductAdjustSellerGoodsRecordSynMapper {

	/**
	 * 按站点、记录编码和信息类型查询调整记录,多条时取最新的一条
	 */
	ProductAdjustSellerGoodsRecord selectRecordByCode(ProductAdjustSellerGoodsRecord record);
}
