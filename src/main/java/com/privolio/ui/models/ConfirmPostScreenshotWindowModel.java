/*
 * Asks the player to confirm posting a screenshot bitmap. Yes hands the bitmap to the social
 * integrator on the Android UI thread and then closes. No only closes. The bitmap reference is
 * dropped on dispose.
 */
package com.privolio.ui.models;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class ConfirmPostScreenshotWindowModel extends WindowModel{
	private ConfirmationWindow root;
	private Bitmap screenshot;
	
	public ConfirmPostScreenshotWindowModel(SpriteBatch batch, Bitmap screenshot) {
		super(batch);
		this.screenshot = screenshot;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        root = (ConfirmationWindow) getRoot();
        root.yes.setText(i18n.getString(R.string.exit_yes));
        root.no.setText(i18n.getString(R.string.exit_no));
        root.msg.setText(i18n.getString(R.string.confirm_post_screenshot));
        
        root.yes.addCallback(new Runnable() {
            @Override
            public void run() {
               confirm();
            }
        });

        root.no.addCallback(new Runnable() {
            @Override
            public void run() {
               no();
            }
        });
	}
	
	private void confirm() {
		// The bitmap is copied into a final local, so the posted runnable keeps it even after
		// onDispose nulls the field.
		final Bitmap bitmap = screenshot;
		// The post is queued to run on the activity's UI thread rather than on the thread handling
		// this window's button.
		MtTycoonActivity.current.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				MtApplication.getInstance().socialIntegrator.postScreenShot(bitmap);
			}
		});
		// The window closes right away; it does not wait for the queued post to run.
		no();
	}
	
	private void no() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// Clearing the field lets the bitmap be collected once no queued post still refers to it.
		screenshot = null;
	}
}
