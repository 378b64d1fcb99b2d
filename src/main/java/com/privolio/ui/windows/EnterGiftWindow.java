/*
 * Builds the gift-code entry screen. It places labels and buttons at fixed positions and adds a
 * hidden two-row on-screen keypad whose keys are public fields for the model to wire up. The
 * constructor creates every widget before handing the window to the model, so the model's onCreate
 * can reach all of them. The code field is not editable, so input arrives only through the keypad
 * buttons.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;

import java.util.ArrayList;
import java.util.List;

public class EnterGiftWindow extends NewWindow {

	private static final int KEYBOARD_TOP = 250;
	/**
	 * Twelve keys in this order. setupKeyboard depends on index 10 being '<' and index 11 being
	 * 'x' so that colours and fields are assigned to the right keys.
	 */
	private static final char[] CHARACTERS = new char[] { '1', '2', '3', '4',
			'5', '6', '7', '8', '9', '0', '<', 'x' };

	public BitmapLabel bgLabel;
	public BitmapLabel giftBgLabel;
	public BitmapLabel giftLabel;
	public BitmapLabel fldGiftCode;

	public BitmapButton btnSend;
	public BitmapButton btnFacebook;
	public BitmapButton btnBack;
	public TextArea giftsInfo;

	public RelativeLayout keyboardTop;
	public RelativeLayout keyboardBottom;
	public List<BitmapButton> buttons = new ArrayList<BitmapButton>();
	public BitmapButton keyboardClose;
	public BitmapButton keyboardClear;

	public EnterGiftWindow(WindowModel model) {
		super(model);
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	@Override
	protected void setLayout() {
		// The inherited title and close widgets are removed and added again so they sit at this
		// window's own coordinates.
		removeChild(title);
		removeChild(close);

		addAt(close, 714, 6);
		addAt(title, 240, 12, 319, 40);
		bgLabel = new BitmapLabel("bg_label");
		addAt(bgLabel, 111, 75, 570, 340);
		giftBgLabel = new BitmapLabel("gift_bg_label");
		addAt(giftBgLabel, 200, 118, 400, 35);
		giftLabel = new BitmapLabel("gift_label");
		addAt(giftLabel, 168, 88, 480, 15);
		fldGiftCode = new BitmapLabel("fld_giftcode");
		fldGiftCode.setEditable(false);
		addAt(fldGiftCode, 320, 112, 151, 45);
		btnSend = new BitmapButton("btn_send");
		addAt(btnSend, 260, 167);
		btnFacebook = new BitmapButton("btn_facebook");
		addAt(btnFacebook, 362, 224);
		btnBack = new BitmapButton("btn_back");
		addAt(btnBack, 315, 413);

		giftsInfo = new TextArea();
		addAt(giftsInfo, 161, 296, 464, 100);

		setupKeyboard();
	}

	private void setupKeyboard() {

		StackLayout stackTop = new StackLayout("buttons");
		stackTop.setDirection(StackLayout.Direction.HORIZONTAL);
		stackTop.setSpacing(5);

		StackLayout stackBottom = new StackLayout("buttons");
		stackBottom.setDirection(StackLayout.Direction.HORIZONTAL);
		stackBottom.setSpacing(5);

		int i = 0;

		// digits are green, '<' (clear) is blue, 'x' (close) is red;
		// the first six keys go to the top row, the rest to the bottom row
		BitmapButton button;
		for (char c : CHARACTERS) {
			if (i <= 9) {
				button = new BitmapButton(Character.toString(c), "green_button");
			} else if (i == 10) {
				button = new BitmapButton(Character.toString(c), "blue_button");
			} else {
				// The close key has an empty label, so it shows only its red bitmap.
				button = new BitmapButton("", "red_button");
			}
			// Indices 0-5 ('1' to '6') go in the top row, and indices 6-11 ('7', '8', '9', '0',
			// '<', 'x') go in the bottom row.
			if (i < 6)
				stackTop.add(button);
			else
				stackBottom.add(button);

			if (c == '<') {
				keyboardClear = button;
			} else if (c == 'x') {
				keyboardClose = button;
			} else {
				// buttons ends up holding only the ten digit keys, in the order 1 to 9 then 0. The
				// clear and close keys are kept in their own fields.
				buttons.add(button);
			}
			i++;
		}

		keyboardTop = new RelativeLayout("keyboard");
		keyboardTop.addAt(stackTop, 0, 0, 373, 58);
		// Both rows start hidden, and nothing in this window shows them.
		keyboardTop.setVisible(false);

		keyboardBottom = new RelativeLayout("keyboard");
		keyboardBottom.addAt(stackBottom, 0, 0, 373, 58);
		keyboardBottom.setVisible(false);

		addAt(keyboardTop, 210, KEYBOARD_TOP, 373, 58);
		// The bottom row sits at 250 + 63 = 313, which leaves a 5-pixel gap below the
		// 58-pixel-high top row.
		addAt(keyboardBottom, 210, KEYBOARD_TOP + 63, 373, 58);
	}

	@Override
	protected String getBaseTheme() {
		return "/enter_promo_window";
	}

}
