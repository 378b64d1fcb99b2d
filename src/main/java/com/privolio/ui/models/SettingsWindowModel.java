/*
 * Builds the settings window with four rows (mute, screenshot, news and more games) and wires each
 * button, which is looked up as "btn_" plus the row key. Every action except close is ignored
 * unless QuestManager.tutorialStep is unknown. The screenshot action attaches a ScreenShoter to
 * frameRendered and pushes takeScreenshot. On the next rendered frame, the listener detaches
 * itself, reads the screen into a bitmap and shows a confirmation window for posting it. News and
 * more games open on the Android UI thread. The more-games list loads behind a progress indicator
 * and ends either in a games window or in a no-internet toast.
 */
package com.privolio.ui.models;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.audio.SoundManager;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.ScreenShotSaver;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.BlogDialog;
import com.privolio.integration.MoreGamesManager;
import com.privolio.integration.OtherGame;
import com.privolio.integration.SNIntegrator;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.MoreGamesWindow;
import com.privolio.ui.windows.SettingsWindow;

import de.matthiasmann.twl.model.ToggleButtonModel;

import java.util.LinkedList;
import java.util.Locale;

import net.hockeyapp.android.R;

public class SettingsWindowModel extends WindowModel {

	private SettingsWindow root;

	public SettingsWindowModel(SpriteBatch batch) {
		super(batch);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		root = (SettingsWindow) getRoot();
		root.close.addCallback(new Runnable() {

			@Override
			public void run() {
				// Closing the window pushes the offerwall_offer_show trigger before the window
				// itself closes.
				Trigger.push(TriggerEvent.type.offerwall_offer_show);
				onClose();
			}

		});
		root.addRow(i18n.getString(R.string.settings_mute), "mute", true, null);
		root.addRow(i18n.getString(R.string.settings_screenshot), "screenshot", false, null);
		root.addRow(i18n.getString(R.string.settings_news), "news", false, null);
		root.addRow(i18n.getString(R.string.settings_more_games), "more_games", false, null);

		final BitmapButton muteSoundBtn = (BitmapButton) get("btn_mute");
		final SoundManager soundManager = SoundManager.getInstance();
		// The toggle's selected state means muted, and the click handler reads it after the click
		// to choose between mute and unmute.
		muteSoundBtn.setModel(new ToggleButtonModel());
		muteSoundBtn.addCallback(new Runnable() {
			public void run() {
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
					ToggleButtonModel model = (ToggleButtonModel) muteSoundBtn.getModel();
					boolean muted = model.isSelected();
					if(muted){
						soundManager.mute();
					}else{
						soundManager.unmute();
					}
				}
			}
		});
		// Syncs the toggle with the current mute state, so the button shows the right state when
		// the window opens.
		muteSoundBtn.getModel().setSelected(soundManager.isMuted());
		
		// A new listener is made on each onCreate and kept in the field, so the same instance can
		// later be detached.
		this.screenShoter = new ScreenShoter();
		BitmapButton takeScreenshotBtn = (BitmapButton)get("btn_screenshot");
		takeScreenshotBtn.addCallback(new Runnable() {
			@Override
			public void run() {
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
					// The window is closed before the listener is attached and the screenshot is
					// requested, so the captured frame is rendered after the close.
					onClose();
					Trigger.attach(TriggerEvent.type.frameRendered, screenShoter);
					Trigger.push(TriggerEvent.type.takeScreenshot);
				}
			}
		});
		
		BitmapButton newsOpener = (BitmapButton) get("btn_news");
		newsOpener.addCallback(new Runnable() {
			@Override
			public void run() {
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
					onClose();
					// The blog dialog is an Android dialog, so it is built on the UI thread. Its
					// address is made from the configured server host and the lowercase language
					// code of the default locale.
					MtTycoonActivity.current.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BlogDialog bd = new BlogDialog(MtTycoonActivity.current, "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + "/blog/"+Locale.getDefault().getLanguage().toLowerCase());
							bd.show();
						}
					});
				}
			}
		});
		// more_games
		BitmapButton moregamesOpener = (BitmapButton) get("btn_more_games");
		moregamesOpener.addCallback(new Runnable() {
			@Override
			public void run() {
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
					onClose();
					MtTycoonActivity.current.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MoreGamesManager.GamesUpdated gameUpdatedCallback = new MoreGamesManager.GamesUpdated() {
								@Override
								public void updatedList(final LinkedList<OtherGame> games) {
									// The list callback can arrive on any thread, so hiding the
									// progress indicator is posted to the UI thread.
									MtTycoonActivity.current.runOnUiThread( new Runnable(){
										@Override
										public void run() {
											MtTycoonActivity.current.hideProgress();
										}
									});
									// isLoaded starts true, so a null or empty list still opens
									// the window. A list is rejected only when some game lacks a
									// name, a description or icon bytes.
									boolean isLoaded = true;
									if(games != null && games.size() > 0){
										for(OtherGame game : games){
											if( !((game.name != null)&&(game.desc != null)&&(game.iconBytes != null)) ){
												isLoaded = false;
												break;
											}
										}
									}
									if(isLoaded){
										// The games window is built through MtApplication.post,
										// the same path the screenshot window takes, while the
										// toast goes to the Android UI thread.
										MtApplication.post(new Runnable() {
											@Override
											public void run() {
												MoreGamesWindow w = new MoreGamesWindow(new MoreGamesWindowModel(batch, games));
												Viewport viewport = MtTycoonActivity.current.viewport;
												viewport.UI.showWindow(w, true);
											}
										});
									}else{
										MtTycoonActivity.current.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(MtTycoonActivity.current, i18n.getString(R.string.blog_dialog_nointernet_text), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							};
							SNIntegrator snIntegrator = MtApplication.getInstance().socialIntegrator;
							snIntegrator.loadOtherGames(gameUpdatedCallback);
							MtTycoonActivity.current.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MtTycoonActivity.current.showProgress();
								}
							});
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onClose() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}

	private ScreenShoter screenShoter;
	
	public class ScreenShoter implements TriggerListner {
		@Override
		@SuppressWarnings("deprecation")
		public void handleEvent(TriggerEvent.type type1, TriggerEvent e) {
			// Detaching first makes each attach capture exactly one frame, even when the capture
			// fails below.
			Trigger.detach(TriggerEvent.type.frameRendered, SettingsWindowModel.this.screenShoter);
			Bitmap bitmap;
			try{
				final int w = Gdx.graphics.getWidth();
				final int h = Gdx.graphics.getHeight();
				// Reads the whole screen, from the origin to the current width and height, through
				// the GL11 context.
				bitmap = ScreenShotSaver.getBitmap(0, 0,w, h, Gdx.gl11);
				if(bitmap == null)
					return;
			}catch(Exception ex){
				// no screenshot could be taken, so nothing is shown
				return;
			}
			final Bitmap screenshot = bitmap;
			// The confirmation window is built through MtApplication.post, not inside the frame
			// event.
			MtApplication.post(new Runnable() {
				public void run() {
					ConfirmationWindow w = new ConfirmationWindow(
							new ConfirmPostScreenshotWindowModel(batch, screenshot));
					Viewport viewport = MtTycoonActivity.current.viewport;
					viewport.UI.showWindow(w, true);
				}
			});
		}
	}

}
