/*
 * Fills the promo code posting window with the player's own code, a description and button
 * captions. Its buttons close the window, go back to the root promo code window, or post the code
 * to Facebook or Twitter through the activity's social handler. The code line is filled in only
 * when the social integrator reports that a code exists.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.SNIntegrator;
import com.privolio.integration.SNMessage;
import com.privolio.ui.windows.PostPromocodeWindow;
import com.privolio.ui.windows.RootPromocodeWindow;

import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class PostPromocodeWindowModel extends WindowModel
{
	PostPromocodeWindow root;
	String promocode = "";
	
	public PostPromocodeWindowModel(SpriteBatch batch) 
	{
		super(batch);
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		root = (PostPromocodeWindow)this.getRoot();
		SNIntegrator integrator = MtApplication.getInstance().socialIntegrator;
		
		if(integrator.hasPromoCode())
		{
			String formatedPromo = formatPromo(integrator.getMyPromoCode());
			String titleText = String.format("<div style=\"text-align:center\">%1$s %2$s</div>", 
										i18n.getString(R.string.promo_post_template_text),
										formatedPromo);
			root.txtPromocode.setModel(new HTMLTextAreaModel(titleText));
		}
		
		// The title and the other texts are set whether or not a code exists.
		root.title.setText(i18n.getString(R.string.promo_post_window_title));
		
		root.txtDescription.setModel(new HTMLTextAreaModel(String.format("<div style=\"text-align:center\">%1$s</div>", 
				i18n.getString(R.string.promo_post_desc_text))));
		
		root.txtBtnHeader.setModel(new HTMLTextAreaModel(String.format("<div style=\"text-align:center\">%1$s</div>", 
				i18n.getString(R.string.promo_post_header_text))));
		
		root.txtBtnFooter.setModel(new HTMLTextAreaModel(String.format("<div style=\"text-align:center\">%1$s</div>", 
				i18n.getString(R.string.promo_post_footer_text))));
		
		root.setButtonBackText(i18n.getString(R.string.promo_post_back_text));

		setupCallbacks();
	}

	private void setupCallbacks()
	{
		root.close.addCallback(new Runnable() 
		{	
			public void run() 
			{
				onClose();
			}
		});
		
		root.btnBack.addCallback(new Runnable() 
		{	
			public void run() 
			{
				// Back shows a new root promo code window on the viewport UI before closing this
				// one, which returns the user to that screen.
				final Viewport viewport = MtTycoonActivity.current.viewport;
				RootPromocodeWindow w = new RootPromocodeWindow(
						new RootPromocodeWindowModel(viewport.UI.getBatch()));
				viewport.UI.showWindow(w);
				onClose();
			}
		});
		
		root.btnFacebook.addCallback( new Runnable() 
		{
			public void run() 
			{
				// Posting goes through the handler's own promo code message, and this window stays
				// open after posting.
				MtTycoonActivity.current.snHandler.postPromocode(SNMessage.Type.Facebook);
			}
		});
		
		root.btnTwitter.addCallback( new Runnable() 
		{
			public void run() 
			{
				MtTycoonActivity.current.snHandler.postPromocode(SNMessage.Type.Twitter);
			}
		});
	}
	
	/**
	 * Inserts dashes after the third and sixth characters, so a nine-character code abcdefghi
	 * becomes abc-def-ghi. A null code gives an empty string.
	 */
	private static String formatPromo(String promo)
	{
		String formatedPromo = "";
		if(promo != null)
			{
				StringBuilder sb = new StringBuilder(promo);
				sb.insert(3, '-');
				sb.insert(7, '-');
				formatedPromo = sb.toString();
			}
		return formatedPromo;
	}

	@Override
	public void onClose() 
	{
		super.onClose();
		root.onClose();
	}
}
