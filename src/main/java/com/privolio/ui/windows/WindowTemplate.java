/*
 * Base window that sets the model and theme, then calls the subclass's setLayout before making
 * itself the model root and running onCreate.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.TWindow;

public abstract class WindowTemplate extends TWindow {

	/**
	 * setLayout runs during this super constructor, before subclass field initializers, so it
	 * cannot rely on subclass fields.
	 */
	public WindowTemplate(WindowModel model) {
		super(model);
		this.model=model;
		this.setTheme(getBaseTheme());
		this.setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	protected abstract void setLayout();

	protected abstract String getBaseTheme();
}
