/*
 * One entry in a list of other games. It shows an icon decoded from the game's raw image bytes,
 * the name, the description and an action button. game.state picks the button text and callback:
 * play starts the installed package, while install and update open game.appUrl. Both actions then
 * post a task that closes the parent window. A transparent touch trap forwards scrolling to the
 * parent scroll pane.
 */
package com.privolio.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.OtherGame;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.NewWindow;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.textarea.SimpleTextAreaModel;

import net.hockeyapp.android.R;

/**
 * single game info-entry in the game list
 */

public class OtherGameWidget extends RelativeLayout {
	
	/**
	 * game icon
	 */
	private BitmapButton icon;
	
	private TextArea lbl_name;
	
	private TextArea lbl_description;
	
	private OtherGame game;
	
	private NewWindow parent;
	
	private BitmapButton btn_action;
	
	/**
	 * touch area which covers all widget
	 */
	private BitmapButton touch_trap;
	
	
	/**
	 * launches the installed game
	 */
	private Runnable gameRunner = new Runnable() {
		public void run() {
			try {
				// If the package has no launch intent, the call fails, the exception is logged and
				// the parent window is still closed.
				Context ctx = MtTycoonActivity.current;
				Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(game.pakage);
				// NEW_TASK starts the game in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} catch (Exception ex) {
				MtLog.ex(ex);
			}
			// close the parent window
			MtApplication.post(new Runnable() {
				public void run() {
					if (null!=parent) {
						parent.onClose();
					}
				}
			});
			
		}
	};
	
	/**
	 * opens the game's store page
	 */
	private Runnable gameInstaller = new Runnable() {
		public void run() {
			try {
				Context ctx = MtTycoonActivity.current;
				// ACTION_VIEW lets the system choose the app that opens the store or web link.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.appUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);			
			} catch (Exception ex) {
				MtLog.ex(ex);
			}
			// close the parent window
			MtApplication.post(new Runnable() {
				public void run() {
					if (null!=parent) {
						parent.onClose();
					}
				}
			});
		}
	};
	

	public OtherGameWidget(OtherGame game, NewWindow parentWind) {

		setTheme("/other_game_widget");
		
		this.game = game;
		this.parent = parentWind;

		initWidget();
	}

	private void initWidget() {
		// constructing game icon
		try {
			Pixmap pixmap = new Pixmap(game.iconBytes, 0, game.iconBytes.length);

			// The texture is padded to power-of-two sizes, e.g. a 90x60 icon becomes a 128x64
			// canvas with the image at its top-left corner.
			int w = getPower2(pixmap.getWidth());
			int h = getPower2(pixmap.getHeight());
			Pixmap power2pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			power2pixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
			Texture texture = new Texture(power2pixmap);
			power2pixmap.dispose();
			pixmap.dispose(); 

			// The sprite uses the image's own size, so the padding is not shown.
			Sprite surface = new Sprite(texture, pixmap.getWidth(), pixmap.getHeight());

			GdxImageMt iconMt = new GdxImageMt(surface, MtTycoonActivity.getCurrent().viewport.UI.getBatch());
			icon = new BitmapButton();
			icon.setTheme("");
			icon.setIcon(iconMt);
			addAt(icon, 20, 10, 90, 90);
		} catch (Exception ex) {
		}
		
		lbl_name = new TextArea(new SimpleTextAreaModel(game.name));
		lbl_name.setTheme("lbl_name");
		addAt(lbl_name, 115, 30, 200, 40);
		
		lbl_description = new TextArea(new SimpleTextAreaModel(game.desc));
		lbl_description.setTheme("lbl_description");
		addAt(lbl_description, 115, 55, 300, 40);
		
		touch_trap = new BitmapButton();
		touch_trap.setTheme("");
		addAt(touch_trap, 14, 0);
		
		// Added after the touch trap, so the button comes later in child order than the trap.
		btn_action = new BitmapButton("btn_action");
		setupButton(btn_action);
		addAt(btn_action, 400, 40);
	}
	
	/**
	 * rounds up to the next power of two
	 */
	private int getPower2(int size) {
	    // Subtracting one first keeps exact powers unchanged, e.g. 64 gives 64 and 100 gives 128.
	    // The shifts copy the top set bit into every lower bit before adding one back, and 0 gives
	    // 0.
	    int x = size - 1;
	    x |= x >> 1;
	    x |= x >> 2;
	    x |= x >> 4;
	    x |= x >> 8;
	    x |= x >> 16;
	    return x + 1;
	}

	/**
	 * setup button parameters depending on game status
	 * @param btn
	 */
	private void setupButton(BitmapButton btn) {
		// A state outside these three leaves the button with no text and no callback.
		switch (game.state) {
		case NotInstalled: {
			btn.setText(i18n.getString(R.string.moregames_install_text));
			btn.addCallback(gameInstaller);
			break;
		}
		case NotUpdated: {
			btn.setText(i18n.getString(R.string.moregames_update_text));
			btn.addCallback(gameInstaller);
			break;
		}
		case InstalledAndUpdated:{
			btn.setText(i18n.getString(R.string.moregames_play_text));
			btn.addCallback(gameRunner);
			break;
		}
		}
	}

	@Override
	protected void layout() {
		super.layout();
		// The trap starts at x=14 and is sized 14 px smaller than the widget in both directions.
		touch_trap.setSize(getWidth()-14, getHeight()-14);
	}

	public void setParentScroll(TouchScrollPane p) {
		touch_trap.setParentScroll(p);
	}

	public void setButtonCallback(Runnable r) {
		// Adds a callback alongside the one setupButton attached; it does not replace it.
		btn_action.addCallback(r);
	}
	
}
