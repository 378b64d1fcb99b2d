/*
 * Shows a message with one localized OK button. Pressing it runs onClose, which ends the model and
 * then the window. The message is held from construction until onCreate puts it in the window.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.AlertWindow;

import net.hockeyapp.android.R;

public class AlertWindowModel extends WindowModel {

	protected AlertWindow root;
	private String message;

	public AlertWindowModel(SpriteBatch batch, String message) {
		super(batch);
		this.message = message;
	}

	public void onCreate() {
		super.onCreate();
		root = (AlertWindow) getRoot();
		root.yes.setText(i18n.getString(R.string.ok));
		root.msg.setText(message);
		root.yes.addCallback(new Runnable() {

			public void run() {
				onClose();

			}
		});
	}

	public void onClose() {
		super.onClose();
		this.root.onClose();
	}

}
