/*
 * MyBatis mapper that writes the header row that goods rows point to by recordId.
 */
package com.es.dal.product;

import com.es.product.ProductAdjustSellerGoodsRecord;

public interface ProductAdjustSellerGoodsRecordMapper {

	/**
	 * 新增调整记录,只写入已设置的字段
	 */
	int insertSelective(ProductAdjustSellerGoodsRecord record);
}
