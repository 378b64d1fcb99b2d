/*
 * Owns the single game instance for the process and rebuilds it on the GL thread each time an
 * activity starts. onCreate only stores the instance, the main-thread handler and the trigger.
 * initializeInstance loads the item library and reads the local save from the shared preferences
 * file, or the new-game asset. It then builds the clock, map, player and bank, and pushes
 * app_loaded. saveGame writes the player's state back under the same key. processServerMessaging
 * runs once per load and compares against the server's copy. It also refreshes bank prices and
 * starts the version check. Accepting the server copy overwrites the save and restarts the
 * process.
 */
package com.elravo.enchantedrealm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.elravo.enchantedrealm.billing.BankManager;
import com.elravo.enchantedrealm.billing.BillingManager;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtTimer;
import com.elravo.enchantedrealm.server.BankResponseCallback;
import com.elravo.enchantedrealm.server.ResponseCallback;
import com.elravo.enchantedrealm.server.ServerConnector;
import com.elravo.enchantedrealm.server.VersionChecker;
import com.elravo.enchantedrealm.types.PlayerState;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.privolio.integration.SNIntegrator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: holds the game (library, clock, map, player, bank, server connector) and
 * builds it from the local save, or from the new-game state when there is none.
 */
public class MtApplication extends Application {
    /** SharedPreferences file and key of the local save. */
    public static final String SAVE_PREFERENCES = "preferences";
    public static final String SAVE_KEY = "state";
    /** Asset (through StorageHelper.loadToString) with the state of a new game. */
    public static final String NEW_GAME = "newgame";

    /**
     * Set in onCreate. Until then getInstance returns null, and getVersion fails into its catch.
     */
    private static MtApplication instance;

    /**
     * True from the start of initializeInstance until the game is built. saveGame skips saving
     * while it is set, so a partly built game is never written.
     */
    public boolean isLoading = true;
    public Handler handler;
    public Trigger trigger;
    /**
     * Wall-clock milliseconds at which the process, or the latest load, began.
     */
    public long tickCount;
    public MtTimer time;
    public PlayerManager player;
    public WorldMap map;
    public ItemLibrary lib;
    public BankManager bank;
    public BillingManager billing;
    public ServerConnector serverConnector;
    public SNIntegrator socialIntegrator;
    public boolean justInstalled;
    public boolean rateDialogShown;

    /**
     * Reset by every initializeInstance, so processServerMessaging does its work at most once per
     * load.
     */
    private boolean serverMessagingDone;

    public static MtApplication getInstance() {
        return instance;
    }

    /** Runs r on the libGDX render (GL) thread, after the caller returns. */
    public static void post(Runnable r) {
        // Gdx.app must already be set by libGDX; before that it is null.
        Gdx.app.postRunnable(r);
    }

