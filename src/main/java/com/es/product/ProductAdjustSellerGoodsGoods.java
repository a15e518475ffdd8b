/*
 * One product's change inside an adjustment record; newValue holds the changed fields as JSON
 * text.
 */
package com.es.product;

import lombok.Data;

/**
 * 商品调整记录的商品行: 表 product_adjust_seller_goods_goods 的一行
 */
@Data
public class ProductAdjustSellerGoodsGoods {
	private Integer recordId;
	private String productSysCode;
	private String newValue;
	private Byte status;
}
