/*
 * Supplies the splash image path to the JavaFX support library and keeps the superclass's
 * visibility choice.
 */
package com.rennovel.erp.pc.view;

import de.felixroske.jfxsupport.SplashScreen;

/**
 * 启动Splash画面
 */
public class RennovelSplash extends SplashScreen {
    @Override
    public String getImagePath() {
        return "/images/splash.png";
    }
    @Override
    public boolean visible() {
        return super.visible();
    }
}
