/*
 * Lombok bean holding the single value read for a site attribute.
 */
package com.es.org.unit.api.result.bean;

import lombok.Data;

/**
 * 站点属性
 */
@Data
public class SiteAttributeResultBean {
	private String attrValue;
}
