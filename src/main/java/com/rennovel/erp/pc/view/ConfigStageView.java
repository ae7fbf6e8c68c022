package com.rennovel.erp.pc.view;

import de.felixroske.jfxsupport.AbstractFxmlView;
import de.felixroske.jfxsupport.FXMLView;

/**
 * ConfigStage View
 */
@FXMLView("/ui/ConfigStage.fxml")
public class ConfigStageView extends AbstractFxmlView {
}
