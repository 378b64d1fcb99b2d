/*
 * Rebuilds its children from a list of widgets and stacks them vertically. fireDatasetChanged only
 * sets a flag. The rebuild through setList happens at the next paintChildren, so list changes show
 * on the following frame.
 */
package de.matthiasmann.twl;

import java.util.List;

/**
 * Vertical stack of widgets backed by a list.
 * 
 * @param <E> the widget type of the list
 */
public class StockWidget<E extends Widget> extends StackLayout {
	
	private static final int DEFAULT_SPACING = 5;
	
	protected List<E> dataset;
	protected boolean datasetChanged = false;

	public StockWidget(int spacing, String theme) {
		super();
		setDirection(Direction.VERTICAL);
		setSpacing(spacing);
		setTheme(theme);
	}
	
	public StockWidget() {
		this(DEFAULT_SPACING, "");
	}

	public void setList(List<E> data) {
		removeAllChildren();
		dataset = data;
		add(dataset);
		invalidateLayout();
	}
	
	public void fireDatasetChanged() {
		datasetChanged = true;
		invalidateLayout();
	}
	
	@Override
	protected void paintChildren(GUI gui) {
		if(datasetChanged) {
			setList(dataset);
			datasetChanged = false;
		}
		// Only as many children as the list has entries are drawn. get returns null for an index
		// past the last child, and such entries are skipped.
		if(dataset == null || dataset.size() <= 0)
			return;
		
		int n = dataset.size();
		for(int i=0 ; i<n ; i++) {
			Widget child = get(i);			
			if(child != null && child.isVisible())
				drawChild(child, gui);
		}		
	}
	
	public int datasetSize() {
		// A list that was never set counts as 0.
		return (dataset == null)?0:dataset.size();
	}

	protected Widget get(int i) {
		Widget w = null;
		try {
			w = getChild(i);
		} catch(IndexOutOfBoundsException ex) {}
		return w;
	}

	protected void drawChild(Widget child, GUI gui) {
		child.drawWidget(gui);
	}
}
