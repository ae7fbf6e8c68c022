package com.rennovel.erp.pc.service;

/**
 * 系统配置Service
 */
public interface SystemSettingService {
}
