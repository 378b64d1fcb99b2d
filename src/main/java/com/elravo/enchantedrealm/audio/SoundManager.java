/*
 * Central audio hub that owns the MusicPlayer, sound clips keyed by the sound enum, a periodic
 * dog-bark timer and listeners that play clips on game trigger events. onResume() starts or
 * resumes music, starts the timer, reloads the clips, applies the saved mute setting and attaches
 * the listeners. onPause() pauses music, cancels the timers and detaches the listeners. Clips go
 * through playSound(), which checks the app player's enableSound flag, and mute() and unmute()
 * write that flag and forward to the MusicPlayer.
 */
package com.elravo.enchantedrealm.audio;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerEvent.type;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.Building;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {

    /**
     * Set by the constructor, so getInstance() returns the most recently built manager, or null
     * before any is built.
     */
    private static SoundManager sInstance;
	public static final String soundPath = "sounds/";
    private ArrayList<MtCountDownTimer> timers = new ArrayList<MtCountDownTimer>(2);
    private MusicPlayer player;
	private HashMap<sound, Sound> sounds;
    private MtApplication App;
	/**
	 * The dog bark repeats every 714 seconds.
	 */
	private static final int PERIOD_DOGS = 714 * 1000;
	private static final int KNOCK_COUNT = 3;
	private static final float SOUND_VOLUME = 0.8f;

	public static SoundManager getInstance() {
		return sInstance;
	}

	public SoundManager() {
		sInstance = this;
        App = MtApplication.getInstance();
	}

    public boolean isMuted() {
        return !App.player.enableSound;
    }

	/**
	 * The first call creates the player, whose constructor already loads tracks and starts its
	 * thread; later calls resume the existing player after a pause.
	 */
	public void initMusic() {
        if (player == null) {
            player = new MusicPlayer();
        } else {
            player.resume();
        }
	}

    public void initPeriodicSounds () {
        // onPause() sets timers to null, so the list is recreated here.
        if (timers == null) timers = new ArrayList<MtCountDownTimer>(2);

        // A total of Long.MAX_VALUE means the countdown in practice never finishes and keeps
        // ticking every PERIOD_DOGS ms.
        MtCountDownTimer dogs = new MtCountDownTimer(Long.MAX_VALUE, PERIOD_DOGS) {
            @Override
            public void onTick(long delta) {
                if (delta <= PERIOD_DOGS) {
                    playSound(SoundManager.sound.periodDogs, 0.4f);
                }
            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) { }
        };
        timers.add(dogs);

        dogs.start();
	}

	/**
	 * Clips from an earlier load are disposed before reloading. Each file name comes from the enum
	 * constant, e.g. knock2 loads sounds/knock2.ogg, so every constant needs a matching file.
	 */
	public void loadSounds() {
        if (sounds != null) {
            for (Sound old : sounds.values()) {
                old.dispose();
            }
        }
        sounds = new HashMap<sound, Sound>();
        for (sound snd: sound.values()) {
            sounds.put(snd, Gdx.audio.newSound(Gdx.files.getFileHandle(soundPath + snd.name() + ".ogg", Files.FileType.Internal)));
        }
	}

    /**
     * Music stops first, then the timers are cancelled and dropped, then the listeners are
     * detached, the reverse of onResume().
     */
    public void onPause() {
        if (player != null) {
            player.pause();
        }

        if (timers != null) {
            for (MtCountDownTimer t : timers) {
                t.cancel();
            }
            timers.clear();
            timers = null;
        }

        unregisterTriggers();
    }

    public void onResume() {
        initMusic();
        initPeriodicSounds();

        loadSounds();
        // This runs after initMusic(), because mute() calls into the MusicPlayer created there.
        if (!App.player.enableSound) {
            mute();
        }

        registerTriggers();
    }

    public void playSound(SoundManager.sound key) {
        playSound(key, SOUND_VOLUME);
    }

    public void playSound(SoundManager.sound key, float vol) {
        // A clip plays only when sound is enabled and the key was loaded by loadSounds().
        if (App.player.enableSound && sounds.containsKey(key)) {
            Sound clip = sounds.get(key);
            clip.play(vol);
        }
    }

	public void knockRandom() {
		// Math.random() is in [0, 1), so times 3 and floored gives 0 to 2, plus 1 gives 1 to 3;
		// knock1 to knock3 must exist as enum constants or valueOf throws.
		int index = (int) Math.floor(Math.random() * KNOCK_COUNT) + 1;
		String soundName = "knock" + index;
		SoundManager.sound knock = SoundManager.sound.valueOf(soundName);
		playSound(knock);
	}

    private TriggerListner actionBuildListner;
    private TriggerListner actionCollectListner;
    private TriggerListner actionCutListner;
    private TriggerListner actionRepairListner;
    private TriggerListner buildCompleteListner;
    private TriggerListner dropListener;
    private TriggerListner levelUpListener;
    private TriggerListner questDoneListener;
    private TriggerListner tierDoneListener;

    /**
     * Each handler is kept in a field so unregisterTriggers() can detach the same instance.
     */
    private void registerTriggers() {
        actionBuildListner = Trigger.attach(type.actionBuild, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.actionBuild);
            }
        });

        actionCollectListner = Trigger.attach(type.actionCollect, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                knockRandom();
            }
        });

        actionCutListner = Trigger.attach(type.actionCutTree, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.actionCut);
            }
        });

        actionRepairListner = Trigger.attach(type.actionRepair, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.actionBuild);
            }
        });

        // statChange fires for many senders; the completion clip plays only when the sender is a
        // Building.
        buildCompleteListner = Trigger.attach(type.statChange, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                Object sender = e.getSender();
                if (sender instanceof Building) {
                    playSound(sound.actionBuildComplete);
                }
            }
        });

        dropListener = Trigger.attach(type.costDrop, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                // The event's sender is expected to be a sound constant such as dropGold; a null
                // sender plays nothing.
                sound key = (sound) e.getSender();
                if (key != null) {
                    playSound(key);
                }
            }
        });

        levelUpListener = Trigger.attach(type.openLevelUpWindow, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.levelUp, 0.4f);
            }
        });

        questDoneListener = Trigger.attach(type.quest_reward_window_shown, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.doneQuest);
            }
        });

        tierDoneListener = Trigger.attach(type.quest_complete, new TriggerListner() {
            @Override
            public void handleEvent(type type, TriggerEvent e) {
                playSound(sound.doneTier);
            }
        });
    }

    /**
     * Each listener is detached from the same event type it was attached to in registerTriggers().
     */
    private void unregisterTriggers() {
        Trigger.detach(type.actionBuild, actionBuildListner);
        Trigger.detach(type.actionCollect, actionCollectListner);
        Trigger.detach(type.actionCutTree, actionCutListner);
        Trigger.detach(type.actionRepair, actionRepairListner);
        Trigger.detach(type.statChange, buildCompleteListner);
        Trigger.detach(type.costDrop, dropListener);
        Trigger.detach(type.openLevelUpWindow, levelUpListener);
        Trigger.detach(type.quest_reward_window_shown, questDoneListener);
        Trigger.detach(type.quest_complete, tierDoneListener);
    }

    /**
     * Needs initMusic() to have run first, since it calls the MusicPlayer directly.
     */
    public void mute() {
        App.player.enableSound = false;
        player.mute();
    }

    public void unmute() {
        App.player.enableSound = true;
        player.unmute();
    }

    /**
     * Constant names double as clip file names in loadSounds() and as the knock names built in
     * knockRandom().
     */
    public static enum sound {
		dropExp,
		dropGold,
		dropGoods,
		levelUp,
		doneQuest,
		doneTier,
		actionBuild,
		actionBuildComplete,
		actionClick,
		actionCut,
		periodDogs,
		knock1,
		knock2,
		knock3
	}
}
