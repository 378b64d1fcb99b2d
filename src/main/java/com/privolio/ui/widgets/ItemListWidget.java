/*
 * A RelativeLayout that adds nothing beyond its parent's behaviour.
 */
package com.privolio.ui.widgets;

public class ItemListWidget extends RelativeLayout {

	public ItemListWidget() {
	}
}
