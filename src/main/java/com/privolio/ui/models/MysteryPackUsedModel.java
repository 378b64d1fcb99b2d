/*
 * Shows what a used mystery pack granted, reusing the quest reward window with the share text and
 * share buttons hidden. Only the first entry of bonus.items gets an item frame, and its count is
 * multiplied by the target count when the item is a boost pack. Currencies and the item frame go
 * to the window in one setRewardData call. The bonus is added to the player in onDispose, so the
 * award happens when the window is disposed, not when it opens or closes.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import net.hockeyapp.android.R;

public class MysteryPackUsedModel extends WindowModel {
    private LotWidget itemFrame;
    private QuestRewardWindow root;
    private ItemCost bonus;
    public MysteryPackUsedModel(SpriteBatch batch, ItemCost bonus) {
        super(batch);
        this.bonus = bonus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.root = (QuestRewardWindow) getRoot();


        root.setTitle(i18n.getString(R.string.mysterypack_was_used_title));

        String title = i18n.getString(R.string.mysterypack_was_used_text);

        root.setQuestCompleteText(title);


        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });

        root.shareText.setHtml("");
        root.btnFacebook.setVisible(false);

        root.btnTwitter.setVisible(false);


        int itemCnt = 0;
        if(null != bonus.items) {
            int i = 0;
            // The counter stops the loop after the first key in the map's iteration order; further
            // item keys are neither shown nor counted.
            for (String key : bonus.items.keySet()) {
                if (i > 0) break;
                itemCnt = bonus.items.get(key);
                // For a boost pack the shown count is packs times target count, so 2 packs with a
                // target count of 3 shows 6; any exception from the lookup or cast is swallowed
                // and leaves the raw count.
                try {
                    ItemSettings item = ItemFactory.getAsset(key);
                    if (item.type.equals("boostPack")) {
                        Boost boost = (Boost) ItemFactory.create( key);
                        itemCnt *= boost.settings.boostSettings.targetCount;
                    }

                } catch (Exception e) {
                    //do nothing
                }

                ItemSettings item = ItemFactory.getAsset(key);
                // A frame is built only for a known item with a positive count; otherwise
                // itemFrame stays null and null is passed to setRewardData.
                if(null != item && itemCnt > 0) {
                    this.itemFrame = new LotWidget("/quest_item");
                    this.itemFrame.setTitle(item.name);
                    String url;
                    // Here the first sprite takes priority over the icon, and the icon url is used
                    // only when there are no sprites.
                    if(item.sprites != null && item.sprites.size() > 0) {
                        url = item.sprites.get(0).url;
                    } else {
                        url = item.icon.url;
                    }
                    GdxImageMt icon = new GdxImageMt(url, batch);
                    this.itemFrame.setIcon(icon);
                    this.itemFrame.setCounter(itemCnt);
                }
                i += 1;
            }
        }
        // itemCnt is passed as well, even when no frame was built.
        root.setRewardData (this.itemFrame,  true,  itemCnt,  bonus.real,  bonus.gold,  bonus.goods,  bonus.energy,  bonus.exp);
    }

    @Override
    public void onClose() {
        super.onClose();
        this.root.onClose();
    }

    @Override
    public void onDispose() {
        super.onDispose();
        PlayerManager player = MtApplication.getInstance().player;
        // The whole bonus, including the entries not shown above, is granted with addWithOverflow
        // when the window is disposed.
        player.addWithOverflow(bonus);
    }

}
