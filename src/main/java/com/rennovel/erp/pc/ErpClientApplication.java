/*
 * Starts a Spring Boot application that shows its main view in a JavaFX stage behind a splash
 * screen. Before handing the stage to the framework, it sets the window title from the resource
 * bundle and prepares two stored settings that the login and config controllers read later. The
 * site URL falls back to a default address when it is blank or on first install. The browser path
 * is filled in only when blank, by probing common Chrome and Firefox install locations.
 */
package com.rennovel.erp.pc;

import com.rennovel.erp.pc.constant.MessageCodeConstant;
import com.rennovel.erp.pc.util.ResourceBundleUtil;
import com.rennovel.erp.pc.util.SystemSettingUtil;
import com.rennovel.erp.pc.view.RennovelSplash;
import com.rennovel.erp.pc.view.MainStageView;

import de.felixroske.jfxsupport.AbstractJavaFxApplicationSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.rennovel.erp.pc")
public class ErpClientApplication extends AbstractJavaFxApplicationSupport {

    public static void main(String[] args) {
        launch(ErpClientApplication.class, MainStageView.class, new RennovelSplash(), args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        // Both setup steps run before super.start, so the title and the stored settings are in
        // place before the framework continues startup with this stage.
        init(stage);
        configBrowserPath();
        super.start(stage);
    }

    private void init(Stage stage) {
        stage.setTitle(ResourceBundleUtil.getStringValue(MessageCodeConstant.APP_TITLE));
        if(StringUtils.isBlank(SystemSettingUtil.getSite1Url())) {
            SystemSettingUtil.setSite1Url("http://erp.example/erp/login/login.faces");
        }
        // The first-install flag replaces even a non-blank stored URL with the default.
        if(SystemSettingUtil.getFirstInstallFlag()) {
            SystemSettingUtil.setSite1Url("http://erp.example/erp/login/login.faces");
        }
    }

    private void configBrowserPath() {
        String[] defaultPartitions = new String[]{"C", "D", "E", "F", "G", "I", "J", "K", "H"};
        // The capacity matches the list exactly: 9 drive letters times 4 paths, plus the 2 paths
        // under LOCALAPPDATA, gives 38.
        List<String> defaultPathList = new ArrayList<>(defaultPartitions.length * 4 + 2);
        String localAppData = System.getenv("LOCALAPPDATA");
        defaultPathList.add(localAppData + "/Google/Chrome/Application/chrome.exe");
        defaultPathList.add(localAppData + "/Mozilla Firefox/firefox.exe");

        for (String defaultPartition : defaultPartitions) {
            defaultPathList.add(defaultPartition + ":/Program Files (x86)/Google/Chrome/Application/chrome.exe");
            defaultPathList.add(defaultPartition + ":/Program Files/Google/Chrome/Application/chrome.exe");
            defaultPathList.add(defaultPartition + ":/Program Files (x86)/Mozilla Firefox/firefox.exe");
            defaultPathList.add(defaultPartition + ":/Program Files/Mozilla Firefox/firefox.exe");
        }

        // Use the first browser found in the usual install locations
        boolean isNotExistBrowserPath = StringUtils.isBlank(SystemSettingUtil.getBrowserPath());
        // A browser path that is already stored is never replaced. If no candidate exists, the
        // setting stays blank and the login screen asks the user to configure it first.
        if(isNotExistBrowserPath) {
            for(String defaultPath: defaultPathList) {
                boolean isExistBrowser = new File(defaultPath).exists();
                if(isExistBrowser) {
                    SystemSettingUtil.setBrowserPath(defaultPath);
                    return;
                }
            }
        }
    }
}
