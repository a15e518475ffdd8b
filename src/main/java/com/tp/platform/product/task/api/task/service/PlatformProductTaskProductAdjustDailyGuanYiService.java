package com.tp.platform.product.task.api.task.service;

/**
 * Daily product sync contract; it declares no methods.
 */
public interface PlatformProductTaskProductAdjustDailyGuanYiService {
}
