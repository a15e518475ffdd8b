/*
 * Spring service that reads a site config value by handing the parameter bean unchanged to the
 * MyBatis mapper.
 */
package com.es.retail.biz.config.service.impl;

import com.es.dal.config.SiteConfigMapper;
import com.es.retail.biz.config.param.bean.ConfigParamBean;
import com.es.retail.biz.config.service.SiteConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("siteConfigService")
public class SiteConfigServiceImpl implements SiteConfigService {

	@Autowired
	private SiteConfigMapper siteConfigMapper;

	public String getConfigByKey(ConfigParamBean param) {
		// A single-value select: MyBatis yields null when no row matches and fails when several
		// rows do.
		return siteConfigMapper.selectConfigValue(param);
	}
}
