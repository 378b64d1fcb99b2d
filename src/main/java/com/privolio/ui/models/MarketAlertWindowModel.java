/*
 * Shows a one-button alert whose title is the message passed at construction; with the batch-only
 * constructor the message stays null. The OK button closes the window through onClose, which runs
 * the base close and then the root window's own close.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.privolio.ui.windows.MarketAlertWindow;

public class MarketAlertWindowModel extends WindowModel {
    private MarketAlertWindow root;
    private String message = null;

    public MarketAlertWindowModel(SpriteBatch batch) {
        super(batch);
    }

    public MarketAlertWindowModel(SpriteBatch batch, String message) {
        super(batch);
        this.message = message;
    }

    @Override
    public void onCreate() {
        root = (MarketAlertWindow) getRoot();
        root.title.setText(this.message);
        // The button label is the literal "OK" rather than a localized string.
        root.ok.setText("OK");
        root.ok.addCallback(new Runnable() {
                                @Override
                                public void run() {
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
