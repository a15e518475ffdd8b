package com.es.platform.product.task.biz.service.impl.base;

import java.util.Map;

/**
 * 定时任务的基类:任务由 getCronCode() 标识,运行时调用 getMethodName() 指定的方法
 */
public abstract class ProductTaskBaseService {

	public abstract String getMethodName();

	public abstract String getCronCode();

	/**
	 * 以参数 args 调用 getMethodName() 指定的方法
	 */
	public void execute(Map<String, Object> args) throws Exception {
		// getMethod finds only public methods that take exactly one Map; their exceptions arrive
		// wrapped in InvocationTargetException.
		getClass().getMethod(getMethodName(), Map.class).invoke(this, args);
	}
}
