/*
 * MyBatis mapper that reads one site's value for a single config key.
 */
package com.es.dal.config;

import com.es.retail.biz.config.param.bean.ConfigParamBean;

public interface SiteConfigMapper {

	/**
	 * 查询站点某个配置项的值
	 */
	String selectConfigValue(ConfigParamBean param);
}
