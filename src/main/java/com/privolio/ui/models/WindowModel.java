/*
 * Keeps the widgets of one window in a map keyed by string id, along with an optional previous
 * window. Widgets are registered with add, under either a caller's id or an automatic one, and
 * looked up with get; both throw a GdxRuntimeException on a duplicate or a missing key. onClose
 * hands off to onDispose, which calls showPreviousWindow only after setPreviousWindow has built a
 * window. onCreate and showPreviousWindow have empty bodies here.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.Widget;

import java.util.HashMap;

public class WindowModel implements CanCatchEvent {
	
	protected TWindow window;
	protected HashMap<String, Widget> widgets = new HashMap<String, Widget>();
	protected TWindow previousWindow = null;
	
	private boolean mustGoBack = true;
	protected SpriteBatch batch;
	
	public WindowModel(SpriteBatch batch) {
		this.batch = batch;
	}
	
	public Widget add(String id,  Widget widget) {
		if (widgets.containsKey(id)) throw new GdxRuntimeException("widget map already contains key: " + id);
		widgets.put(id, widget);
		
		return widget;
	}
	
	public Widget add(Widget widget) {
		// The id is "*" plus the current map size, so with two entries stored the widget gets
		// "*2"; if a caller already used that exact id, add throws.
		add("*"+(widgets.size()), widget); // "*" meant to temp ids starts from *.
		return widget;
	}
	
	public void onCreate() {
		
	}

	public Widget get(String id) {
		if (!widgets.containsKey(id)) throw new GdxRuntimeException("widget map doesn't " +
				"contain key: " + id);
		return widgets.get(id);
	}

	public void onClose() {
		onDispose();
	};
	
	public void onDispose(){
		if(previousWindow != null)
		{
			showPreviousWindow();
		}
	};
	
	protected Widget getRoot() {
		return window;
	}
	
	public void setRoot(TWindow win) {
		window = win;
	}

	@Override
	public void catchEvent() {}
	
	public boolean mustGoBack() {
		return mustGoBack;
	}
	
	public void setMustGoBack(boolean value) {
		mustGoBack = value;
	}
	
	public WindowModel setPreviousWindow(Class<?> windowClass, WindowModel model) {
		try {
			// Builds the window through its constructor that takes a WindowModel. Any failure is
			// only logged, which leaves previousWindow as it was (null if never set). Returning
			// this lets calls chain.
			previousWindow = (TWindow) windowClass.getDeclaredConstructor(WindowModel.class).newInstance(model);
		} catch (Exception e) {
			MtLog.ex(e);
		}
		return this;
	}
	
	public void showPreviousWindow() {
		
	}
}
