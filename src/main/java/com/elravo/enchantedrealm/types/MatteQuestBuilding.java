/*
 * Overlay sprite on a matte that shows its first template until a quest completes and its second
 * afterwards. It starts upgraded if its quest id is already among the player's completed quests or
 * tiers. A quest_complete listener registered in the constructor upgrades it when a quest with
 * that id completes. Sprites are fetched from the asset library at construction and fetched again
 * lazily in draw after onSpriteChange nulls them.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.SpriteState;

import java.util.ArrayList;

public class MatteQuestBuilding {
    /**
     * Once set to 1, nothing here sets it back to 0.
     */
    public int currentState = 0; // 0 - 1st; 1 - upgraded
    public MtSprite sprite0;
    public MtSprite sprite1;
    public Point point;

    private ArrayList<SpriteTemplate> sprites;
    public int questID;
    private int offset_x = 0;
    private int offset_y = 0;

    public MatteQuestBuilding(ItemSettings settings) {
        sprites = settings.sprites;
        questID = settings.completedID;

        // Sprites are preloaded only when at least two templates exist; otherwise draw fetches
        // them.
        if (sprites.size() >= 2) {
            if (sprites.get(0) != null)
                sprite0 = MtApplication.getInstance().lib.getSprite(sprites.get(0), SpriteState.NORMAL, 0);
            if (sprites.get(1) != null)
                sprite1 = MtApplication.getInstance().lib.getSprite(sprites.get(1), SpriteState.NORMAL, 0);
        }
        if (MtApplication.getInstance().player.qm.completedQuests.contains(questID))
            currentState = 1;
        if (MtApplication.getInstance().player.qm.completedTiers.contains(questID))
            currentState = 1;

        offset_x = settings.offset_x;
        offset_y = settings.offset_y;
        point = new Point(settings.offset_x, settings.offset_y);

        Trigger.attach(TriggerEvent.type.quest_complete, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                if (e.getSender() instanceof Quest) {
                    Quest q = (Quest) e.getSender();

                    changeState(q);
                }
            }
        });
    }

    public void changeState(Quest q) {

        if (q.id == questID)
            currentState = 1;
    }

    public void draw(SpriteBatch batch, Point baseScreen) {
        // offset_y is subtracted because screen y decreases downward here; the same point object
        // is reused on every draw.
        point.x = baseScreen.x + offset_x;
        point.y = baseScreen.y - offset_y;
        if (currentState == 0) {
            // State 0 reads template 0 without a size check, so the template list must not be
            // empty.
            if ((sprite0 == null) && (sprites.get(0) != null))
                sprite0 = MtApplication.getInstance().lib.getSprite(sprites.get(0), SpriteState.NORMAL, 0);
            if (sprite0 != null)
                sprite0.draw(batch, point);
        } else {
            if ((sprite1 == null) && (sprites.size() > 1) && (sprites.get(1) != null))
                sprite1 = MtApplication.getInstance().lib.getSprite(sprites.get(1), SpriteState.NORMAL, 0);
            if (sprite1 != null)
                sprite1.draw(batch, point);
        }
    }

    public void onSpriteChange() {
        sprite0 = null;
        sprite1 = null;
    }
}
