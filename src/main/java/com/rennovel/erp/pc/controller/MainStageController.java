/*
 * Runs the login window: it restores the remembered username and language choice, localizes every
 * text, validates input and performs the login on a worker thread. The two language toggles write
 * their choice to SystemSettingUtil, then restyle themselves and relabel the window, using looks
 * captured from the buttons at load time. A login passes through field checks, saving the
 * remember-me state, and a check that a site URL and browser path are configured. It then calls
 * LoginService.login and, on a token result, LoginService.openBrowser, after which the application
 * exits. Failures are passed back to the FX thread to re-enable the button and show an alert. The
 * config button opens the settings window described by ConfigStage.fxml.
 */
package com.rennovel.erp.pc.controller;

import com.rennovel.erp.pc.ErpClientApplication;
import com.rennovel.erp.pc.constant.MessageCodeConstant;
import com.rennovel.erp.pc.service.LoginService;
import com.rennovel.erp.pc.util.ResourceBundleUtil;
import com.rennovel.erp.pc.util.SystemSettingUtil;
import com.rennovel.erp.pc.util.UiUtil;
import com.rennovel.erp.pc.view.component.ProgressStage;

import de.felixroske.jfxsupport.FXMLController;
import de.felixroske.jfxsupport.GUIState;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@FXMLController
public class MainStageController implements Initializable {

    @FXML
    private Label usernameLabel;

    @FXML
    private Label passwordLabel;


    @FXML
    private TextField usernameTextField;

    @FXML
    private PasswordField passwordFile;

    @FXML
    private CheckBox rememberMeCheckBox;

    @FXML
    private Button loginButton;

    @FXML
    private Button configButton;

    @FXML
    private Label usernameMessageLabel;

    @FXML
    private Label passwordMessageLabel;


    @FXML
    private ToggleButton languageCnToggleButton;

    @FXML
    private ToggleButton languageEnToggleButton;

    @FXML
    private Pane mainBorderPane;

    /**
     * Injected by Spring and called only from the worker thread started in loginAction.
     */
    @Autowired
    private LoginService loginService;

    /**
     * Set once in initialize. switchButtonStatus gives greenStyle to the button of the selected
     * language and greyStyle to the other.
     */
    private String greenStyle;
    private String greyStyle;

    /**
     * Text colours paired with the two styles above, captured and applied the same way.
     */
    private Paint greenPaintStyle;
    private Paint greyPaintStyle;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        boolean rememberMeStatus = SystemSettingUtil.getRememberMeStatus();
        rememberMeCheckBox.setSelected(rememberMeStatus);

        // The initial looks of the two buttons serve as the selected / unselected styles
        greenStyle = languageCnToggleButton.getStyle();
        greyStyle = languageEnToggleButton.getStyle();

        greenPaintStyle = languageCnToggleButton.getTextFill();
        greyPaintStyle = languageEnToggleButton.getTextFill();

