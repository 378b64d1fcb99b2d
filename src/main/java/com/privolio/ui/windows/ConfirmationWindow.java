/*
 * A yes/no dialog on the "/confirm" theme with a plain-text message label. It exposes the label
 * and both buttons to the model, which wires them after onCreate.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.TWindow;

public class ConfirmationWindow extends TWindow {
    public BitmapLabel msg;
    public BitmapButtonAnimated yes;
    public BitmapButtonAnimated no;

    public ConfirmationWindow(WindowModel model) {
        super(model);

        setTheme("/confirm");

        BitmapWidget bg = new BitmapWidget("bg");
        addAt(bg, 0, 0);

        msg = new BitmapLabel("", "msg");
        // The label starts empty, so the message comes from the model.
        addAt(msg, 37, 65, 417, 30);

        no = new BitmapButtonAnimated("no");
        addAt(no, 66, 117);

        yes = new BitmapButtonAnimated("yes");
        addAt(yes, 240, 117);

        model.setRoot(this);
        model.onCreate();
    }
}
