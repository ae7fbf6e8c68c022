/*
 * Declares the two login steps: sending credentials to get a reply string, then opening a browser
 * process at a redirect URL that carries a token.
 */
package com.rennovel.erp.pc.service;

import java.io.IOException;

public interface LoginService {
    /**
     * 登录
     * @param username
     * @param password
     * @return
     */
   String login(String username, String password);

    /**
     * 打开浏览器，登录site1
     * @param redirectUrl site1  access url
     * @param browserPath computer installed browser
     * @param token web need token
     */
   void openBrowser(String redirectUrl, String browserPath, String token) throws IOException;

}
