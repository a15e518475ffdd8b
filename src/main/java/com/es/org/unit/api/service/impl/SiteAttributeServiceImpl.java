/*
 * Spring service that answers attribute lookups by passing the parameter bean straight to the
 * MyBatis mapper, with no caching and no checks.
 */
package com.es.org.unit.api.service.impl;

import com.es.dal.config.SiteAttributeMapper;
import com.es.org.unit.api.param.bean.SiteAttributeParamBean;
import com.es.org.unit.api.result.bean.SiteAttributeResultBean;
import com.es.org.unit.api.service.SiteAttributeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("siteAttributeService")
public class SiteAttributeServiceImpl implements SiteAttributeService {

	@Autowired
	private SiteAttributeMapper siteAttributeMapper;

	public SiteAttributeResultBean doFind(SiteAttributeParamBean param) {
		// A single-row select: MyBatis yields null on no match and fails when more than one row
		// matches.
		return siteAttributeMapper.selectAttribute(param);
	}
}
