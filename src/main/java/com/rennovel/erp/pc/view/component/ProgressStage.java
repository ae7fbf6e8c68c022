/*
 * A small undecorated window, modal to its owner, that shows a spinning progress indicator with a
 * tip while a long task runs. show and cancel must be called on the FX application thread.
 */
package com.rennovel.erp.pc.view.component;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * ProgressStage
 */
public class ProgressStage {

    private final Stage stage = new Stage(StageStyle.UNDECORATED);

    private ProgressStage(Stage owner, String tips) {
        stage.initOwner(owner);
        stage.initModality(Modality.WINDOW_MODAL);
        VBox box = new VBox(10, new ProgressIndicator(), new Label(tips));
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20));
        stage.setScene(new Scene(box));
    }

    public static ProgressStage of(Stage owner, String tips) {
        return new ProgressStage(owner, tips);
    }

    public void show() {
        stage.show();
    }

    public void cancel() {
        stage.close();
    }
}
