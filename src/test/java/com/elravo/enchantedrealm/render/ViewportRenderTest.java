/*
 * Runs the real game on the GL surface and checks what the Viewport draws and how taps and touches
 * reach it. Setup waits for the pointer tool and closes the news window. The tap test looks for a
 * building whose sprite has a transparent corner and taps both that corner and the centre, so only
 * the pixel test can tell them apart. Other tests compare the screen's main colour with the
 * background sprite, match the busy mill's frame against the normal one's, and check the zoom
 * after a pan followed by a pinch. Tests that change QuestManager.tutorialStep restore it in
 * finally.
 */
package com.elravo.enchantedrealm.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.elravo.enchantedrealm.GameWindows;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.SpriteTemplate;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.host.GameHost;
import com.privolio.ui.windows.BuildStateWindow;
import com.privolio.ui.windows.NewsWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's map as the real Viewport draws it on the GL surface, picking a map object by its drawn pixels, and its window. */
@RunWith(RobolectricTestRunner.class)
public class ViewportRenderTest {

	private GameHost host;

	@Before
	public void startGame() {
		host = GameHost.start();
		// At most 60 s of wall time for the atlases to load.
		long end = System.currentTimeMillis() + 60_000;
		// onLoadedTextures attaches the pointer tool once the atlases are loaded
		while (host.activity().viewport.tool == null && System.currentTimeMillis() < end) {
			host.idle(50);
		}
		// the news window that the game opens on start covers the map: the player closes it
		final int[] close = new int[2];
		end = System.currentTimeMillis() + 5_000;
		// close[0] stays 0 until the close button is found, so after 5 s without a news window no
		// tap is made.
		while (close[0] == 0 && System.currentTimeMillis() < end) {
			host.onGl(new Runnable() {
				@Override
				public void run() {
					NewsWindow news = (NewsWindow) host.activity().viewport.UI.getDesktop().getChildByClass(NewsWindow.class);
					if (news != null) {
						close[0] = news.close.getX() + news.close.getWidth() / 2;
						close[1] = news.close.getY() + news.close.getHeight() / 2;
					}
				}
			});
			host.idle(100);
		}
		// The tap goes to the button's centre in desktop coordinates; the idle gives the window
		// time to close.
		if (close[0] != 0) host.tap(close[0], close[1]);
		host.idle(300);
	}

	@After
	public void stopGame() {
		host.stop();
	}

