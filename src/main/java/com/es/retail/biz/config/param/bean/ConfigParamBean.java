/*
 * Lookup key for a site config value: the config key and the site code.
 */
package com.es.retail.biz.config.param.bean;

import lombok.Data;

/**
 * 站点配置查询参数
 */
@Data
public class ConfigParamBean {
	private String key;
	private String siteCode;
}