        // Any edit hides the username warning, even one that empties the field. loginAction shows
        // the warning again if the name is still blank.
        usernameTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                usernameMessageLabel.setVisible(false);
                // Unmanaged nodes take no layout space, so the hidden warning leaves no gap.
                usernameMessageLabel.setManaged(false);
            }
        });

        passwordFile.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The password warning hides only once the text is non-blank, so typing spaces
                // alone keeps it shown.
                if (StringUtils.isNoneBlank(newValue)) {
                    passwordMessageLabel.setVisible(false);
                    passwordMessageLabel.setManaged(false);
                }
            }
        });

        boolean isRememberMeStatus = SystemSettingUtil.getRememberMeStatus();
        if (isRememberMeStatus) {
            usernameTextField.setText(SystemSettingUtil.getUsername());
        }


        // In a ToggleGroup at most one button is selected, but a selected ToggleButton can be
        // clicked off, leaving none selected. This is why the listener ignores a null toggle.
        ToggleGroup languageGroup = new ToggleGroup();
        languageCnToggleButton.setToggleGroup(languageGroup);
        languageEnToggleButton.setToggleGroup(languageGroup);

        languageCnToggleButton.setUserData("CN");
        languageEnToggleButton.setUserData("EN");

        // Registered before the initial selection below, so that selection fires it, storing the
        // language and applying the button styles at startup.
        languageGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
                if (Objects.nonNull(newToggle)) {
                    String userData = String.valueOf(newToggle.getUserData());
                    // Any user data other than EN is stored as CN.
                    if ("EN".equals(userData)) {
                        SystemSettingUtil.setLanguage("EN");
                    } else {
                        SystemSettingUtil.setLanguage("CN");
                    }

                    // switchButtonStatus reads the language back from SystemSettingUtil, so it
                    // must run after setLanguage.
                    switchButtonStatus();
                    changeLanguage();
                }
        });

        // A stored language other than EN, including no value at all, starts the window in CN.
        String language = SystemSettingUtil.getLanguage();
        if ("EN".equals(language)) {
            languageGroup.selectToggle(languageEnToggleButton);
        } else {
            languageGroup.selectToggle(languageCnToggleButton);
        }
        changeLanguage();

        // Enter anywhere in the pane triggers the login button. Because fire does nothing while
        // the button is disabled, Enter cannot start a second login while one is in progress.
        mainBorderPane.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ENTER){
                loginButton.fire();
                event.consume();
            }
        });
    }


    @FXML
    private void loginAction(Event e) {
        System.out.println("loginAction");

        // Created on every call but shown only after all checks pass, so early returns leave it
        // unshown.
        ProgressStage progressStage = ProgressStage.of(ErpClientApplication.getStage(),
                ResourceBundleUtil.getStringValue(MessageCodeConstant.LOGIN_PROGRESS_TIPS));
        String username = usernameTextField.getText();
        String password = passwordFile.getText();
        boolean isRememberMeStatus = rememberMeCheckBox.isSelected();

        String redirectUrl = SystemSettingUtil.getSite1Url();
        String browserPath = SystemSettingUtil.getBrowserPath();

        // Validation stops at the first blank field, so at most one warning is revealed per
        // attempt.
        if (StringUtils.isBlank(username)) {
            usernameMessageLabel.setVisible(true);
            usernameMessageLabel.setManaged(true);
            return;
        }

        if (StringUtils.isBlank(password)) {
            passwordMessageLabel.setVisible(true);
            passwordMessageLabel.setManaged(true);
            return;
        }

        if (isRememberMeStatus) {
            SystemSettingUtil.setUsername(username);
        } else {
            // Clearing remember-me stores null, so the name is not restored next time.
            SystemSettingUtil.setUsername(null);
        }

        // The remember-me choice is saved before the configuration check, so it is kept even when
        // the login is then refused.
        SystemSettingUtil.setRememberMeStatus(isRememberMeStatus);

        // This alert text is chosen from the stored language directly rather than read from the
        // resource bundle.
        if (StringUtils.isBlank(redirectUrl) || StringUtils.isBlank(browserPath)) {
            String language = SystemSettingUtil.getLanguage();
            if(Objects.equals("EN", language)) {
                UiUtil.showErrorMessageAlert("Please configure first");
            } else {
                UiUtil.showErrorMessageAlert("请先配置");
            }
            return;
        }

        progressStage.show();
        // The button stays disabled until a failure re-enables it. On success the application
        // exits instead.
        loginButton.setDisable(true);
        // Log in off the FX thread; a successful login opens the browser and exits
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = "";
                String result = loginService.login(username, password);
                // A result starting with token: carries the token after the prefix, so token:abc12
                // yields abc12. Any other result is shown to the user as the error text.
                if (result.startsWith("token:")) {
                    token = result.substring("token:".length());
                } else {
                    // UI changes must run on the JavaFX application thread, so they are posted
                    // with runLater from this worker thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            loginButton.setDisable(false);
                            progressStage.cancel();
                            UiUtil.showErrorMessageAlert(result);
                        }
                    });
                    return;
                }

                try {
                    // Any IOException is reported with the browser-not-found message, whatever its
                    // cause.
                    loginService.openBrowser(redirectUrl, browserPath, token);
                } catch (IOException e) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            loginButton.setDisable(false);
                            progressStage.cancel();
                            UiUtil.showErrorMessageAlert(ResourceBundleUtil.getStringValue(MessageCodeConstant.ALERT_NOT_FOUND_BROWSER_EXE_TEXT));
                        }
                    });
                    return;
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        progressStage.cancel();
                        // After a successful hand-off to the browser, the whole JavaFX application
                        // shuts down.
                        Platform.exit();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the settings window as a non-modal child of the main stage. showAndWait keeps this
     * handler waiting until that window closes, while both windows stay usable.
     */
    @FXML
    private void openConfigWindows(Event e) throws IOException {
        System.out.println("openConfigWindows");
        // ClassLoader resources are resolved from the classpath root, so the name has no leading
        // slash. If the file is missing, the failure is logged and nothing opens.
        URL url = getClass().getClassLoader().getResource("ui/ConfigStage.fxml");
        if (url == null) {
            System.err.println("Unable to load UI file.");
            return;
        }

        FXMLLoader loader = new FXMLLoader(url);
        loader.setResources(ResourceBundle.getBundle("message", Locale.getDefault()));

        Parent root = loader.load();
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.initModality(Modality.NONE);
        stage.initOwner(GUIState.getStage());
        stage.getIcons().add(new Image(getClass().getResource("/icons/gear_16x16.png").toExternalForm()));
        // The settings window reuses the main window's title.
        stage.setTitle(ErpClientApplication.getStage().getTitle());

        stage.showAndWait();
    }

    /**
     * Rewrites every localized text, including the hidden warning labels, so a warning shown later
     * carries the text set at the last language switch. Called after each language change and at
     * the end of initialize.
     */
    private void changeLanguage() {

        usernameLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.USERNAME_LABEL));
        passwordLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.PASSWORD_LABEL));


        rememberMeCheckBox.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.REMEMBERME_CHECKBOX));
        loginButton.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.LOGIN_BUTTON));
        configButton.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.CONFIG_BUTTON));

        usernameTextField.setPromptText(ResourceBundleUtil.getStringValue(MessageCodeConstant.USERNAME_TEXTFIELD));
        passwordFile.setPromptText(ResourceBundleUtil.getStringValue(MessageCodeConstant.PASSWORDFILE));

        usernameMessageLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.USERNAME_MESSAGE_LABEL));
        passwordMessageLabel.setText(ResourceBundleUtil.getStringValue(MessageCodeConstant.PASSWORD_MESSAGE_LABEL));
    }

    /**
     * Decides from the stored language, not the toggle state: EN highlights the EN button, and any
     * other value highlights CN.
     */
    private void switchButtonStatus() {
        String language = SystemSettingUtil.getLanguage();

        if(Objects.equals("EN", language)) {
            languageCnToggleButton.setStyle(greyStyle);
            languageEnToggleButton.setStyle(greenStyle);

            languageCnToggleButton.setTextFill(greyPaintStyle);
            languageEnToggleButton.setTextFill(greenPaintStyle);

        } else {
            languageCnToggleButton.setStyle(greenStyle);
            languageEnToggleButton.setStyle(greyStyle);

            languageCnToggleButton.setTextFill(greenPaintStyle);
            languageEnToggleButton.setTextFill(greyPaintStyle);
        }
    }
}
