/*
 * Plays the "fireworks5" particle effect at the screen centre over a modal overlay. start stores
 * the bubble window and posts a runnable that shows the overlay and attaches renderer to
 * frameRendered. Each rendered frame then draws the effect with the UI sprite batch until it is
 * stopped or complete. stop detaches the listener and closes the window's model.
 */
package com.elravo.enchantedrealm.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.render.gfx.Effect;
import com.privolio.ui.windows.BubbleWindow;

public class Fireworks {

    private BubbleWindow root;

    /**
     * A draw error ends the batch and stops, so one bad frame ends the show instead of repeating
     * each frame.
     */
    private TriggerListner renderer = new TriggerListner() {
        @Override
        public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
            if (!stopped && !effect.isComplete()) {
                try {
                    effect.draw(batch, Gdx.graphics.getDeltaTime());
                } catch (Exception ex) {
                    batch.end();
                    stop();
                }
            } else {
                stop();
            }
        }
    };

    /**
     * Set by stop; the renderer checks it so no frame draws after stopping.
     */
    private boolean stopped = false;
    private Effect effect;
    private SpriteBatch batch;

    public Fireworks() {
        effect = new Effect("fireworks5");
        effect.spawnAt(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2);
        batch = MtTycoonActivity.getCurrent().viewport.UI.getBatch();
    }

    /**
     * May run more than once, since the renderer calls it on any frame before the detach takes
     * effect.
     */
    protected void stop() {
        stopped = true;
        Trigger.detach(TriggerEvent.type.frameRendered, renderer);
        try {
            root.getModel().onClose();
        } catch (Exception ex) {

        }
    }

    /**
     * Overlay and listener setup are posted through MtApplication, so drawing starts only after
     * the posted runnable runs.
     */
    public void start(BubbleWindow root) {
        this.root = root;
        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                MtTycoonActivity.getCurrent().viewport.UI.getDesktop().showModalOverlay();
                Trigger.attach(TriggerEvent.type.frameRendered, renderer);
            }
        });
    }

}
