package com.es.pojo.common;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 公共配置,取自 config.properties
 */
@Data
@Component
public class EsCommonConfig {

	/**
	 * 配置的来源
	 */
	@Value("${configType}")
	private String configType;
}
