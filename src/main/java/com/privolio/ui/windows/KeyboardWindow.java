/*
 * Builds a one-row on-screen keypad of twelve bitmap buttons, then sets this window as the model's
 * root and creates the model once the layout exists. The ten digit buttons are gathered into
 * buttons, while the '<' and 'x' keys are kept apart as clear and close.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.StackLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardWindow extends TWindow {
	
	public static final char[] CHARACTERS = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '<', 'x'};
	
	public BitmapButton clear;
	public BitmapButton close;
	public List<BitmapButton> buttons = new ArrayList<BitmapButton>();
	
	public KeyboardWindow(WindowModel model) {
		super(model);
		setTheme("/keyboard_window");
		
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}
	
	private void setLayout() {
		StackLayout stack = new StackLayout("buttons");
		
		stack.setDirection(StackLayout.Direction.HORIZONTAL);
		stack.setSpacing(2);
		
		// Every key goes into the row in array order, and only the digits end up in the buttons
		// list.
		for (char c : CHARACTERS) {
			BitmapButton button = new BitmapButton(Character.toString(c), "button");
			stack.add(button);
			
			if (c == '<') 
				clear = button;
			else if (c == 'x') 
				close = button;
			else 
				buttons.add(button);
		}
		
		// The row is wrapped in a 716 by 58 proxy placed at the window origin.
		RelativeLayout proxy = new RelativeLayout("proxy");
		proxy.addAt(stack, 0, 0, 716, 58);
		addAt(proxy, 0, 0, 716, 58);		
	}
	
	public void onClose(){
		MtTycoonActivity
		.getCurrent().viewport.UI.closeWindow(this);
	}
}
