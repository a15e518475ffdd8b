/*
 * MyBatis mapper that inserts a whole list of goods rows in one call.
 */
package com.es.dal.product;

import com.es.product.ProductAdjustSellerGoodsGoods;

import java.util.List;

public interface ProductAdjustSellerGoodsGoodsMapper {

	/**
	 * 批量新增调整记录的商品行
	 */
	int insertByList(List<ProductAdjustSellerGoodsGoods> list);
}
