/*
 * Asks whether to download assets, with localized yes and no labels and message. Yes runs confirm
 * and then close; no only closes. confirm does nothing in this class. close ends the model and
 * asks the viewport UI to close the window.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class AssetDownloadConfirmationWindowModel extends WindowModel {

	private ConfirmationWindow root;

	public AssetDownloadConfirmationWindowModel(SpriteBatch batch) {
		super(batch);
	}

	public void onCreate() {
		super.onCreate();
		root = (ConfirmationWindow) getRoot();
		root.yes.setText(i18n.getString(R.string.exit_yes));
		root.no.setText(i18n.getString(R.string.exit_no));
		root.msg.setText(i18n.getString(R.string.download_assets_message));
		root.yes.addCallback(new Runnable() {
			public void run() {
				confirm();
				close();
			}
		});
		root.no.addCallback(new Runnable() {
			public void run() {
				close();
			}
		});
	}

	public void confirm() {
		
	}

	public void close() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}
}
