package com.caldanor.gsp.imp.framework.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a SwipeMenuListView row reveals when swiped left: its items in the order they were
 * added, so the first item added has index 0.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
