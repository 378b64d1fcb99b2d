/*
 * Shows a greeting as HTML text above a horizontal row of reward widgets, with a thanks button
 * under them. All widgets are added before setLayout and the model's onCreate, so the model can
 * fill greetingsText and rewardList.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class GreetingsWindow extends NewWindow {

	public BitmapButtonAnimated btn_thanks = new BitmapButtonAnimated(
			"btn_thanks");
	public HTMLTextAreaModel greetingsText;
	private TextArea greetingsView;
	public BoxLayout rewardList;
	public Widget lastDayReward;

	public GreetingsWindow(WindowModel model) {
		super(model);
		addAt(btn_thanks, 290, 331);
		greetingsText = new HTMLTextAreaModel();
		greetingsView = new TextArea(greetingsText);
		addAt(greetingsView, 51, 74, 651, 62);

		rewardList = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
		rewardList.setTheme("");
		rewardList.setSpacing(2);
		addAt(rewardList, 45, 130, 655, 146);

		setLayout();
		model.setRoot(this);
		model.onCreate();

	}

	@Override
	protected void setLayout() {
		// The inherited close button is hidden, so btn_thanks is the only button this window adds
		// and shows.
		close.setVisible(false);
		moveChildTo(title, 214, 14, 323, 35);

	}

	@Override
	protected String getBaseTheme() {
		return "/greetings_window";
	}

	public void setThanksButtonText(String text) {
		btn_thanks.setBtnLabel(text, "txt_lbl", 0, 0);
	}
}
