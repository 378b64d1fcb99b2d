/*
 * Defines an empty widget with two constructors that do nothing, and the asset argument is
 * ignored.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.Widget;

public class StoreItemContainer extends Widget {

	public StoreItemContainer(){ 
	}
	
	public StoreItemContainer(String asset){
	}

}
