/*
 * Tells the player that a collection is not yet complete, reusing the collection charge
 * confirmation window. The charge button is re-themed and relabelled as a close button. Both it
 * and the close button only call onClose, which runs the base close and then the root window's own
 * close.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmCollectionChargeWindow;

import net.hockeyapp.android.R;

public class NotFullCollectionWindowModel extends WindowModel {
    private ConfirmCollectionChargeWindow root;

    public NotFullCollectionWindowModel(SpriteBatch batch) {
        super(batch);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.root = (ConfirmCollectionChargeWindow) getRoot();
        root.title.setText(i18n.getString(R.string.not_full_collection_title));
        root.setMessageText(i18n.getString(R.string.not_full_collection_title_message));
        // The "btn_thanks" theme is applied to the charge button before its label is set,
        // replacing its usual charge look.
        root.setChargeButtonTheme("btn_thanks");
        root.setChargeButton(i18n.getString(R.string.not_full_collection_close));

        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });

        // The charge callback charges nothing here; it only closes the window, the same as the
        // close button.
        root.addButtonChargeCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        this.root.onClose();
    }
}
