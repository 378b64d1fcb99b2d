/*
 * Backs the window that asks the player to confirm a collection charge paid partly in premium
 * currency. The collection and the already adjusted cost come from CollectionsWindowModel. The
 * charge button shows cost.real. Confirming charges exactly that cost and closes the window.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmCollectionChargeWindow;

import net.hockeyapp.android.R;

public class ConfirmCollectionChargeWindowModel extends WindowModel{

	private ConfirmCollectionChargeWindow root;
	private Collection collection;
	private ItemCost cost;
	
	public ConfirmCollectionChargeWindowModel(SpriteBatch batch, Collection collection, ItemCost cost) {
		super(batch);
		this.collection = collection;
		this.cost = cost;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		root = (ConfirmCollectionChargeWindow) getRoot();
		root.title.setText(i18n.getString(R.string.collection_charge_confirm_title));
		root.setMessageText(i18n.getString(R.string.collection_charge_confirm_message));
		// The button label is filled with the premium amount, which
		// getChargeCostInRealAndUpdateCost has already increased for the missing ingredients.
		root.setChargeButton(String.format(i18n.getString(R.string.collection_charge_with_real), cost.real));
		
		root.close.addCallback(new Runnable() {
			@Override
			public void run() {
				onClose();
			}
		});
		
		root.addButtonChargeCallback(new Runnable() {
			@Override
			public void run() {
				// The charge comes before onClose, so a collectionCharged event sent during charge
				// happens while this window is still open.
				collection.charge(cost);
				onClose();
			}
		});	
	}
	
	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
	}
}
