/*
 * Fills the level-up window for the player's current level. It sets the title, the share caption
 * and the level number, then reads the level map entry for that level and adds an icon for each
 * newly unlocked item. It picks one of two messages depending on whether any icon was added, shows
 * the energy reward, and wires the close and share buttons. onCreate relies on the base class
 * having built a LevelUpWindow root. Closing also pushes a tutorial-progress trigger while a
 * tutorial step is set.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.LevelMapEntry;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.LevelUpWindow;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class LevelUpWindowModel extends WindowModel {

    public LevelUpWindow root;
    public Viewport viewport;

    public LevelUpWindowModel(SpriteBatch batch, Viewport parent) {
        super(batch);
        viewport = parent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        root = (LevelUpWindow) getRoot();
        ArrayList<LevelMapEntry> levelMap = MtApplication.getInstance().lib.levelMap;
        Integer level = new Integer(MtApplication.getInstance().player.exp.getLevel());

        // The title, share text, level text and share buttons are null-checked because the window
        // may lack them, but newBuildingsText, congratulationsText and close are used without a
        // check.
        if (root.title != null) root.title.setText(i18n.getString(R.string.levelup_level));
        if (root.shareText != null) {
            String shareBlock = "<div style=\"text-align:right\">%1$s</div>";
            String shareString = i18n.getString(R.string.levelup_share);
            root.shareText.setHtml(String.format(shareBlock, shareString));
        }
        if (root.levelText != null)
            root.levelText.setHtml("<div style=\"text-align:center\">" + MtApplication.getInstance().player.exp.getLevel() + "</div>");

        // The level map is zero-based while levels start at 1, so level 3 reads entry 2; a level
        // of 0, or one past the map's end, makes ArrayList.get throw IndexOutOfBoundsException.
        LevelMapEntry levelMapEntry = levelMap.get(level - 1);
        boolean newItemsFound = false;

        if (levelMapEntry != null && !levelMapEntry.new_items.isEmpty()) {
            for (String itemName : levelMapEntry.new_items) {
                ItemSettings item = ItemFactory.getAsset(itemName);

                // Names that ItemFactory cannot resolve are skipped, so they neither add an icon
                // nor set newItemsFound.
                if (item != null) {
                    TextureAtlas.AtlasSprite iconSuspect = MtApplication.getInstance().lib.getAtlasSprite(item.icon.url);
                    String url;
                    // If the icon sprite is absent or resolves to the "ma-graph-building-missing"
                    // placeholder region, the first item sprite is used when there is one;
                    // otherwise the icon url is kept even though it is the placeholder.
                    if (iconSuspect == null || iconSuspect.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                        if (item.sprites != null && item.sprites.size() > 0) {
                            url = item.sprites.get(0).url;
                        } else {
                            url = item.icon.url;
                        }
                    } else {
                        url = item.icon.url;
                    }
                    root.addItemIcon(new GdxImageMt(url, batch));
                    newItemsFound = true;
                }
            }
        }
        String shareBlock;
        // This is true only if at least one icon was added, so an entry whose names all fail
        // lookup still shows the "without new objects" text.
        if (newItemsFound) {
            shareBlock = "<div style=\"text-align:center\">%1$s</div><div style=\"text-align:center\">%2$s</div>";
            String msg1 = i18n.getString(R.string.levelup_new_objects_msg1);
            String msg2 = i18n.getString(R.string.levelup_new_objects_msg2);

            root.newBuildingsText.setHtml(String.format(shareBlock, msg1, msg2));
        } else {
            String shareBlock1 = "<div style=\"text-align:center\">%1$s</div>";
            String msg = i18n.getString(R.string.levelup_without_new_objects);

            root.newBuildingsText.setHtml(String.format(shareBlock1, msg));
        }

        //Congratulations
        String shareBlock2 = "<div style=\"text-align:center\">%1$s</div>";
        int energyAdded = MtApplication.getInstance().player.exp.getCurrentDims().energyRewardOnLvlUp;
        // The localized congratulations string is itself a format pattern that takes the energy
        // reward for the current level as its argument.
        String msg = String.format(i18n.getString(R.string.levelup_congratulations), energyAdded);
        root.congratulationsText.setHtml(String.format(shareBlock2, msg));

        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });

        // Both share buttons are optional; when present, their callbacks reach handlers that
        // currently do nothing.
        if (root.btn_facebook != null) {
            root.btn_facebook.addCallback(new Runnable() {
                @Override
                public void run() {
                    onPostToFacebook();
                }
            });
        }

        if (root.btn_twitter != null) {
            root.btn_twitter.addCallback(new Runnable() {
                @Override
                public void run() {
                    onPostToTwitter();
                }
            });
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        root.onClose();
        // Progress is pushed only when a tutorial step other than unknown is active, so closing
        // this window can advance the tutorial.
        if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown){
            Trigger.push(TriggerEvent.type.tutorialProgress);
        }
    }

    private void onPostToFacebook() {
    }

    private void onPostToTwitter() {
    }

}
