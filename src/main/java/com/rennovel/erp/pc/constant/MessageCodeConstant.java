/*
 * Holds the resource-bundle keys that the controllers pass to ResourceBundleUtil.getStringValue to
 * fetch localized window texts, button captions, prompts, alert messages and the login progress
 * tip.
 */
package com.rennovel.erp.pc.constant;

public class MessageCodeConstant {

    public static final String APP_TITLE = "app.title";

    public static final String USERNAME_LABEL = "username.label.text";

    public static final String PASSWORD_LABEL = "password.label.text";

    public static final String REMEMBERME_CHECKBOX = "rememberme.checkbox.text";

    public static final String LOGIN_BUTTON = "login.button.text";

    public static final String CONFIG_BUTTON = "config.button.text";

    public static final String USERNAME_TEXTFIELD = "username.textfield.text";

    public static final String PASSWORDFILE = "passwordfile.text";

    public static final String ALERT_ERROR_MSG_TITLE = "alert.error.msg.title";

    /**
     * Shown both when the configured browser file does not exist and when opening the browser
     * after login throws an IOException.
     */
    public static final String ALERT_NOT_FOUND_BROWSER_EXE_TEXT = "alert.not.fond.browser.exe.text";

    public static final String PASSWORD_MESSAGE_LABEL = "password.message.label";

    public static final String USERNAME_MESSAGE_LABEL = "username.message.label";

    public static final String CONFIG_LABEL = "config.label.text";

    public static final String SITE1_LABEL = "site1.label.text";

    public static final String BROWSER_LABEL = "browser.label.text";

    public static final String CONFIRM_BUTTON = "confirm.button.text";

    public static final String ALERT_ERROR_EXE_TEXT = "alert.error.exe.text";

    public static final String ALERT_ERROR_URL_TEXT = "alert.error.url.text";

    public static final String LOGIN_PROGRESS_TIPS = "login.progress.tips";

    /**
     * The class only holds constants, so the private constructor keeps it from being instantiated.
     */
    private MessageCodeConstant() {

    }
}
