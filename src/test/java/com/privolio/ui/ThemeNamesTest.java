/*
 * Checks that the theme the game ships defines every theme path and image the UI asks for. It
 * starts the game and waits for the HUD. Then, in one GL-thread task, it installs a TWL DebugHook
 * that records each missing theme, child theme and image, and reapplies the theme to the whole
 * desktop so the HUD is looked up again under the hook. Each window then goes through open():
 * close everything, build and show the window on the GL thread, let it run for 600 ms, and close
 * it again. A single assertion against an empty list reports every missing name at once, and
 * tearDown puts the previous hook back.
 */
package com.privolio.ui;

import static org.junit.Assert.assertEquals;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.host.GameHost;
import com.privolio.ui.models.ActiveQuestsWindowModel;
import com.privolio.ui.models.AlertWindowModel;
import com.privolio.ui.models.BankCategoriesModel;
import com.privolio.ui.models.BankWindowModel;
import com.privolio.ui.models.BuyWindowModel;
import com.privolio.ui.models.EnterGiftWindowModel;
import com.privolio.ui.models.GameUpdatedRewardWindowModel;
import com.privolio.ui.models.GreetingsWindowModel;
import com.privolio.ui.models.InventoryWindowModel;
import com.privolio.ui.models.LevelUpWindowModel;
import com.privolio.ui.models.MarketAlertWindowModel;
import com.privolio.ui.models.NeedDownloadAssetsWarningWindowModel;
import com.privolio.ui.models.NewsWindowModel;
import com.privolio.ui.models.NoTheseYourInternetsWindowModel;
import com.privolio.ui.models.NotFullCollectionWindowModel;
import com.privolio.ui.models.PostPromocodeWindowModel;
import com.privolio.ui.models.RootPromocodeWindowModel;
import com.privolio.ui.models.SettingsWindowModel;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.ActiveQuestsWindow;
import com.privolio.ui.windows.AlertWindow;
import com.privolio.ui.windows.BankCategoriesWindow;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.ConfirmCollectionChargeWindow;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.EnterGiftWindow;
import com.privolio.ui.windows.GreetingsWindow;
import com.privolio.ui.windows.InventoryWindow;
import com.privolio.ui.windows.LevelUpWindow;
import com.privolio.ui.windows.MarketAlertWindow;
import com.privolio.ui.windows.NeedDownloadAssetsWarningWindow;
import com.privolio.ui.windows.NewsWindow;
import com.privolio.ui.windows.PostPromocodeWindow;
import com.privolio.ui.windows.QuestRewardWindow;
import com.privolio.ui.windows.RootPromocodeWindow;
import com.privolio.ui.windows.SettingsWindow;

