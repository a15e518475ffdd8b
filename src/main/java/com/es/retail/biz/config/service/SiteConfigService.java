/*
 * Service contract for reading one config value of a site by its key.
 */
package com.es.retail.biz.config.service;

import com.es.retail.biz.config.param.bean.ConfigParamBean;

public interface SiteConfigService {

	/**
	 * 取站点某个配置项的值,没有时返回 null
	 */
	String getConfigByKey(ConfigParamBean param);
}
