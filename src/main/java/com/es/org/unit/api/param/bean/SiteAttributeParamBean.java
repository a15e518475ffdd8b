/*
 * Lombok bean naming the site and the attribute key to look up.
 */
package com.es.org.unit.api.param.bean;

import lombok.Data;

/**
 * 站点属性查询参数
 */
@Data
public class SiteAttributeParamBean {
	private String siteCode;
	private String attrKeyCode;
}
