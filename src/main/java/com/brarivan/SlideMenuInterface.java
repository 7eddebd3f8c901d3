/*
 * Defines a nested listener with one callback taking an int item id and one taking no arguments.
 */
package com.brarivan;

public interface SlideMenuInterface {

	public interface OnSlideMenuItemClickListener {
		void onSlideMenuItemClick(int itemId);
		void onAccount();
	}

}
