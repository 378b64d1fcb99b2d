/*
 * Asks the player whether to open a named collection, and on yes pushes an openGivenCollection
 * trigger event with that name. The message shows the collection's display name. The closed flag
 * makes close run only once, because the yes path reaches it twice.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmOpenGivenCollectionWindow;

import net.hockeyapp.android.R;

public class ConfirmOpenGivenCollectionModel extends WindowModel {
	
	private ConfirmOpenGivenCollectionWindow root;
	private String collectionName;
	/**
	 * Reset in onCreate and set by the first close; later calls return early.
	 */
	private boolean closed;
	
	public ConfirmOpenGivenCollectionModel(SpriteBatch batch, String collectionName) {
		super(batch);
		this.collectionName = collectionName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		closed = false;
		root = (ConfirmOpenGivenCollectionWindow)getRoot();
		root.yes.setText(i18n.getString(R.string.exit_yes));
        root.no.setText(i18n.getString(R.string.exit_no));
        String cName = "";
        try {
        	// If building the collection throws, the message is filled with an empty name instead
        	// of failing window creation.
        	Collection coll = new Collection(collectionName);
        	cName = coll.name;
        } catch (Exception e) {}
        
        root.msgModel.setHtml("<div style=\"text-align: center\">" + String.format(i18n.getString(R.string.confirm_open_given_collection), cName) + "</div>");
        root.yes.addCallback(new Runnable() {
            @Override
            public void run() {
                // confirm already closes the window, so the close that follows returns at once
                // through the closed flag.
                confirm();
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
	 * The window is closed before the event is pushed, so any window opened by a listener is not
	 * closed along with this one.
	 */
	public void confirm() {
		close();
		Trigger.push(TriggerEvent.type.openGivenCollection, new TriggerEvent(collectionName));		
	}
	
	public void close() {
		if (closed) return;
		closed = true;
		// super.onClose and closeWindow run together exactly once, guarded by the flag.
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}
}
