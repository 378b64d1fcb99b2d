// Stand-in (test scope) for the device's GL surface: a Robolectric shadow of android.opengl.GLSurfaceView whose
// setRenderer starts a render thread of its own, as the device's GLThread would: once the view is laid out it calls
// onSurfaceCreated and onSurfaceChanged with the view size, then onDrawFrame continuously (or on request in
// RENDERMODE_WHEN_DIRTY), gated by onPause/onResume, drawing with the software GL10 of SoftwareGL. Each finished frame
// is copied to a front buffer for screenshots and pixel reads. A thread of its own is needed because libGDX's
// AndroidGraphics.pause() and destroy() wait for the render thread's next frame.
package com.elravo.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Each GLSurfaceView gets a daemon render thread on setRenderer. The lock guards pause, render
 * mode, redraw requests and the front frame, and every setter notifies it, so a waiting loop wakes
 * at once rather than at its 100 ms poll. The loop ends on stop, on a thrown error, or once
 * another test application is installed.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceDriver extends ShadowGLSurfaceView {

	private static final List<ShadowGLSurfaceDriver> drivers = new CopyOnWriteArrayList<>();
	/** The newest driver that has a renderer. */
	private static volatile ShadowGLSurfaceDriver latest;

	@RealObject
	private GLSurfaceView view;

	private final Object lock = new Object();
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private volatile boolean running;
	private boolean paused, requested;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private volatile SoftwareGL gl;
	private int[] front;
	private volatile Throwable failure;
	/** The test's application: the thread ends once a test ends (Robolectric runs no resetter of a custom shadow). */
	private Application application;

	public static ShadowGLSurfaceDriver latest() {
		return latest;
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		application = RuntimeEnvironment.getApplication();
		running = true;
		latest = this;
		drivers.add(this);
		thread = new Thread(this::loop, "GLThread (host stand-in)");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		synchronized (lock) {
			this.renderMode = renderMode;
			lock.notifyAll();
		}
	}

	@Implementation
	protected void requestRender() {
		synchronized (lock) {
			requested = true;
			lock.notifyAll();
		}
	}

	@Implementation
	@Override
	protected void onPause() {
		synchronized (lock) {
			paused = true;
			lock.notifyAll();
		}
	}

	@Implementation
	@Override
	protected void onResume() {
		synchronized (lock) {
			paused = false;
			requested = true;
			lock.notifyAll();
		}
	}

	/**
	 * The surface callbacks do nothing here, unlike Android, where they pass surface creation,
	 * resizes and loss to the GL thread; this loop reads the size once and never reports a later
	 * resize.
	 */
	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Implementation
	protected void onDetachedFromWindow() {
		stop();
		reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
	}

	/** Ends the render thread and waits (up to 2 s) for it. */
	public void stop() {
		running = false;
		synchronized (lock) {
			lock.notifyAll();
		}
		Thread t = thread;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void loop() {
		try {
			long end = System.currentTimeMillis() + 30_000;
			while (running && view.getWidth() == 0 && System.currentTimeMillis() < end) Thread.sleep(10);
			// A view not laid out within 30 s gets host.surface.width and height, 320x414 by
			// default.
			int w = view.getWidth() > 0 ? view.getWidth() : Integer.getInteger("host.surface.width", 320);
			int h = view.getHeight() > 0 ? view.getHeight() : Integer.getInteger("host.surface.height", 414);
			gl = new SoftwareGL(w, h);
			renderer.onSurfaceCreated(gl.gl(), null);
			renderer.onSurfaceChanged(gl.gl(), w, h);
			long frameMillis = 1000 / Math.max(1, Integer.getInteger("host.fps", 60));
			while (running && RuntimeEnvironment.application == application) {
				synchronized (lock) {
					while (running && RuntimeEnvironment.application == application
							&& (paused || (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !requested))) {
						lock.wait(100);
					}
				}
				boolean draw;
				synchronized (lock) {
					draw = running && !paused && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || requested);
					requested = false;
				}
				if (!draw) continue;
				long start = System.currentTimeMillis();
				renderer.onDrawFrame(gl.gl());
				int[] shot = gl.snapshot();
				synchronized (lock) {
					front = shot;
				}
				long rest = frameMillis - (System.currentTimeMillis() - start);
				if (rest > 0) Thread.sleep(rest);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Throwable t) {
			failure = t;
			t.printStackTrace();
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		running = false;
		drivers.remove(this);
	}

	/** The last finished frame, ARGB with a top-left origin, or null before the first one. */
	public int[] frame() {
		synchronized (lock) {
			return front;
		}
	}

	public SoftwareGL gl() {
		return gl;
	}

	public Throwable failure() {
		return failure;
	}

	@Resetter
	public static void reset() {
		for (ShadowGLSurfaceDriver d : drivers) d.stop();
		drivers.clear();
		latest = null;
		ShadowGLSurfaceView.reset();
	}

	@ForType(GLSurfaceView.class)
	interface GLSurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}
}
