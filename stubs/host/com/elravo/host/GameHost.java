// Stand-in (test scope) for the device that runs the game: inside a Robolectric test it builds MtTycoonActivity
// (with the real MtApplication from the manifest) on an 800x480 landscape screen, with media info for MediaPlayer,
// the game-server stand-in and the Market billing stand-in; the GL surface stand-in renders frames on its own
// thread while this class pumps the main looper and dispatches real touch and key events to the activity (a key to
// a showing Android dialog first), presses a showing dialog's button, and tells the toasts and Android dialogs the
// device has shown and the activities the game started.
package com.elravo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class GameHost {

	public static final int WIDTH = 800, HEIGHT = 480;
	private static final long FRAME_MILLIS = 16;

	private final ActivityController<MtTycoonActivity> controller;
	private final ShadowGLSurfaceDriver surface;
	private int toastsTold, dialogsTold;

	private GameHost(ActivityController<MtTycoonActivity> controller, ShadowGLSurfaceDriver surface) {
		this.controller = controller;
		this.surface = surface;
	}

	/** Starts the game and returns once MtApplication has loaded it (isLoading false) and a frame is drawn. */
	public static GameHost start() {
		ShadowGLSurfaceDriver.reset();
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-land-mdpi");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameServer.start();
		MarketStandIn.install(RuntimeEnvironment.getApplication());
		ActivityController<MtTycoonActivity> controller = Robolectric.buildActivity(MtTycoonActivity.class).setup();
		GameHost host = new GameHost(controller, ShadowGLSurfaceDriver.latest());
		long end = System.currentTimeMillis() + 120_000;
		while (MtApplication.getInstance().isLoading || host.surface.frame() == null) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("the game did not load in 120 s");
			host.idle(FRAME_MILLIS);
		}
		return host;
	}

	public MtTycoonActivity activity() {
		return controller.get();
	}

	/** Pumps the main looper (its clock moving with the wall clock) for ms while the GL thread renders. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			checkSurface();
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			if (rest > 0) sleep(rest);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs r on the GL thread (through Gdx.app.postRunnable) and waits for it, pumping the main looper. */
	public void onGl(final Runnable r) {
		final AtomicBoolean done = new AtomicBoolean();
		final AtomicReference<Throwable> error = new AtomicReference<>();
		Gdx.app.postRunnable(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error.set(t);
			}
			done.set(true);
		});
		long end = System.currentTimeMillis() + 30_000;
		while (!done.get()) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("the GL thread did not run the task in 30 s");
			idle(1);
		}
		if (error.get() instanceof RuntimeException) throw (RuntimeException) error.get();
		if (error.get() instanceof Error) throw (Error) error.get();
		if (error.get() != null) throw new RuntimeException(error.get());
	}

	public void tap(int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		touch(down, MotionEvent.ACTION_UP, x, y);
		idle(50);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		idle(50);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			idle(FRAME_MILLIS * 2);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		idle(50);
	}

	/** Two fingers around (x, y), d1 pixels apart side by side, move until they are d2 apart. */
	public void pinch(int x, int y, int d1, int d2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x - d1 / 2, y);
		idle(50);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(down, MotionEvent.ACTION_POINTER_DOWN | second, x - d1 / 2, y, x + d1 / 2, y);
		idle(50);
		int steps = 10, d = d1;
		for (int i = 1; i <= steps; i++) {
			d = d1 + (d2 - d1) * i / steps;
			touch(down, MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y);
			idle(FRAME_MILLIS * 2);
		}
		touch(down, MotionEvent.ACTION_POINTER_UP | second, x - d / 2, y, x + d / 2, y);
		idle(50);
		touch(down, MotionEvent.ACTION_UP, x - d / 2, y);
		idle(50);
	}

	public void back() {
		key(KeyEvent.ACTION_DOWN);
		idle(50);
		key(KeyEvent.ACTION_UP);
		idle(50);
	}

	/** Presses the button with this word in the newest showing Android dialog that has one, as a tap on it would. */
	public void button(String word) {
		for (Dialog d : showingDialogs()) {
			Button b = find(d.getWindow().getDecorView(), word);
			if (b != null) {
				b.performClick();
				idle(50);
				return;
			}
		}
		throw new IllegalStateException("no showing dialog has a button " + word);
	}

	private static Button find(View v, String word) {
		if (v instanceof Button && v.isShown() && word.contentEquals(((Button) v).getText())) return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), word);
			if (b != null) return b;
		}
		return null;
	}

	/** ARGB of the last finished frame at (x, y), top-left origin. */
	public int pixel(int x, int y) {
		int[] frame = surface.frame();
		if (frame == null) throw new IllegalStateException("no frame rendered yet");
		return frame[y * surface.gl().width + x];
	}

	/** Writes the last finished frame to target/play/NAME.png. */
	public void shot(String name) {
		int[] frame = surface.frame();
		if (frame == null) throw new IllegalStateException("no frame rendered yet");
		File file = new File("target/play", name + ".png");
		try {
			SoftwareGL.writePng(frame, surface.gl().width, surface.gl().height, file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("Play: wrote " + file.getAbsolutePath());
	}

	/**
	 * Prints each toast and each Android dialog shown since the last call: its class, then "text" for each text
	 * shown in it, [word] for a button and <address> for the page a WebView was asked to load; then the action and
	 * data of each activity the game started (from the activity or from the application).
	 */
	public void tellShown() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsTold < toasts.size(); toastsTold++) {
			System.out.println("Play: toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsTold)), "text") + "\"");
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsTold < dialogs.size(); dialogsTold++) {
			Dialog d = dialogs.get(dialogsTold);
			System.out.println("Play: dialog " + d.getClass().getSimpleName() + shown(d.getWindow().getDecorView(), true));
		}
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("Play: activity " + i.getAction() + " " + i.getDataString());
		}
	}

	private static String shown(View v, boolean visible) {
		visible &= v.getVisibility() == View.VISIBLE;
		if (v instanceof WebView) return " <" + shadowOf((WebView) v).getLastLoadedUrl() + ">";
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t.length() == 0 || !visible ? "" : v instanceof Button ? " [" + t + "]" : " \"" + t + "\"";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += shown(((ViewGroup) v).getChildAt(i), visible);
		}
		return s;
	}

	/**
	 * Stops the render thread and the offerwall timer that Analytics runs on a thread of its own, which a device stops
	 * with the process and which would otherwise push offers into the next test's game; the activity stays as it is.
	 */
	public void stop() {
		surface.stop();
		activity().analytics.onPause();
	}

	/** One finger at each (x, y) pair given, the n-th with pointer id n. */
	public void touch(long downTime, int action, int... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
			at[i].pressure = 1;
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ids.length, ids, at, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Goes to the latest Android dialog still showing, as on a device, else to the activity. */
	private void key(int action) {
		long now = SystemClock.uptimeMillis();
		KeyEvent e = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
		List<Dialog> showing = showingDialogs();
		if (showing.isEmpty()) {
			activity().dispatchKeyEvent(e);
		} else {
			showing.get(0).dispatchKeyEvent(e);
		}
	}

	/** The Android dialogs still showing, newest first. */
	private static List<Dialog> showingDialogs() {
		List<Dialog> showing = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) showing.add(0, d);
		}
		return showing;
	}

	private void checkSurface() {
		if (surface != null && surface.failure() != null) {
			throw new IllegalStateException("the render thread failed", surface.failure());
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
