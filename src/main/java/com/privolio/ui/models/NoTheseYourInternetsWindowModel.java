/*
 * Asks the player to fix connectivity or storage and offers a jump to the matching system settings
 * screen. The flag given at construction selects both the message and the target: storage settings
 * when true, Wi-Fi settings otherwise. Yes closes the window and starts the settings activity; No
 * only closes it.
 */
package com.privolio.ui.models;

import android.content.Intent;
import android.provider.Settings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class NoTheseYourInternetsWindowModel extends WindowModel {
    private ConfirmationWindow root;
    private boolean toStorageSettings = false;

    public NoTheseYourInternetsWindowModel(SpriteBatch batch) {
        super(batch);
    }

    public NoTheseYourInternetsWindowModel(SpriteBatch batch, boolean gotoStorage) {
        super(batch);
        // With the batch-only constructor this stays false, so the Wi-Fi path is used.
        toStorageSettings = gotoStorage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        root = (ConfirmationWindow) getRoot();
        root.yes.setText(i18n.getString(R.string.promo_nowifi_settings));
        root.no.setText(i18n.getString(R.string.promo_nowifi_cancel));
        if (toStorageSettings) {
            root.msg.setText(i18n.getString(R.string.promo_nocard_needcard));
        } else {
            root.msg.setText(i18n.getString(R.string.promo_nowifi_needwifi));
        }

        root.yes.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
                Intent intent;
                if (toStorageSettings) {
                    intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                } else {
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                }
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running settings activity
                // forward instead of starting another instance.
                intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The intent is started on the static current activity field, while onClose reads
                // the same activity through getCurrent.
                MtTycoonActivity.current.startActivity(intent);
            }
        });
        root.no.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        // Closing goes through the activity's viewport UI rather than through a method on the root
        // window.
        MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
    }
}
