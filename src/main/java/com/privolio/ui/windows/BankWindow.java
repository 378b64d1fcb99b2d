/*
 * Bank purchase window with decorative backgrounds, a special-offer area, a togglable lot widget
 * and a vertical stack of BankItem rows. The rows start as blank gold entries and are filled later
 * through updateWith. Each row acts as a button and runs its callback when released. An English or
 * Russian action badge is shown when the bank's payout boost exceeds 1. Close is added last, so it
 * draws above everything.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.billing.BankConversion;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.renderer.AnimationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.R;

public class BankWindow extends NewWindow {
	
	/**
	 * Number of rows createItems builds; also the initial capacity of the items list.
	 */
	public static int ITEMS_NUMBER = 5;
	
	public static int ITEM_HEIGHT = 46;
	
	/**
	 * Vertical gap between rows in the stack.
	 */
	public static int ITEM_MARGIN = 14;
	
	/**
	 * Filled in the same order as the stack, so index i matches the i-th row shown.
	 */
	public List<BankItem> items = new ArrayList<BankItem>(ITEMS_NUMBER);
	
	public TextArea labelSpecialOffer;
	
	public TextArea areaOffer;
	
	public BitmapLabel labelType;
	
	public LotWidget btnGotoExtra;
	
	private BitmapButton actionLabel;
	
	public BankWindow(WindowModel model) {
		super(model);
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}
	
	@Override
	protected void setLayout() {
		//bring title to top
		removeChild(title);
		//bring close button to top
		removeChild(close);
		
		addAt(title, 240, 20, 313, 30);
		
		BitmapButton bgLeftTop = new BitmapButton("bg_left_top");
		addAt(bgLeftTop, 28, 68, 249, 277);		
		
		BitmapButton bgLeftBottom = new BitmapButton("bg_left_bottom");
		addAt(bgLeftBottom, 28, 345, 244, 111);		
		
		BitmapButton bgRight = new BitmapButton("bg_right");
		addAt(bgRight, 290, 70, 470, 384);
		
		labelSpecialOffer = new TextArea();
		labelSpecialOffer.setTheme("label_special_offer");
		addAt(labelSpecialOffer, 80, 85, 140, 52);
		
		areaOffer = new TextArea();
		areaOffer.setTheme("area_offer");
		addAt(areaOffer, 54, 370, 240, 66);
		
		labelType = new BitmapLabel("label_special_offer");
		addAt(labelType, 431, 94, 243, 22);
		
		btnGotoExtra = new LotWidget("/quest_item");
		addAt(btnGotoExtra, 60, 135);
		btnGotoExtra.makeTogglable();
		
		//items list comes here
		StackLayout items = new StackLayout("stack");
		// The local stack shares the items field's name; the field itself is filled inside
		// createItems.
		items.setDirection(StackLayout.Direction.VERTICAL);
		items.setSpacing(ITEM_MARGIN);
		addAt(items, 320, 136, 450, -1);
		createItems(items);
		
		//set up action label
		String lang = "en";
		// Only a default locale equal to ru_ru, in any case, selects Russian; any other locale, or
		// an exception while reading it, keeps English.
		try {
			if ( Locale.getDefault().toString().toLowerCase().equals("ru_ru")) {
				lang = "ru";
			}
		} catch (Exception e) {//i don't want to die on getDefault
		}
		// The theme becomes action_en or action_ru, and the badge is then shown only if
		// payoutBoost is above 1.
		actionLabel = new BitmapButton("action_" + lang);
		//it will be visible if needed
		actionLabel.setVisible(false);
		//with this we can be sure at least once action icon status changed
		setActionVisiblity(MtApplication.getInstance().bank.payoutBoost > 1);
		addAt(actionLabel, 641, 45);
		
		//bring close button to top
		addAt(close, 714, 4);
	}
	
	/**
	 * Builds placeholder rows with result 0, type gold and amount 0, adding each to both the items
	 * field and the given stack.
	 */
	private void createItems(StackLayout stack) {
		for(int i=0; i<ITEMS_NUMBER; i++) {
			BankItem item = new BankItem(0, "gold", 0);
			items.add(item);
			stack.add(item);
		}
	}
	
	/**
	 * setLayout calls this once, with payoutBoost > 1 as the value.
	 */
	public void setActionVisiblity(boolean visible) {
		actionLabel.setVisible(visible);
	}
	
	@Override
	protected String getBaseTheme() {
		return "/bank_window";
	}
	
	/**
	 * Clickable row showing a result number, a type icon, a price text and an optional bonus
	 * badge. Pressing is kept in the pressed animation state, and the callback fires when that
	 * state goes from pressed to released.
	 */
	public class BankItem extends RelativeLayout {
		public BitmapLabel resultLabel;
		public BitmapLabel amountLabel;
		public BitmapWidget icon;
		private BitmapWidget bonusLabel;

		
		private transient AnimationState.StateKey STATE_PRESSED = AnimationState.StateKey.get("pressed");
		/**
		 * Set to 0 in the constructor, TWL's index for the left mouse button, so only that button
		 * presses the row.
		 */
		private transient int mouseButton;
		
		public Runnable callback;

		public BankItem(int result, String type, double amount) {
			setTheme("item");
			
			mouseButton = 0;
			
			resultLabel = new BitmapLabel("result");
			// With event handling off on the labels and the icon, input reaches the row's
			// handleEvent.
			resultLabel.enableHandleEvent(false);
			addAt(resultLabel, 60, 5, 160, 37);
			
			amountLabel = new BitmapLabel("amount");
			amountLabel.enableHandleEvent(false);
			addAt(amountLabel, 307, 4, 100, 37);
			
			// Starts hidden with theme bonus_3 until setBonus picks a theme and shows it.
			bonusLabel = new BitmapWidget("bonus_3");
			bonusLabel.setVisible(false);
			addAt(bonusLabel, 130, 11, 184, 24);
			
			icon = new BitmapWidget(type);
			icon.enableHandleEvent(false);
			addAt(icon, 20, 4);
			
		}

		public BankItem(BankConversion conv) {
			this(conv.result, conv.type, conv.amount);
		}


		/**
		 * The old state is read before the new one is written, so the callback runs only on a
		 * pressed-to-released change. Example: BTNDOWN sets true; BTNUP then sees wasPressed true
		 * and isPressed false and runs the callback, while a second release finds wasPressed false
		 * and does nothing.
		 */
		protected void setPressed(boolean isPressed) {
			de.matthiasmann.twl.AnimationState as = getAnimationState();
			boolean wasPressed = as.getAnimationState(STATE_PRESSED);
			as.setAnimationState(STATE_PRESSED, isPressed);
			if(wasPressed && !isPressed) {
				if(callback != null) callback.run();
			}
		}

		@Override
		protected boolean handleEvent(Event evt) {
			// Mouse down and up with the left button drive setPressed, and wheel events are
			// refused so they pass on. Return or Space presses on the first key-down, with repeats
			// consumed but ignored, and releases on key-up. Any other event is consumed only if it
			// is a mouse event.
			switch(evt.getType()) {
			case MOUSE_BTNDOWN:
				if(evt.getMouseButton() == mouseButton) {
					setPressed(true);
				}
				break;
			case MOUSE_BTNUP:
				if(evt.getMouseButton() == mouseButton) {
					setPressed(false);
				}
				break;
			case MOUSE_WHEEL:
				return false;
			case KEY_PRESSED:
				switch(evt.getKeyCode()) {
				case Event.KEY_RETURN:
				case Event.KEY_SPACE:
					if(!evt.isKeyRepeated()) {
						setPressed(true);
					}
					return true;
				}
				return evt.isMouseEvent();
			case KEY_RELEASED:
				switch(evt.getKeyCode()) {
				case Event.KEY_RETURN:
				case Event.KEY_SPACE:
					setPressed(false);
					return true;
				}
				return evt.isMouseEvent();
			default:
				break;
			}
			return evt.isMouseEvent();
		}

		public void setCallback(Runnable callback) {
			this.callback = callback;
		}

		/**
		 * setTheme followed by reapplyTheme re-themes the icon at once. The amount is formatted
		 * with the localized bank_buy_for pattern.
		 */
		public void updateWith(BankConversion conv) {
			this.resultLabel.setText(String.valueOf(conv.result));
			this.icon.setTheme(conv.type);
			this.icon.reapplyTheme();
			this.amountLabel.setText(String.format(i18n.getString(R.string.bank_buy_for), conv.amount));
		}
		
		/**
		 * The badge theme becomes bonus_ followed by b, and the badge is made visible.
		 */
		public void setBonus(String b) {
			bonusLabel.setTheme("bonus_" + b);
			bonusLabel.setVisible(true);
		}
	}
}
