/*
 * Warns that assets must be downloaded, with a localized title, message and download button. The
 * close button only closes the window. The download button first closes the window and then pushes
 * the startDownloadAssets trigger, so the download is started through the trigger system rather
 * than directly.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.NeedDownloadAssetsWarningWindow;

import net.hockeyapp.android.R;

public class NeedDownloadAssetsWarningWindowModel extends WindowModel {
    private NeedDownloadAssetsWarningWindow root;

    public NeedDownloadAssetsWarningWindowModel(SpriteBatch batch) {
        super(batch);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.root = (NeedDownloadAssetsWarningWindow) getRoot();
        root.title.setText(i18n.getString(R.string.need_download_assets_title));
        root.setMessageText(i18n.getString(R.string.need_download_assets_message));
        root.setDownloadButton(i18n.getString(R.string.need_download_assets_download));

        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });

        root.addDownloadButtonCallback(new Runnable() {
            @Override
            public void run() {
                // The close runs before the trigger is pushed, so the window is already closing
                // when the trigger is raised.
                onClose();
                Trigger.push(TriggerEvent.type.startDownloadAssets);
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        this.root.onClose();
    }
}
