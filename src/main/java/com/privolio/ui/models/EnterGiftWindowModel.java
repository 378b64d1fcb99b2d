/*
 * Sets up a promo-code entry window in one of two modes, gift code or friend code, chosen by the
 * enterGift flag, and drives an on-screen digit keyboard that types into fldGiftCode. The send
 * button first opens the keyboard. Only while the keyboard is open does it validate a nine-digit
 * code and pass it to socialIntegrator.processPromoCode along with the mode flag. onCreate must
 * run before any callback fires, because it caches root and every handler reads it. Validation
 * errors are shown as long Toasts posted to the activity's UI thread.
 */
package com.privolio.ui.models;

import android.widget.Toast;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.EnterGiftWindow;
import com.privolio.ui.windows.RootPromocodeWindow;

import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class EnterGiftWindowModel extends WindowModel
{	
	EnterGiftWindow root;
	/**
	 * True picks the gift titles and lets setKeyboardVisible toggle the Facebook button; false
	 * picks the friend texts, hides that button and moves giftsInfo to fixed coordinates.
	 */
	boolean enterGift = true;
	private boolean keyboardVisible = false;
	/**
	 * Field text saved when the keyboard opens, and put back if the field is empty when the
	 * keyboard closes.
	 */
	private String beforeEditText = "";
	
	public EnterGiftWindowModel(SpriteBatch batch, boolean enterGift)
	{
		super(batch);
		this.enterGift = enterGift;
	}
	
	public EnterGiftWindowModel(SpriteBatch batch)
	{
		this(batch, true);
	}	

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		root = (EnterGiftWindow)getRoot();
		
		if(enterGift)
		{
			root.title.setText(i18n.getString(R.string.promo_gift_window_title));
			root.giftLabel.setText(i18n.getString(R.string.promo_gift_enter_label_text));
		} else {
			root.title.setText(i18n.getString(R.string.promo_friend_enter_window_title));
			root.giftLabel.setText(i18n.getString(R.string.promo_friend_enter_label_text));
		}
		
		root.btnSend.setText(i18n.getString(R.string.promo_gift_enter_field_text));
		if(enterGift)
		{
			String template = "<div style=\"text-align: center;\">%1$s</div>";
			String msg = i18n.getString(R.string.promo_gift_enter_info_text);
			root.giftsInfo.setModel(new HTMLTextAreaModel(String.format(template, msg)));
		} else {
			
			root.btnFacebook.setVisible(false);
			String template = "<div style=\"text-align: center;\">%1$s</div>";
			String msg = i18n.getString(R.string.promo_friend_enter_info_text);
			root.giftsInfo.setModel(new HTMLTextAreaModel(String.format(template, msg)));
			
			//NOTE: hardcoded coordinates
			root.moveChildTo(root.giftsInfo, 160, 260, 464, 120);
		}
		
		root.btnBack.setText(i18n.getString(R.string.promo_gift_enter_back_text));
		
		keyboardInit();
		
		setupCallbacks();		
	}
	
	private void setupCallbacks()
	{
		root.btnBack.addCallback(new Runnable()
		{
			@Override public void run()
			{
				Viewport viewport = MtTycoonActivity.current.viewport;
				// Back replaces this window with a new root promo window, then closes this one.
				RootPromocodeWindow w = new RootPromocodeWindow(new RootPromocodeWindowModel(viewport.UI.getBatch()));
				viewport.UI.showWindow(w);
				EnterGiftWindowModel.this.onClose();
			}
		});
		
		root.close.addCallback(new Runnable()
		{
			public void run()
			{
				EnterGiftWindowModel.this.onClose();
			}
		});
		
		root.btnSend.addCallback(new Runnable()
		{
			@Override public void run()
			{
				// Pressing send twice is the normal flow: the first press only opens the keyboard,
				// the second submits whatever getEnteredCode accepts.
				if(keyboardVisible)
				{
					String enteredCode = getEnteredCode();
					if(enteredCode != null)
						MtApplication.getInstance().socialIntegrator.processPromoCode(enteredCode, enterGift);
				} else {
					setKeyboardVisible(true);
				}
			}
		});
		
		root.btnFacebook.addCallback(new Runnable()
		{
			public void run()
			{					
				// The Facebook group dialog is posted with runOnUiThread so it runs on the Android
				// main thread.
				MtTycoonActivity.current.runOnUiThread(new Runnable()
				{
					public void run()
					{
						MtApplication App = MtApplication.getInstance();
						
						App.socialIntegrator.showFacebookGroupDialog();
					}
				});				
			}
		});
	}
	
	private void keyboardInit()
	{
		for(BitmapButton button : root.buttons)
		{
			button.addCallback(new Runnable()
			{
				@Override public void run()
				{
					String curText = root.fldGiftCode.getText();
					// Digit presses stop at nine characters, the exact length getEnteredCode
					// accepts: "12345678" plus "9" is kept, and any later press is ignored.
					if(curText.length() < 9)
						root.fldGiftCode.setText(curText + button.getText());
				}
			});
		}
		
		root.keyboardClear.addCallback(new Runnable()
		{
			@Override public void run()
			{
				String curText = root.fldGiftCode.getText();
				int curTextLenght = curText.length();
				// Backspace removes the last character and does nothing on an empty field.
				if(curTextLenght > 0)
				{
					String cutText = curText.substring(0, curTextLenght - 1);
					root.fldGiftCode.setText(cutText);
				}
			}
		});
		
		root.keyboardClose.addCallback(new Runnable()
		{
			@Override public void run() {
				setKeyboardVisible(false);
			}
		});
		
		root.close.addCallback(new Runnable()
		{
			@Override public void run() {
				onClose();
			}			
		});
	}
	
	/**
	 * Returns the text unchanged when it is valid, otherwise shows a Toast and returns null:
	 * "1234" is too short, "-12345678" parses to a negative number and counts as a bad code, and
	 * "12345678a" throws and is reported as wrong format.
	 */
	private String getEnteredCode()
	{
		String code = root.fldGiftCode.getText();
		if(code.length() != 9)
		{
			showErrorMessage(R.string.promo_error_short_code);
			code = null;
		} else {
			try {
				if(Long.parseLong(code) <= 0)
				{
					showErrorMessage(R.string.promo_error_bad_code);
					code = null;
				}				
			} catch (NumberFormatException e) {
				showErrorMessage(R.string.promo_error_wrong_format);
				code = null;
			}
		} 
		
		return code;
	}
	
	private void showErrorMessage(final int errMsgid)
	{
		MtTycoonActivity.current.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				String errMsg = i18n.getString(errMsgid);
				Toast.makeText(MtTycoonActivity.current, errMsg, Toast.LENGTH_LONG).show();				
			}
		});
	}
	
	@Override
	public void onClose()
	{
		super.onClose();
		root.onClose();
	}
	
	private void setKeyboardVisible(boolean visible)
	{
		// While the keyboard is open, its two halves show, the info text hides, and in gift mode
		// the Facebook button hides too.
		keyboardVisible = visible;
		root.keyboardTop.setVisible(visible);
		root.keyboardBottom.setVisible(visible);
		root.giftsInfo.setVisible(!visible);
		if(enterGift == true)
			root.btnFacebook.setVisible(visible ? false: true);
		if(visible)
		{
			beforeEditText = root.fldGiftCode.getText();
			root.btnSend.setText(i18n.getString(R.string.promo_gift_enter_send_btn));
			// Parsing only checks that the saved text is numeric; any non-numeric leftover is
			// cleared so digit presses start fresh.
			try {
				@SuppressWarnings("unused") long beforeNum = Long.parseLong(beforeEditText);
			} catch (Exception e)
			{
				root.fldGiftCode.setText("");
			}
		} else {
			
			root.btnSend.setText(i18n.getString(R.string.promo_gift_enter_field_text));
			// Closing with an empty field restores the text saved on open, so backing out of the
			// keyboard does not lose a code.
			if(!root.fldGiftCode.hasText())
				root.fldGiftCode.setText(beforeEditText);
		}
	}
}
