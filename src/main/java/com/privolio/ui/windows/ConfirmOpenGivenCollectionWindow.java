/*
 * A yes/no dialog on the "/confirm" theme whose message is HTML rather than a plain label. The
 * model reaches the text model and both buttons through public fields once onCreate runs.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class ConfirmOpenGivenCollectionWindow extends TWindow {
	public TextArea msg;
	public HTMLTextAreaModel msgModel;
	public BitmapButtonAnimated yes;
	public BitmapButtonAnimated no;

	public ConfirmOpenGivenCollectionWindow(WindowModel model) {
		super(model);

		setTheme("/confirm");

		BitmapWidget bg = new BitmapWidget("bg");
		addAt(bg, 0, 0);

		msg = new TextArea();
		msgModel = new HTMLTextAreaModel();
		msg.setModel(msgModel);
		// 65 - 20 puts the message at y 45, twenty pixels above where the plain confirmation
		// dialog puts its label.
		addAt(msg, 37, 65 - 20, 417, 30);

		no = new BitmapButtonAnimated("no");
		addAt(no, 66, 117);

		yes = new BitmapButtonAnimated("yes");
		addAt(yes, 240, 117);

		model.setRoot(this);
		model.onCreate();
	}
}