    /** The version name of the installed package. */
    public static String getVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MtLog.ex(e);
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tickCount = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        trigger = new Trigger();
    }

    /**
     * Builds the whole game; runs on the GL thread from Viewport.create, again for every new
     * activity. The map is built before the player (App.player is null meanwhile) and the
     * player before the quests, bank and server parts.
     */
    public void initializeInstance() {
        isLoading = true;
        serverMessagingDone = false;
        tickCount = System.currentTimeMillis();
        // getCurrent must already return the starting activity, since its logProgress is called
        // after each stage and its billing is taken below.
        MtTycoonActivity activity = MtTycoonActivity.getCurrent();

        lib = StorageHelper.loadLibrary();
        activity.logProgress();

        PlayerState state = loadState();
        justInstalled = state.getIsFirstLaunch();
        time = new MtTimer(state.then);
        player = null;
        map = new WorldMap(state);
        if (AppSettings.debugBuildings != null) {
            map.createDebugBuildings();
        }
        activity.logProgress();

        // The reference is not kept here; this method never assigns player again after clearing it
        // above.
        new PlayerManager(state);
        activity.logProgress();

        // The save, the reminder tick and the bank entry share this one preferences file.
        // BankManager.initialize runs only when no bank entry exists yet, as on a first launch or
        // after the app's data is cleared.
        if (!getSharedPreferences("preferences", Context.MODE_PRIVATE).contains(BankManager.BANK_KEY)) {
            BankManager.initialize(this);
        }
        bank = new BankManager(this);
        // The connector and integrator survive a reload, unlike the library, map and bank, which
        // are rebuilt every time.
        if (serverConnector == null) {
            serverConnector = new ServerConnector(this);
        }
        if (socialIntegrator == null) {
            socialIntegrator = new SNIntegrator();
        }
        billing = activity.billing;
        activity.logProgress();

        // Cleared before app_loaded is pushed, so listeners of that event are already allowed to
        // save.
        isLoading = false;
        Trigger.push(TriggerEvent.type.app_loaded);
    }

    /** The local save, or the new-game state when there is no readable save. */
    private PlayerState loadState() {
        // A null result means no save has been written yet.
        String saved = getSharedPreferences(SAVE_PREFERENCES, Context.MODE_PRIVATE).getString(SAVE_KEY, null);
        if (saved != null) {
            PlayerState state = new PlayerState(saved);
            // A save that parses but lacks the town hall or the quests is treated as no save. The
            // next saveGame replaces it.
            if (state.townHall != null && state.quests != null) {
                return state;
            }
            MtLog.e("Saved game is unreadable, starting a new game");
        }
        return new PlayerState(StorageHelper.loadToString(NEW_GAME));
    }

    /** Writes the player's state to the local save, synchronously. */
    public void saveGame() {
        // Both checks keep a partial state out of the save: player is null early in
        // initializeInstance, and isLoading stays true until that method ends.
        if (player == null || isLoading) {
            return;
        }
        String state = player.serialize().toString();
        // commit() returns only after the write, so a save made just before the process ends is
        // kept.
        getSharedPreferences(SAVE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(SAVE_KEY, state).commit();
        MtLog.i("Game saved");
    }

    /** Starts the activity again shortly and ends this process. */
    public void restart() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The activity's restart intent fires about 1000 ms later, by which time System.exit has
        // ended this process.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, MtTycoonActivity.RESTART_INTENT);
        System.exit(0);
    }

    /**
     * Once a game is loaded: offers the server's state when it is further on than the local
     * one, takes the bank prices from the server and starts the version check.
     */
    public void processServerMessaging(final MtTycoonActivity activity) {
        // serverConnector is null until the first initializeInstance creates it, so a call before
        // any load does nothing.
        if (serverMessagingDone || serverConnector == null) {
            return;
        }
        serverMessagingDone = true;
        // Read before the request goes out, so the comparison uses the experience the player had
        // when asking.
        final int localExp = player.exp.getValue();
        serverConnector.getState(new ResponseCallback() {
            @Override
            public void run(final String body, boolean success) {
                // Only a strictly larger experience counts as further on. Against a local 120, a
                // server 120 shows no dialog and a server 121 does.
                if (body == null || new PlayerState(body).exp <= localExp) {
                    return;
                }
                // The callback's thread is not assumed, so the dialog is built on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                            .setMessage(R.string.server_newer_state)
                            .setPositiveButton(R.string.server_revert_state, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // commit() completes before restart calls System.exit, so the
                                    // server state is what the next start loads.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSharedPreferences(SAVE_PREFERENCES, Context.MODE_PRIVATE).edit()
                                                .putString(SAVE_KEY, body).commit();
                                            restart();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                    }
                });
            }
        });
        serverConnector.getBankSettings(new BankResponseCallback() {
            @Override
            public void run(final JSONArray settings, boolean success) {
                if (settings == null) {
                    return;
                }
                // Applied on the GL thread, the thread initializeInstance built the bank on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        bank.update(settings);
                    }
                });
            }
        });
        // The new-version dialog is attached by UI.create(), so the check waits for the first frame
        // drawn after loading.
        Trigger.attach(TriggerEvent.type.frameRendered, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // Detaching first makes the listener fire once, on the first frameRendered after
                // this call.
                Trigger.detach(TriggerEvent.type.frameRendered, this);
                new VersionChecker().start();
            }
        });
    }

    /** Called on the UI thread as the activity pauses: nothing of the game's to do here. */
    public void onTycoonPause() {
        MtLog.i("Tycoon pause");
    }
}
