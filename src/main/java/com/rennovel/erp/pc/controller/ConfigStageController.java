/*
 * Backs the settings window where the user edits the site URL and the browser executable path. On
 * load it fills both fields from SystemSettingUtil and sets the labels from the resource bundle.
 * On confirm it validates the input and stores both values and closes the window only if every
 * check passes.
 */
package com.rennovel.erp.pc.controller;

import com.rennovel.erp.pc.constant.MessageCodeConstant;
import com.rennovel.erp.pc.util.ResourceBundleUtil;
import com.rennovel.erp.pc.util.SystemSettingUtil;
import com.rennovel.erp.pc.util.UiUtil;

import de.felixroske.jfxsupport.FXMLController;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

@FXMLController
public class ConfigStageController implements Initializable {

    @FXML
    private Label configLabel;

    @FXML
    private Label browserLabel;

    @FXML
    private Label site1Label;


    @FXML
    private TextField site1TextField;

    @FXML
    private TextField browserTextField;

    @FXML
    private Button confirmButton;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        String site1Url = SystemSettingUtil.getSite1Url();
        String browserPath = SystemSettingUtil.getBrowserPath();

        site1TextField.setText(site1Url);
        browserTextField.setText(browserPath);

        changeLanguage();
    }


    /**
     * The checks run in a fixed order and stop at the first failure: URL scheme, then .exe in the
     * path, then the file's existence. A failure shows one alert and leaves the window open with
     * nothing saved.
     */
    @FXML
    private void confirmAction(Event e) {
        System.out.println("confirmAction");

        String site1Url = site1TextField.getText();
        String browserPath = browserTextField.getText();

        SystemSettingUtil.getLanguage();
        boolean hasHttp = site1Url.startsWith("https://") || site1Url.startsWith("http://");
        if(false == hasHttp) {
            UiUtil.showErrorMessageAlert(ResourceBundleUtil.getStringValue(MessageCodeConstant.ALERT_ERROR_URL_TEXT));
            return;
        }

        // The .exe may appear anywhere in the path, not only at the end: C:/x.exe/y passes this
        // check and is left to the existence test.
        boolean hasExe = browserPath.lastIndexOf(".exe") != -1;
        if(false == hasExe) {
            UiUtil.showErrorMessageAlert(ResourceBundleUtil.getStringValue(MessageCodeConstant.ALERT_ERROR_EXE_TEXT));
            return;
        }

        boolean isErrorPath = false == new File(browserPath).exists();
        if(isErrorPath) {
            UiUtil.showErrorMessageAlert(ResourceBundleUtil.getStringValue(MessageCodeConstant.ALERT_NOT_FOUND_BROWSER_EXE_TEXT));
            return;
        }

        SystemSettingUtil.setSite1Url(site1Url);
        SystemSettingUtil.setBrowserPath(browserPath);

        // The window is reached through the button's scene, so no stage reference needs to be
        // kept.
        Stage stage = (Stage) confirmButton.getScene().getWindow();
        stage.close();
    }

    /**
     * Called once from initialize, so the texts stay as set while the window is open.
     */
    public void changeLanguage() {

        configLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.CONFIG_LABEL));
        site1Label.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.SITE1_LABEL));
        browserLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.BROWSER_LABEL));
        confirmButton.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.CONFIRM_BUTTON));
    }
}
