/*
 * Asks the player to confirm selling a placed map object, naming it by building.settings.name in
 * the message. Yes sells it through SellTool and then closes the window; No only closes it. close
 * runs the base onClose and then removes the window from the viewport UI.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.SellTool;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class SellConfirmationWindowModel extends WindowModel {

	private ConfirmationWindow root;
	private MapObject building;

	public SellConfirmationWindowModel(SpriteBatch batch, MapObject building) {
		super(batch);
		this.building = building;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		root = (ConfirmationWindow) getRoot();
		root.yes.setText(i18n.getString(R.string.sell_yes));
		root.no.setText(i18n.getString(R.string.sell_no));
		root.msg.setText(String.format(i18n.getString(R.string.sell_message), building.settings.name));
		root.yes.addCallback(new Runnable() {
			@Override
			public void run() {
				SellTool.sell(building);
				close();
			}
		});
		root.no.addCallback(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}
	
	/**
	 * This is a separate method, not an override of onClose. It calls the base close directly and
	 * then removes the window itself.
	 */
	public void close() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}

}