import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.ThemeInfo;
import de.matthiasmann.twl.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The shipped theme (data/widgets.xml, read by the game's own loader) holds every theme name that
 * the HUD and the windows set, the dynamic ones (bars, bank icons, bonus badges) included.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeNamesTest {

	private GameHost host;
	/**
	 * Holds theme paths, parent.child pairs and "image " names in the order they are reported;
	 * duplicates are kept.
	 */
	private final List<String> missing = new ArrayList<String>();
	/**
	 * installHook returns the hook it replaced, and it is kept here so tearDown can restore it.
	 */
	private DebugHook gameHook;

	@After
	public void stop() {
		// Restored only if the test got far enough to replace it, and before the host stops.
		if (gameHook != null)
			DebugHook.installHook(gameHook);
		if (host != null)
			host.stop();
	}

	@Test
	public void everyThemeNameTheUiSetsIsInTheShippedTheme() {
		host = GameHost.start();
		// Polls up to 300 times at 100 ms until the UI and its HUD exist; if they never do, later
		// calls fail.
		for (int i = 0; i < 300 && (ui() == null || ui().getHud() == null); i++)
			host.idle(100);
		host.onGl(new Runnable() {
			public void run() {
				// Installing the hook and calling reapplyTheme in the same GL task sends the
				// desktop and HUD, themed at start-up before the hook existed, through the lookups
				// again.
				gameHook = DebugHook.installHook(new DebugHook() {
					@Override
					public void missingTheme(String theme) {
						missing.add(theme);
					}

					@Override
					public void missingChildTheme(ThemeInfo parent, String child) {
						// A missing child is recorded with its parent's full path, which shows
						// where the lookup happened.
						missing.add(parent.getThemePath() + "." + child);
					}

					@Override
					public void missingImage(String name) {
						// The "image " prefix keeps image names apart from theme paths in the
						// report.
						missing.add("image " + name);
					}
				});
				ui().getDesktop().reapplyTheme();
			}
		});
		open("store", new Callable<TWindow>() {
			public TWindow call() {
				// Windows opened by their UIManager.Window value return null, so open() does not
				// show them a second time.
				ui().showWindow(UIManager.Window.store);
				return null;
			}
		});
		open("buy", new Callable<TWindow>() {
			public TWindow call() {
				// Sample arguments such as the item name and the currency are enough for the
				// window to build and lay out.
				return new BuyWindow(new BuyWindowModel(ui().getBatch(), "castle", null, view()));
			}
		});
		open("inventory", new Callable<TWindow>() {
			public TWindow call() {
				return new InventoryWindow(new InventoryWindowModel(ui().getBatch(), null, view()));
			}
		});
		open("bank_categories", new Callable<TWindow>() {
			public TWindow call() {
				return new BankCategoriesWindow(new BankCategoriesModel(view()));
			}
		});
		open("bank", new Callable<TWindow>() {
			public TWindow call() {
				return new BankWindow(new BankWindowModel("real", ui().getBatch(), view()));
			}
		});
		open("settings", new Callable<TWindow>() {
			public TWindow call() {
				return new SettingsWindow(new SettingsWindowModel(ui().getBatch()));
			}
		});
		open("news", new Callable<TWindow>() {
			public TWindow call() {
				return new NewsWindow(new NewsWindowModel(ui().getBatch(), "1"));
			}
		});
		open("alert", new Callable<TWindow>() {
			public TWindow call() {
				return new AlertWindow(new AlertWindowModel(ui().getBatch(), "Alert text"));
			}
		});
		open("market_alert", new Callable<TWindow>() {
			public TWindow call() {
				return new MarketAlertWindow(new MarketAlertWindowModel(ui().getBatch(), "Market text"));
			}
		});
		open("confirm", new Callable<TWindow>() {
			public TWindow call() {
				return new ConfirmationWindow(new NoTheseYourInternetsWindowModel(ui().getBatch()));
			}
		});
		open("charge", new Callable<TWindow>() {
			public TWindow call() {
				return new ConfirmCollectionChargeWindow(new NotFullCollectionWindowModel(ui().getBatch()));
			}
		});
		open("root_promo", new Callable<TWindow>() {
			public TWindow call() {
				return new RootPromocodeWindow(new RootPromocodeWindowModel(ui().getBatch()));
			}
		});
		open("enter_gift", new Callable<TWindow>() {
			public TWindow call() {
				return new EnterGiftWindow(new EnterGiftWindowModel(ui().getBatch(), false));
			}
		});
		open("post_promo", new Callable<TWindow>() {
			public TWindow call() {
				return new PostPromocodeWindow(new PostPromocodeWindowModel(ui().getBatch()));
			}
		});
		open("levelup", new Callable<TWindow>() {
			public TWindow call() {
				return new LevelUpWindow(new LevelUpWindowModel(ui().getBatch(), view()));
			}
		});
		open("greetings", new Callable<TWindow>() {
			public TWindow call() {
				return new GreetingsWindow(new GreetingsWindowModel(ui().getBatch(), 2));
			}
		});
		open("need_download", new Callable<TWindow>() {
			public TWindow call() {
				return new NeedDownloadAssetsWarningWindow(new NeedDownloadAssetsWarningWindowModel(ui().getBatch()));
			}
		});
		open("reward", new Callable<TWindow>() {
			public TWindow call() {
				ItemCost cost = new ItemCost();
				// Setting gold gives the reward window a non-empty cost to display.
				cost.gold = 100;
				return new QuestRewardWindow(new GameUpdatedRewardWindowModel(ui().getBatch(), cost));
			}
		});
		open("collections", new Callable<TWindow>() {
			public TWindow call() {
				ui().showWindow(UIManager.Window.collections);
				return null;
			}
		});
		open("active_quests", new Callable<TWindow>() {
			public TWindow call() {
				// questStack exists because the test waited for the HUD before opening any window.
				return new ActiveQuestsWindow(new ActiveQuestsWindowModel(ui().getBatch(), ui().getHud().questStack));
			}
		});
		// Comparing with an empty list, rather than asserting isEmpty, makes a failure print every
		// collected name.
		assertEquals("theme names missing from data/widgets.xml", new ArrayList<String>(), missing);
	}

	/** Shows a window (or runs an action that shows one), lets it lay out and paint, then closes every window. */
	private void open(final String name, final Callable<TWindow> make) {
		// Closing first means each window is shown alone, not over one left by the previous step.
		closeAll();
		host.onGl(new Runnable() {
			public void run() {
				try {
					// The window is built inside the GL task too, so the theme lookups its
					// constructor makes also reach the hook.
					TWindow w = make.call();
					if (w != null)
						ui().showWindow(w, true);
				} catch (Exception e) {
					// The step's name in the exception tells which window failed to build.
					throw new RuntimeException(name, e);
				}
			}
		});
		host.idle(600);
		closeAll();
	}

	private void closeAll() {
		host.onGl(new Runnable() {
			public void run() {
				// Windows are collected first and closed afterwards, because closing removes
				// desktop children and would shift the indices of the loop.
				List<TWindow> open = new ArrayList<TWindow>();
				for (int i = 0; i < ui().getDesktop().getNumChildren(); i++) {
					Widget w = ui().getDesktop().getChild(i);
					// The HUD and the action status window are TWindows too, but they are skipped
					// so they stay on the desktop.
					if (w instanceof TWindow && w != ui().getHud() && w != ui().getActionStatusWindow())
						open.add((TWindow) w);
				}
				for (TWindow w : open)
					ui().closeWindow(w);
			}
		});
		// Gives the closes frames to take effect before the next window opens.
		host.idle(200);
	}

	/**
	 * Looked up through the current activity on every call rather than cached.
	 */
	private static UIManager ui() {
		return MtTycoonActivity.getCurrent().viewport.UI;
	}

	private static com.elravo.enchantedrealm.render.Viewport view() {
		return MtTycoonActivity.getCurrent().viewport;
	}
}
