/*
 * Non-modal status panel with a centered title line above a text line, both rendered as HTML in
 * text areas. The window starts hidden and is placed wherever its ActionStatusWindowModel says.
 * Content is rebuilt only during painting, and only while the model's needInvalidate flag is set.
 * The flag is then cleared, so the model must set it again after each change of title, text or
 * color.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.math.Vector2;
import com.privolio.ui.models.ActionStatusWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class ActionStatusWindow extends TWindow {

	ActionStatusWindowModel.ASWColor lastTextColor = ActionStatusWindowModel.ASWColor.black;
	
	private HTMLTextAreaModel htmlTextAreaTitle;

	private TextArea textAreaTitle;
	
	private HTMLTextAreaModel htmlTextAreaText;
	
	private TextArea textAreaText;
	
	public ActionStatusWindow(WindowModel model) {
		super(model);
		this.model = model;
		setTheme("/action_status_window");

		htmlTextAreaTitle = new HTMLTextAreaModel();
		textAreaTitle = new TextArea(htmlTextAreaTitle);
		textAreaTitle.setTheme("title");		
		// Both areas are 743 wide and 33 tall, stacked so the text starts at y 33, where the title
		// ends.
		addAt(textAreaTitle, 0, 0, 743, 33);
		
		htmlTextAreaText = new HTMLTextAreaModel();
		textAreaText = new TextArea(htmlTextAreaText);
		textAreaText.setTheme("text");		
		addAt(textAreaText, 0, 33, 743, 33);
		
		// onCreate runs after setRoot, so the model already refers to this window when it
		// initializes.
		model.setRoot(this);
		model.onCreate();
		
		setVisible(false);
	}
	
	@Override
	public boolean isModal() {
		return false;
	}
	
	@Override
	protected Vector2 positionInParent(int x0, int y0) {
		// The offered coordinates are ignored and the model's position is used.
		return getModel().getPosition();
	}
	
	@Override
	public ActionStatusWindowModel getModel() {
		return (ActionStatusWindowModel)model;
	}
	
	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);
		
		if (getModel().needInvalidate) {
			String title = getModel().getTitle();
			String text = getModel().getText();
			ActionStatusWindowModel.ASWColor textColor = getModel().getColor();
			String fontFamily;
			
			// Only red maps to its own font family; every other color falls back to the default
			// one in the inline style.
			switch (textColor) {
			case red: fontFamily = "font-family:red"; break;
			default: fontFamily = "font-family:default"; break;
			}
			
			htmlTextAreaTitle.setHtml("<div style=\"text-align:center;margin-top:15px;\">" + title + "</div>");
			htmlTextAreaText.setHtml("<div style=\"text-align:center;margin-bottom:5px;" + fontFamily + "\">" + text + "</div>");
			
			getModel().needInvalidate = false;
		}
	}
}
