/*
 * Callback interface through which a caller fills in a given SwipeMenu.
 */
package com.caldanor.gsp.imp.framework.widget;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
