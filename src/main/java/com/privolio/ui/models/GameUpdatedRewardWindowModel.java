/*
 * Shows a reward for a game update inside a QuestRewardWindow with its share controls hidden, and
 * credits the player with the ItemCost only when the model is disposed. showReward displays at
 * most one item from the cost's item map, next to the currency amounts passed to setRewardData.
 * Closing goes through root.onClose, while the grant happens in onDispose, which clears rewardCost
 * so the reward is added only once.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.OfferwallReward;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import java.util.Iterator;

import net.hockeyapp.android.R;

public class GameUpdatedRewardWindowModel extends WindowModel {

    protected QuestRewardWindow root;
    protected OfferwallReward   reward;
    protected ItemCost          rewardCost;
    protected LotWidget         itemFrame;

    
    public GameUpdatedRewardWindowModel(SpriteBatch aBatch, ItemCost cost)
    {
        super(aBatch);
        rewardCost = cost;
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();

        root = (QuestRewardWindow)getRoot();
        root.setTitle(i18n.getString(R.string.promo_wasused_title_text));
        String title = i18n.getString(R.string.game_update_reward_window_text);
        root.setQuestCompleteText(title);
        String template = "<div style=\"text-align: right;\">%1$s</div>";
        String msg = i18n.getString(R.string.levelup_share);
        root.shareText.setHtml(String.format(template, msg));
        root.close.addCallback(new Runnable() {
            
            @Override
            public void run() {
                onClose();
            }
        });
        setupCallbacks();  
        showReward();
    }
    
    /**
     * Reads only the first key the item map's iterator yields. A widget is built only if the asset
     * is found and its count is positive; otherwise itemFrame stays null while itemCnt still
     * carries the count. For example, an unknown asset with count 3 passes a null frame and 3.
     */
    private void showReward()
    {        
        itemFrame = null;
        int itemCnt = 0;
        if(rewardCost.items != null)
        {
            int i = 0;
            Iterator<String> iter = rewardCost.items.keySet().iterator();
            while(iter.hasNext())
            {
                // Exits on the second pass, so i only distinguishes the first entry from the rest.
                if(i > 0) break;                
                String key = iter.next();
                itemCnt = rewardCost.items.get(key);
                ItemSettings item = ItemFactory.getAsset(key);
                if(item != null && itemCnt > 0)
                {
                    itemFrame = new LotWidget("/quest_item");
                    itemFrame.setTitle(item.name);
                    String url = null;
                    // The icon comes from the first sprite's URL when sprites exist, otherwise
                    // from item.icon.
                    if(item.sprites != null && item.sprites.size() > 0)
                        url = item.sprites.get(0).url;
                    else
                        url = item.icon.url;
                    GdxImageMt icon = new GdxImageMt(url, batch);
                    itemFrame.setIcon(icon);
                    itemFrame.setCounter(itemCnt);                   
                }
                i++;
            }
        }
        
        root.setRewardData(itemFrame, false, itemCnt, rewardCost.real, rewardCost.gold, rewardCost.goods, rewardCost.energy, rewardCost.exp);
    }
    
    
    /**
     * Despite its name, this registers no callbacks; it only hides the Facebook and Twitter
     * buttons and the share view.
     */
    private void setupCallbacks()
    {
        root.btnFacebook.setVisible(false);
        root.btnTwitter.setVisible(false);
        root.shareView.setVisible(false);
    }

    @Override
    public void onClose()
    {
        super.onClose();
        root.onClose();
    }
    
    @Override 
    public void onDispose()
    {
        super.onDispose();
        // Nulling rewardCost after crediting means a second onDispose call adds nothing.
        if(rewardCost != null)
        {
            MtApplication.getInstance().player.add(rewardCost);
            rewardCost = null;
        }
    }
}
