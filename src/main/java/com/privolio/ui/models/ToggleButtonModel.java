/*
 * Button model that keeps a selected flag alongside the base model's state and plays a click sound
 * before each action callback.
 */
package com.privolio.ui.models;

import com.elravo.enchantedrealm.audio.SoundManager;

import de.matthiasmann.twl.model.SimpleButtonModel;

public class ToggleButtonModel extends SimpleButtonModel {

    protected boolean selected = false;

    /**
     * Only sets the flag; firing the action never changes it.
     */
    public void setFullySelected(boolean s) {
        selected = s;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Any Exception or NoClassDefFoundError from the sound manager is swallowed, so the action
     * callback still runs.
     */
    @Override
    public void fireActionCallback() {
        try {
            SoundManager.getInstance().playSound(SoundManager.sound.actionClick);
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
        super.fireActionCallback();
    }
}
