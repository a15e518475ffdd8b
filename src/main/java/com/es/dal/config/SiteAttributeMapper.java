/*
 * MyBatis mapper, found by the com.es.dal scan, that reads one attribute value of a site.
 */
package com.es.dal.config;

import com.es.org.unit.api.param.bean.SiteAttributeParamBean;
import com.es.org.unit.api.result.bean.SiteAttributeResultBean;

public interface SiteAttributeMapper {

	/**
	 * 查询站点的某个属性
	 */
	SiteAttributeResultBean selectAttribute(SiteAttributeParamBean param);
}
