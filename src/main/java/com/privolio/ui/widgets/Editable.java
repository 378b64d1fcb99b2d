package com.privolio.ui.widgets;

/**
 * interface to change editable status
 */

public interface Editable {

	/**
	 * Switches whether the widget accepts user edits.
	 */
	public void setEditable(boolean isEditable);

}
