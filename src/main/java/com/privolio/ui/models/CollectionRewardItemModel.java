/*
 * Shows a modal detail window for one collection reward item, opened from CollectionsWindowModel.
 * onCreate fills the BuildStateWindow with the item's name, icon and a short HTML description. It
 * hides the window's move, rotate and sell buttons. Closing the window removes it from the UI and
 * re-attaches the parent's fling listener, which the parent detached before opening this window.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.BuildStateWindow;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.lang.reflect.Method;

import net.hockeyapp.android.R;

public class CollectionRewardItemModel extends WindowModel {

    private BuildStateWindow root;
    private String asset;
    private CollectionsWindowModel parentModel;

    /**
     * parentModel is kept only so that onClose can give gesture handling back to the collections
     * window.
     */
    public CollectionRewardItemModel(SpriteBatch batch, String asset, CollectionsWindowModel parentModel) {
        super(batch);
        this.asset = asset;
        this.parentModel = parentModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        root = (BuildStateWindow) getRoot();
        // Modal, so taps cannot reach the collections window underneath while this one is open.
        root.setModal(true);

        ItemSettings item = ItemFactory.getAsset(asset);
        root.title.setText(item.name);
        TextureAtlas.AtlasSprite s = ItemFactory.getIcon(item);
        root.icon.setIcon(new GdxImageMt(s, batch));

        populateStateStack(item);

        // Only the name, icon and info text are relevant for a reward preview, so the
        // BuildStateWindow's edit buttons are hidden.
        root.move.setVisible(false);
        root.rotate.setVisible(false);
        root.sell.setVisible(false);

        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        // The parent must be told after the window is removed; otherwise flings would keep paging
        // collections behind this window.
        MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
        parentModel.enableGesturesHandling();
    }

    private void populateStateStack(ItemSettings item) {
        TextArea area = new TextArea(new HTMLTextAreaModel());
        area.setTheme("label");
        HTMLTextAreaModel model = (HTMLTextAreaModel) area.getModel();
        String text = getShortInfo(item);
        model.setHtml(text);
        // The description area is placed at fixed pixel coordinates inside the window.
        root.addAt(area, 155, 90, 400, 72);
    }

    /**
     * Returns an empty string when no text is found: when the type has no class, or when the
     * lookup or call fails.
     */
    private String getShortInfo(ItemSettings item) {
        StringBuilder builder = new StringBuilder();

        // A voucher gets a localized template filled with the player's current voucher count from
        // the inventory.
        if ("voucher".equals(item.asset)) {
            builder.append(String.format(
                    i18n.getString(R.string.voucher_short_info),
                    MtApplication.getInstance().player.inventory.count("voucher")));
        } else {
            Class<?> cls = ItemFactory.getClassByType(item.type);
            if (cls != null) {
                try {
                    // item classes expose a static getShortInfo(ItemSettings)
                    Method method = cls.getMethod("getShortInfo", ItemSettings.class);
                    // The method is called with a null receiver, so it must be static; a wrong
                    // signature or a thrown error ends up in the catch below.
                    String info = (String) method.invoke(null, item);
                    builder.append(info);
                } catch (Exception e) {
                    // The failure is only logged, and the window then shows an empty description.
                    MtLog.d("No info for " + cls.getName());
                }
            }
        }

        return builder.toString();
    }

}
