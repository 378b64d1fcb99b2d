/*
 * Fills the promo code hub window, which has three labelled sections for gifts, posting a code and
 * entering a code. Each section's text is wrapped in a div and shown as an HTML model. Both the
 * gift button and the promo-entry button open EnterGiftWindow; they differ only in the boolean
 * flag, which is true for gifts. The post button opens the posting window when the social
 * integrator already has a promo code. Otherwise it shows a confirmation window and leaves this
 * one open.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.SNIntegrator;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.EnterGiftWindow;
import com.privolio.ui.windows.PostPromocodeWindow;
import com.privolio.ui.windows.RootPromocodeWindow;

import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class RootPromocodeWindowModel extends WindowModel {

	RootPromocodeWindow root;
	
	public RootPromocodeWindowModel(SpriteBatch batch) {
		super(batch);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		root = (RootPromocodeWindow)getRoot();
		root.title.setText(i18n.getString(R.string.promo_root_window_title));
		root.giftLabel.setText(i18n.getString(R.string.promo_root_gift_label_text));
		// The same template is reused for all three text areas, and msg is reassigned before each
		// use.
		String template = "<div>%1$s</div>";
		String msg = i18n.getString(R.string.promo_root_gift_text);
		root.giftArea.setModel(new HTMLTextAreaModel(String.format(template, msg)));
		
		root.postLabel.setText(i18n.getString(R.string.promo_root_post_label_text));
		
		msg = i18n.getString(R.string.promo_root_post_text);
		root.postArea.setModel(new HTMLTextAreaModel(String.format(template, msg)));
		root.promoLabel.setText(i18n.getString(R.string.promo_root_enter_label_text));
		msg = i18n.getString(R.string.promo_root_enter_text);
		root.promoArea.setModel(new HTMLTextAreaModel(String.format(template, msg)));
		
		root.close.addCallback(new Runnable() {
			@Override
			public void run() {
				onClose();
			}
		});
		
		root.btnEnterGiftCode.addCallback(new Runnable() {
			@Override
			public void run() {
				// The next window is shown before this one closes, so there is no frame in which
				// neither window is up.
				EnterGiftWindow w = new EnterGiftWindow(new EnterGiftWindowModel(batch, true));
				Viewport viewport = MtTycoonActivity.current.viewport;
				viewport.UI.showWindow(w);
				onClose();
			}
		});
		root.btnPostPromoCode.addCallback(new Runnable() {
			@Override
			public void run() {
				SNIntegrator integrator = MtApplication.getInstance().socialIntegrator;
				if(integrator.hasPromoCode()){
					PostPromocodeWindow w =  new PostPromocodeWindow(new PostPromocodeWindowModel(batch));
					Viewport viewport = MtTycoonActivity.current.viewport;
					viewport.UI.showWindow(w, true);
					onClose();
				}else{
					ConfirmationWindow w = new ConfirmationWindow(new NoTheseYourInternetsWindowModel(batch));
					Viewport viewport = MtTycoonActivity.current.viewport;
					viewport.UI.showWindow(w, true);
				}
			}
		});
		root.btnEnterPromoCode.addCallback(new Runnable() {
			@Override
			public void run() {
				EnterGiftWindow w = new EnterGiftWindow(new EnterGiftWindowModel(batch, false));
				Viewport viewport = MtTycoonActivity.current.viewport;
				viewport.UI.showWindow(w);
				onClose();
			}
		});
	}
	
	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
	}

}
