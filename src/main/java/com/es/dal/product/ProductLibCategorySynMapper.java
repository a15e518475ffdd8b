/*
 * MyBatis mapper that lists a site's categories as three-level name paths, each with its category
 * id.
 */
package com.es.dal.product;

import com.es.platform.product.task.api.task.param.bean.ProductLibCategoryBean;

import java.util.List;

public interface ProductLibCategorySynMapper {

	/**
	 * 查询站点的所有三级分类及其三级名称
	 */
	List<ProductLibCategoryBean> selectAllCategory(String siteCode);
}
