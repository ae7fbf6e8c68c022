package com.rennovel.erp.pc.view;

import de.felixroske.jfxsupport.AbstractFxmlView;
import de.felixroske.jfxsupport.FXMLView;

/**
 * MainStage View
 */
@FXMLView("/ui/MainStage.fxml")
public class MainStageView extends AbstractFxmlView {
}
