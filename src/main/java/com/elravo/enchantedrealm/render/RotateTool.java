/*
 * Runs a viewport tool in which a pointer release on a building turns it with rotate(). Attaching
 * hides the apply button, shows cancel and registers a pointerUpAt listener. The listener is kept
 * in a field so that unregisterTriggers can detach it. Townhalls and forest trees are ignored, and
 * back press cancels the tool.
 */
package com.elravo.enchantedrealm.render;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.BitmapButton;

public class RotateTool extends ViewportTool {

    private TriggerListner clickTrigger;

    public RotateTool( Viewport v) {
        super(v);

    }

    @Override
    public void onAttach() {
        super.onAttach();
        applyBtn.setVisible(false);
        cancelBtn.setVisible(true);

        // The sender of the event is the clicked object. Exceptions from rotating are logged so
        // that the trigger dispatch keeps running.
        clickTrigger = Trigger.attach(TriggerEvent.type.pointerUpAt, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                try {
                    Object s = e.getSender();
                    if (s instanceof Townhall || s instanceof ForestTree) return;
                    if (s != null && s instanceof Building) {
                        ((Building) s).rotate();
                    }
                } catch (Exception ex) {
                    MtLog.ex(ex);
                }
            }
        });
    }

    @Override
    public void unregisterTriggers() {
        super.unregisterTriggers();
        // Detaching needs the same listener instance that was attached in onAttach.
        Trigger.detach(TriggerEvent.type.pointerUpAt, clickTrigger);
    }

    @Override
    public boolean onBackPress() {
        onCancel();
        return true;
    }



    @Override
    protected BitmapButton getSelfButton() {
        // The tool's own button is the HUD widget stored under "inst_rotate".
        return (BitmapButton)view.UI.getHud().getModel().get("inst_rotate");
    }


    @Override
    public String getName() {
        return i18n.getString(R.string.tool_rotate);
    }

    @Override
    protected void setToolHint() {
        String title = String.format(i18n.getString(R.string.tool_rotate));
        String text = String.format(i18n.getString(R.string.tool_rotate_hint));
        view.setActionStatusText(title, text);
        view.showActionStatus(true);
    }

}
