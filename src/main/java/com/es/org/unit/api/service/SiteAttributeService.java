/*
 * Service contract for reading one site attribute by site code and key; SiteAttributeServiceImpl
 * implements it.
 */
package com.es.org.unit.api.service;

import com.es.org.unit.api.param.bean.SiteAttributeParamBean;
import com.es.org.unit.api.result.bean.SiteAttributeResultBean;

public interface SiteAttributeService {

	/**
	 * 查询站点的某个属性,没有时返回 null
	 */
	SiteAttributeResultBean doFind(SiteAttributeParamBean param);
}