	@Test
	public void firstFramesDrawTheMapBackground() {
		final int[] background = new int[1];
		host.onGl(new Runnable() {
			@Override
			public void run() {
				MtApplication app = MtApplication.getInstance();
				MtSprite tile = app.lib.getSprite(app.lib.getAsset("bg").sprites.get(0), SpriteState.NORMAL, 0);
				AtlasRegion region = tile.src.getAtlasRegion();
				Pixmap page = new Pixmap(((FileTextureData) region.getTexture().getTextureData()).getFileHandle());
				// getPixel gives RGBA8888, so shifting out the low byte drops alpha and leaves
				// 0xRRGGBB to compare with the screen.
				background[0] = page.getPixel(region.getRegionX() + region.getRegionWidth() / 2,
						region.getRegionY() + region.getRegionHeight() / 2) >>> 8;
				page.dispose();
			}
		});
		// The most frequent colour on screen is the background's, maybe dimmed by an overlay such
		// as the tutorial's: one factor for all three channels.
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int dominant = 0;
		for (int y = 0; y < GameHost.HEIGHT; y++) {
			for (int x = 0; x < GameHost.WIDTH; x++) {
				// The top byte of host.pixel is masked off so that only the colour counts.
				int rgb = host.pixel(x, y) & 0xffffff;
				Integer n = counts.get(rgb);
				counts.put(rgb, n == null ? 1 : n + 1);
				// The dominant colour is updated as the counts grow, so after the loop it is the
				// most frequent one; a tie keeps the colour that got there first.
				if (counts.get(rgb) > (counts.containsKey(dominant) ? counts.get(dominant) : 0)) dominant = rgb;
			}
		}
		String message = "screen " + Integer.toHexString(dominant) + ", background " + Integer.toHexString(background[0]);
		// A screen whose main colour is black fails here.
		assertTrue(message, dominant != 0);
		float factor = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			// The largest channel ratio is taken as the dimming factor, and Math.max(1, …) avoids
			// dividing by a zero channel. Example: background 0x80a040 and screen 0x405020 give
			// 0.5 on every channel.
			factor = Math.max(factor, ((dominant >> shift) & 0xff) / (float) Math.max(1, (background[0] >> shift) & 0xff));
		}
		for (int shift = 0; shift <= 16; shift += 8) {
			// Every channel must equal the background's times that factor within 3 levels, so a
			// different colour that happens to be frequent fails.
			assertEquals(message, factor * ((background[0] >> shift) & 0xff), (dominant >> shift) & 0xff, 3);
		}
	}

	@Test
	public void tapOnABuildingPicksItByItsDrawnPixelsAndItsWindowTakesTaps() {
		final QuestManager.Tutorial tutorial = QuestManager.tutorialStep;
		host.onGl(new Runnable() {
			@Override
			public void run() {
				// outside the tutorial, which lets only its own target be tapped
				QuestManager.tutorialStep = QuestManager.Tutorial.unknown;
			}
		});
		// the view may still be panning to its start point: look until the target stands still
		final AtomicReference<MapObject> target = new AtomicReference<MapObject>();
		final Rect bounds = new Rect(), last = new Rect(-1, -1, -1, -1);
		// Rounds of 200 ms, at most 20, until findTarget returns the same bounds twice. The first
		// round always runs since last starts at -1. If no target is found twice in a row, both
		// bounds are empty and equal, and the assertion below fails.
		for (int i = 0; i < 20 && !bounds.equals(last); i++) {
			last.set(bounds);
			host.idle(200);
			findTarget(target, bounds);
		}
		assertNotNull("a building alone under its centre, with a transparent corner", target.get());

		final AtomicReference<Object> picked = new AtomicReference<Object>();
		// Records the sender of the latest pointerUpAt event, which is compared with the target.
		final TriggerListner listener = new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
				picked.set(e.getSender());
			}
		};
		host.onGl(new Runnable() {
			@Override
			public void run() {
				Trigger.attach(TriggerEvent.type.pointerUpAt, listener);
			}
		});
		try {
			// One pixel inside the top-left of the hit bounds, where findTarget saw a transparent
			// sprite pixel: the bounds test passes there, but the pick must not be the target.
			host.tap(bounds.left + 1, bounds.top + 1);
			host.idle(300);
			assertNotSame(target.get(), picked.get());

			// findTarget checked that nothing else claims the centre, so only the target may be
			// picked there.
			host.tap(bounds.centerX(), bounds.centerY());
			host.idle(300);
			assertSame(target.get(), picked.get());

			// the building's window, as the pointer tool opens it: its button row lies below the title
			// and the list, and a tap in the middle of Move attaches the move tool
			host.onGl(new Runnable() {
				@Override
				public void run() {
					((PointerTool) host.activity().viewport.tool).showState(target.get());
				}
			});
			host.idle(300);
			// waitFor with no previous window takes any BuildStateWindow that shows; tapOn
			// converts its Move button to screen pixels.
			GameWindows.tapOn(host, GameWindows.waitFor(host, BuildStateWindow.class, null).move);
			assertTrue(host.activity().viewport.tool instanceof MoveTool);
		} finally {
			// Runs on the GL thread even after a failed assertion, so the listener and the
			// tutorial step don't carry over to later tests.
			host.onGl(new Runnable() {
				@Override
				public void run() {
					Trigger.detach(TriggerEvent.type.pointerUpAt, listener);
					QuestManager.tutorialStep = tutorial;
				}
			});
		}
	}

	@Test
	public void aBusyMillTurnsAsItsNormalSpriteDoes() {
		host.onGl(new Runnable() {
			@Override
			public void run() {
				MtApplication app = MtApplication.getInstance();
				SpriteTemplate mill = app.lib.getAsset("mill").sprites.get(0);
				MtAnimation normal = app.lib.getSprite(mill, SpriteState.NORMAL, 0).animation;
				MtAnimation busy = app.lib.getSprite(mill, SpriteState.BUSY, 0).animation;
				// half way through the second frame of the second cycle
				float time = normal.fullDuration + normal.frameDurations[0] * 1.5f;
				// getKeyFrame with looping must give busy's frame at index 1, so the two
				// animations keep the same timing.
				assertEquals(1, Arrays.asList(busy.keyFrames).indexOf(busy.getKeyFrame(time, true)));
			}
		});
	}

	@Test
	public void aPinchAfterAPanZoomsByTheFingersWhereTheyAre() {
		final QuestManager.Tutorial tutorial = QuestManager.tutorialStep;
		final float[] scale = new float[1];
		host.onGl(new Runnable() {
			@Override
			public void run() {
				// outside the tutorial, which disables the zoom
				QuestManager.tutorialStep = QuestManager.Tutorial.unknown;
				scale[0] = host.activity().viewport.getScale();
			}
		});
		try {
			// one finger pans from x 700 to 600, then a second one comes down at 450 and moves to 465,
			// below the tutorial's bubble
			long down = SystemClock.uptimeMillis();
			host.touch(down, MotionEvent.ACTION_DOWN, 700, 300);
			// Moves of 25 px, to 675, 650, 625 and 600, 50 ms apart, pan the map before the pinch.
			for (int x = 675; x >= 600; x -= 25) {
				host.idle(50);
				host.touch(down, MotionEvent.ACTION_MOVE, x, 300);
			}
			host.idle(50);
			// The pointer index goes in the action's index bits and marks the second finger, index
			// 1, as the one going down and up.
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			host.touch(down, MotionEvent.ACTION_POINTER_DOWN | second, 600, 300, 450, 300);
			host.idle(50);
			// The fingers start 600 - 450 = 150 px apart and end 600 - 465 = 135 px apart, so the
			// scale must become 135 / 150 = 0.9 of its value before the pinch.
			host.touch(down, MotionEvent.ACTION_MOVE, 600, 300, 465, 300);
			host.idle(50);
			host.touch(down, MotionEvent.ACTION_POINTER_UP | second, 600, 300, 465, 300);
			host.idle(50);
			host.touch(down, MotionEvent.ACTION_UP, 600, 300);
			host.idle(100);
			host.onGl(new Runnable() {
				@Override
				public void run() {
					// The scale is read on the GL thread and must match within 0.01.
					assertEquals(scale[0] * 135 / 150, host.activity().viewport.getScale(), 0.01f);
				}
			});
		} finally {
			host.onGl(new Runnable() {
				@Override
				public void run() {
					QuestManager.tutorialStep = tutorial;
				}
			});
		}
	}

	/**
	 * A building alone under the centre of its bounds whose sprite is transparent at its top-left
	 * corner, where the bounds test passes but the pixel test must not.
	 */
	private void findTarget(final AtomicReference<MapObject> target, final Rect bounds) {
		final Viewport viewport = host.activity().viewport;
		target.set(null);
		bounds.setEmpty();
		host.onGl(new Runnable() {
			@Override
			public void run() {
				// Objects are taken in render-queue order, and the first one that passes every
				// check is kept.
				ArrayList<MapObject> queue = MtApplication.getInstance().map.getRenderQueue();
				for (int i = 0; i < queue.size() && target.get() == null; i++) {
					MapObject item = queue.get(i);
					// Only buildings other than the town hall, and only those with a cached
					// sprite, are tried.
					if (!(item instanceof Building) || item instanceof Townhall || item.cachedSprite == null) continue;
					// the bounds test passes on a rectangle: one point of it, then its edges
					Point p = null;
					// A 4 px grid over the whole screen finds one point inside the hit bounds.
					for (int y = 0; y < GameHost.HEIGHT && p == null; y += 4) {
						for (int x = 0; x < GameHost.WIDTH && p == null; x += 4) {
							if (viewport.t.hitTest(item, x, y)) p = new Point(x, y);
						}
					}
					if (p == null) continue;
					// From that point the rectangle grows left and right along its row and up and
					// down along its column, one pixel at a time, within the screen.
					Rect r = new Rect(p.x, p.y, p.x, p.y);
					while (r.left > 0 && viewport.t.hitTest(item, r.left - 1, p.y)) r.left--;
					while (r.right < GameHost.WIDTH - 1 && viewport.t.hitTest(item, r.right + 1, p.y)) r.right++;
					while (r.top > 0 && viewport.t.hitTest(item, p.x, r.top - 1)) r.top--;
					while (r.bottom < GameHost.HEIGHT - 1 && viewport.t.hitTest(item, p.x, r.bottom + 1)) r.bottom++;
					// nothing that processClick tests before the pixels claims the centre either
					int x = r.centerX(), y = r.centerY();
					// The centre must not fall on a fog buy-extension area or on a drop.
					boolean alone = !viewport.fogOfWar.hitTestBuyExtension(x, y)
							&& MtApplication.getInstance().player.dm.getDrop(x, y, viewport.m, viewport.t, viewport.height) == null;
					// processClick tests front to back, so only the objects drawn after this one count
					for (MapObject other : queue) {
						// Apart from the item itself, no object later in the queue may hit the
						// centre, and no other object's notification may cover it.
						alone &= other == item || !(queue.indexOf(other) > i && viewport.t.hitTest(other, x, y)
								|| viewport.t.hitTestNotification(other, x, y));
					}
					if (!alone) continue;
					AtlasRegion region = item.cachedSprite.src.getAtlasRegion();
					Pixmap page = new Pixmap(((FileTextureData) region.getTexture().getTextureData()).getFileHandle());
					// Pixmap pixels are RGBA8888, so the low byte is alpha; the pixel one in from
					// the region's top-left corner is read.
					boolean transparentCorner = (page.getPixel(region.getRegionX() + 1, region.getRegionY() + 1) & 0xff) == 0;
					page.dispose();
					// An opaque corner would let the corner tap pick the building, so only a
					// building with a transparent corner qualifies.
					if (transparentCorner) {
						target.set(item);
						bounds.set(r);
					}
				}
			}
		});
	}
}
