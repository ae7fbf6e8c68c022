package com.rennovel.erp.pc.service.impl;

import com.rennovel.erp.pc.service.SystemSettingService;

import org.springframework.stereotype.Service;

/**
 * 系统配置Service
 */
@Service
public class SystemSettingServiceImpl implements SystemSettingService {
}
