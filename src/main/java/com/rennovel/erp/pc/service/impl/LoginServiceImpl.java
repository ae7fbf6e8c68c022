/*
 * Performs the desktop client's login. login rebuilds a base address from the stored site1 URL,
 * sends the credentials plus host details as GET parameters through OkHttpUtil, and returns either
 * the reply text or a message in the stored language. openBrowser then starts the configured
 * browser as a separate process at the redirect URL, with the token and language appended. Both
 * methods read the language from SystemSettingUtil on each call, so a changed setting takes effect
 * on the next call.
 */
package com.rennovel.erp.pc.service.impl;

import com.rennovel.erp.pc.service.LoginService;
import com.rennovel.erp.pc.util.OkHttpUtil;
import com.rennovel.erp.pc.util.SystemInfoUtil;
import com.rennovel.erp.pc.util.SystemSettingUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录Service
 */
@Service
public class LoginServiceImpl implements LoginService {
    private static final Logger LOG = LoggerFactory.getLogger(LoginServiceImpl.class);
    @Autowired
    private OkHttpUtil okHttpUtil;
    /**
     * 登录
     * @param username
     * @param password
     * @return
     */
    @Override
    public String login(String username, String password) {
        Map<String, String> params = new HashMap<>();
        String language = SystemSettingUtil.getLanguage();
        String tempUrl = SystemSettingUtil.getSite1Url();
        URL uri = null;
        // When no URL has been stored, getSite1Url yields an empty string, which new URL rejects;
        // the login then ends here with a localized message and no request is sent.
        try {
            uri = new URL(tempUrl);
        } catch (MalformedURLException e) {
            if (Objects.equals("EN", language)) {
                return "error url";
            } else {
                return "错误的URL";
            }
        }
        StringBuffer url = new StringBuffer(uri.getProtocol());
        url.append("://");
        url.append(uri.getHost());
        if (uri.getPort() != -1) {
            url.append(":");
            url.append(uri.getPort());
        }
        StringTokenizer stringTokenizer = new StringTokenizer(uri.getPath(), "/");
        if (stringTokenizer.hasMoreTokens()) {
            url.append("/");
            url.append(stringTokenizer.nextToken());
        }
        url.append("/loginerp");
        params.put("src", "clilogin");
        params.put("action", "login");
        params.put("usr", username);
        params.put("pwd", password);
        params.put("mac", SystemInfoUtil.getNetworkMac());
        params.put("cpuid", SystemInfoUtil.getCpuId());
        params.put("diskid", SystemInfoUtil.getDiskId());
        params.put("pcname", SystemInfoUtil.getPcName());
        params.put("loginusr", SystemInfoUtil.getPcLoginName());
        params.put("innerip", SystemInfoUtil.getInnerIp());
        params.put("lan", language);
        params.put("ver", SystemSettingUtil.getVersion());
        // Only a blank reply counts as a failed request; any other body, success or server error
        // text, is returned unchanged for the caller to interpret.
        String result = okHttpUtil.get(url.toString(), params);
        if (StringUtils.isBlank(result)) {
            if (Objects.equals("EN", language)) {
                result = "Request error";
            } else {
                result = "请求出错";
            }
        }
        return result;
    }

    /**
     * 打开浏览器，登录site1
     * @param redirectUrl site1  access url
     * @param browserPath computer installed browser
     * @param token web need token
     */
    @Override
    public void openBrowser(String redirectUrl, String browserPath, String token) throws IOException {
        String language = SystemSettingUtil.getLanguage();
        // The browser receives the same src and action markers as the login request, plus the
        // language and the token.
        String target = redirectUrl + "?src=clilogin&action=login&lan=" + language + "&token=" + token;
        List<String> cmd = new ArrayList<>();
        cmd.add(browserPath);
        //only chrome gets the maximized start option
        if (Objects.nonNull(browserPath) && browserPath.lastIndexOf("chrome.exe") != -1) {
            cmd.add("--start-maximized");
        }
        cmd.add(target);
        // The process is started but not waited on, and its output and exit status are ignored; a
        // browser path that cannot be started surfaces to the caller as an IOException.
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.start();

    }
}
