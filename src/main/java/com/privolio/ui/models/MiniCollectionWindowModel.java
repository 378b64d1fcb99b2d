/*
 * Pops up the collection that holds a just-collected item, with one button per collectable
 * labelled by the player's count of it. Collectables are dimmed by state, and tapping the title or
 * the items opens the full collection through a trigger. A countdown timer started in onCreate
 * closes the popup on its own when it ends, and onDispose cancels it, so onDispose relies on
 * onCreate having created the timer.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.models.CollectionManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.MiniCollectionWindow;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.model.SimpleButtonModel;

public class MiniCollectionWindowModel extends WindowModel {

    private MiniCollectionWindow root;
    private MtCountDownTimer timer;
    private String newItemName;

    public MiniCollectionWindowModel(SpriteBatch batch, String newItemName) {
        super(batch);
        this.newItemName = newItemName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        root = (MiniCollectionWindow) getRoot();
        CollectionManager cm = MtApplication.getInstance().player.collections;
        // The collection is found by member name and its name is read straight away, so the new
        // item must belong to some collection.
        Collection coll = cm.findBymember(this.newItemName);
        root.setTitle(coll.name);
        for (Collection.Collectable citem : coll.items) {
            Integer count = MtApplication.getInstance().player.collections.count(citem.asset);
            final BitmapButton itemImage;
            boolean newlyCollected = citem.asset.equals(this.newItemName);
            // The newly collected item gets a subclass whose paint clears a first-paint flag on
            // its first call; drawing itself is unchanged.
            if (newlyCollected) {
                itemImage = new BitmapButton("", "") {
                    private boolean first = true;

                    @Override
                    protected void paint(GUI gui) {
                        super.paint(gui);
                        if (first) {
                            first = false;
                        }
                    }
                };
            } else {
                itemImage = new BitmapButton("", "");
            }
            itemImage.setIcon(citem.icon, batch);
            itemImage.setModel(new SimpleButtonModel());
            // Tinting rules: the new item keeps full colour; a collectable with count 0 is tinted
            // black at 0.5 alpha; one already owned is tinted gray at 0.7 alpha.
            if (!newlyCollected) {
                if (count.intValue() == 0) {
                    itemImage.tintIcon(Color.BLACK);
                    itemImage.setIconAlpha(0.5f);
                } else {
                    itemImage.tintIcon(Color.GRAY);
                    itemImage.setIconAlpha(0.7f);
                }
            }
            // The count becomes the label text, for example "2" for two owned copies.
            root.add(itemImage, count.toString());
        }
        root.touch_trap_items.addCallback(new Runnable() {
            @Override
            public void run() {
                openCollectionWindow();
            }
        });
        root.touch_trap_title.addCallback(new Runnable() {
            @Override
            public void run() {
                openCollectionWindow();
            }
        });

        // closes the window automatically when the countdown ends
        timer = new MtCountDownTimer(3L) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                // The qualified this refers to the enclosing model, so the popup's own close runs
                // from inside the timer subclass.
                MiniCollectionWindowModel.this.onClose();
            }
        };
        timer.start();
    }

    protected void openCollectionWindow() {
        CollectionManager cm = MtApplication.getInstance().player.collections;
        // The collection is looked up by item name again on each tap instead of being kept from
        // onCreate.
        Collection coll = cm.findBymember(this.newItemName);
        Trigger.push(TriggerEvent.type.openGivenCollection, new TriggerEvent(coll.asset));
    }

    @Override
    public void onClose() {
        super.onClose();
        // The window is closed through the current activity's viewport UI rather than through
        // root.onClose.
        MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
    }

    @Override
    public void onDispose() {
        // Cancelling the timer stops it from firing onClose after the model has been disposed.
        timer.cancel();
        super.onDispose();
    }

}
