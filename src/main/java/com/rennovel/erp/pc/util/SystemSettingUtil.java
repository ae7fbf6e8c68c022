/*
 * Stores client settings in the Java Preferences user node for this class's package, so values
 * persist between runs for each OS user. Getters supply defaults when a key is unset (empty
 * strings, false, CN), and setters ignore null. The version and the first-install check use
 * constants in code rather than stored data.
 */
package com.rennovel.erp.pc.util;

import java.util.Objects;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;

/**
 * deal with localStorage data in local computer
 */
public class SystemSettingUtil {

    // remember me status key
    private static final String REMEMBERME_STATUS = "rememberMe_Status";
    // site1 url key
    private static final String SITE1_URL = "site1_Url";
    // browser path key
    private static final String BROWSER_PATH = "browserPath";
    // username key
    private static final String USERNAME = "username";
    // language key
    private static final String LANGUAGE = "language";
    // default language
    private static final String LANGUAGE_DEFAULT = "CN";

    // system version
    private static final String SYSTEM_VERSION = "3.0.0";

    // client version
    private static final String CLIENT_VERSION = "1.0.0";
    // first time install key
    private static final String FIRST_INSTALL_FLAG = "firstInstallFlag";


    private SystemSettingUtil() {
    }

    /**
     * The node is looked up on every call rather than held in a field; Preferences may write
     * changes to its backing store later rather than at once.
     */
    public static Preferences getPreferences() {
        return Preferences.userNodeForPackage(SystemSettingUtil.class);
    }
    /**
     * get remember me status
     *
     * @return
     */
    public static boolean getRememberMeStatus() {
        // Defaults to false when the status has never been set.
        return getPreferences().getBoolean(REMEMBERME_STATUS, false);
    }

    /**
     * set remember me status
     *
     * @param status
     */
    public static void setRememberMeStatus(boolean status) {
        getPreferences().putBoolean(REMEMBERME_STATUS, status);
    }

    /**
     * get site1 url address
     *
     * @return
     */
    public static String getSite1Url() {
        return getPreferences().get(SITE1_URL, "");
    }

    /**
     * set site1 url address
     *
     * @param url
     */
    public static void setSite1Url(String url) {
        // Null is skipped because Preferences.put rejects null values, so any earlier stored value
        // stays unchanged.
        if (Objects.isNull(url)) {
            return;
        }
        getPreferences().put(SITE1_URL, url);
    }

    /**
     * get Browser Path
     *
     * @return
     */
    public static String getBrowserPath() {
        return getPreferences().get(BROWSER_PATH, "");
    }

    /**
     * set Browser Path
     *
     * @param path browser path
     */
    public static void setBrowserPath(String path) {
        if (Objects.isNull(path)) {
            return;
        }
        getPreferences().put(BROWSER_PATH, path);
    }

    /**
     * get username
     *
     * @return username
     */
    public static String getUsername() {
        return getPreferences().get(USERNAME, "");
    }

    /**
     * set username
     *
     * @param username
     */
    public static void setUsername(String username) {
        if (Objects.isNull(username)) {
            return;
        }
        getPreferences().put(USERNAME, username);
    }


    /**
     * get language CN or EN
     *
     * @return language
     */
    public static String getLanguage() {
        // Any stored text is returned as is; callers only test for EN, so every other value acts
        // as Chinese.
        return getPreferences().get(LANGUAGE, LANGUAGE_DEFAULT);
    }

    /**
     * set language
     *
     * @param language CN or EN
     */
    public static void setLanguage(String language) {
        if (Objects.isNull(language)) {
            return;
        }
        getPreferences().put(LANGUAGE, language);
    }

    /**
     * get system version
     *
     * @return SYSTEM_VERSION
     */
    public static String getVersion() {
        // The version sent as ver on login is fixed in code and never read from preferences.
        return SYSTEM_VERSION;
    }

    /**
     * get first install flag
     * @return first time install
     */
    public static boolean getFirstInstallFlag() {
        // The key joins the client version and flag name, giving 1.0.0firstInstallFlag, so a new
        // CLIENT_VERSION counts as a fresh install.
        String value = getPreferences().get(CLIENT_VERSION + FIRST_INSTALL_FLAG, "");
        // The first call stores false and returns true, and every later call for the same version
        // returns false, so the check itself changes state.
        if (StringUtils.isBlank(value)) {
            getPreferences().put(CLIENT_VERSION + FIRST_INSTALL_FLAG, "false");
            return true;
        }
        return false;
    }

}
