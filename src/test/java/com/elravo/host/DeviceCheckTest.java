package com.elravo.host;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land")
public class DeviceCheckTest {
	public static class Act extends AndroidApplication {
		@Override
		public void onCreate(Bundle b) {
			super.onCreate(b);
			AndroidApplicationConfiguration c = new AndroidApplicationConfiguration();
			c.useGL20 = false;
			initialize(new ApplicationAdapter() {
				SpriteBatch batch; Texture tex; BitmapFont font;
				public void create() {
					Pixmap p = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
					p.setColor(Color.RED);
					p.fill();
					tex = new Texture(p);
					batch = new SpriteBatch();
					font = new BitmapFont();
				}
				public void render() {
					Gdx.gl.glClearColor(0, 0, 1, 1);
					Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					batch.begin();
					batch.draw(tex, 10, 10, 20, 20);
					font.draw(batch, "Hello", 100, 100);
					batch.end();
				}
			}, c);
		}
	}

	@Test
	public void drawsSprite() throws Exception {
		ActivityController<Act> ctl = Robolectric.buildActivity(Act.class).setup();
		ShadowGLSurfaceDriver d = ShadowGLSurfaceDriver.latest();
		assertNotNull(d);
		for (int i = 0; i < 100 && d.frames() < 5; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		assertNull(d.failure());
		int[] f = d.frame();
		SoftwareGL gl = d.gl();
		System.out.println("size " + gl.width + "x" + gl.height + " frames " + d.frames() + " unhandled " + gl.unhandled);
		System.out.printf("sprite %08x bg %08x%n", f[(gl.height - 20) * gl.width + 20], f[5 * gl.width + 5]);
		SoftwareGL.writePng(f, gl.width, gl.height, new java.io.File("/tmp/host/devicecheck.png"));
		ctl.pause().stop().destroy();
	}
}
