/*
 * Single-button variant of the confirmation window: no is hidden, yes is re-placed, and closing
 * goes through the current activity's UI.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.privolio.ui.models.WindowModel;

public class AlertWindow extends ConfirmationWindow {

	public AlertWindow(WindowModel model) {
		super(model);
		no.setVisible(false);
		moveChildTo(yes, 159, 117,170,45);
	}
	
	public void onClose() {
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(this);
	}
}
