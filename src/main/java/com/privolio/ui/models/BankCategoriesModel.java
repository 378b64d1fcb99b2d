/*
 * Lets the player choose between two bank types. Each icon callback first closes this window, then
 * opens a BankWindow whose model gets "gold" or "real" with the same batch and viewport. The batch
 * is taken from viewport.UI at construction, so the viewport's UI must already exist.
 */
package com.privolio.ui.models;

import com.elravo.enchantedrealm.render.Viewport;
import com.privolio.ui.windows.BankCategoriesWindow;
import com.privolio.ui.windows.BankWindow;

public class BankCategoriesModel extends WindowModel {

	final Viewport viewport;
	BankCategoriesWindow root;

	public BankCategoriesModel(Viewport viewport) {
		super(viewport.UI.getBatch());
		this.viewport = viewport;
	}

	public void onCreate() {
		super.onCreate();
		root = (BankCategoriesWindow) getRoot();

		root.close.addCallback(new Runnable() {

			public void run() {
				onClose();
			}
		});

		root.gold.icon.addCallback(new Runnable() {
			public void run() {
				onClose();
				BankWindow bank_win = new BankWindow(new BankWindowModel("gold", batch, viewport));
				viewport.UI.showWindow(bank_win, true);
			}
		});

		root.real.icon.addCallback(new Runnable() {
			public void run() {
				onClose();
				BankWindow bank_win = new BankWindow(new BankWindowModel("real", batch, viewport));
				viewport.UI.showWindow(bank_win, true);
				
			}
		});

	}

	public void onClose() {
		super.onClose();
		this.root.onClose();
	}
}
