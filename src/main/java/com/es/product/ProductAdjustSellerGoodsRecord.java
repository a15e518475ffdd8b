/*
 * Header of one batch of product changes for a site; infoTypeId separates product info (0) from
 * product attributes (1), and goods rows refer to it through recordId.
 */
package com.es.product;

import lombok.Data;

import java.util.Date;

/**
 * 商品调整记录: 表 product_adjust_seller_goods_record 的一行
 */
@Data
public class ProductAdjustSellerGoodsRecord {
	private Integer recordId;
	private String siteCode;
	private String recordCode;
	private Byte infoTypeId;
	private Byte status;
	private Byte executeStatus;
	private String createUser;
	private Date createDate;
	private String lastUpdateUser;
	private Date lastUpdateDate;
}
