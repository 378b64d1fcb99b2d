/*
 * A confirm dialog for charging a collection: it shows a screw icon, an HTML message and a single
 * crystal-priced charge button. The close button and title come from NewWindow and are moved by
 * setLayout. The model sets the message, label, theme, visibility and callback after construction.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class ConfirmCollectionChargeWindow extends NewWindow {
    private BitmapWidget icon_screw;
    private BitmapButtonAnimated btn_charge;
    private HTMLTextAreaModel messageText;
    private TextArea messageView;


    public ConfirmCollectionChargeWindow(WindowModel model) {
        super(model);
        btn_charge = new BitmapButtonAnimated("btn_charge");
        btn_charge.setBtnIcon("icon_crystal", "icon_crystal_cut", 225 , 9);
        addAt(btn_charge, 169, 204);
        icon_screw = new BitmapWidget("icon_screw");
        addAt(icon_screw, 28, 92);
        messageText = new HTMLTextAreaModel();
        messageView = new TextArea(messageText);
        addAt(messageView, 152, 88, 414, 88);

        setLayout();
        model.setRoot(this);
        model.onCreate();
    }

    @Override
    protected void setLayout() {
        moveChildTo(close, 542, 7);
        moveChildTo(title, 147, 14, 325, 35);
    }

    @Override
    protected String getBaseTheme() {
        return "/confirm_charge_with_real";
    }

    public void setMessageText(String text) {
        // The text goes in unescaped, so any markup in it is rendered as HTML inside the centered
        // div.
        messageText.setHtml("<div style=\"text-align:center\">" + text + "</div>");
    }

    public void setChargeButton(String label) {
        btn_charge.setBtnLabel(label, "txt_lbl", 0, 0);
    }

    public void setChargeButtonVisible(boolean visible) {
        btn_charge.setVisible(visible);
    }

    public void setChargeButtonTheme(String theme) {
        // Changing the theme does not touch the crystal icon set in the constructor.
        btn_charge.setTheme(theme);
    }

    public void addButtonChargeCallback(Runnable callback) {
        btn_charge.addCallback(callback);
    }
}
