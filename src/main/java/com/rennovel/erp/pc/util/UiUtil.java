/*
 * Shows a non-blocking JavaFX alert with only a close button, the given text and a title from the
 * language bundle; call it on the FX application thread.
 */
package com.rennovel.erp.pc.util;

import com.rennovel.erp.pc.constant.MessageCodeConstant;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * UiUtil
 */
public class UiUtil {
    private UiUtil() {
    }

    public static void showErrorMessageAlert(String content) {
        Alert alert = new Alert(Alert.AlertType.NONE);
        alert.getButtonTypes().addAll(ButtonType.CLOSE);
        alert.setContentText(content);
        alert.setTitle(ResourceBundleUtil.getStringValue(MessageCodeConstant.ALERT_ERROR_MSG_TITLE));
        alert.show();
    }
}
