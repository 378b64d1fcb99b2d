/*
 * Runs the real game under Robolectric through a GameHost and checks its exchanges with
 * GameServer: a state pushed on pause and read back, a friend's promo code used twice, a version
 * mismatch that opens the blog dialog, and a downloaded asset pack. Each test first calls start,
 * which writes a save past the tutorial into the game's shared preferences before GameHost.start,
 * then idles the host until textures are loaded and the UI desktop exists. Game state is read and
 * changed only inside host.onGl runnables, and windows are awaited and tapped through GameWindows.
 * After each test, stop clears the server version and stops the host.
 */
package com.elravo.enchantedrealm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elravo.enchantedrealm.AppSettings;
import com.elravo.enchantedrealm.GameWindows;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.host.GameHost;
import com.elravo.host.GameServer;
import com.privolio.integration.BlogDialog;
import com.privolio.ui.windows.AlertWindow;
import com.privolio.ui.windows.EnterGiftWindow;
import com.privolio.ui.windows.QuestRewardWindow;
import com.privolio.ui.windows.RootPromocodeWindow;
import com.privolio.ui.widgets.BitmapButton;

import de.matthiasmann.twl.Widget;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import net.hockeyapp.android.R;

/** The game's server calls, run through the real game against the loopback GameServer. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The game of the current test; it stays null if a test fails before start assigns it, which
     * is why stop checks it.
     */
    private GameHost host;

    @After
    public void stop() {
        // setVersion is called on the class, so a version set by one test would carry into the
        // next unless it is cleared here.
        GameServer.setVersion(null);
        if (host != null) {
            host.stop();
        }
    }

    /** Viewport.pause pushes the player's state; the server gives the same state back to getState. */
    @Test
    public void statePushedOnPauseIsTheStateTheServerReturns() throws Exception {
        start();
        final MtApplication app = MtApplication.getInstance();
        host.onGl(new Runnable() {
            public void run() {
                // Adding gold before the pause makes the pushed state differ from the starting
                // save, so the comparison below needs the pushed state.
                app.player.add(new ItemCost(json("{\"gold\":1234}")));
            }
        });
        // Pausing the activity is what pushes the state, so it must come before getState asks the
        // server for it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity());
        // the render loop stands still while paused, so this is the state Viewport.pause pushed
        String pushed = app.player.serialize().toString();
        final AtomicReference<String> returned = new AtomicReference<String>();
        app.serverConnector.getState(new ResponseCallback() {
            public void run(String state, boolean success) {
                // A failed call stores "failed" rather than leaving null, so the wait ends and the
                // JSON comparison fails instead of timing out.
                returned.set(success ? state : "failed");
            }
        });
        waitFor(returned);
        JSONObject expected = json(pushed);
        JSONObject actual = json(returned.get());
        // The "now" field is dropped from both sides, so every other field of the state must match
        // exactly.
        expected.remove("now");
        actual.remove("now");
        assertEquals(expected.toString(), actual.toString());
    }

    /** A friend's code typed in the gift window pays the friend reward once; sent again, the server refuses it. */
    @Test
    public void friendsPromoCodeRewardsOnceThenTheServerRefusesIt() throws Exception {
        start();
        final MtApplication app = MtApplication.getInstance();
        // The code belongs to a freshly created second player, so the current player has never
        // used it.
        String code = friendsPromoCode();
        int gold = gold(app);

        enterFriendsCode(code);
        QuestRewardWindow reward = waitForWindow(QuestRewardWindow.class);
        tapOn(reward.close);
        // Half a second of idling lets the reward taken by closing the window reach the player's
        // gold before it is read.
        host.idle(500);
        // The friend reward is asserted as exactly 200 gold over the amount read before the code
        // was entered.
        assertEquals(gold + 200, gold(app));

        // the gift window stays open with the code in it: send it again
        tapOn(waitForWindow(EnterGiftWindow.class).btnSend);
        AlertWindow alert = waitForWindow(AlertWindow.class);
        // The second send must fail with the server's PROMO_ALREADY_USED text, and gold must stay
        // at the once-rewarded amount.
        assertEquals(app.getString(R.string.server_error_PROMO_ALREADY_USED), alert.msg.getText());
        assertEquals(gold + 200, gold(app));
    }

    /** er.json naming another version than the app's opens the blog dialog on the server's news page. */
    @Test
    public void olderVersionInErJsonOpensTheNewVersionDialog() throws Exception {
        // "0" is a version other than the app's, so start must end in the new-version dialog; stop
        // clears it again.
        GameServer.setVersion("0");
        start();
        Dialog dialog = null;
        // Polls up to 100 times at 100 ms, because the blog dialog may open only after other
        // dialogs or some time after the UI.
        for (int i = 0; i < 100 && !(dialog instanceof BlogDialog); i++) {
            host.idle(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof BlogDialog);
        assertTrue(dialog.isShowing());
        // The WebView is taken as the first child of the dialog's web_container view.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("http://" + AppSettings.serverHost + "/blog/en",
                shadowOf(web).getLastLoadedUrl());
    }

    /** pak.zip is downloaded, unzipped to external storage and its atlases loaded from there (hasAllAssets). */
    @Test
    public void downloadedPackIsUnzippedAndItsAtlasesLoaded() throws Exception {
        // External storage must be mounted, since the pack is unzipped there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        final MtApplication app = MtApplication.getInstance();
        // A fresh game does not yet have the pack's assets, so the true result asserted later
        // comes from this download.
        assertFalse(app.lib.hasAllAssets());
        host.onGl(new Runnable() {
            public void run() {
                app.lib.downloadAssets();
            }
        });
        for (int i = 0; i < 100 && !app.lib.hasAllAssets(); i++) {
            host.idle(100);
        }
        assertTrue(app.lib.hasAllAssets());
    }

    /**
     * Starts the game of a player past the tutorial (the new-game state with the tutorial quests done, saved where the
     * game keeps its save) and waits until its textures are loaded and the UI is built.
     */
    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject save = json(new String(app.getAssets().open("newgame.en.dat").readAllBytes(), "UTF-8"));
        // Marking quests 1000 to 1007 completed is what puts this player past the tutorial.
        save.getJSONObject("quests").put("completedQuests", new JSONArray("[1000,1001,1002,1003,1004,1005,1006,1007]"));
        // commit writes the save synchronously, so it is in place before GameHost.start reads it.
        app.getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit().putString(MtApplication.SAVE_KEY, save.toString())
                .commit();
        host = GameHost.start();
        // Waits up to 300 idles of 100 ms, about thirty seconds, for ready.
        for (int i = 0; i < 300 && !ready(); i++) {
            host.idle(100);
        }
        assertTrue("the UI was not built", ready());
    }

    /**
     * Ready means no atlas is still loading and the viewport's UI has a desktop to hold windows.
     */
    private boolean ready() {
        return !MtApplication.getInstance().lib.isLoadingTextures && host.activity().viewport.UI.getDesktop() != null;
    }

    /** A second player, on another device, asks the server for its promo code. */
    private static String friendsPromoCode() throws Exception {
        // A random UUID without dashes gives a device id that no earlier run has used.
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        String base = "http://" + AppSettings.serverHost + ":6700/fairyland/";
        // The auth path carries the device id and its MD5 from Utils.getMD5; the token it returns
        // is then used for promo-request.
        String token = get(base + "auth/" + deviceId + "/" + Utils.getMD5(deviceId)).getString("token");
        return get(base + "promo-request/" + token).getJSONObject("promo").getString("code");
    }

    private void enterFriendsCode(final String code) throws Exception {
        host.onGl(new Runnable() {
            public void run() {
                Trigger.push(TriggerEvent.type.openWindowFriends);
            }
        });
        tapOn(waitForWindow(RootPromocodeWindow.class).btnEnterPromoCode);
        EnterGiftWindow window = waitForWindow(EnterGiftWindow.class);
        tapOn(window.btnSend);
        // Types the code one character at a time by tapping every keypad button whose text equals
        // that character.
        for (char digit : code.toCharArray()) {
            for (BitmapButton key : window.buttons) {
                if (key.getText().equals(String.valueOf(digit))) {
                    tapOn(key);
                }
            }
        }
        // Checking the field before sending makes a missing keypad key fail here rather than as a
        // server refusal.
        assertEquals(code, window.fldGiftCode.getText());
        tapOn(window.btnSend);
    }

    private int gold(final MtApplication app) {
        // A one-element array lets the runnable hand the value back; reading it after onGl relies
        // on onGl having run the runnable.
        final int[] gold = new int[1];
        host.onGl(new Runnable() {
            public void run() {
                gold[0] = app.player.gold.getValue();
            }
        });
        return gold[0];
    }

    private <T extends Widget> T waitForWindow(Class<T> type) {
        T found = GameWindows.waitFor(host, type, null);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    private void tapOn(Widget widget) {
        GameWindows.tapOn(host, widget);
    }

    private void waitFor(AtomicReference<String> result) {
        // Waits up to 100 idles of 100 ms for the callback to set a value, then fails if it never
        // came.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            host.idle(100);
        }
        assertNotNull(result.get());
    }

    private static JSONObject get(String url) throws Exception {
        // Reads the whole response as UTF-8 and closes the stream in finally, even when parsing
        // throws.
        InputStream in = new URL(url).openStream();
        try {
            return json(new String(in.readAllBytes(), "UTF-8"));
        } finally {
            in.close();
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // Bad JSON becomes an AssertionError carrying the received text, so the test fails and
            // shows what came back.
            throw new AssertionError(text, e);
        }
    }
}
