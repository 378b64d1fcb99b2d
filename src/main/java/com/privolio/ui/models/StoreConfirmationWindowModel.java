/*
 * Asks the player to confirm storing a map object. Yes runs StoreTool.store on it and then closes;
 * no only closes.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.StoreTool;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class StoreConfirmationWindowModel extends WindowModel {

	private MapObject building;
	private ConfirmationWindow root;

	public StoreConfirmationWindowModel(SpriteBatch batch, MapObject building) {
		super(batch);
		this.building = building;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		root = (ConfirmationWindow) this.getRoot();
		
		root.yes.setText(i18n.getString(R.string.store_yes));
		root.no.setText(i18n.getString(R.string.store_no));
		// The message template gets the object's settings name as its one format argument, so
		// building and its settings must be non-null before onCreate.
		root.msg.setText(String.format(i18n.getString(R.string.store_message), building.settings.name));
		
		root.yes.addCallback(new Runnable() {
			public void run() {
				StoreTool.store(building);
				close();
			}
		});
		root.no.addCallback(new Runnable() {
			public void run() {
				close();
			}
		});
	}
	
	/**
	 * Runs the base close logic, then removes the window through the current activity's viewport
	 * UI, since this model keeps no viewport of its own.
	 */
	public void close() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}

}
