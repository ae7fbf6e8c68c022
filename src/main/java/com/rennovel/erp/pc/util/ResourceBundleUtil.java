/*
 * Chooses the US or simplified Chinese "message" bundle from the stored language setting and looks
 * keys up in it. Both bundles are loaded once, when the class loads, and a key that is missing
 * yields an empty string.
 */
package com.rennovel.erp.pc.util;

import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * ResourceBundleUtil
 */
public class ResourceBundleUtil {

    private ResourceBundleUtil() {
    }

    private static final ResourceBundle resourceEn = ResourceBundle.getBundle("message", Locale.US);

    private static final ResourceBundle resourceCn = ResourceBundle.getBundle("message", Locale.SIMPLIFIED_CHINESE);

    /**
     * Any value other than EN selects Chinese; the JVM default locale is also set to match the
     * choice.
     */
    public static ResourceBundle getResource() {
        ResourceBundle resources = null;
        String language = SystemSettingUtil.getLanguage();
        if (Objects.equals("EN", language)) {
            Locale.setDefault(Locale.US);
            resources = resourceEn;
        } else {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            resources = resourceCn;
        }
        return resources;
    }

    public static String getStringValue(String key) {
        try {
            return getResource().getString(key);
        } catch (Exception exception) {
            return "";
        }

    }
}
